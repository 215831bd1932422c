package com.tormelin.zone.style.view;

public class FormView {
}
