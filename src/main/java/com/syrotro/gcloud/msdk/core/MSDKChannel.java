/*
 * Channel name constants. Facebook is the value FacebookUtil looks up in
 * MSDK_DEFAULT_DISABLE_REPORT_LIST, so renaming it changes that lookup.
 */
package com.syrotro.gcloud.msdk.core;

public class MSDKChannel {
	public final static String Adjust = "Adjust";
	public final static String AppsFlyer = "AppsFlyer";
	public final static String Bugly = "Bugly";
	public final static String Firebase = "Firebase";
	public final static String GameCenter = "GameCenter";
	public final static String Google = "Google";
	public final static String Guest = "Guest";
	public final static String Facebook = "Facebook";
	public final static String Twitter = "Twitter";
	public final static String XG = "XG";
	public final static String TDM = "TDM";
	public final static String Beacon = "Beacon";
}
