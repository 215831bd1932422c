package com.tormelin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Page markers for the tablet layout.
 */
public class PadConfig {

    /** Marks a page whose resume refreshes the side bar, so reading continues where it was. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface CheckContinuityForPad {
    }
}
