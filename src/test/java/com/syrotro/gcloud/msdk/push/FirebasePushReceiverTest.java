/*
 * Robolectric test that starts FirebasePushReceiver with a messaging-event intent and reads the
 * push answer it sends to observer 502. The notification.body extra becomes the answer's
 * notification text. The other custom extras, leaving out from and notification.body, are packed
 * into extraJson.
 */
package com.syrotro.gcloud.msdk.push;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.syrotro.gcloud.msdk.api.push.MSDKPushRet;
import com.syrotro.gcloud.msdk.tools.IT;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebasePushReceiverTest {
    private final List<Object[]> rets = new ArrayList<>();

    @After
    public void tearDown() {
        IT.setPluginRetObserver(null);
    }

    private MSDKPushRet deliver(Intent message) {
        // Runs one create and one start command for the message, then requires the latest answer
        // to be on observer 502.
        Robolectric.buildService(FirebasePushReceiver.class, message).create().startCommand(0, 1);
        assertEquals(502, rets.get(rets.size() - 1)[0]);
        return (MSDKPushRet) rets.get(rets.size() - 1)[1];
    }

    @Test
    public void remoteMessageReachesTheGame() throws Exception {
        // The observer is installed here rather than in a setup method, and tearDown still clears
        // it.
        IT.setPluginRetObserver((id, ret, seqID) -> rets.add(new Object[]{id, ret}));
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/news")
                .putExtra("notification.body", "Season 3 starts")
                .putExtra("season", "3");
        MSDKPushRet ret = deliver(message);
        assertEquals(517, ret.methodNameID);
        assertEquals(0, ret.type);
        assertEquals("Season 3 starts", ret.notification);
        JSONObject data = new JSONObject(ret.extraJson);
        assertEquals(1, data.length());
        assertEquals("3", data.getString("season"));

        // Without a body or custom data, the fields are an empty string and an empty JSON object
        // rather than null.
        MSDKPushRet bare = deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender"));
        assertEquals("", bare.notification);
        assertEquals("{}", bare.extraJson);
    }
}
