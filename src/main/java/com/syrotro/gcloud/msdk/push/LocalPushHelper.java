/*
 * Schedules local notifications as one-time WorkManager jobs run by LocalPushWorker.
 * AddLocalNotification first validates the date, hour and minute with checkNotificationTime, which
 * also returns the delay in minutes. translateNotification then turns resource names into ids or
 * URIs and packs everything into Data, and AddLocalPushRequest enqueues the job. The enable flag
 * lives in shared preferences, but AddLocalNotification does not consult it.
 * ClearLocalNotifications cancels these jobs by the tag WorkManager gives them.
 */
package com.syrotro.gcloud.msdk.push;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.syrotro.gcloud.msdk.api.push.MSDKLocalNotification;
import com.syrotro.gcloud.msdk.push.localpush.LocalPushWorker;
import com.syrotro.gcloud.msdk.tools.FileUtils;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

/**
 * Firebase本地推送工具
 */
public class LocalPushHelper {
    private static final String ENABLE_LOCAL_PUSH_KEY="enable_local_push";
    //添加本地消息
    public static boolean AddLocalNotification(final Context context, final MSDKLocalNotification notification) {

        // When pair.first is false, pair.second may be null, so it is only read after this check.
        Pair<Boolean, Long> pair = checkNotificationTime(notification);
        if(!pair.first){
            MSDKLog.e("cannot addLocalNotification because time wrong, date"+notification.date+", hour:"+notification.hour+", min"+notification.min);
            return false;
        }

        long duration = pair.second;
        Data data = translateNotification(context, notification);
        // Returns true once the job is enqueued; times already in the past are scheduled with a
        // delay of 0 and run as soon as WorkManager allows.
        AddLocalPushRequest(context, data, duration);
        return true;
    }

    public static boolean checkEnableLocalPush(Context context){
        // Reads the flag from shared preferences, defaulting to false when it was never set; the
        // context argument is not used.
        return FileUtils.getSharePreferenceBooleanByKey(ENABLE_LOCAL_PUSH_KEY, false);
    }

    public static void enableLocalPush(Context context, boolean enable){
        MSDKLog.d("firebase enableLocalPush: "+enable);
        FileUtils.setSharePreference(ENABLE_LOCAL_PUSH_KEY, enable, false);
    }

    private static void AddLocalPushRequest(Context context, Data inputData, long delayMinute){
        // The delay has minute precision, matching the whole-minute values that
        // checkNotificationTime computes.
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(LocalPushWorker.class)
                .setInputData(inputData)
                .setInitialDelay(delayMinute, TimeUnit.MINUTES)
                .build();

        WorkManager.getInstance(context)
                .enqueue(oneTimeWorkRequest);
    }

    /**
     * 检查时间格式，返回是否有效及距离通知的分钟数
     */
    private static Pair<Boolean, Long> checkNotificationTime(MSDKLocalNotification notification) {

        // A null date becomes "", which makes the substring below throw and the check fail.
        String nfcDate = (notification.date == null) ? "" : notification.date;
        String nfcHour = IT.isEmpty(notification.hour) ? "00" : notification.hour;
        String nfcMin = IT.isEmpty(notification.min) ? "00" : notification.min;
        // Current time in whole minutes since the epoch, truncated, so that it can be compared
        // with the parsed notification time.
        long currentMinutes = System.currentTimeMillis() / 60000L;

        String nfcDateFormat;
        // 只取前8位，格式为yyyyMMdd
        try {
            // The date needs at least 8 characters; any characters after the eighth are ignored.
            nfcDateFormat = nfcDate.substring(0, 8);
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd");
            // Strict parsing rejects values that do not exist, such as a month of 13.
            simpleDate.setLenient(false);
            simpleDate.parse(nfcDateFormat);
        } catch (Exception e){
            MSDKLog.e("LocalPushManager parse notification date exception: " + e.getMessage());
            return new Pair<>(false, null);
        }

        // Only the length is checked here; the second format is lenient by default, so an hour
        // such as "25" parses and rolls over into the next day.
        if( nfcHour.length() > 2 || nfcMin.length() > 2){
            return new Pair<>(false, 0L);
        }else{
            String newDate = nfcDateFormat + " " + nfcHour + ":" + nfcMin;
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm");
            try {
                // The time is parsed in the default time zone. For example, if it falls 90 minutes
                // after currentMinutes, the delay returned is 90.
                long notifyMinutes = format.parse(newDate).getTime() / 60000L;
                if(notifyMinutes < currentMinutes){
                    return new Pair<>(true, 0L);
                }
                return new Pair<>(true, notifyMinutes - currentMinutes);
            } catch (Exception e) {
                MSDKLog.e("check notify time exception : " + e.getMessage());
                // Non-numeric hour or minute text, such as "ab", ends here as invalid.
                return new Pair<>(false, 0L);
            }
        }
    }

    /**
     * 本地推送信息转换给Worker
     */
    private static Data translateNotification(Context context, MSDKLocalNotification notification) {

        //notification.ring不为0且ringRaw不为空时，转换为raw资源的Uri
        //notification.ring为0，不做动作
        String ringRes = "";
        // Sound is resolved only when ring is non-zero and a raw resource name is given.
        // getIdentifier returns 0 for an unknown name, so ringRawId stays "" in that case, as it
        // does when ring is 0.
        if (notification.ring != 0) {
            if (notification.ringRaw != null && notification.ringRaw.length() > 0) {
                try {
                    int ringId = context.getResources().getIdentifier(notification.ringRaw, "raw", context.getPackageName());
                    if(ringId > 0) {
                        Uri ringUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + ringId);
                        ringRes = ringUri.toString();
                    }
                } catch (Exception e) {
                    MSDKLog.e("set notification ring resource exception: " + e.getMessage());
                }
            }
        }

        //ICON
        int icon = -1;
        // -1 means no icon was looked up; only iconType 1 resolves drawables, and an unknown name
        // yields 0 instead of -1.
        int smallIcon = -1;
        if(notification.iconType == 1){
            if (!IT.isEmpty(notification.iconRes)) {
                try {
                    icon = context.getResources().getIdentifier(notification.iconRes, "drawable", context.getPackageName());
                } catch (Exception e) {
                    MSDKLog.e("set notification iconRes exception: " + e.getMessage());
                }
            }

            if (!IT.isEmpty(notification.smallIcon)) {
                try {
                    smallIcon = context.getResources().getIdentifier(notification.smallIcon, "drawable", context.getPackageName());
                } catch (Exception e) {
                    MSDKLog.e("set notification smallIcon exception: " + e.getMessage());
                }
            }
        }

        // These keys are the input data LocalPushWorker receives. Null strings such as a missing
        // hour or min are stored as is, not replaced with "00".
        return new Data.Builder()
                .putString("title", notification.title)
                .putString("content", notification.content)
                .putInt("ring", notification.ring)
                .putInt("vibrate", notification.vibrate)
                .putInt("lights", notification.lights)
                .putString("ringRawId", ringRes)
                .putInt("iconType", notification.iconType)
                .putInt("iconId", icon)
                .putInt("smallIcon", smallIcon)
                .putString("hour", notification.hour)
                .putString("min", notification.min)
                .putString("activity", notification.activity)
                .putString("intent",notification.intent)
                .putString("customContent",notification.customContent)
                .build();
    }

    /**
     * cancelAllWorkByTag cancels only unfinished work, so requests whose delay has not yet passed
     * never run.
     */
    public static void ClearLocalNotifications(Context context) {
        // WorkManager tags each request with its worker's class name, so only local notifications go.
        WorkManager.getInstance(context).cancelAllWorkByTag(LocalPushWorker.class.getName());
    }
}
