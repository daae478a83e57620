// Stand-in for the kontakt.io Android SDK entry class (com.kontakt.sdk.android.common.KontaktSDK):
// only the member the app calls. The stand-in needs no API key and no cloud access.
package com.kontakt.sdk.android.common;

import android.content.Context;

public final class KontaktSDK {

    private KontaktSDK() {
    }

    public static void initialize(Context context) {
    }
}
