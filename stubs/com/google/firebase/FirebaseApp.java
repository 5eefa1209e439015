// Stand-in for Firebase's app registry (outside code): the named apps of this process.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    private static final List<FirebaseApp> APPS = new ArrayList<>();

    private final Context applicationContext;
    private final FirebaseOptions options;
    private final String name;

    private FirebaseApp(Context applicationContext, FirebaseOptions options, String name) {
        this.applicationContext = applicationContext;
        this.options = options;
        this.name = name;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>(APPS);
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        if (options == null) {
            throw new NullPointerException("FirebaseOptions must not be null");
        }
        for (FirebaseApp app : APPS) {
            // Names are compared untrimmed here; Firebase trims them first, so " a" and "a" clash
            // there.
            if (app.name.equals(name)) {
                throw new IllegalStateException("FirebaseApp name " + name + " already exists");
            }
        }
        FirebaseApp app = new FirebaseApp(context.getApplicationContext(), options, name);
        APPS.add(app);
        return app;
    }

    /** The app that messaging runs on: this stand-in has no start-up provider, so the first app made serves. */
    public static synchronized FirebaseApp getInstance() {
        if (APPS.isEmpty()) {
            throw new IllegalStateException("No FirebaseApp is initialized in this process");
        }
        // Firebase returns only the app named [DEFAULT], throwing when that app is absent.
        return APPS.get(0);
    }

    public String getName() {
        return name;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public String toString() {
        return "FirebaseApp{name=" + name + ", " + options + "}";
    }
}
