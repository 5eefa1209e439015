// Stand-in for Play Games Services v2's ScoreSubmissionData (a sign-in service, not rebuilt): the answer to a submitted score.
package com.google.android.gms.games.leaderboard;

public final class ScoreSubmissionData {
}
