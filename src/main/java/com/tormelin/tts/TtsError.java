package com.tormelin.tts;

public class TtsError {
}
