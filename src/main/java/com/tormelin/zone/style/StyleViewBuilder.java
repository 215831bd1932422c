package com.tormelin.zone.style;

public class StyleViewBuilder {
}
