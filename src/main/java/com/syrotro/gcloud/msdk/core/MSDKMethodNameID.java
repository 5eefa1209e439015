/*
 * Integer IDs for MSDK methods, grouped by feature. Most groups start at a value ending in 11:
 * 111, 211, 311, 411, 511, 711, 1111, 1211, 1311. Every value in the class is distinct, so an ID
 * alone names one method, and new IDs must not reuse an existing number.
 */
package com.syrotro.gcloud.msdk.core;

public class MSDKMethodNameID {
	//login
	public final static int MSDK_METHOD_AUTOLOGIN = 111;
	public final static int MSDK_METHOD_LOGIN = 112;
	public final static int MSDK_METHOD_BIND = 113;
	/**
	 * LOGIN_UI 123 and BIND_UI 127 sit around the connect IDs 124-126, so numeric ranges alone do
	 * not separate login from connect.
	 */
	public final static int MSDK_METHOD_LOGIN_UI = 123;
	public final static int MSDK_METHOD_CAN_BIND = 128;
	public final static int MSDK_METHOD_BIND_UI = 127;
	public final static int MSDK_METHOD_GETLOGINRESULT = 114;
	public final static int MSDK_METHOD_LOGOUT = 117;
	public final static int MSDK_METHOD_QUERYUSERINFO = 116;
	public final static int MSDK_METHOD_SWITCHUSER = 115;
	public final static int MSDK_METHOD_LOGINWITHCONFIRMCODE = 118;
	public final static int MSDK_METHOD_WAKEUP = 119;
	public final static int MSDK_METHOD_SCHEME = 120;
	public final static int MSDK_METHOD_RESETGUEST = 121;
	/**
	 * The permission auth IDs 136-137 extend the login block. 122 and 129-135 are not used in this
	 * class.
	 */
	public final static int MSDK_METHOD_CHANNEL_PERMISSION_AUTH = 137;
	public final static int MSDK_METHOD_PERMISSION_AUTH = 136;
	
	
	//connect
	public final static int MSDK_METHOD_CONNECT = 124;
	public final static int MSDK_METHOD_UNCONNECT= 125;
	public final static int MSDK_METHOD_GETCONNECTRESULT = 126;

	//中间件
	public final static int MSDK_EXTEND = 1111;
	
	//社交分享
	public final static int MSDK_FRIEND_SHARE = 211;
	/**
	 * Friend IDs run consecutively from 211 to 215.
	 */
	public final static int MSDK_FRIEND_SEND_MESSAGE = 212;
	public final static int MSDK_FRIEND_QUERY_FRIEND = 213;
	public final static int MSDK_FRIEND_ADD_FRIEND = 214;
	public final static int MSDK_FRIEND_SEND_TO_GAME_CENTER = 215;
	
	//联运
	public final static int MSDK_GROUP_CREATE = 311;
	/**
	 * Group IDs run consecutively from 311 to 319.
	 */
	public final static int MSDK_GROUP_BIND = 312;
	public final static int MSDK_GROUP_GET_GROUP_LIST = 313;
	public final static int MSDK_GROUP_GET_GROUP_STATE= 314;
	public final static int MSDK_GROUP_JOIN = 315;
	public final static int MSDK_GROUP_UNBIND = 316;
	public final static int MSDK_GROUP_REMIND_TO_BIND = 317;
	public final static int MSDK_GROUP_SEND_GROUP_MESSAGE = 318;
	public final static int MSDK_GROUP_GET_GROUP_RELATION  = 319;
	
	//内嵌webview
	public final static int MSDK_EMBEDDED_WEBVIEW_PROGRESS = 416;
	public final static int MSDK_WEBVIEW_SENDWITH_WEBVIEW_JS = 415;
	public final static int MSDK_WEBVIEW_SHAREWITH_WEBVIEW_JS = 414;
	public final static int MSDK_WEBVIEW_CALL_WEBVIEW_JS = 413;
	public final static int MSDK_WEBVIEW_GET_ENCODE_URL = 412;
	public final static int MSDK_WEBVIEW_CLOSE_URL = 411;
	public final static int MSDK_WEBVIEW_CAPTCHA = 420;

	
	//game
	public final static int MSDK_GAME_SETUP = 711;
	public final static int MSDK_GAME_SHOW_LEADER_BOARD = 712;
	public final static int MSDK_GAME_SET_SCORE = 713;
	public final static int MSDK_GAME_SHOW_ACHIEVEMENT = 714;
	public final static int MSDK_GAME_UNLOCK_ACHIEVE = 715;

	//推送
	public final static int MSDK_PUSH_REGISTER_PUSH = 511;
	/**
	 * Push IDs fill 511 to 521 with no gaps.
	 */
	public final static int MSDK_PUSH_UNREGISTER_PUSH = 512;
	public final static int MSDK_PUSH_SET_TAG = 513;
	public final static int MSDK_PUSH_DELETE_TAG = 514;
	public final static int MSDK_PUSH_ADD_LOCAL_NOTIFICATION = 515;
	public final static int MSDK_PUSH_CLEAR_LOCAL_NOTIFICATION = 516;
	public final static int MSDK_PUSH_TEXT_MESSAGE = 517;
	public final static int MSDK_PUSH_NOTIFICATION_SHOW = 518;
	public final static int MSDK_PUSH_NOTIFICATION_CLICK = 519;
	public final static int MSDK_PUSH_SET_ACCOUNT = 520;
	public final static int MSDK_PUSH_DELETE_ACCOUNT = 521;
	
	//LBS
	public final static int MSDK_LBS_SET_LOCATION = 1211;
	
	//MSDK厂商直接渠道账号体系
	public final static int MSDK_ACCOUNT_MODIFY = 1313;
	/**
	 * Declared out of order, but the values 1311 to 1317 are each used exactly once.
	 */
	public final static int MSDK_ACCOUNT_RESET_PASSWORD = 1312;
	public final static int MSDK_ACCOUNT_VERIFY_CODE = 1311;
	
	public final static int MSDK_ACCOUNT_GET_VERIFY_CODE_STATUS = 1316;
	public final static int MSDK_ACCOUNT_REGISTER_STATUS = 1315;
	public final static int MSDK_ACCOUNT_LOGIN_WITH_CODE = 1314;
	
	public final static int MSDK_ACCOUNT_GET_RECEIVE_EMAIL = 1317;
}
