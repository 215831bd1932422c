package com.tormelin.zone.style;

public class ReplyDraft {
}
