package com.tormelin.bookread.ndb.view;

public class BaseLayerView {
}
