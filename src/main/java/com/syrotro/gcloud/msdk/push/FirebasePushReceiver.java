/*
 * Receives Firebase Cloud Messaging messages and turns each one into an MSDKPushRet sent to the
 * plugin callback. onMessageReceived takes the notification body and copies the string data
 * payload into a JSON object. It passes both to onPushHandled, which fills the result and calls
 * IT.onPluginRetCallback with id 502, the same route FirebasePushActivity uses for notification
 * clicks. onPushHandled is static, so it can be called without a service instance.
 */
package com.syrotro.gcloud.msdk.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syrotro.gcloud.msdk.api.push.MSDKPushRet;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;
import com.syrotro.gcloud.msdk.tools.NDKHelper;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase消息服务
 */
public class FirebasePushReceiver extends FirebaseMessagingService {
		/**
		 * These values go into MSDKPushRet.type; onMessageReceived only ever passes the foreground
		 * value.
		 */
		public static int FIREBASE_RECEIVE_IN_FOREGROUND = 0;
		public static int FIREBASE_RECEIVE_IN_BACKGROUND = 1;

		static {
			NDKHelper.loadSO();
		}

		@Override
		public void onMessageReceived(RemoteMessage remoteMessage) {
			// Handle FCM messages here.
			MSDKLog.d("FirebasePushReceiver onMessageReceived : " + remoteMessage.getFrom());
			
			String notificationBody = "";
			// getNotification is null for data-only messages, so the body stays "" instead of
			// null.
			if (remoteMessage.getNotification() != null) {
				notificationBody = remoteMessage.getNotification().getBody();
				MSDKLog.d("FirebasePushReceiver Message Notification Body: " + notificationBody);
			}
			
			// Check if message contains a data payload.
			JSONObject data = new JSONObject();
			try {
				if (remoteMessage.getData().size() > 0) {
					Map<String, String> dataMap = remoteMessage.getData();
					MSDKLog.d("FirebasePushReceiver Message data payload: " + dataMap);
					Set<String> keys = dataMap.keySet();
					// Each payload entry is copied as a string; if a put throws, later keys are
					// skipped but the keys already copied are kept.
					for(String k: keys){
						data.put(k, dataMap.get(k));
					}
				}
			} catch (JSONException e) {
				MSDKLog.e("FirebasePushReceiver build extraJson exception : " + e.getMessage());
			}
			
			// Without a data payload, the extra text is "{}" and is passed on as is, unlike in
			// FirebasePushActivity, which omits "{}".
			onPushHandled(FIREBASE_RECEIVE_IN_FOREGROUND, MSDKMethodNameID.MSDK_PUSH_TEXT_MESSAGE, notificationBody, data.toString());
		}

		@Override
		public void onDeletedMessages() {  
			// Only logs; deleted messages produce no callback.
			MSDKLog.d("FirebasePushReceiver onDeleteMessage");
		}

		// ------------------------------ public function ------------------------------
		public static void onPushHandled(int type, int methodID, String content, String extra) {
			MSDKLog.d("FirebasePushReceiver onPushHandled, type : " + type + ", content : " + content + ", methodID : " + methodID);
			MSDKPushRet ret = new  MSDKPushRet(0);
			ret.type = type;
			ret.methodNameID = methodID;
			ret.notification = content;
			ret.extraJson = extra;
			
			IT.onPluginRetCallback(502, ret, IT.createSequenceId());
		}

}
