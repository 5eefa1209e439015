/*
 * Implements the push channel on Firebase Cloud Messaging, and most outcomes go back through
 * IT.onPluginRetCallback with code 501 and the caller's seqID. The constructor and registerPush
 * both run initFirebase, which creates the FirebaseApp named MSDK only when no app of that name
 * exists. registerPush asks for the token asynchronously; a successful result sets the persisted
 * local-push flag in LocalPushHelper, which addLocalNotification checks and unregisterPush clears.
 * Tags become topic subscriptions through handleTag, and the account methods only report a fixed
 * result.
 */
package com.syrotro.gcloud.msdk.push;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.push.MSDKLocalNotification;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.core.push.PushInterface;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import java.util.List;

/**
 * Firebase推送通道
 */
public class FirebasePush implements PushInterface {
    /**
     * Name given to the FirebaseApp that initFirebase creates and searches for. If it changes, a
     * second app is created next to any app already made under the old name.
     */
    private static final String MSDK_LABEL = "MSDK";
    private static final  String FIREBASE_LOCAL_LABEL = "firebase_local_push";

		/**
		 * Firebase is set up as soon as the channel is created, so registerPush usually finds the
		 * app already present.
		 */
		public FirebasePush() {
			MSDKLog.d("FirebasePush start");
			initFirebase();
			IT.reportPlugin("5.36.000", "Firebase", null, null, "{\"channel\":\"FirebasePush\"}");
		}

		private void initFirebase() {
			MSDKLog.d("initFirebase start");
			// Without an activity there is no context to read options from, so setup is skipped
			// and only logged.
			if (MSDKPlatform.getActivity() == null) {
				MSDKLog.e("init Firebase error, MSDKPlatform.getActivity() is null");
				return;
			}
			// Options are read before the scan, so they are built even when the app exists and
			// they go unused.
			FirebaseOptions options = FirebaseOptions.fromResource(MSDKPlatform.getActivity().getApplicationContext());
			List<FirebaseApp> firebaseApps = FirebaseApp.getApps(MSDKPlatform.getActivity().getApplicationContext());
			// initializeApp throws IllegalStateException for a name that already exists, so the
			// scan lets initFirebase run again on every registerPush.
			boolean alreadyInitialized = false;
			// The loop does not break. Any app with a matching name sets the flag.
			for(FirebaseApp app : firebaseApps) {
				if (MSDK_LABEL.equals(app.getName())) {
					alreadyInitialized = true;
				}
			}
			try {
				FirebaseApp app = null;
				if (!alreadyInitialized) {
					app = FirebaseApp.initializeApp(MSDKPlatform.getActivity().getApplicationContext(), options, MSDK_LABEL);
					if (app != null) {
						MSDKLog.d("FirebaseApp app : " + app.toString());
					} else {
						MSDKLog.e("FirebaseApp is null");
					}
				} else {
					MSDKLog.d("Firebase already initialized");
				}
			} catch (Exception e) { 
				MSDKLog.d("init Firebase error : " + e.getMessage());
			}
		}

    @Override
    public void registerPush(String account, String seqID) {
    	// The account is only logged. The token request does not use it.
    	MSDKLog.d(" [ " + seqID+" ] register with " + account);
			initFirebase();
			try {
				// The token arrives asynchronously. Either outcome reports once through callback
				// 501 with methodNameID 511. The outer catch covers only a failure to start the
				// request.
				FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						if (task.isSuccessful()) {
							String token = task.getResult();
							
							MSDKLog.d("Firebase token : "+token);
							
							// The local-push flag is set only here, so local notifications stay
							// refused until a token has been obtained. The flag is persisted, so
							// it survives restarts.
							LocalPushHelper.enableLocalPush(MSDKPlatform.getActivity().getApplicationContext(), true);
							
							// Success uses the three-argument constructor with retCode 0, so
							// methodNameID has to be set explicitly on the next line.
							MSDKRet msdkRet = new MSDKRet(0, 0, "");
							msdkRet.methodNameID = MSDKMethodNameID.MSDK_PUSH_REGISTER_PUSH;
							// The token is spliced into the JSON without escaping, e.g.
							// {"pushToken":"abc"}.
							msdkRet.extraJson = "{\"pushToken\":\"" + token + "\"}";
							IT.onPluginRetCallback(501, msdkRet, seqID);
						} else {
							MSDKLog.d("Firebase registration fail with error : "+task.getException().getMessage());
							
							// Failure reports retCode 9999 with a fixed message. The task's
							// exception text goes only to the log.
							MSDKRet msdkRet = new MSDKRet(MSDKMethodNameID.MSDK_PUSH_REGISTER_PUSH, 9999, "Firebase registration failed", -1, "");
							msdkRet.methodNameID = MSDKMethodNameID.MSDK_PUSH_REGISTER_PUSH;
							IT.onPluginRetCallback(501, msdkRet, seqID);
						}
					}
				});
			} catch (Exception e) {
				// Reached only when starting the request throws. It reports retCode -1 and puts
				// the exception message in the result.
				MSDKRet msdkRet = new MSDKRet(MSDKMethodNameID.MSDK_PUSH_REGISTER_PUSH, -1, e.getMessage(), -1, "");
				msdkRet.methodNameID = MSDKMethodNameID.MSDK_PUSH_REGISTER_PUSH;
				IT.onPluginRetCallback(501, msdkRet, seqID);
			}
		}

    @Override
    public void unregisterPush(String seqID) {
    	MSDKLog.d(" [ " + seqID+" ] unregisterPush start");
			// Only the local-push flag is cleared. The result is reported with retCode 7.
			LocalPushHelper.enableLocalPush(MSDKPlatform.getActivity().getApplicationContext(), false);
			
			MSDKRet msdkRet = new MSDKRet(MSDKMethodNameID.MSDK_PUSH_UNREGISTER_PUSH, 7, "", -1, "");
			msdkRet.methodNameID = MSDKMethodNameID.MSDK_PUSH_UNREGISTER_PUSH;
			IT.onPluginRetCallback(501, msdkRet, seqID);
		}

    @Override
    public void setTag(String tag, String seqID) {
    	MSDKLog.d(" [ " + seqID+" ] setTag with " + tag);
				// setTag and deleteTag share handleTag. The boolean picks unsubscribe over
				// subscribe.
				handleTag(false, tag, seqID);
		}

    @Override
    public void deleteTag(String tag, String seqID) {
    	MSDKLog.d(" [ " + seqID+" ] deleteTag with " + tag);
				handleTag(true, tag, seqID);
		}

    @Override
    public void addLocalNotification(MSDKLocalNotification notification, String seqID) {
    	MSDKLog.d(" [ " + seqID+" ] addLocalNotification start");
		
			// While the flag is unset, this reports retCode 17. The scheduling path sends no
			// callback.
			if(!LocalPushHelper.checkEnableLocalPush(MSDKPlatform.getActivity().getApplicationContext())){
				MSDKLog.d("must register Firebase push before addLocalNotification to Firebase channel");
				IT.onPluginRetCallback(501, new MSDKRet(MSDKMethodNameID.MSDK_PUSH_ADD_LOCAL_NOTIFICATION, 17, "must register Firebase push before addLocalNotification to Firebase channel", -1, ""), seqID);
			}else {
				// The boolean from AddLocalNotification is ignored, so a time it rejects sends no
				// callback. The reason goes only to the log.
				LocalPushHelper.AddLocalNotification(MSDKPlatform.getActivity().getApplicationContext(), notification);
			}
    }

    @Override
    public void clearLocalNotifications(String seqID) {
    	MSDKLog.d(" [ " + seqID+" ] clearLocalNotifications start");
			// Pending local notifications are cancelled without any callback to the caller.
			LocalPushHelper.ClearLocalNotifications(MSDKPlatform.getActivity().getApplicationContext());
		}

    @Override
    public void setAccount(String account, String seqID) {
    	MSDKLog.d(" [ " + seqID+" ] setAccount start, account : " + account);
			
			// The account only appears in the log and is reported with retCode 7, the same as
			// unregisterPush.
			MSDKRet msdkRet = new MSDKRet(MSDKMethodNameID.MSDK_PUSH_SET_ACCOUNT, 7, "", -1, "");
			msdkRet.methodNameID = MSDKMethodNameID.MSDK_PUSH_SET_ACCOUNT;
			IT.onPluginRetCallback(501, msdkRet, seqID);
		}

    @Override
    public void deleteAccount(String account, String seqID) {
    	MSDKLog.d(" [ " + seqID+" ] deleteAccount start, account : " + account);
			
			MSDKRet msdkRet = new MSDKRet(MSDKMethodNameID.MSDK_PUSH_DELETE_ACCOUNT, 7, "", -1, "");
			msdkRet.methodNameID = MSDKMethodNameID.MSDK_PUSH_DELETE_ACCOUNT;
			IT.onPluginRetCallback(501, msdkRet, seqID);
		}

		// Private Function
		private void handleTag(boolean isDel, String tag, String seqID) {
			MSDKLog.d(" [ " + seqID+" ] handleTag start, isDel : " + isDel + ", tag : " + tag);
			
			// The result starts with retCode 0, so the success path needs no change. Each failure
			// overwrites retCode with 11 and sets retMsg.
			MSDKRet msdkRet = new MSDKRet(isDel ? MSDKMethodNameID.MSDK_PUSH_DELETE_TAG : MSDKMethodNameID.MSDK_PUSH_SET_TAG, 0, "", -1, "");
			// A null or empty tag is reported as failed without calling Firebase.
			if (!IT.isNonEmpty(tag)) {
				MSDKLog.d("Firebase handleTag failed for tag is empty or null");
				msdkRet.retCode = 11;
				msdkRet.retMsg = "Firebase handleTag failed for tag is empty or null";
			} else {
				MSDKLog.d("tag is : " + tag + (isDel ? ", delete topic" : ", subscribe topic"));
				try {
					if (isDel) {
						// subscribeToTopic and unsubscribeFromTopic return a Task that is not
						// awaited. retCode 0 therefore means only that the request was issued, not
						// that it completed.
						FirebaseMessaging.getInstance().unsubscribeFromTopic(tag);
						msdkRet.methodNameID = MSDKMethodNameID.MSDK_PUSH_DELETE_TAG;
					} else {
						FirebaseMessaging.getInstance().subscribeToTopic(tag);
						msdkRet.methodNameID = MSDKMethodNameID.MSDK_PUSH_SET_TAG;
					}
				} catch (IllegalArgumentException e) {
					MSDKLog.d("Firebase handleTag error " + e.getMessage());
					msdkRet.retCode = 11;
					msdkRet.retMsg = "Firebase handleTag error " + e.getMessage();
				}
			}
			
			// Every call that reaches this line sends exactly one callback, whichever branch ran.
			IT.onPluginRetCallback(501, msdkRet, seqID);
		}

}
