package com.tormelin.realvoice;

import android.content.Context;

import com.tormelin.bookshelf.BookPathUtil;

import app.storage.StorageUtils;

/** Where downloaded voice chapters are kept: one file per download address. */
public class VoiceFileHelper {

    public VoiceFileHelper(Context context) {
    }

    public String getFilePath(String downloadUrl) {
        return StorageUtils.resolveFullPath("/download/voice/" + BookPathUtil.getFileName(downloadUrl) + RealVoiceActivity.REAL_VOICE_URL_SUFFIX);
    }
}
