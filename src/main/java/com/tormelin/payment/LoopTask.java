package com.tormelin.payment;

public class LoopTask {
}
