package com.tormelin.zone.personal;

/**
 * The sections of the personal centre that MetaDetailActivity shows.
 */
public class MetaDetail {

    /** A section; its name is the "meta" result of MetaDetailActivity. */
    public enum Meta {
        message
    }
}
