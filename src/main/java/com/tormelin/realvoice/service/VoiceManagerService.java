package com.tormelin.realvoice.service;

import com.tormelin.realvoice.RealVoiceActivity;

/** Where voice book audio lives on the content server. */
public class VoiceManagerService {
    /** Path of a voice book's audio: book id, then 1 for the main and 3 for the second reader. */
    public static final String URL_FORMAT = "/voice/%s_%d" + RealVoiceActivity.REAL_VOICE_URL_SUFFIX;
}
