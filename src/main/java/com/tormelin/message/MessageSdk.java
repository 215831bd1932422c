/*
 * Identifies which push SDK an agent uses; MessageAgentImpl reports UMENG.
 */
package com.tormelin.message;

public enum MessageSdk {
    NONE,
    UMENG,
    FIREBASE,
    HMS
    ;
}
