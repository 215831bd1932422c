// Stand-in for the iFlytek voiceads SDK (not served by any registry): the called members only.
package com.iflytek.voiceads.dex;

import android.content.Context;

public class DexLoader {

    /** The real SDK loads its ad module here; the stand-in has none to load. */
    public static void initIFLYADModule(Context context) {
    }
}
