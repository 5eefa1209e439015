// Stand-in for Play Games Services v2 (a sign-in service, not rebuilt): the player signs in with the device's first Google account; the other clients need that player.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class PlayGames {
    /** The signed-in player's account name, null before a sign-in. */
    static String player;

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static RecallClient getRecallClient(Activity activity) {
        return new RecallClient();
    }

    static <T> Task<T> done(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    static <T> Task<T> failed(String message) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(new IllegalStateException(message));
        return source.getTask();
    }

    /** The task a call that needs a signed-in player gives when there is none, else null. */
    static <T> Task<T> needPlayer() {
        return player == null ? PlayGames.<T>failed("SIGN_IN_REQUIRED: no player is signed in") : null;
    }
}
