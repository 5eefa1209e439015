// Stand-in for Firebase's app options (outside code): read from the app's string resources.
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {
    private final String applicationId;

    private FirebaseOptions(String applicationId) {
        this.applicationId = applicationId;
    }

    /** The options in the app's google_app_id string; null when the app has none. */
    public static FirebaseOptions fromResource(Context context) {
        int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
        if (id == 0 || context.getString(id).isEmpty()) {
            return null;
        }
        return new FirebaseOptions(context.getString(id));
    }

    @Override
    public String toString() {
        return "FirebaseOptions{applicationId=" + applicationId + "}";
    }
}
