/*
 * Connects a Google sign-in client and turns its results into plugin callbacks for login,
 * auto-login and logout. The constructor builds a single GoogleApiClient. login, autoLogin and
 * logout store their params in mParams and call connectGoogleApiClient, and the inner listener's
 * onConnected then branches on mParams.methodID: auto-login forwards stored channel info, logout
 * signs out, and anything else tries a silent sign-in before falling back to the sign-in activity.
 * Results leave through IT.onPluginRetCallback with observer id 101, 108 or 109. Every
 * asynchronous callback reads the shared mParams, so it reports under whichever seqID and methodID
 * the latest call stored.
 */
package com.syrotro.gcloud.msdk.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.syrotro.gcloud.msdk.GoogleLifeCycleObserver;
import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginParams;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.syrotro.gcloud.msdk.core.login.AutoLoginInterface;
import com.syrotro.gcloud.msdk.core.login.LoginInterface;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor must run after MSDKPlatform has an activity; otherwise the client stays null and
 * later connects report error 17.
 */
public class GoogleLogin implements AutoLoginInterface, LoginInterface {
	public static final String MSDK_GMS_CLIENT_KEY = "GOOGLE_CLIENT_KEY";
	public static final String MSDK_GOOGLE_CHANNEL = "Google";
	public static final int MSDK_GOOGLE_CHANNEL_ID = 6;
	private final String MSDK_GOOGLE_LOGIN_REPORT_TYPE = "GoogleLogin";
	private static final String GOOGLE_EVERY_LOGIN_CHOICE_USER = "GOOGLE_EVERY_LOGIN_CHOICE_USER";
	private static final String MSDK_GOOGLE_LOGOUT_NEED_CONNECT = "MSDK_GOOGLE_LOGOUT_NEED_CONNECT";
	/**
	 * Stays null when there is no activity or when building throws; logout then throws inside its
	 * try and reports error 3.
	 */
	private GoogleApiClient mGoogleAuthApiClient;
	/**
	 * Starts as an empty params object so callbacks can log before any request arrives; login
	 * (only when Play Services is available), autoLogin, and logout on its connected or
	 * connect-on-logout paths each replace it.
	 */
	private MSDKBaseParams mParams = new MSDKBaseParams();

	public GoogleLogin(String seqId) {
		MSDKLog.d("[ " + seqId + " ] google Login init start");
		if (null != MSDKPlatform.getActivity()) {
			try {
				// Default sign-in, plus the account id and basic profile.
				GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestId().requestProfile();
				String clientKey = IT.getConfig(MSDK_GMS_CLIENT_KEY, "");
				// Without a client key no server auth code is requested, so a later successful
				// sign-in reaches handleConnectSuccess with an empty code and reports error 13.
				if (IT.isEmpty(clientKey)) {
					MSDKLog.e("[ " + seqId + " ] config : " + GoogleLogin.MSDK_GMS_CLIENT_KEY + " is empty");
				} else {
					// The second argument asks Google to force a code that can be exchanged for a
					// refresh token.
					builder.requestServerAuthCode(clientKey, true);
					builder.requestIdToken(clientKey);
				}

				GoogleSignInOptions gso = builder.build();
				GoogleAuthConnectListener authConnectListener = new GoogleAuthConnectListener();
				// The same listener receives both connection callbacks and connection failures, so
				// it drives every outcome after connect().
				mGoogleAuthApiClient = new GoogleApiClient.Builder(MSDKPlatform.getActivity().getApplicationContext())
						.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
						.addOnConnectionFailedListener(authConnectListener)
						.addConnectionCallbacks(authConnectListener)
						.build();
			} catch (Exception e) {
				MSDKLog.e("[ " + seqId + " ] gms build api failed : " + e.getMessage());
			}
		} else {
			MSDKLog.e("[ " + seqId + " ] must execute MSDKPlatform.initialize() first !!!");
		}

		// report plugin
		IT.reportPlugin("5.36.000", MSDK_GOOGLE_CHANNEL, String.valueOf(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE), seqId, null);
	}

	@Override
	public void login(MSDKLoginParams params) {
		MSDKLog.d("[ " + params.seqID + " ] Google login is start");
		int gmsAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MSDKPlatform.getActivity().getApplicationContext());
		// Only login when Google Play Services available.
		if (gmsAvailable == ConnectionResult.SUCCESS) {
			mParams = params;
			MSDKLog.d("[ " + params.seqID + " ] methodID : " + params.methodID + ", login with permissions : " + params.permissions + ", extra : " + params.extraJson);
			connectGoogleApiClient();
		} else {
			MSDKLog.e("[ " + params.seqID + " ] GoogleApiAvailability : " + gmsAvailable);

			MSDKLoginRet ret = new MSDKLoginRet(params.methodID, 9999);
			ret.thirdCode = gmsAvailable;
			ret.thirdMsg = GoogleApiAvailability.getInstance().getErrorString(gmsAvailable);
			IT.onPluginRetCallback(101, ret, params.seqID);
		}
	}

	@Override
	public void autoLogin(MSDKLoginParams params) {
		MSDKLog.d("[ " + params.seqID + " ] Google autoLogin in plugin");
		// No availability check here; if Play Services is missing, the failure arrives through
		// onConnectionFailed instead.
		mParams = params;
		connectGoogleApiClient();
	}

	/**
	 * Called from logout when already connected, and from onConnected when the stored methodID is
	 * logout. After the sign-out result the client is disconnected, so the next request goes
	 * through connect() again. Success code 0 is reported whatever the sign-out status was.
	 */
	public void googleLogout() {
		MSDKLog.d("[ " + mParams.seqID + " ] google signOut");
		Auth.GoogleSignInApi.signOut(mGoogleAuthApiClient).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(@NonNull Status status) {
				MSDKLog.d("[ " + mParams.seqID + " ] sign out result : " + status.getStatusMessage());
				mGoogleAuthApiClient.disconnect();
				MSDKLog.d("[ " + mParams.seqID + " ] logout success");
				IT.onPluginRetCallback(108, new MSDKRet(MSDKMethodNameID.MSDK_METHOD_LOGOUT, 0), mParams.seqID);
			}
		});
	}

	@Override
	public void logout(final MSDKBaseParams params) {
		try {
			// A null client throws here and ends in the catch below with code 3.
			if (mGoogleAuthApiClient.isConnected()) {
				MSDKLog.d("[  " + params.seqID +" ] isConnected when logout");
				if (IT.isDebug()) {
					MSDKLog.d("[ " + params.seqID + " ] you are in DEBUG mode, revoke google access !");
					// The revoke result is not awaited before the sign-out starts.
					Auth.GoogleSignInApi.revokeAccess(mGoogleAuthApiClient);
				}
				mParams = params;
				googleLogout();  // logout do sign out
			} else {
				MSDKLog.d("[  " + params.seqID + " ] don not connected when logout");

				// Not connected: connect first only if MSDK_GOOGLE_LOGOUT_NEED_CONNECT is set (default false)
				boolean isLogoutNeedConnect = IT.getConfig(MSDK_GOOGLE_LOGOUT_NEED_CONNECT, false);
				if (isLogoutNeedConnect) {
					MSDKLog.d("[  " + params.seqID + " ] MSDKConfig.ini config to connect when logout");
					mParams = params;
					// onConnected only signs out when params.methodID equals MSDK_METHOD_LOGOUT;
					// with another methodID the connect would start a sign-in instead.
					connectGoogleApiClient();
				} else {
					MSDKLog.d("[ " + params.seqID + " ] logout success directly");
					IT.onPluginRetCallback(108, new MSDKRet(MSDKMethodNameID.MSDK_METHOD_LOGOUT, 0), params.seqID);
				}
			}
		} catch (Exception e) {
			MSDKLog.d("[ " + params.seqID+" ] google sign out error : " + e.getMessage());
			IT.onPluginRetCallback(108, new MSDKRet(MSDKMethodNameID.MSDK_METHOD_LOGOUT,
					3, 3, "google sign out error : " + e.getMessage()), params.seqID);
		}
		// report log
		IT.reportLog(MSDK_GOOGLE_LOGIN_REPORT_TYPE, params.seqID, "{\"method\":\"logout\"}");
	}

	/**
	 * A connected client is reconnected rather than left alone, so onConnected fires again and
	 * acts on the newly stored mParams. A null client is reported as error 17 to observer 101,
	 * even when the pending request is a logout.
	 */
	private void connectGoogleApiClient() {
		if (mGoogleAuthApiClient != null) {
			if (!mGoogleAuthApiClient.isConnected()) {
				MSDKLog.d("[ " + mParams.seqID + " ] mGoogleAuthApiClient is not connect, connect...");
				mGoogleAuthApiClient.connect();
				// report log
				IT.reportLog(MSDK_GOOGLE_LOGIN_REPORT_TYPE, mParams.seqID, "{\"method\":\"connect\"}");
			} else {
				MSDKLog.d("[ " + mParams.seqID + " ] mGoogleAuthApiClient is connected already, reconnect...");
				mGoogleAuthApiClient.reconnect();
				// report log
				IT.reportLog(MSDK_GOOGLE_LOGIN_REPORT_TYPE, mParams.seqID, "{\"method\":\"reconnect\"}");
			}
		} else {
			MSDKLog.e("[ " + mParams.seqID + " ] mGoogleAuthApiClient is null, please init mGoogleAuthApiClient");
			IT.onPluginRetCallback(101, new MSDKLoginRet(mParams.methodID, 17, 17,
					"mGoogleAuthApiClient is null, please init mGoogleAuthApiClient"), mParams.seqID);
		}
	}

	/**
	 * observerID is set in onConnectionFailed (108 for methodID 117, else 101), and set back to
	 * 101 when a login's sign-in starts, so the sign-in error callbacks below always go to 101.
	 */
	class GoogleAuthConnectListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
		/**
		 * Matched in onActivityResult to pick out the sign-in activity's result.
		 */
		private static final int GOOGLE_SIGN_IN_REQUEST_CODE = 9001;
		/**
		 * Passed as the observer for the sign-in outcome callbacks below.
		 */
		int observerID = 101;

		@Override
		public void onConnected(Bundle bundle) {
			MSDKLog.d("[ " + mParams.seqID + " ] google auth connected，start silentSignIn login... ");

			// Auto-login does not sign in again: it returns the channelInfo from
			// MSDKLogin.getLoginRet() as pluginData under observer 109.
			if (mParams.methodID == MSDKMethodNameID.MSDK_METHOD_AUTOLOGIN) {
				MSDKLog.d("[ " + mParams.seqID + " ] google auth connected，mActionFlag is autoLogin");
				MSDKLoginPluginInfo loginPluginInfo = new MSDKLoginPluginInfo(mParams.methodID);
				MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
				loginPluginInfo.channel = MSDK_GOOGLE_CHANNEL;
				loginPluginInfo.channelID = MSDK_GOOGLE_CHANNEL_ID;
				loginPluginInfo.pluginData = loginRet.channelInfo;
				IT.onPluginRetCallback(109, loginPluginInfo, mParams.seqID);
			} else if (mParams.methodID == MSDKMethodNameID.MSDK_METHOD_LOGOUT) {
				MSDKLog.d("[ " + mParams.seqID + " ] google auth connected，mActionFlag is logout");
				googleLogout();
			} else {
				// Reset because an earlier onConnectionFailed during logout may have left 108.
				observerID = 101;
				// When configured, the cached account is signed out first so the silent sign-in
				// fails and the user picks an account in the UI.
				if (IT.getConfig(GOOGLE_EVERY_LOGIN_CHOICE_USER, false)) {
					Auth.GoogleSignInApi.signOut(mGoogleAuthApiClient);
				}

				Auth.GoogleSignInApi.silentSignIn(mGoogleAuthApiClient).setResultCallback(new ResultCallback<GoogleSignInResult>() {
					@Override
					public void onResult(@NonNull GoogleSignInResult signInResult) {
						// A null or unsuccessful silent result falls back to the interactive
						// sign-in activity.
						if (signInResult == null || !signInResult.isSuccess()) {
							MSDKLog.d("[ " + mParams.seqID + " ] silentSignIn failed, exec UI login...");
							handleSilentSignFailed(mParams.seqID);
						} else {
							MSDKLog.d("[ " + mParams.seqID + " ] silentSignIn success!");
							handleConnectSuccess(signInResult, mParams.seqID);
						}
					}
				});
			}
		}

		@Override
		public void onConnectionSuspended(int cause) {
			MSDKLog.d("[ " + mParams.seqID + " ] google auth suspended, cause : " + cause);
			// mParams is unchanged, so when the connection returns, onConnected repeats the same
			// pending action.
			if (mGoogleAuthApiClient != null) {
				mGoogleAuthApiClient.connect();
			}
		}

		@Override
		public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
			MSDKLog.d("[ " + mParams.seqID + " ] gms auth connect failed : " + connectionResult.getErrorMessage());
			// Logout failures go to observer 108 and all others to 101, with 9999 as the code and
			// the Google error code as third code.
			if (mParams.methodID == MSDKMethodNameID.MSDK_METHOD_LOGOUT) {
				observerID = 108;
			} else {
				observerID = 101;
			}
			IT.onPluginRetCallback(observerID, new MSDKLoginRet(mParams.methodID, 9999, connectionResult.getErrorCode(),
					"gms auth connect failed : " + connectionResult.getErrorMessage()), mParams.seqID);
		}

		/**
		 * On success pluginData becomes JSON holding the server auth code: a code of xyz gives
		 * {"code":"xyz"}, sent with channel Google and id 6 to observer 109. A null account
		 * reports 3 with -1.
		 */
		private void handleConnectSuccess(@NonNull GoogleSignInResult signInResult, String seqId) {
			MSDKLog.d("[ " + seqId + " ] in handleConnectSuccess");

			GoogleSignInAccount account = signInResult.getSignInAccount();
			if (account == null) {
				MSDKLog.e("[ " + seqId + " ] GoogleSignInAccount is null");
				IT.onPluginRetCallback(observerID, new MSDKLoginRet(mParams.methodID, 3,
						-1,
						"GoogleSignInAccount is null"), seqId);
			} else {
				String serverAuthCode = account.getServerAuthCode();
				if (IT.isEmpty(serverAuthCode)) {
					MSDKLog.e("[ " + seqId + " ] server auth code is empty, please check your " + MSDK_GMS_CLIENT_KEY + " config");
					IT.onPluginRetCallback(observerID, new MSDKLoginRet(mParams.methodID, 13, 13,
							"server auth code is empty, please check your " + MSDK_GMS_CLIENT_KEY + " config"), seqId);
				} else {
					MSDKLoginPluginInfo loginPluginInfo = new MSDKLoginPluginInfo(mParams.methodID);
					loginPluginInfo.channel = MSDK_GOOGLE_CHANNEL;
					loginPluginInfo.channelID = MSDK_GOOGLE_CHANNEL_ID;

					// If put throws, pluginData is left unset but the 109 callback is still sent.
					JSONObject tokenJson = new JSONObject();
					try {
						tokenJson.put("code", account.getServerAuthCode());
						loginPluginInfo.pluginData = tokenJson.toString();
					} catch (JSONException e) {
						MSDKLog.e(" json op error : " + e.getMessage());
					}

					MSDKLog.d("[ " + seqId + " ] display name : " + account.getDisplayName() + ", email : " + account.getEmail());
					MSDKLog.d("[ " + seqId + " ] pluginResult : " + loginPluginInfo.toString());
					IT.onPluginRetCallback(109, loginPluginInfo, seqId);
				}
			}
		}

		/**
		 * There are three outcomes. A null result reports 3 with -1. A cancelled status, or status
		 * code 12501, reports 2. Any other status reports 9999. The last two carry the Google
		 * status code and message.
		 */
		private void handleConnectFailed(GoogleSignInResult signInResult, String seqId) {
			if (signInResult == null) {
				MSDKLog.e("[ " + seqId + " ] GoogleSignInResult is null");
				IT.onPluginRetCallback(observerID, new MSDKLoginRet(mParams.methodID, 3,
						-1,
						"GoogleSignInResult is null"), seqId);
			} else {
				if (signInResult.getStatus().isCanceled() || signInResult.getStatus().getStatusCode() == 12501) {
					MSDKLog.e("[ " + seqId + " ] handleConnectFailed cancel, status code : " + signInResult.getStatus().getStatusCode()
							+ ", status message : " + signInResult.getStatus().getStatusMessage());
					IT.onPluginRetCallback(observerID, new MSDKLoginRet(mParams.methodID, 2, signInResult.getStatus().getStatusCode(),
							signInResult.getStatus().getStatusMessage()), seqId);
				} else {
					MSDKLog.e("[ " + seqId + " ] handleConnectFailed error, status code : " + signInResult.getStatus().getStatusCode()
							+ ", status message : " + signInResult.getStatus().getStatusMessage());
					IT.onPluginRetCallback(observerID, new MSDKLoginRet(mParams.methodID, 9999, signInResult.getStatus().getStatusCode(),
							signInResult.getStatus().getStatusMessage()), seqId);
				}
			}
		}

		/**
		 * The handler is registered under key 1 before the activity starts, so the result can be
		 * routed back through GoogleLifeCycleObserver. It removes itself only after handling a
		 * result with the matching request code.
		 */
		private void handleSilentSignFailed(final String seqId) {
			MSDKLog.d("[ " + seqId + " ] in handleSilentSignFailed");
			// key 1: activity result handler
			GoogleLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					MSDKLog.d("[ " + seqId + "] onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);
					if (GOOGLE_SIGN_IN_REQUEST_CODE == requestCode) {
						GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
						// The success check mirrors the silent path, so both routes finish in
						// handleConnectSuccess.
						if (signInResult != null && signInResult.isSuccess()) {
							handleConnectSuccess(signInResult, seqId);
						} else {
							handleConnectFailed(signInResult, seqId);
						}
						GoogleLifeCycleObserver.mActivityMessageQueue.delete(1);
					}
				}
			});

			Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleAuthApiClient);
			// The result comes back asynchronously through the activity's onActivityResult, not
			// through this method.
			MSDKPlatform.getActivity().startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);
		}
	}
}
