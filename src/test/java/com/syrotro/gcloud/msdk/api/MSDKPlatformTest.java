/*
 * Runs a GameActivity through its lifecycle and checks what it forwards to the handlers in three
 * static observer queues. Each result is expected to reach every queued handler in order, even
 * when a handler deletes itself during the call, and destroy reaches the Line handler.
 * MSDKPlatform must track the activity and drop the current one on pause. tearDown clears the
 * shared queues after each test.
 */
package com.syrotro.gcloud.msdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrivel.ue4.GameActivity;
import com.syrotro.gcloud.msdk.GoogleLifeCycleObserver;
import com.syrotro.gcloud.msdk.LineLifeCycleObserver;
import com.syrotro.gcloud.msdk.SelfWebLifeCycleObserver;
import com.syrotro.gcloud.msdk.core.interfaces.IActivityEventHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MSDKPlatformTest {

    @After
    public void tearDown() {
        GoogleLifeCycleObserver.mActivityMessageQueue.clear();
        LineLifeCycleObserver.mActivityMessageQueue.clear();
        SelfWebLifeCycleObserver.mActivityMessageQueue.clear();
    }

    @Test
    public void gameActivityEventsReachEveryQueuedHandlerWhileHandlersDeleteThemselves() {
        final StringBuilder calls = new StringBuilder();
        // Handler 1 deletes itself on its first call, so the second result reaches only google2,
        // which is why key 2 sits at index 0 at the end.
        GoogleLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                calls.append("google1 ").append(requestCode).append(';');
                GoogleLifeCycleObserver.mActivityMessageQueue.delete(1);
            }
        });
        GoogleLifeCycleObserver.mActivityMessageQueue.put(2, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                calls.append("google2 ").append(resultCode).append(';');
            }
        });
        SelfWebLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Logs the uid extra, or null when the result carries no intent.
                calls.append("selfweb ").append(data == null ? null : data.getStringExtra("uid")).append(';');
            }
        });
        LineLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onDestroy() {
                // The Line handler deletes itself before logging, yet the destroy is logged once
                // and its queue ends empty.
                LineLifeCycleObserver.mActivityMessageQueue.delete(1);
                calls.append("line destroy;");
            }
        });

        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        // After setup both getActivity and getActivityCur return this activity; pause is expected
        // to clear only the current one.
        assertSame(activity, MSDKPlatform.getActivity());
        assertSame(activity, MSDKPlatform.getActivityCur());
        Intent signIn = new Intent("signIn");
        Intent web = new Intent("web");
        // Each result reaches every handler whatever its request code; google1 logs 9001 only
        // because it removes itself before the second result.
        activity.startActivityForResult(signIn, 9001);
        activity.startActivityForResult(web, 4099);
        // RESULT_OK is -1, so google2 logs -1 and selfweb logs u1; the second result,
        // RESULT_CANCELED, is 0 with a null intent.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("uid", "u1"));
        shadowOf(activity).receiveResult(web, Activity.RESULT_CANCELED, null);
        controller.pause();
        assertNull(MSDKPlatform.getActivityCur());
        controller.stop().destroy();

        // For each result the Google handlers run before the SelfWeb one, and the Line destroy
        // comes last.
        assertEquals("google1 9001;google2 -1;selfweb u1;google2 0;selfweb null;line destroy;", calls.toString());
        assertEquals(2, GoogleLifeCycleObserver.mActivityMessageQueue.keyAt(0));
        assertEquals(0, LineLifeCycleObserver.mActivityMessageQueue.size());
    }
}
