// Stand-in for Play Games Services v2's achievements (a sign-in service, not rebuilt): a signed-in player gets the achievements screen, unlocks and increments.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class AchievementsClient {
    public Task<Intent> getAchievementsIntent() {
        Task<Intent> failed = PlayGames.needPlayer();
        return failed != null ? failed : PlayGames.done(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public Task<Void> unlockImmediate(String achievementId) {
        Task<Void> failed = PlayGames.needPlayer();
        return failed != null ? failed : PlayGames.<Void>done(null);
    }

    /** The stand-in knows no step totals, so an increment never reports an unlock. */
    public Task<Boolean> incrementImmediate(String achievementId, int numSteps) {
        Task<Boolean> failed = PlayGames.needPlayer();
        return failed != null ? failed : PlayGames.done(Boolean.FALSE);
    }
}
