// Stand-in for Play Games Services v2 set-up (a sign-in service, not rebuilt): this stand-in has nothing to set up.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    public static void initialize(Context context) {
    }
}
