/*
 * Sets up the Facebook SDK for MSDK. It reads the app ID and an optional client token from MSDK
 * config, initializes the SDK once, and applies debug logging as configured. It also decides
 * whether automatic app-event reporting stays on. initialize is the entry point and needs
 * MSDKPlatform's activity. It runs the compact setup, then turns reporting off only when the
 * Facebook channel is in the default-disable list and the stored switch is not true. enableReport
 * writes that switch to the private "msdk_report_sp" preferences, so a later initialize reads the
 * last stored choice.
 */
package com.syrotro.gcloud.msdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.core.MSDKChannel;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

public class FacebookUtil {
	static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";
	static final String FACEBOOK_CLIENT_TOKEN = "FACEBOOK_CLIENT_TOKEN";
	
	public static final String FACEBOOK_LOGIN_MODE = "FACEBOOK_LOGIN_MODE"; // App / Game
	public static final String FACEBOOK_LOGIN_MODE_App = "App"; // App
	public static final String FACEBOOK_LOGIN_MODE_GAME = "Game"; // Game
	
	public static final String FACEBOOK_CHANNEL = "Facebook";
	public static final int FACEBOOK_CHANNEL_ID = 4;
		
	private final static String MSDK_DEFAULT_DISABLE_REPORT_LIST = "MSDK_DEFAULT_DISABLE_REPORT_LIST";
	
	/**
	 * Reads the "Facebook" debug flag, which defaults to false, and passes it to the SDK. Only
	 * when the flag is true are four logging behaviors added. It does nothing while there is no
	 * activity.
	 */
	public static void autoSetDebugMode(final String seqID) {
		if (MSDKPlatform.getActivity() != null) {
			final boolean facebookDebug = IT.getDebugConfig("Facebook", false);
			MSDKLog.d("[ " + seqID + " ] enable facebook debug : " + facebookDebug);
			FacebookSdk.setIsDebugEnabled(facebookDebug);
			if(facebookDebug) {
				MSDKLog.d("[ " + seqID + " ] enable APP_EVENTS logging");
				FacebookSdk.addLoggingBehavior(com.facebook.LoggingBehavior.APP_EVENTS);
				FacebookSdk.addLoggingBehavior(com.facebook.LoggingBehavior.GRAPH_API_DEBUG_INFO);
				FacebookSdk.addLoggingBehavior(com.facebook.LoggingBehavior.CACHE);
				FacebookSdk.addLoggingBehavior(com.facebook.LoggingBehavior.REQUESTS);
			}
		}
	}
	
	
	/**
	 * The app ID and client token are set before sdkInitialize so they are in place when the SDK
	 * starts. An empty client token is skipped rather than set. If the SDK is already initialized,
	 * none of this is repeated.
	 */
	private static void compactInitialize(final String seqID) {
		if (MSDKPlatform.getActivity() != null) {				
			if (!FacebookSdk.isInitialized()) {
				final String facebookAppID = IT.getConfig(FACEBOOK_APP_ID, "");
				MSDKLog.d("[ " + seqID + " ] facebook app id : " + facebookAppID);
				FacebookSdk.setApplicationId(facebookAppID);
						
				final String facebookClientToken = IT.getConfig(FACEBOOK_CLIENT_TOKEN, "");
				if(!IT.isEmpty(facebookClientToken)) {
					MSDKLog.d("[ " + seqID + " ] facebook client token is set");
					FacebookSdk.setClientToken(facebookClientToken);
				}
				FacebookSdk.sdkInitialize(MSDKPlatform.getActivity().getApplicationContext());
			} else {
				MSDKLog.d("[ " + seqID + " ] Facebook isInitialized, not need to init again");
			}
		}
		// This runs even when the SDK was already initialized, so debug settings are reapplied on
		// every call.
		autoSetDebugMode(seqID);
	}

	private static String MSDK_REPORT_SWITCH_SP = "msdk_report_sp";
	private static String MSDK_FACEBOOK_REPORT_ENABLE = "MSDK_FACEBOOK_REPORT_ENABLE";
	
	/**
	 * 开启或关闭Facebook自动上报，开启时完整初始化SDK，并将开关保存到本地
	 * @param enable 是否开启自动上报
	 */
	public static void enableReport(boolean enable) {
		MSDKLog.d("Facebook report enable: " + enable);
		if(enable) {
			MSDKLog.d("Facebook fullyInitialize");
			FacebookSdk.fullyInitialize();
		} else {
			MSDKLog.d("Facebook compactInitialize");
		}
		// Both branches run compactInitialize, with an empty seqID in its log lines. Auto-logging
		// is set only if the SDK then reports itself initialized.
		compactInitialize("");		
		if(FacebookSdk.isInitialized()) {
			FacebookSdk.setAutoLogAppEventsEnabled(enable);
		}
		
		SharedPreferences.Editor editor = MSDKPlatform.getActivity().getApplicationContext()
				.getSharedPreferences(MSDK_REPORT_SWITCH_SP, Context.MODE_PRIVATE).edit();
		editor.putBoolean(MSDK_FACEBOOK_REPORT_ENABLE, enable);
		// commit writes synchronously, so the switch is stored before this method returns.
		editor.commit();
	}
	
	/**
	 * Requires MSDKPlatform.initialize() to have set an activity; otherwise it only logs an error.
	 */
	public static void initialize(final String seqID) {		
		if (MSDKPlatform.getActivity() != null) {
			compactInitialize(seqID);
			boolean isReportEnabled = MSDKPlatform.getActivity().getApplicationContext().
						getSharedPreferences(MSDK_REPORT_SWITCH_SP, Context.MODE_PRIVATE).getBoolean(MSDK_FACEBOOK_REPORT_ENABLE, false);
			boolean disableReport = IT.isInConfigList(MSDKChannel.Facebook, MSDK_DEFAULT_DISABLE_REPORT_LIST);	
			// Example: Facebook is in the disable list and nothing is stored, so the stored value
			// defaults to false and reporting is turned off. If an earlier enableReport(true)
			// stored true, this step is skipped.
			if(disableReport && !isReportEnabled) {
				MSDKLog.d("[ " + seqID + " ] disable Facebook report when init");
				enableReport(false);
			}			
			// Reports the plugin with the fixed string "5.36.000", the channel name and the
			// Facebook SDK's own version.
			IT.reportPlugin("5.36.000", "Facebook", FacebookSdk.getSdkVersion(), seqID, null);
		} else {
			MSDKLog.e("[ " + seqID + "] must execute MSDKPlatform.initialize() first !!!");
		}
	}
}
