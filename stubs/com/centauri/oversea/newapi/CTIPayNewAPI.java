// Stand-in for the billing SDK's entry (billing is not rebuilt): it hands out the application context; nothing is paid here.
package com.centauri.oversea.newapi;

import android.app.ActivityThread;
import android.content.Context;

public class CTIPayNewAPI {
    private static final CTIPayNewAPI INSTANCE = new CTIPayNewAPI();

    public static CTIPayNewAPI singleton() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
