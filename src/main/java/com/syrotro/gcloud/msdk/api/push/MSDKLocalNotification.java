package com.syrotro.gcloud.msdk.api.push;

/**
 * A local notification the game schedules: date yyyyMMdd, hour and min, with its look and sound.
 */
public class MSDKLocalNotification {
    public String date;
    public String hour;
    public String min;
    public int ring;
    public String ringRaw;
    public int vibrate;
    public int lights;
    public int iconType;
    public String iconRes;
    public String smallIcon;
    public String title;
    public String content;
    public String activity;
    public String intent;
    public String customContent;
}
