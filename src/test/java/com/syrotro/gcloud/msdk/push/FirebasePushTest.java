/*
 * Robolectric tests for the FirebasePush channel. They cover registering, topic tags and
 * unregistering, and scheduling and clearing local notifications through WorkManager. Answers are
 * recorded as observer id and result, and all of them here go to observer 501. The method id tells
 * calls apart: 511 register, 512 unregister, 513 setTag, 514 deleteTag and 515
 * addLocalNotification. Local notifications become WorkManager jobs tagged with LocalPushWorker's
 * class name, so tests read them back by that tag and check their delays and states.
 */
package com.syrotro.gcloud.msdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.evrivel.ue4.GameActivity;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.push.MSDKLocalNotification;
import com.syrotro.gcloud.msdk.core.push.PushInterface;
import com.syrotro.gcloud.msdk.push.localpush.LocalPushWorker;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKModules;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FirebasePushTest {
    /**
     * The list is static, so it outlives each test instance and setUp must clear it. Because it is
     * copy-on-write, the observer can add to it from any thread while the test reads it.
     */
    static final List<Object[]> rets = new CopyOnWriteArrayList<>();
    private GameActivity activity;
    private PushInterface push;

    @Before
    public void setUp() {
        rets.clear();
        IT.setPluginRetObserver((id, ret, seqID) -> rets.add(new Object[]{id, ret}));
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        push = MSDKModules.getInstance().getChannelInstance(PushInterface.class,
                "com.syrotro.gcloud.msdk.push.FirebasePush", "1", false);
    }

    @After
    public void tearDown() {
        IT.setPluginRetObserver(null);
    }

    /**
     * WorkManager keeps one instance per process: each test drops it, so the test's app starts its own.
     * Robolectric leaves the app's process name empty, where a device has the package name.
     */
    static void freshWorkManager(Context context) throws Exception {
        context.getApplicationInfo().processName = context.getPackageName();
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Also drops any delegate WorkManagerImpl would hand out instead of the default instance.
        WorkManagerImpl.setDelegate(null);
    }

    static MSDKLocalNotification notificationAt(long millis) {
        Date at = new Date(millis);
        MSDKLocalNotification n = new MSDKLocalNotification();
        // Formats in the default time zone to minute precision. Seconds are dropped, so the
        // scheduled time can be up to a minute earlier than millis.
        n.date = new SimpleDateFormat("yyyyMMdd").format(at);
        n.hour = new SimpleDateFormat("HH").format(at);
        n.min = new SimpleDateFormat("mm").format(at);
        n.title = "Daily reward";
        n.content = "Come back for it";
        n.customContent = "{\"day\":3}";
        return n;
    }

    static List<WorkInfo> pushWork(Context context) throws Exception {
        // Blocks on the future. Only work tagged with LocalPushWorker's class name is returned, so
        // OtherWork never appears here.
        return WorkManager.getInstance(context).getWorkInfosByTag(LocalPushWorker.class.getName()).get();
    }

    private MSDKRet ret(int index, int observerID) {
        assertEquals(observerID, rets.get(index)[0]);
        return (MSDKRet) rets.get(index)[1];
    }

    @Test
    public void registerTagsAndUnregister() throws Exception {
        assertNotNull(push);
        push.registerPush("player", "1");
        // Registration answers 511 with code 0 and a non-empty pushToken, and it turns local push
        // on.
        MSDKRet registered = ret(0, 501);
        assertEquals(511, registered.methodNameID);
        assertEquals(0, registered.retCode);
        assertFalse(new JSONObject(registered.extraJson).getString("pushToken").isEmpty());
        assertTrue(LocalPushHelper.checkEnableLocalPush(activity));

        push.setTag("news", "2");
        // The valid tag answers 0, while the empty tag and the invalid topic name both answer 11.
        push.setTag("", "3");
        push.deleteTag("not a topic!", "4");
        assertEquals(513, ret(1, 501).methodNameID);
        assertEquals(0, ret(1, 501).retCode);
        assertEquals(513, ret(2, 501).methodNameID);
        assertEquals(11, ret(2, 501).retCode);
        assertEquals(514, ret(3, 501).methodNameID);
        assertEquals(11, ret(3, 501).retCode);

        push.unregisterPush("5");
        assertEquals(512, ret(4, 501).methodNameID);
        // Unregister answers 7, yet it still turns local push off.
        assertEquals(7, ret(4, 501).retCode);
        assertFalse(LocalPushHelper.checkEnableLocalPush(activity));
    }

    @Test
    public void localNotificationScheduleAndClear() throws Exception {
        freshWorkManager(activity);
        // Before registerPush, adding a notification answers 17 and schedules no work.
        push.addLocalNotification(notificationAt(System.currentTimeMillis() + 90 * 60000L), "1");
        assertEquals(515, ret(0, 501).methodNameID);
        assertEquals(17, ret(0, 501).retCode);
        assertTrue(pushWork(activity).isEmpty());

        push.registerPush("player", "2");
        // Drops the registration answer so the emptiness check below sees only notification
        // answers.
        rets.clear();
        push.addLocalNotification(notificationAt(System.currentTimeMillis() + 90 * 60000L), "3");
        push.addLocalNotification(notificationAt(System.currentTimeMillis() + 150 * 60000L), "3");
        MSDKLocalNotification badDate = notificationAt(System.currentTimeMillis());
        badDate.date = "20241332";
        // Neither the two accepted notifications nor the invalid date (month 13) and hour (123)
        // produce any answer, and only the two valid ones are queued.
        push.addLocalNotification(badDate, "4");
        MSDKLocalNotification badHour = notificationAt(System.currentTimeMillis());
        badHour.hour = "123";
        push.addLocalNotification(badHour, "5");
        assertTrue(rets.isEmpty());

        List<WorkInfo> work = new ArrayList<>(pushWork(activity));
        // Sorted by delay so that index 0 is the 90-minute job.
        work.sort(Comparator.comparingLong(WorkInfo::getInitialDelayMillis));
        assertEquals(2, work.size());
        long[] minutes = {90, 150};
        for (int i = 0; i < 2; i++) {
            assertEquals(WorkInfo.State.ENQUEUED, work.get(i).getState());
            long delay = work.get(i).getInitialDelayMillis();
            // Worked example: created at 10:30:45, the +90 minute notification formats as 12:00,
            // so its delay is 89 min 15 s. That is why the bounds are minutes - 1 and minutes.
            assertTrue("delay " + delay, delay >= (minutes[i] - 1) * 60000L && delay <= minutes[i] * 60000L);
        }

        // Work with a different tag on the same WorkManager must survive the clear.
        OneTimeWorkRequest other = new OneTimeWorkRequest.Builder(OtherWork.class).setInitialDelay(1, TimeUnit.DAYS).build();
        WorkManager.getInstance(activity).enqueue(other);
        push.clearLocalNotifications("6");
        work = pushWork(activity);
        // Clearing cancels rather than removes, so both entries remain and each is CANCELLED.
        assertEquals(2, work.size());
        for (WorkInfo cleared : work) {
            assertEquals(WorkInfo.State.CANCELLED, cleared.getState());
        }
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(activity).getWorkInfoById(other.getId()).get().getState());
    }

    /** The app's other background work, which clearing local notifications leaves alone. */
    public static class OtherWork extends Worker {
        /**
         * WorkManager's default factory creates workers through this public (Context,
         * WorkerParameters) constructor.
         */
        public OtherWork(Context context, WorkerParameters params) {
            super(context, params);
        }

        @Override
        public Result doWork() {
            return Result.success();
        }
    }
}
