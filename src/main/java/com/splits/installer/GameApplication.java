package com.splits.installer;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * The app's Application: it makes WorkManager available (the default configuration) for the local
 * notifications, since the hand-written manifest merges no WorkManager start-up provider.
 */
public class GameApplication extends Application implements Configuration.Provider {
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
