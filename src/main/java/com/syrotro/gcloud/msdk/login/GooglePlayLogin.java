/*
 * Logs a player in through the Play Games SDK and passes the server-side access code it obtains to
 * the plugin callback. login first checks silently whether the player is already authenticated. If
 * so, it goes straight to gamesSignInClientOnIsAuthenticated; otherwise it runs
 * gamesSignInClientOnSignIn, which hands over to the same method once the player is authenticated.
 * Each step is an asynchronous Task, so results arrive in completion listeners and each branch
 * ends in an IT.onPluginRetCallback call: 109 with the code on success, 101 with an MSDKLoginRet
 * otherwise. logout requests recall access and reports through callback 108.
 */
package com.syrotro.gcloud.msdk.login;

import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.RecallAccess;
import com.google.android.gms.games.RecallClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginParams;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.core.login.LoginInterface;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-login state, so each call's context travels through the final loginParams captured
 * by its listeners.
 */
public class GooglePlayLogin implements LoginInterface {
    public static final String MSDK_GOOGLE_CHANNEL = "GooglePlay";
    /**
     * Copied onto each MSDKLoginPluginInfo built on a successful login, together with
     * MSDK_GOOGLE_CHANNEL.
     */
    public static final int MSDK_GOOGLE_CHANNEL_ID = 36;

    public GooglePlayLogin(String seqID) {
        MSDKLog.d("[ "+ seqID +" ] GooglePlay Login init start");
        // Initialization is skipped when no activity is registered yet or the device is below
        // KitKat.
        if(MSDKPlatform.getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            PlayGamesSdk.initialize(MSDKPlatform.getActivity());
        }
    }

    /**
     * Reached only after the player is known to be authenticated, either from login's silent check
     * or from a sign-in whose result reports authenticated.
     */
    private void gamesSignInClientOnIsAuthenticated(final GamesSignInClient gamesSignInClient, final MSDKLoginParams loginParams){
        //get serverAuthToken
        Task<String> serverAuthTokenTask = gamesSignInClient.requestServerSideAccess(IT.getConfig("GOOGLE_CLIENT_KEY",""), true);
        serverAuthTokenTask.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    String serverAuthToken = task.getResult();
                    // A successful task whose code is null or empty counts as an error and reports
                    // 9999/-1 instead of a plugin result.
                    if (serverAuthToken != null && serverAuthToken.length() > 0) {
                        MSDKLog.d("[ " + loginParams.seqID + " ] serverAuthToken received");
                        MSDKLoginPluginInfo pluginResult = new MSDKLoginPluginInfo(loginParams.methodID);
                        pluginResult.channel = MSDK_GOOGLE_CHANNEL;
                        pluginResult.channelID = MSDK_GOOGLE_CHANNEL_ID;
                        JSONObject jsonData = new JSONObject();
                        try {
                            // The code goes out under the key "code". If building the JSON throws,
                            // pluginData stays unset, but the 109 callback below still fires.
                            jsonData.put("code", serverAuthToken);
                            pluginResult.pluginData = jsonData.toString();
                        } catch (JSONException e) {
                            MSDKLog.e(" json op error : " + e.getMessage());
                        }
                        MSDKLog.d("[ " + loginParams.seqID + " ] pluginResult : " + pluginResult.toString());
                        IT.onPluginRetCallback(109, pluginResult, loginParams.seqID);
                    }else {
                        MSDKLog.e("[ "+ loginParams.seqID +" ] gamesSignInClient requestServerSideAccess result error");
                        IT.onPluginRetCallback(101, new MSDKLoginRet(loginParams.methodID, 9999, -1,"gamesSignInClient requestServerSideAccess result error"), loginParams.seqID);
                    }
                } else if(task.isCanceled()) {
                    MSDKLog.e("[ "+ loginParams.seqID +" ] gamesSignInClient requestServerSideAccess canceled");
                    IT.onPluginRetCallback(101, new MSDKLoginRet(loginParams.methodID, 2, -1,"gamesSignInClient requestServerSideAccess canceled"), loginParams.seqID);
                } else {
                    MSDKLog.e("[ "+ loginParams.seqID +" ] gamesSignInClient requestServerSideAccess failed : " + task.getException().toString());
                    IT.onPluginRetCallback(101, new MSDKLoginRet(loginParams.methodID, 9999, -1, "gamesSignInClient requestServerSideAccess failed"), loginParams.seqID);
                }
            }
        });
    }

    private void gamesSignInClientOnSignIn(final GamesSignInClient gamesSignInClient, final MSDKLoginParams loginParams){
        // signIn may show the Play Games sign-in UI. It can complete successfully yet report not
        // authenticated, and that case is reported as 2 like a cancel.
        Task<AuthenticationResult> signInTask = gamesSignInClient.signIn();
        signInTask.addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthenticationResult> task) {
                if (task.isSuccessful()) {
                    boolean isAuthenticated = task.getResult().isAuthenticated();
                    if (isAuthenticated) {
                        gamesSignInClientOnIsAuthenticated(gamesSignInClient, loginParams);
                    }else {
                        MSDKLog.e("[ "+ loginParams.seqID +" ] gamesSignInClient signIn isSuccessful, not isAuthenticated");
                        IT.onPluginRetCallback(101, new MSDKLoginRet(loginParams.methodID, 2, -1,"gamesSignInClient signIn is not authenticated"), loginParams.seqID);
                    }
                } else if(task.isCanceled()){
                    MSDKLog.e("[ "+ loginParams.seqID +" ] gamesSignInClient signIn canceled");
                    IT.onPluginRetCallback(101, new MSDKLoginRet(loginParams.methodID, 2, -1,"gamesSignInClient signIn canceled"), loginParams.seqID);
                }else {
                    MSDKLog.e("[ "+ loginParams.seqID +" ] gamesSignInClient signIn failed : " + task.getException().toString());
                    IT.onPluginRetCallback(101, new MSDKLoginRet(loginParams.methodID, 9999, -1,"gamesSignInClient signIn failed"), loginParams.seqID);
                }
            }
        });
    }

    @Override
    public void login(final MSDKLoginParams loginParams) {
        // Below KitKat no Play Games call is made, and the login fails at once with 3/3.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            final GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(MSDKPlatform.getActivity());
            // The silent check comes first so a player who is already authenticated sees no
            // sign-in UI. The interactive path runs only when the check succeeds with
            // isAuthenticated false.
            Task<AuthenticationResult> isAuthenticatedTask = gamesSignInClient.isAuthenticated();
            isAuthenticatedTask.addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthenticationResult> task) {
                    if (task.isSuccessful()) {
                        boolean isAuthenticated = task.getResult().isAuthenticated();
                        if(isAuthenticated){
                            gamesSignInClientOnIsAuthenticated(gamesSignInClient, loginParams);
                        }else {
                            gamesSignInClientOnSignIn(gamesSignInClient, loginParams);
                        }
                    }else if(task.isCanceled()){
                        MSDKLog.e("[ "+ loginParams.seqID +" ] gamesSignInClient isAuthenticated canceled");
                        IT.onPluginRetCallback(101, new MSDKLoginRet(loginParams.methodID, 2, -1,"gamesSignInClient isAuthenticated canceled"), loginParams.seqID);
                    } else {
                        // A failed check that was not cancelled reports 3/3, unlike the 9999 used
                        // when signIn or requestServerSideAccess fail.
                        MSDKLog.e("[ "+ loginParams.seqID +" ] check isAuthenticated failed");
                        IT.onPluginRetCallback(101, new MSDKLoginRet(loginParams.methodID, 3, 3,"check isAuthenticated failed"), loginParams.seqID);
                    }
                }
            });
        }else {
            MSDKLog.e("[ "+ loginParams.seqID +" ] Google Games login need Android KITKAT and later");
            IT.onPluginRetCallback(101, new MSDKLoginRet(loginParams.methodID, 3, 3,"Google Games login need Android KITKAT and later"), loginParams.seqID);
        }
    }

    @Override
    public void logout(final MSDKBaseParams logoutParams) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            final RecallClient recallClient = PlayGames.getRecallClient(MSDKPlatform.getActivity());

            // Logout makes no sign-out call here; it requests recall access and only logs whether
            // that succeeded ("success"), was cancelled ("canceled") or failed ("error").
            Task<RecallAccess> recallAccessTask = recallClient.requestRecallAccess();
            recallAccessTask.addOnCompleteListener(new OnCompleteListener<RecallAccess>() {
                @Override
                public void onComplete(@NonNull Task<RecallAccess> task) {
                    String logoutStatus = "error";
                    if (task.isSuccessful()) {
                        logoutStatus = "success";
                    }else if(task.isCanceled()){
                        logoutStatus = "canceled";
                    }
                    MSDKLog.d("[ " + logoutParams.seqID + " ] logout success directly : " + logoutStatus);
                    // Result 0 is sent whatever logoutStatus ended up as.
                    IT.onPluginRetCallback(108, new MSDKRet(MSDKMethodNameID.MSDK_METHOD_LOGOUT, 0), logoutParams.seqID);
                }
            });
        }else {
            MSDKLog.d("[ "+ logoutParams.seqID +" ] Google Games login need Android KITKAT and later");
            // Below KitKat logout reports 3/3 through 108 without touching Play Games.
            IT.onPluginRetCallback(108, new MSDKRet(MSDKMethodNameID.MSDK_METHOD_LOGOUT, 3, 3,"Google Games login need Android KITKAT and later"), logoutParams.seqID);
        }
    }
}
