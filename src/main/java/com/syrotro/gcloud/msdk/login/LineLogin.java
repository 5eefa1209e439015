/*
 * Starts LINE SDK login through an activity-for-result intent and turns the returned credential
 * into plugin data for the plugin callback. Before launching the intent, login registers a handler
 * under key 1 in LineLifeCycleObserver's shared queue. That handler removes itself when a result
 * with request code 14 arrives, or on destroy. The API client comes from LineUtil, which the
 * constructor initializes; login and logout both stop with code 17 when the client is null. logout
 * calls the client on a new thread and reports result 0 through callback 108.
 */
package com.syrotro.gcloud.msdk.login;

import android.content.Intent;
import android.os.Build;

import com.syrotro.gcloud.msdk.LineLifeCycleObserver;
import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginParams;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.common.LineUtil;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.syrotro.gcloud.msdk.core.login.LoginInterface;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class LineLogin implements LoginInterface {
	/**
	 * Type tag passed to IT.reportLog at the end of each login attempt.
	 */
	private final String LINE_LOGIN_REPORT_TYPE = "LineLogin";

	private LineApiClient lineApiClient;
	/**
	 * Matched in onActivityResult to pick the LINE login result out of other activity results.
	 */
	private final int LINE_LOGIN_REQUEST_CODE = 14;

	public LineLogin(final String seqID) {
		MSDKLog.d("[ "+ seqID +"] LineLogin initialize start ");
		if(lineApiClient == null){
			// If LineUtil produces no client, lineApiClient stays null; login and logout then
			// report 17/13 pointing at the LINE_CHANNEL_ID config entry.
			LineUtil.initialize(seqID);
			lineApiClient = LineUtil.lineApiClient;
		}
	}

	@Override
	public void login(MSDKLoginParams loginParams) {
		MSDKLog.d("[ " + loginParams.seqID + " ] methodID : " + loginParams.methodID + ", Line login with permissions : " + loginParams.permissions + ", extra : " + loginParams.extraJson);
		// The OS check applies only when LineUtil's version check is enabled. Then below Android
		// 4.2 (JELLY_BEAN_MR1) login fails with 7/-1.
		if(LineUtil.checkSDKVersionIsEnable()) {
			MSDKLog.d("[ " + loginParams.seqID + " ] LINE_CHECK_SDK_VERSION_ENABLE is 1 ");
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				MSDKLog.d("[ " + loginParams.seqID + " ] line login need android os >= 4.2 !");
				IT.onPluginRetCallback(101, new MSDKLoginRet(loginParams.methodID, 7, -1), loginParams.seqID);
				return;
			}
		}else{
			MSDKLog.d("[ " + loginParams.seqID + " ] LINE_CHECK_SDK_VERSION_ENABLE is 0 ");
		}

		if(lineApiClient == null) {
			IT.onPluginRetCallback(101,
					new MSDKLoginRet(loginParams.methodID, 17, 13,"make sure LINE_CHANNEL_ID in 'assets/MSDKConfig.ini'"), loginParams.seqID);
			return;
		}

		// The handler is registered before the intent is started so the result has somewhere to
		// go. It stays in the queue until a result with request code 14 or onDestroy removes it.
		setLineLoginCallback(loginParams.seqID, loginParams.methodID);

		List<Scope> scopeList = new ArrayList<Scope>();
		// With no permissions the scopes default to profile and OpenID Connect. Otherwise a
		// comma-separated list is split and its names passed to Scope.convertToScopeList; parts
		// are not trimmed. Any exception there fails the login with 1000/1000.
		if(IT.isEmpty(loginParams.permissions)){
			scopeList.add(Scope.PROFILE);
			scopeList.add(Scope.OPENID_CONNECT);
		}else {
			String[] permissions = loginParams.permissions.split(",");
			ArrayList<String> permissionList = new ArrayList<>();
			Collections.addAll(permissionList, permissions);
			try {
				scopeList = Scope.convertToScopeList(permissionList);
			}catch (Exception e) {
				MSDKLog.e("[ " + loginParams.seqID + " ] catch exception : " + e.getMessage());
				IT.onPluginRetCallback(101,
						new MSDKLoginRet(loginParams.methodID, 1000, 1000,"catch excption : " + e.getMessage()), loginParams.seqID);
				return;
			}
		}
		try {
			LineAuthenticationParams.Builder builder = new LineAuthenticationParams.Builder().scopes(scopeList);
			MSDKLog.d("[ "+ loginParams.seqID +" ] lineLogin with permission : " + loginParams.permissions);
			// Any exception while building the params or starting the activity is reported as 9999
			// with inner code 1000 and the exception message.
			Intent loginIntent = LineLoginApi.getLoginIntent(MSDKPlatform.getActivity(), LineUtil.getLineChannelID(), builder.build());
			MSDKPlatform.getActivity().startActivityForResult(loginIntent, LINE_LOGIN_REQUEST_CODE);
		} catch (Exception e) {
			MSDKLog.e("[ " + loginParams.seqID + " ] loginWithPermissions error, Exception : " + e.getMessage());
			IT.onPluginRetCallback(101, new MSDKLoginRet(loginParams.methodID, 9999, "line error occur", 1000, e.getMessage()), loginParams.seqID);
		}
		// The report is logged whether or not the intent was started.
		IT.reportLog(LINE_LOGIN_REPORT_TYPE ,loginParams.seqID, "{\"method\":\"login\"}");
	}

	@Override
	public void logout(final MSDKBaseParams logoutParams) {
		if(LineUtil.checkSDKVersionIsEnable()) {
			MSDKLog.d("[ " + logoutParams.seqID + " ] LINE_CHECK_SDK_VERSION_ENABLE is 1 ");
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				MSDKLog.d("[ " + logoutParams.seqID + " ] line login need android os >= 4.2 !");
				IT.onPluginRetCallback(108, new MSDKLoginRet(logoutParams.methodID, 7, -1), logoutParams.seqID);
				return;
			}
		}else{
			MSDKLog.d("[ " + logoutParams.seqID + " ] LINE_CHECK_SDK_VERSION_ENABLE is 0 ");
		}

		if(lineApiClient == null) {
			IT.onPluginRetCallback(108,
					new MSDKLoginRet(logoutParams.methodID, 17, 13,"make sure LINE_CHANNEL_ID in 'assets/MSDKConfig.ini'"), logoutParams.seqID);
			return;
		}

		// LineApiClient calls are not allowed on the main thread, so logout runs on a worker
		// thread. The 108 callback comes from that thread, with result 0 whatever logout returned.
		new Thread(new Runnable() {
			@Override
			public void run() {
				lineApiClient.logout();
				IT.onPluginRetCallback(108, new MSDKRet(MSDKMethodNameID.MSDK_METHOD_LOGOUT, 0), logoutParams.seqID);
				MSDKLog.d("[ " + logoutParams.seqID + " ] Line logout success");
			}
		}).start();

	}

	private void setLineLoginCallback(final String seqID, final int methodId) {
		MSDKLog.d("[ "+ seqID +" ] setLineLoginCallback is start");
		LineLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent resData) {
				MSDKLog.d("[ "+ seqID +" ] setLineLoginCallback onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
				// Results with other request codes are ignored and leave the handler registered.
				if (requestCode == LINE_LOGIN_REQUEST_CODE) {
					// Removed before the result is handled, so a repeated delivery cannot report
					// twice.
					LineLifeCycleObserver.mActivityMessageQueue.delete(1);
					LineLoginResult result = LineLoginApi.getLoginResultFromIntent(resData);
					switch (result.getResponseCode()) {
						case SUCCESS: {
							MSDKLoginPluginInfo pluginResult = new MSDKLoginPluginInfo(methodId);
							pluginResult.channel = "Line";
							pluginResult.channelID = LineUtil.MSDK_LINE_CHANNEL_ID;
							JSONObject jsonData = new JSONObject();
							try {
								// Only the access token string is forwarded, under "access_token".
								// If reading it throws, 1000/1000 is reported instead of 109.
								jsonData.put("access_token", result.getLineCredential().getAccessToken().getTokenString());
								pluginResult.pluginData = jsonData.toString();
							} catch (Exception e) {
								MSDKLog.e("[ "+ seqID +" ] catch exception : " + e.getMessage());
								IT.onPluginRetCallback(101,
										new MSDKLoginRet(methodId, 1000, 1000,"catch excption : " + e.getMessage()), seqID);
								break;
							}
							MSDKLog.d("[ "+ seqID +" ] pluginResult = " + pluginResult.toString());
							IT.onPluginRetCallback(109, pluginResult, seqID);
							break;
						}
						// Login canceled by user
						case CANCEL:{
							MSDKLog.d("[ "+ seqID +" ] Line Login Cancel by user");
							// The inner code is the ordinal of the LINE response-code enum, both
							// here and in the default branch below.
							IT.onPluginRetCallback(101, new MSDKLoginRet(methodId, 2, result.getResponseCode().ordinal(),"line login canceled "), seqID);
							break;
						}
						default:{
							MSDKLog.d("[ "+ seqID +" ] An authentication agent error occurred.");
							IT.onPluginRetCallback(101, new MSDKLoginRet(methodId, 9999, result.getResponseCode().ordinal(),"An authentication agent error occurred. "), seqID);
							break;
						}
					}
				}
			}
			@Override
			public void onDestroy() {
				MSDKLog.d("[ "+ seqID +" ] setLineLoginCallback onDestroy");
				// Also removed on destroy, so a handler whose result never arrives does not stay
				// in the queue.
				LineLifeCycleObserver.mActivityMessageQueue.delete(1);
			}
		});
	}
}
