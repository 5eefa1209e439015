package com.syrotro.gcloud.msdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;

import com.evrivel.ue4.GameActivity;
import com.syrotro.gcloud.msdk.api.push.MSDKPushRet;
import com.syrotro.gcloud.msdk.tools.IT;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalPushWorkerTest {
    private final List<Object[]> rets = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        IT.setPluginRetObserver(null);
    }

    @Test
    public void dueNotificationIsPostedAndItsTapOpensTheGame() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        IT.setPluginRetObserver((id, ret, seqID) -> rets.add(new Object[]{id, ret}));
        FirebasePushTest.freshWorkManager(game);
        LocalPushHelper.enableLocalPush(game, true);
        new FirebasePush().addLocalNotification(FirebasePushTest.notificationAt(System.currentTimeMillis() - 60000L), "1");

        WorkInfo.State state = null;
        for (int i = 0; i < 200 && state != WorkInfo.State.SUCCEEDED; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            state = FirebasePushTest.pushWork(game).get(0).getState();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state);
        List<Notification> posted = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Daily reward", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back for it", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("MSDK-Firebase", n.getChannelId());
        MSDKPushRet shown = (MSDKPushRet) rets.get(0)[1];
        assertEquals(502, rets.get(0)[0]);
        assertEquals(518, shown.methodNameID);
        assertEquals(2, shown.type);

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FirebasePushActivity.class.getName(), tap.getComponent().getClassName());
        FirebasePushActivity opened = Robolectric.buildActivity(FirebasePushActivity.class, tap).create().get();
        MSDKPushRet tapped = (MSDKPushRet) rets.get(1)[1];
        assertEquals(502, rets.get(1)[0]);
        assertEquals(519, tapped.methodNameID);
        assertEquals(2, tapped.type);
        assertEquals("Come back for it", tapped.notification);
        assertEquals(3, new JSONObject(new JSONObject(tapped.extraJson).getString("customContent")).getInt("day"));
        assertEquals(GameActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
        assertTrue(opened.isFinishing());
    }
}
