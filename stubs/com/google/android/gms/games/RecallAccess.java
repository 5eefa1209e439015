// Stand-in for Play Games Services v2's RecallAccess (a sign-in service, not rebuilt): a recall session.
package com.google.android.gms.games;

public final class RecallAccess {
    RecallAccess() {
    }
}
