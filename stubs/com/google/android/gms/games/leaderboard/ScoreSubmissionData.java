// Stand-in for Play Games Services v2's ScoreSubmissionData (a sign-in service, not rebuilt): the score that was submitted.
package com.google.android.gms.games.leaderboard;

public final class ScoreSubmissionData {
    public final String leaderboardId;
    public final String playerId;
    public final long score;

    public ScoreSubmissionData(String leaderboardId, String playerId, long score) {
        this.leaderboardId = leaderboardId;
        this.playerId = playerId;
        this.score = score;
    }
}
