/*
 * Empty model type for the sign screen; it adds nothing to BaseModel2.
 */
package com.tormelin.sign.mvp;

import com.tormelin.mvp.BaseModel2;

public interface SignModel extends BaseModel2 {}
