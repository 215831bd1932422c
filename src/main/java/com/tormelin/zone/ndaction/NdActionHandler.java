package com.tormelin.zone.ndaction;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler of the page that hosts an ndaction: actions post their results to it as messages.
 */
public class NdActionHandler extends Handler {

    public NdActionHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * An action string split into its name and its parameter text: "ndaction:read(id=5)" gives
     * "read" and "id=5".
     */
    public static class NdAction {
        private final String name;
        private final String parameters;

        private NdAction(String name, String parameters) {
            this.name = name;
            this.parameters = parameters;
        }

        /**
         * Returns null for a string without the ndaction prefix or without parentheses.
         */
        public static NdAction parse(String url) {
            if (!NdActionBase.hasPrefix(url, NdActionBase.NDACTION_PREFIX)) {
                return null;
            }
            String body = url.substring(NdActionBase.NDACTION_PREFIX.length()).trim();
            int start = body.indexOf('(');
            int end = body.lastIndexOf(')');
            if (start <= 0 || end < start) {
                return null;
            }
            return new NdAction(body.substring(0, start).trim().toLowerCase(), body.substring(start + 1, end));
        }

        public String getName() {
            return name;
        }

        public String getParameters() {
            return parameters;
        }
    }
}
