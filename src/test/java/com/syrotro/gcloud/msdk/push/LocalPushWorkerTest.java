/*
 * Checks that two local notifications that are already due get posted through WorkManager, and
 * that tapping each one opens the game through FirebasePushActivity with that notification's own
 * text and extras. The test installs a plugin-result observer that records each (id, ret) pair
 * into rets and gives the channel a display name in the manifest metadata. It then enables local
 * push and queues two notifications dated a minute in the past. It polls until both work items
 * succeed, checks the posted notifications and the results sent on posting, and then replays each
 * notification's content intent as a tap.
 */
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
import com.syrotro.gcloud.msdk.api.push.MSDKLocalNotification;
import com.syrotro.gcloud.msdk.api.push.MSDKPushRet;
import com.syrotro.gcloud.msdk.tools.IT;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalPushWorkerTest {
    /**
     * A copy-on-write list lets the observer add results from whichever thread delivers them while
     * the test thread iterates over and clears the list.
     */
    private final List<Object[]> rets = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // The observer is static, so it is cleared here to keep later tests from feeding this
        // instance's list.
        IT.setPluginRetObserver(null);
    }

    @Test
    public void dueNotificationsArePostedAndEachTapOpensTheGameWithItsOwn() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        IT.setPluginRetObserver((id, ret, seqID) -> rets.add(new Object[]{id, ret}));
        FirebasePushTest.freshWorkManager(game);
        // The channel's display name set apart from its id: notifications still post to the id.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("LOCAL_PUSH_CHANNEL_ID", "Game news");
        LocalPushHelper.enableLocalPush(game, true);
        // Both notifications are dated 60000 ms before now, so they are due as soon as they are
        // queued. The one built for id "1" keeps notificationAt's own title and content, which the
        // end of the test expects to be "Daily reward" and "Come back for it".
        MSDKLocalNotification energy = FirebasePushTest.notificationAt(System.currentTimeMillis() - 60000L);
        energy.title = "Energy full";
        energy.content = "Play on";
        new FirebasePush().addLocalNotification(FirebasePushTest.notificationAt(System.currentTimeMillis() - 60000L), "1");
        new FirebasePush().addLocalNotification(energy, "2");

        long succeeded = 0;
        // Polls up to 200 times at 50 ms, about 10 seconds, and idles the main looper each round
        // so that work posted to it runs. The loop stops early once both push work items report
        // SUCCEEDED.
        for (int i = 0; i < 200 && succeeded < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            succeeded = FirebasePushTest.pushWork(game).stream().filter(w -> w.getState() == WorkInfo.State.SUCCEEDED).count();
        }
        assertEquals(2, succeeded);
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        // Posting produces one observer result per notification, each with observer ID 502,
        // methodNameID 518 and type 2.
        assertEquals(2, rets.size());
        for (Object[] shown : rets) {
            assertEquals(502, shown[0]);
            assertEquals(518, ((MSDKPushRet) shown[1]).methodNameID);
            assertEquals(2, ((MSDKPushRet) shown[1]).type);
        }

        Map<String, String> tappedTexts = new HashMap<>();
        for (Notification n : posted) {
            // Notifications post to the channel id "MSDK-Firebase", while the metadata value only
            // becomes that channel's display name.
            assertEquals("MSDK-Firebase", n.getChannelId());
            assertEquals("Game news", manager.getNotificationChannel("MSDK-Firebase").getName());
            // Cleared before each tap so that rets.get(0) is the result of this tap, not of
            // posting or of the previous tap.
            rets.clear();
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(FirebasePushActivity.class.getName(), tap.getComponent().getClassName());
            // Creating the activity from the saved intent sends the tap result (methodNameID 519),
            // starts GameActivity and finishes FirebasePushActivity itself.
            FirebasePushActivity opened = Robolectric.buildActivity(FirebasePushActivity.class, tap).create().get();
            MSDKPushRet tapped = (MSDKPushRet) rets.get(0)[1];
            assertEquals(502, rets.get(0)[0]);
            assertEquals(519, tapped.methodNameID);
            assertEquals(2, tapped.type);
            assertEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), tapped.notification);
            // customContent is stored inside extraJson as a JSON string, so it is parsed a second
            // time to read day, which is 3 for both notifications.
            assertEquals(3, new JSONObject(new JSONObject(tapped.extraJson).getString("customContent")).getInt("day"));
            assertEquals(GameActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
            assertTrue(opened.isFinishing());
            // Keyed by title so that the pairing checks below do not depend on the order in which
            // notifications were posted.
            tappedTexts.put(n.extras.getString(Notification.EXTRA_TITLE), tapped.notification);
        }
        assertEquals("Come back for it", tappedTexts.get("Daily reward"));
        assertEquals("Play on", tappedTexts.get("Energy full"));
    }
}
