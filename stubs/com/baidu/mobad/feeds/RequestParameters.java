// Stand-in for the Baidu Mobads SDK (not served by any registry): the called members only.
package com.baidu.mobad.feeds;

public class RequestParameters {

    public static class Builder {

        /** Download confirmation policy. */
        public Builder h(int policy) {
            return this;
        }

        /** Builds the parameters. */
        public RequestParameters d() {
            return new RequestParameters();
        }
    }
}
