package com.tormelin.skin;

/** A skin known to the app: its server id and where its package lives. */
public class SkinInfo {

    public int id;
    public String path;

    public SkinInfo(int id, String path) {
        this.id = id;
        this.path = path;
    }
}
