package com.tormelin.realvoice.service;

public class VoiceManagerService {
}
