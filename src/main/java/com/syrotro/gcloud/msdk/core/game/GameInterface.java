/*
 * Each call carries the request's seqID and an extra string; scores go in as an int and
 * achievement progress as a double count.
 */
package com.syrotro.gcloud.msdk.core.game;

/**
 * A game services plugin: sign-in, leaderboards and achievements.
 */
public interface GameInterface {
    void setup(String seqID, String extra);

    void showLeaderBoard(String leaderBoardId, String seqID, String extra);

    void setScore(String leaderBoardId, int score, String seqID, String extra);

    void showAchievement(String seqID, String extra);

    void unlockAchieve(String achieveId, double count, String seqID, String extra);
}
