package com.tormelin.bookread.text;

import android.content.Context;
import android.content.Intent;

/** Builds the intents that open the text reader. */
public class ReaderIntentFactory {

    /** Intent extra: true when the reader should jump to the saved reading position. */
    public static final String EXTRA_JUMP = "needJumpToLastPosition";

    public static class ReaderLaunchBuilder {
        private final Context context;
        private boolean jump;

        public ReaderLaunchBuilder(Context context) {
            this.context = context;
        }

        public ReaderLaunchBuilder withAutoJump(boolean jump) {
            this.jump = jump;
            return this;
        }

        public ReaderLaunchBuilder setNeedJump(boolean jump) {
            return withAutoJump(jump);
        }

        /** Opened from a reading history record: jump to its position. */
        public ReaderLaunchBuilder setFromHistory(boolean fromHistory) {
            return withAutoJump(fromHistory);
        }

        /** A saved position was found for the book: jump to it. */
        public ReaderLaunchBuilder setRecordHistory(boolean hasRecord) {
            return withAutoJump(hasRecord);
        }

        public Intent build() {
            Intent intent = new Intent(context, TextViewerActivity.class);
            intent.putExtra(EXTRA_JUMP, jump);
            return intent;
        }
    }
}
