package com.tormelin.changxiang;

public class ChangXiangPresenterContract {
}
