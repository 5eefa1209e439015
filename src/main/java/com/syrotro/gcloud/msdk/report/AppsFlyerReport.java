/*
 * Connects the shared report interface to the AppsFlyer SDK. init sets debug logging, the customer
 * user id from the current login, optional IMEI and Android ID, and an uninstall token from a
 * configured sender id. It then starts the SDK unless the channel is disabled by default and no
 * stored opt-in exists. reportEvent re-syncs the customer user id whenever the login openid has
 * changed. It then forwards the event with its parameters. enableReport stops or restarts the SDK
 * and saves the choice to shared preferences, which init reads on the next launch.
 */
package com.syrotro.gcloud.msdk.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.core.Report.ReportInterface;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppsFlyerReport implements ReportInterface {
	
	private static final String MSDK_APPSFLYER_KEY = "APPSFLYER_APP_KEY_ANDROID";
	private static final String MSDK_APPSFLYER_DEBUG = "AppsFlyer";
	private static final String MSDK_APPSFLYER_CHANNEL = "AppsFlyer";
	private static final String MSDK_APPSFLYER_APP_IMEI_ENABLE = "APPSFLYER_APP_IMEI_ENABLE";
	private static final String MSDK_APPSFLYER_APP_ANDROID_ID_ENABLE = "APPSFLYER_APP_ANDROID_ID_ENABLE";
	private static final String MSDK_FIREBASE_SENDER_ID = "FIREBASE_SENDER_ID";
	
	private static String MSDK_REPORT_SWITCH_SP = "msdk_report_sp";
	private static String MSDK_APPSFLYER_REPORT_ENABLE = "MSDK_APPSFLYER_REPORT_ENABLE";
	private static final String MSDK_DEFAULT_DISABLE_REPORT_LIST = "MSDK_DEFAULT_DISABLE_REPORT_LIST";
	
	/**
	 * Last openid sent to AppsFlyer as the customer user id. It is "" before any login and is
	 * compared on every reportEvent.
	 */
	private String mOpenId = "";

	@Override
	public void init() {
		MSDKLog.d("AppsFlyerStat init...");

		boolean isDebug =  IT.getDebugConfig(MSDK_APPSFLYER_DEBUG, false);
		// enable debug mode
		AppsFlyerLib.getInstance().setDebugLog(isDebug);

		final String strAppKey = IT.getConfig(MSDK_APPSFLYER_KEY, "");

		// getOpenId never returns null, so before login the customer user id is set to "".
		mOpenId = getOpenId();
		AppsFlyerLib.getInstance().setCustomerUserId(mOpenId);

		Context curContext = MSDKPlatform.getActivity().getApplicationContext();

		// 上报imei
		boolean bEnableIMEI = IT.getConfig(MSDK_APPSFLYER_APP_IMEI_ENABLE, false);
		// IMEI reporting is off unless configured, while Android ID reporting below defaults to
		// on; either value is sent only when non-empty.
		if (bEnableIMEI) {
			String strIMEI = IT.getIMEI(curContext);

			if (IT.isNonEmpty(strIMEI)) {
				AppsFlyerLib.getInstance().setImeiData(strIMEI);
				MSDKLog.d("AppsFlyerStat imei is : " + strIMEI);
			}
		}

		// 上报android id
		boolean bEnableAndroidID = IT.getConfig(MSDK_APPSFLYER_APP_ANDROID_ID_ENABLE, true);
		if (bEnableAndroidID) {

			String strAndroidID = IT.getAndroidId(curContext);

			if (IT.isNonEmpty(strAndroidID)) {
				AppsFlyerLib.getInstance().setAndroidIdData(strAndroidID);
				MSDKLog.d("AppsFlyerStat androidId is : " + strAndroidID);
			}
		}

		// 获取firebase sender id
		String fireBaseSenderId = IT.getConfig(MSDK_FIREBASE_SENDER_ID, "");
		if(IT.isNonEmpty(fireBaseSenderId)) {
			MSDKLog.d("firebase sender id is " + fireBaseSenderId);

			// The configured sender id is registered as the uninstall token; setPushToken later
			// replaces it with a real push token.
			AppsFlyerLib.getInstance().updateServerUninstallToken(MSDKPlatform.getActivity(), fireBaseSenderId);
		} else {
			MSDKLog.d("firebase sender id is empty");
		}

		MSDKLog.d("AppsFlyer key is : " + strAppKey);

		// Reads the opt-in that enableReport saved; with no saved value it counts as false.
		SharedPreferences sp = curContext.getSharedPreferences(MSDK_REPORT_SWITCH_SP, Context.MODE_PRIVATE);
        boolean shouldReport = sp.getBoolean(MSDK_APPSFLYER_REPORT_ENABLE, false);

		boolean isDisableAtDefault = IT.isInConfigList(MSDK_APPSFLYER_CHANNEL, MSDK_DEFAULT_DISABLE_REPORT_LIST);
		// A channel not in the default-disable list always starts. A listed channel starts only
		// after a saved opt-in, e.g. listed plus saved false means start is skipped here.
		if(!isDisableAtDefault || shouldReport ) {
			if (MSDKPlatform.getActivity() != null) {
				try {
					// The SDK start is posted to the UI thread, and the key is captured in the
					// final local.
					MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							AppsFlyerLib.getInstance().start(MSDKPlatform.getActivity(), strAppKey);
							MSDKLog.d("AppsFlyerLib.getInstance().start : " + strAppKey);
						}
					});
				} catch (Exception e) {
					MSDKLog.e("appsflyer start tracking error, message : " + e.getMessage());
				}
			} else {
				MSDKLog.e("must execute MSDKPlatform.initialize() first !!!");
			}
		}
		String appsflyerVersion = AppsFlyerLib.getInstance().getSdkVersion();
		MSDKLog.d("appsflyer version is : " + appsflyerVersion);
        // The plugin version is reported whether or not the SDK was started above.
        IT.reportPlugin("5.36.000", MSDK_APPSFLYER_CHANNEL, appsflyerVersion, null, null);
	}

	@Override
	public void reportEvent(String strSeqID, String eventName, HashMap<String, String> params, boolean isRealTime, String extraInfoJsonString) {

		MSDKLog.d("[" + strSeqID + "] AppsFlyer SDK is stopped : " + AppsFlyerLib.getInstance().isStopped());
		MSDKLog.d("[" + strSeqID + "] reportEvent eventName : " + eventName + ", isRealTime : " + isRealTime + ", params : " + (params == null? "NULL" : params.toString()) + " extraJson : " + extraInfoJsonString);
		
		String openId = getOpenId();
		// Catches a login or account switch after init, e.g. "" becoming "abc" makes AppsFlyer
		// attribute later events to "abc".
		if (!mOpenId.equals(openId)) {
			MSDKLog.d("[" + strSeqID + "] openid is different from origin, set new customerUserID, origin openid : " + mOpenId + ", new openid : " + openId);
			AppsFlyerLib.getInstance().setCustomerUserId(openId);
			mOpenId = openId;
		}
		
		// HashMap need to be converted to MapString for AppsFlyer
		Map<String, Object> mapString = new HashMap<String, Object>();
		if (params != null) {
			Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				mapString.put(entry.getKey(), entry.getValue());
			}
		}
		
		AppsFlyerLib.getInstance().logEvent(MSDKPlatform.getActivity().getApplicationContext(), eventName, mapString);
	}
	
	@Override
	public void setPushToken(String strSeqID, String token) {
		MSDKLog.d("[ " + strSeqID + " ] AppsFlyer push token : " + token);
		// The push token is registered as the uninstall token and replaces the sender id set in
		// init.
		AppsFlyerLib.getInstance().updateServerUninstallToken(MSDKPlatform.getActivity(), token);
	}
	
	/**
	 * Returns the logged-in openID, or "" when there is no login result or its openID is empty.
	 */
	private String getOpenId() {
		
		MSDKLoginRet loginRet = MSDKLogin.getLoginRet();

		String openIdString = null;

		if(null != loginRet && IT.isNonEmpty(loginRet.openID)) {
			openIdString = loginRet.openID;
		}
			
		return  openIdString == null ? "" : openIdString;
	}

	public void enableReport(boolean shouldEnable) {

		if(MSDKPlatform.getActivity().getApplicationContext() != null) {

			MSDKLog.d("enable AppsFlyerReport: " + shouldEnable);

			final String strAppKey = IT.getConfig(MSDK_APPSFLYER_KEY, "");

			// stop(true) halts tracking when disabling; stop(false) lifts the stop before start is
			// re-posted when enabling.
			AppsFlyerLib.getInstance().stop(!shouldEnable, MSDKPlatform.getActivity().getApplicationContext());

			if (shouldEnable) {

				if (MSDKPlatform.getActivity() != null) {
					try {
						MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
							public void run() {
								AppsFlyerLib.getInstance().start(MSDKPlatform.getActivity(), strAppKey);
								MSDKLog.d("AppsFlyerLib.getInstance().start : " + strAppKey);
							}
						});
					} catch (Exception e) {
						MSDKLog.e("appsflyer start tracking error, message : " + e.getMessage());
					}
				} else {
					MSDKLog.e("must execute MSDKPlatform.initialize() first !!!");
				}
			}

			SharedPreferences sp = MSDKPlatform.getActivity().getApplicationContext().getSharedPreferences(MSDK_REPORT_SWITCH_SP, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(MSDK_APPSFLYER_REPORT_ENABLE, shouldEnable);
			// commit writes synchronously, so the next init sees this flag even if the process
			// ends soon after.
			editor.commit();
		} else {
			MSDKLog.e("invalid enable AppsFlyerReport because MSDK or AppsFlyer not initialized");
		}
	}
}
