package com.tormelin.common.guide;

/**
 * Told when a guide step is done or abandoned.
 */
public interface GuideFinishListener {
    void onGuideFinished();

    void onGuideCancelled();
}
