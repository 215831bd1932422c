// Stand-in for the Baidu Mobads SDK (not served by any registry): the called members only.
package com.baidu.mobads;

public class b_2 {

    /** Switches the SDK's https use; the stand-in has no network use. */
    public static void m(boolean https) {
    }
}
