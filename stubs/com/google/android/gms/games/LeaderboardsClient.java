// Stand-in for Play Games Services v2's leaderboards (a sign-in service, not rebuilt): a signed-in player gets the board's screen and submits scores.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

public final class LeaderboardsClient {
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Task<Intent> failed = PlayGames.needPlayer();
        return failed != null ? failed
                : PlayGames.done(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard_id", leaderboardId));
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        Task<ScoreSubmissionData> failed = PlayGames.needPlayer();
        return failed != null ? failed : PlayGames.done(new ScoreSubmissionData());
    }
}
