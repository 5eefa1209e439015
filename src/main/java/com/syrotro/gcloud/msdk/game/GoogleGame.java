/*
 * Connects the platform's game interface to Google Play Games Services: sign-in, leaderboard
 * display, score submission and achievements. Each public method first checks that MSDKPlatform
 * holds an activity and that the device runs KITKAT or newer. It then calls an asynchronous Play
 * Games client and reports the outcome through IT.onPluginRetCallback, tagged with the caller's
 * seqID so the reply can be matched to its request. The two screens launched with
 * startActivityForResult send their reply from handlers stored in
 * GoogleLifeCycleObserver.mActivityMessageQueue, so those replies wait until the screen returns a
 * result.
 */
package com.syrotro.gcloud.msdk.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.syrotro.gcloud.msdk.GoogleLifeCycleObserver;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.core.game.GameInterface;
import com.syrotro.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

/**
 * Keeps no per-request fields; each in-flight request carries its seqID inside the closures of its
 * own listeners, so several calls can be pending at once without sharing state here.
 */
public class GoogleGame implements GameInterface {
    /**
     * plugin type used when reporting
     */
    private final String MSDK_GOOGLE_GAME_REPORT_TYPE = "GoogleGame";
    /**
     * default show achievement request code
     */
    private final static int SHOW_ACHIEVEMENT_REQUEST_CODE = 10001;

    /**
     * default show leader board request code
     */
    private final static int SHOW_LEADER_BOARD_REQUEST_CODE = 10002;

    /**
     * The Play Games SDK is initialized only when the device is KITKAT or newer and an activity
     * already exists. With no activity, initialization is skipped without a log line, and the
     * constructor does not try again later.
     */
    public GoogleGame() {
        MSDKLog.d("init start");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (MSDKPlatform.getActivity() != null) {
                PlayGamesSdk.initialize(MSDKPlatform.getActivity());
            }
        } else {
            // unsupported
            MSDKLog.e("no support for OS before Android KITKAT");
        }

        // GOOGLE_PLAY_SERVICES_VERSION_CODE is a compile-time constant of the Play services client
        // library, so this logs and reports the library the app was built against, not the
        // services installed on the device.
        int gmsVersion = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        MSDKLog.d("gms version : " + gmsVersion);
        // The report carries a fixed string, the "GoogleGame" plugin type and the GMS constant as
        // text; the last two arguments are passed as null.
        IT.reportPlugin("5.36.000", MSDK_GOOGLE_GAME_REPORT_TYPE,
                String.valueOf(gmsVersion), null, null);

    }

    /**
     * Checks for an existing Play Games sign-in first and starts the interactive signIn only when
     * that check succeeds but reports the player as not authenticated. Already authenticated, or
     * authenticated by signIn, gives code 0; signIn ending unauthenticated or any cancelled task
     * gives 2; any other failed task gives 9999 with the task's toString as the message.
     */
    @Override
    public void setup(final String seqID, String extra) {
        MSDKLog.d("[ " + seqID + "] setup invoked with extra : " + extra);

        // This guard comes first because every Play Games client below is built from the activity.
        // The reply carries 17 in both code fields with a fixed message, and the same guard and
        // codes recur in every public method of this class.
        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e("[ " + seqID + "] must execute MSDKPlatform.initialize() first !");
            IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_SETUP,
                                    17, 17,
                                    "must execute MSDKPlatform.initialize() first!"), seqID);
            return ;
        }

        // Below KITKAT the call ends with code 7 before touching Play Games, matching the
        // constructor, which skips SDK initialization on such devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            MSDKLog.e("[ " + seqID + " ] Android version is " + Build.VERSION.SDK_INT + ", no support !");
            IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_SETUP, 7),
                                seqID);
            return ;
        }

        // The client is built from whatever activity MSDKPlatform holds at call time, so nothing
        // here is cached between calls.
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(MSDKPlatform.getActivity());
        gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthenticationResult> isAuthenticatedTask) {
                // A successful task only means the check itself completed; whether the player is
                // signed in comes from getResult().isAuthenticated() below.
                if (isAuthenticatedTask.isSuccessful()) {
                    // already signed in
                    if (isAuthenticatedTask.getResult().isAuthenticated()) {
                        // When the player is already signed in, no signIn call is made and success
                        // is reported at once, without any UI.
                        IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_SETUP, 0), seqID);
                    }
                    else {
                        // signIn is nested inside the first listener so it starts only after the
                        // authentication check has finished. gamesSignInClient can be captured by
                        // this inner class because it is never reassigned.
                        gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthenticationResult> task) {
                                MSDKRet ret;
                                if (task.isSuccessful()) {
                                    // A successful signIn task can still hold an unauthenticated
                                    // result; that case is reported as 2, the same code as a
                                    // cancelled task.
                                    if (task.getResult().isAuthenticated()) {
                                        ret = new MSDKRet(MSDKMethodNameID.MSDK_GAME_SETUP, 0);
                                    }
                                    else {
                                        ret = new MSDKRet(MSDKMethodNameID.MSDK_GAME_SETUP, 2);
                                    }
                                } else if (task.isCanceled()) {
                                    ret = new MSDKRet(MSDKMethodNameID.MSDK_GAME_SETUP, 2);
                                } else {
                                    // The message is task.toString(); the task's exception is not
                                    // read, so no separate cause is passed to the caller.
                                    ret = new MSDKRet(MSDKMethodNameID.MSDK_GAME_SETUP,
                                            9999,
                                            task.toString());
                                }
                                IT.onPluginRetCallback(701, ret, seqID);
                            }
                        });
                    }
                } else {
                    // report the failed authentication check
                    MSDKRet ret;
                    // A failed authentication check never falls through to signIn; it reports 2
                    // when cancelled and 9999 for any other failure.
                    if (isAuthenticatedTask.isCanceled()) {
                        ret = new MSDKRet(MSDKMethodNameID.MSDK_GAME_SETUP, 2);
                    }
                    else {
                        ret = new MSDKRet(MSDKMethodNameID.MSDK_GAME_SETUP,
                                9999,
                                isAuthenticatedTask.toString());
                    }
                    IT.onPluginRetCallback(701, ret, seqID);
                }
            }
        });
    }

    /**
     * Fetches the leaderboard screen intent for leaderBoardId, registers a result handler, then
     * launches the screen with SHOW_LEADER_BOARD_REQUEST_CODE. A successful launch produces its
     * reply only when the screen returns; failing to get the intent is reported at once with 2 or
     * 9999.
     */
    @Override
    public void showLeaderBoard(@NonNull final String leaderBoardId, final String seqID, String extra) {
        MSDKLog.d("[ " + seqID + "] showLeaderBoard invoked, board : "  + leaderBoardId + ", extra : " + extra);

        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e("[ " + seqID + "] must execute MSDKPlatform.initialize() first !");
            IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_SHOW_LEADER_BOARD,
                                    17, 17,
                                    "must execute MSDKPlatform.initialize() first!"), seqID);
            return ;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            MSDKLog.e("[ " + seqID + " ] Android version is " + Build.VERSION.SDK_INT + ", no support !");
            IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_SHOW_LEADER_BOARD, 7),
                                seqID);
            return ;
        }

        // leaderBoardId is passed to the Play Games client unchecked, so any problem with it comes
        // back as the outcome of this intent task.
        PlayGames.getLeaderboardsClient(MSDKPlatform.getActivity()).getLeaderboardIntent(leaderBoardId)
                .addOnCompleteListener(new OnCompleteListener<Intent>() {
                    @Override
                    public void onComplete(@NonNull Task<Intent> task) {
                        // The handler is registered before the activity starts, so the result
                        // already has a listener when it comes back. It is stored under key 3
                        // (showAchievement uses 2), and deletes that key after handling its own
                        // request code.
                        if (task.isSuccessful()) {
                            // Activity result listener
                            final IActivityEventHandler showLeaderBoardHandler = new IActivityEventHandler() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    // The handler can receive results for other request codes, so
                                    // it acts only on 10002. Other codes leave it registered; for
                                    // example, a 10001 result from the achievements screen is
                                    // ignored here and handled by the handler under key 2.
                                    if (requestCode == SHOW_LEADER_BOARD_REQUEST_CODE) {
                                        MSDKRet ret;
                                        if (resultCode == Activity.RESULT_OK) {
                                            // RESULT_OK yields 0 in both code fields with a fixed
                                            // message, so callers see a finished display rather
                                            // than any data from the returned intent, which is not
                                            // read.
                                            ret = new MSDKRet(MSDKMethodNameID.MSDK_GAME_SHOW_LEADER_BOARD, 0,0, "show leaderBoard finish");
                                        } else if (resultCode == Activity.RESULT_CANCELED) {
                                            ret = new MSDKRet(MSDKMethodNameID.MSDK_GAME_SHOW_LEADER_BOARD, 2, 2, "show leaderBoard canceled");
                                        } else {
                                            // Any result code other than OK or CANCELED is passed
                                            // through as the second code and in the message; for
                                            // example, resultCode 5 gives (9999, 5, "show
                                            // leaderBoard activity result : 5").
                                            ret = new MSDKRet(MSDKMethodNameID.MSDK_GAME_SHOW_LEADER_BOARD, 9999, resultCode, "show leaderBoard activity result : " + resultCode);
                                        }
                                        IT.onPluginRetCallback(701, ret, seqID);
                                        // remove self
                                        GoogleLifeCycleObserver.mActivityMessageQueue.delete(3);
                                    }
                                }
                            };

                            // register
                            GoogleLifeCycleObserver.mActivityMessageQueue.put(3, showLeaderBoardHandler);
                            // startActivityForResult
                            MSDKPlatform.getActivity().startActivityForResult(task.getResult(), SHOW_LEADER_BOARD_REQUEST_CODE);
                        } else if (task.isCanceled()) {
                            // When the intent fetch is cancelled or fails, no handler is
                            // registered and no activity starts, so the queue is left unchanged.
                            IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_SHOW_LEADER_BOARD, 2), seqID);
                        } else {
                            IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_SHOW_LEADER_BOARD,
                                    9999, task.toString()), seqID);
                        }
                    }
                });

    }

    /**
     * submitScoreImmediate sends the score straight away and its task completes once the
     * submission is done, rather than queuing it. Success gives 0, a cancelled task 2, and any
     * other failure 9999 with the task's text. The ScoreSubmissionData result is not inspected, so
     * callers are not told whether the score was a new best.
     */
    @Override
    public void setScore(@NonNull String leaderBoardId, int score, final String seqID, String extra) {
        MSDKLog.d("[ " + seqID + "] set score invoked, board : "  + leaderBoardId + ", score : " + score + ", extra : " + extra);

        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e("[ " + seqID + "] must execute MSDKPlatform.initialize() first !");
            IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_SET_SCORE,
                                    17, 17,
                                    "must execute MSDKPlatform.initialize() first!"), seqID);
            return ;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            MSDKLog.e("[ " + seqID + " ] Android version is " + Build.VERSION.SDK_INT + ", no support !");
            IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_SET_SCORE, 7),
                                seqID);
            return ;
        }

        PlayGames.getLeaderboardsClient(MSDKPlatform.getActivity()).submitScoreImmediate(leaderBoardId, score).addOnCompleteListener(new OnCompleteListener<ScoreSubmissionData>() {
            @Override
            public void onComplete(@NonNull Task<ScoreSubmissionData> task) {
                if (task.isSuccessful()) {
                    // Outcomes in this method are logged at error level, success included, so they
                    // show up under an error-level log filter.
                    MSDKLog.e("[ " + seqID + " ] LeaderboardsClient submitScoreImmediate isSuccessful !");
                    IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_SET_SCORE, 0), seqID);
                } else if (task.isCanceled()) {
                    MSDKLog.e("[ " + seqID + " ] LeaderboardsClient submitScoreImmediate isCanceled !");
                    IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_SET_SCORE, 2), seqID);
                } else {
                    MSDKLog.e("[ " + seqID + " ] LeaderboardsClient submitScoreImmediate failed : " + task.toString());
                    IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_SET_SCORE,
                            9999, task.toString()), seqID);
                }
            }
        });
    }

    /**
     * Works the same way as showLeaderBoard, but for the achievements screen: the handler sits
     * under queue key 2 and matches request code 10001. The reply comes after the screen returns;
     * an intent fetch that fails or is cancelled is reported at once with 9999 or 2.
     */
    @Override
    public void showAchievement(final String seqID, String extra) {
        MSDKLog.d("[ " + seqID + "] showAchievement invoked, extra : " + extra);

        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e("[ " + seqID + "] must execute MSDKPlatform.initialize() first !");
            IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_SHOW_ACHIEVEMENT,
                                    17, 17,
                                    "must execute MSDKPlatform.initialize() first!"), seqID);
            return ;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            MSDKLog.e("[ " + seqID + " ] Android version is " + Build.VERSION.SDK_INT + ", no support !");
            IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_SHOW_ACHIEVEMENT, 7),
                                seqID);
            return ;
        }

        PlayGames.getAchievementsClient(MSDKPlatform.getActivity())
                .getAchievementsIntent()
                .addOnCompleteListener(new OnCompleteListener<Intent>() {
                    @Override
                    public void onComplete(@NonNull Task<Intent> task) {
                        // A handler is registered and the activity started only when the intent
                        // fetch succeeds, so a failed fetch leaves no stale handler in the queue.
                        if (task.isSuccessful()) {
                            // Activity result listener
                            final IActivityEventHandler showAchievementHandler = new IActivityEventHandler() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    // Filters on 10001 for the same reason as the leaderboard
                                    // handler. The two screens use distinct request codes and
                                    // distinct queue keys, so both can be pending without either
                                    // one consuming or removing the other's handler.
                                    if (requestCode == SHOW_ACHIEVEMENT_REQUEST_CODE) {
                                        MSDKRet ret;
                                        if (resultCode == Activity.RESULT_OK) {
                                            ret = new MSDKRet(MSDKMethodNameID.MSDK_GAME_SHOW_ACHIEVEMENT, 0,0, "show achievements finish");
                                        } else if (resultCode == Activity.RESULT_CANCELED) {
                                            ret = new MSDKRet(MSDKMethodNameID.MSDK_GAME_SHOW_ACHIEVEMENT, 2, 2,
                                                    "show achievements canceled");
                                        } else {
                                            // Unexpected result codes are passed through in the
                                            // second code field and in the message, with 9999 as
                                            // the first code, as in showLeaderBoard.
                                            ret = new MSDKRet(MSDKMethodNameID.MSDK_GAME_SHOW_ACHIEVEMENT, 9999, resultCode,
                                                    "show achievements activity result : " + resultCode);
                                        }
                                        IT.onPluginRetCallback(701, ret, seqID);
                                        // remove self
                                        GoogleLifeCycleObserver.mActivityMessageQueue.delete(2);
                                    }
                                }
                            };

                            // register
                            GoogleLifeCycleObserver.mActivityMessageQueue.put(2, showAchievementHandler);
                            // startActivityForResult
                            MSDKPlatform.getActivity().startActivityForResult(task.getResult(), SHOW_ACHIEVEMENT_REQUEST_CODE);
                        } else if (task.isCanceled()) {
                            // Cancelling the intent fetch reports 2, the same code the handler
                            // uses when the shown screen itself returns RESULT_CANCELED.
                            IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_SHOW_ACHIEVEMENT, 2), seqID);
                        } else {
                            IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_SHOW_ACHIEVEMENT,
                                    9999, task.toString()), seqID);
                        }
                    }
                });

    }

    /**
     * count selects the call: exactly 0 unlocks the achievement with unlockImmediate, and any
     * other value increments it by (int)count with incrementImmediate. Both branches report 0 on
     * success, 2 on cancel and 9999 with the task's text on failure, through the same callback
     * code.
     */
    @Override
    public void unlockAchieve(String achieveId, double count, final String seqID, String extra) {
        MSDKLog.d("[ " + seqID + "] unlockAchieve invoked, achieve : "
                + achieveId + ", count : " + count + ", extra : " + extra);

        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e("[ " + seqID + "] must execute MSDKPlatform.initialize() first !");
            IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_UNLOCK_ACHIEVE,
                            17, 17,
                            "must execute MSDKPlatform.initialize() first!"), seqID);
            return ;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            MSDKLog.e("[ " + seqID + " ] Android version is " + Build.VERSION.SDK_INT + ", no support !");
            IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_UNLOCK_ACHIEVE, 7),
                                seqID);
            return ;
        }

        AchievementsClient achClient = PlayGames.getAchievementsClient(MSDKPlatform.getActivity());
        // The comparison is made on the double before any cast, so only a count of exactly 0 takes
        // the unlock path.
        if (count == 0) {
            achClient.unlockImmediate(achieveId).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        MSDKLog.e("[ " + seqID + " ] AchievementsClient unlockImmediate isSuccessful !");
                        IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_UNLOCK_ACHIEVE, 0), seqID);
                    } else if (task.isCanceled()) {
                        MSDKLog.e("[ " + seqID + " ] AchievementsClient unlockImmediate isCanceled !");
                        IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_UNLOCK_ACHIEVE, 2), seqID);
                    } else {
                        MSDKLog.e("[ " + seqID + " ] AchievementsClient unlockImmediate failed : " + task.toString());
                        IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_UNLOCK_ACHIEVE,
                                9999, task.toString()), seqID);
                    }
                }
            });
        }
        else {
            // The cast truncates toward zero, so a count of 3.9 increments by 3. The Boolean
            // result, which tells whether this increment unlocked the achievement, is not
            // inspected; any successful task is reported as 0.
            achClient.incrementImmediate(achieveId, (int)count).addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        // This branch logs the same unlockImmediate text as the unlock branch, so
                        // log searches for that text match increments as well.
                        MSDKLog.e("[ " + seqID + " ] AchievementsClient unlockImmediate isSuccessful !");
                        IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_UNLOCK_ACHIEVE, 0), seqID);
                    } else if (task.isCanceled()) {
                        MSDKLog.e("[ " + seqID + " ] AchievementsClient unlockImmediate isCanceled !");
                        IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_UNLOCK_ACHIEVE, 2), seqID);
                    } else {
                        MSDKLog.e("[ " + seqID + " ] AchievementsClient unlockImmediate failed : " + task.toString());
                        IT.onPluginRetCallback(701, new MSDKRet(MSDKMethodNameID.MSDK_GAME_UNLOCK_ACHIEVE,
                                9999, task.toString()), seqID);
                    }
                }
            });
        }
    }
}
