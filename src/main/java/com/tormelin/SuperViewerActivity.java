package com.tormelin;

/**
 * Base of the full-screen reading screens: in power-save mode BaseActivity binds the power service
 * for them.
 */
public abstract class SuperViewerActivity extends BaseActivity {
}
