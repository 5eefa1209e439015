/*
 * Shows a scheduled local push as a system notification when WorkManager runs this worker, reading
 * every push field from the worker's input data. The constructor reads the channel strings from
 * manifest meta-data. doWork then calls triggerNotification, which builds a tap intent to
 * FirebasePushActivity carrying the push fields and the app's run state, and posts the
 * notification. When an activity is current, it also reports the show to the game side through
 * handleLocalCallback. On Android O and later, createChannel registers the channel just before the
 * post. The context and both channel strings are static, so all instances in the process share
 * them.
 */
package com.syrotro.gcloud.msdk.push.localpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.push.MSDKPushRet;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.push.AppInfo;
import com.syrotro.gcloud.msdk.push.FirebasePushActivity;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import org.json.JSONObject;

public class LocalPushWorker extends Worker {
    /**
     * Set only by the first worker constructed in the process and never cleared, so later workers
     * use that first context for meta-data, the notification service and the notification itself.
     */
    private static Context context;
    /**
     * Static and reassigned in every constructor, so it holds the value read by the most recently
     * constructed worker.
     */
    private static String CHANNEL_ID = "MSDK-Firebase"; // 渠道id
    private static String CHANNEL_NAME = "MSDK-Firebase";
    private static final String LOCAL_PUSH_CHANNEL = "LOCAL_PUSH_CHANNEL";
    private static final String LOCAL_PUSH_CHANNEL_ID = "LOCAL_PUSH_CHANNEL_ID";
    /**
     * These keys are shared by the worker input data, the tap intent extras and the callback JSON;
     * TARGETACTIVITY and PUSHFLAG appear only as intent extras.
     */
    private final String LIGHTS = "lights"; // 呼吸灯（点亮-1，不点亮-0）
    private final String VIBRATE = "vibrate"; // 震动（是-1，否-0）
    private final String TITLE = "title"; // 标题
    private final String CONTENT = "content"; // 内容
    private final String ACTIVITY = "activity"; // 指定跳转页面
    private final String CUSTOMCONTENT = "customContent"; // 额外信息
    private final String TARGETACTIVITY = "targetActivity"; // 指定跳转页面
    private final String PUSHFLAG = "pushFlag";
    private final String ICONID = "iconId"; // 通知图标
    private final String SMALLICON = "smallIcon"; // 通知小图标
    private final String RINGRAWID = "ringRawId"; // 通知铃声
    /**
     * Used only by createChannel; the notification itself is posted through
     * NotificationManagerCompat.
     */
    private NotificationManager notificationManager;

    public LocalPushWorker(@NonNull Context workerContext, @NonNull WorkerParameters workerParams) {
        super(workerContext, workerParams);
        if (context == null) {
            context = workerContext;
        }
        //获取渠道id
        CHANNEL_ID = getMetaData(context, LOCAL_PUSH_CHANNEL, "MSDK-Firebase"); // 渠道id
        // createChannel registers CHANNEL_ID, with CHANNEL_NAME as its display name, and the
        // builder posts to CHANNEL_ID. With both keys absent, both are "MSDK-Firebase".
        CHANNEL_NAME = getMetaData(context, LOCAL_PUSH_CHANNEL_ID, "MSDK-Firebase");
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Any exception thrown while building or posting is logged and turned into Result.failure,
        // so WorkManager marks the work failed instead of retrying it.
        try {
            triggerNotification(context);
            return Result.success();
        } catch (Exception e) {
            // 处理异常
            MSDKLog.d("triggerNotification exception" + e.getMessage());
        }
        return Result.failure();
    }

    // 触发通知
    private void triggerNotification(Context context) {
        Intent intent = new Intent(context, FirebasePushActivity.class);
        // The target activity extra is added only for a non-empty value, while ACTIVITY itself is
        // copied below unconditionally, possibly as null.
        if (getInputData().getString(ACTIVITY) != null && getInputData().getString(ACTIVITY).length() > 0) {
            intent.putExtra(TARGETACTIVITY, getInputData().getString(ACTIVITY));
        }

        // 获取应用的运行状态
        boolean isRunning = AppInfo.isAppRunning(context, context.getPackageName());
        // Stays -1 when the app process is not running; 2 and 3 separate foreground from
        // background. The same value goes into the intent extras and into the callback's type.
        int appStatus = -1;

        if (isRunning) {
            boolean isForeground = AppInfo.isAppForeground(context, context.getPackageName());
            if (isForeground) {
                appStatus = 2; // 应用在前台运行
            } else {
                appStatus = 3; // 应用在后台运行
            }
        }

        // The extras copy the input fields so the tapped activity receives them; any field missing
        // from the input is put as null, and pushFlag is always true here.
        intent.putExtra("appStatus", appStatus);
        intent.putExtra(PUSHFLAG, true);
        intent.putExtra(TITLE, getInputData().getString(TITLE));
        intent.putExtra(CONTENT, getInputData().getString(CONTENT));
        intent.putExtra(ACTIVITY, getInputData().getString(ACTIVITY));
        intent.putExtra(CUSTOMCONTENT, getInputData().getString(CUSTOMCONTENT));
        intent.setPackage(context.getPackageName());
        intent.setPackage(context.getPackageName());
        // The id comes from this worker's own id, so each local push posts under its own id, and
        // its PendingIntent's request code is that id, so a tap opens with its own extras.
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        int notificationId = getId().hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
                intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Built with the single-argument constructor, so the channel comes only from setChannelId
        // below.
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
        nb.setContentTitle(getInputData().getString(TITLE))
                .setTicker(getInputData().getString(TITLE))
                .setContentText(getInputData().getString(CONTENT))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setChannelId(CHANNEL_ID)
                .setContentIntent(pendingIntent);

        // Vibration and lights both default to on, because a missing key reads as 1; only an
        // explicit value other than 1 turns one off. Example: input with vibrate=0 and no lights
        // key gives DEFAULT_LIGHTS alone.
        int defaults = 0;
        if (getInputData().getInt(VIBRATE, 1) == 1) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (getInputData().getInt(LIGHTS, 1) == 1) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        nb.setDefaults(defaults);

        // A positive resource id from the input wins; zero, negative or missing falls back to the
        // app's icon from ApplicationInfo.
        if (getInputData().getInt(SMALLICON, -1) > 0) {
            nb.setSmallIcon(getInputData().getInt(SMALLICON, -1));
        } else {
            nb.setSmallIcon(context.getApplicationInfo().icon);
        }
        if (getInputData().getInt(ICONID, -1) > 0) {
            nb.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    getInputData().getInt(ICONID, -1)));
        } else {
            // Without an input icon id, on API 22 and later the app icon drawable is drawn onto an
            // ARGB_8888 bitmap of its intrinsic size, which also works for drawables BitmapFactory
            // cannot decode, such as vector icons; on Lollipop and older it is decoded directly.
            Bitmap defaultIcon = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                Drawable d = context.getDrawable(context.getApplicationInfo().icon);
                defaultIcon = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(defaultIcon);
                d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                d.draw(canvas);
            } else {
                defaultIcon = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
            }
            nb.setLargeIcon(defaultIcon);
        }

        // Before Android O the sound is set per notification by parsing the ringRawId string as a
        // URI; from O on, sound belongs to the channel and is set in createChannel instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O &&
                getInputData().getString(RINGRAWID) != null && getInputData().getString(RINGRAWID).length() > 0) {
            nb.setSound(Uri.parse(getInputData().getString(RINGRAWID)));
        }

        Notification notification = nb.build();
        // The channel must exist before notify on Android O and later, so it is created after
        // building and before posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        notificationManager.notify(notificationId, notification);

        // 回调到游戏侧
        if (MSDKPlatform.getActivityCur() != null) {
            handleLocalCallback(appStatus);
        }
    }

    // 创建通知渠道
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel() {
        // Creating a channel whose id already exists only updates its name, so a ringRawId affects
        // sound only the first time a given channel id is created.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setShowBadge(false); //关闭角标
        if (getInputData().getString(RINGRAWID) != null && getInputData().getString(RINGRAWID).length() > 0) {
            try {
                channel.setSound(Uri.parse(getInputData().getString(RINGRAWID)), channel.getAudioAttributes());
            } catch (Exception e) {
                MSDKLog.e("createChannel exception: " + e.getMessage());
            }
        }
        notificationManager.createNotificationChannel(channel);
    }


    // 获取MetaData
    private static String getMetaData(Context context, String metaKey, String defaultValue) {
        // Returns defaultValue when the context is null, the package info is null, the key is
        // absent, or any exception is caught, for example when the app has no meta-data bundle.
        // Any other value becomes its toString, so a numeric entry yields its decimal text.
        String metaValue = defaultValue;
        try {
            if (context == null) {
                return defaultValue;
            }
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                return defaultValue;
            }
            Object value = applicationInfo.metaData.get(metaKey);
            if (value != null) {
                metaValue = value.toString();
            }
        } catch (Exception e) {
            MSDKLog.e("getMetaData exception: " + e.getMessage());
        }
        return metaValue;
    }

    // 处理回调
    private void handleLocalCallback(int appStatus) {
        String extraJsonStr = "";
        try {
            JSONObject json = new JSONObject();
            json.put(TITLE, getInputData().getString(TITLE));
            json.put(CONTENT, getInputData().getString(CONTENT));
            json.put(ACTIVITY, getInputData().getString(ACTIVITY));
            json.put(CUSTOMCONTENT, getInputData().getString(CUSTOMCONTENT));
            extraJsonStr = json.toString();
        } catch (Exception e) {
            MSDKLog.e("handleLocalCallback exception: " + e.getMessage());
        }
        MSDKPushRet ret = new MSDKPushRet(0);
        ret.notification = getInputData().getString(CONTENT);
        ret.type = appStatus;
        ret.methodNameID = MSDKMethodNameID.MSDK_PUSH_NOTIFICATION_SHOW;
        // JSONObject.put with a null value removes the key, so when title, content, activity and
        // custom content are all absent the string is "{}" and extraJson stays unset; if building
        // failed, extraJsonStr is still "" and is assigned.
        if (!extraJsonStr.equals("{}")) {
            ret.extraJson = extraJsonStr;
        }
        IT.onPluginRetCallback(502, ret,
                IT.createSequenceId());
    }
}
