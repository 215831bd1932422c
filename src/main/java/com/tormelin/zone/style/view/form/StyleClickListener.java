package com.tormelin.zone.style.view.form;

public class StyleClickListener {
}
