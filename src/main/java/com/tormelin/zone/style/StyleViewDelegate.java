package com.tormelin.zone.style;

public class StyleViewDelegate {
}
