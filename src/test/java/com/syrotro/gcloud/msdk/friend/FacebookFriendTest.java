/*
 * Tests FacebookFriend's share, sendMessage and addFriend on the game activity from
 * FriendTestBase. The plugin starts Facebook screens for a result. answer() takes the screen that
 * was started, feeds a result back to it, and returns its intent, and ret() then checks the single
 * MSDKRet that follows. The cases cover an absent target screen, cancel, an error message in the
 * reply, a malformed user list, missing Messenger and a missing access token. They also cover
 * game-mode uploads of a downloaded image and of a local video, during which a progress bar must
 * reach 100 and then be removed.
 */
package com.syrotro.gcloud.msdk.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ProgressBar;

import com.facebook.AccessToken;
import com.splits.installer.R;
import com.syrotro.gcloud.msdk.FacebookLifeCycleObserver;
import com.syrotro.gcloud.msdk.tools.IT;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;

public class FacebookFriendTest extends FriendTestBase {
    private FacebookFriend facebook;

    @Before
    public void createPlugin() {
        // A fresh plugin for each test.
        facebook = new FacebookFriend("f0");
    }

    /** The Facebook screen that was started, answered with resultCode and data. */
    private Intent answer(int resultCode, Intent data) {
        // Takes the oldest unanswered start-for-result, so each call answers the screen the latest
        // plugin call opened.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    @Test
    public void linkShareAnswersThroughTheGameActivity() throws Exception {
        // Registers an activity that takes the share action, so the share screen can be resolved
        // and started.
        installActivity("com.facebook.katana", "Share", "com.facebook.share.SHARE");
        // The "friends" list in extraJson is expected to become the people_ids extra.
        facebook.share(req(10001, "https://example.com/game", null, "{\"friends\":[\"f1\"]}"), "f1", 3);
        Intent shown = answer(Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        assertEquals("https://example.com/game", shown.getStringExtra("link"));
        assertEquals(Arrays.asList("f1"), shown.getStringArrayListExtra("people_ids"));
        assertEquals("show facebook share success", ret(211, 0).thirdMsg);
        // The observer's message queue is expected to be empty once the answer has been handled.
        assertEquals(0, FacebookLifeCycleObserver.mActivityMessageQueue.size());
    }

    @Test
    public void shareDialogCancelErrorAndNoScreen() throws Exception {
        // Nothing handles the share action yet, so the call fails with 9999 without starting a
        // screen.
        facebook.share(req(10001, "https://example.com/game", null, ""), "f2", 3);
        assertEquals(9999, ret(211, 9999).thirdCode);

        installActivity("com.facebook.katana", "Share", "com.facebook.share.SHARE");
        facebook.share(req(10001, "https://example.com/game", null, ""), "f3", 3);
        answer(Activity.RESULT_CANCELED, null);
        // A cancelled screen gives retCode 2.
        ret(211, 2);
        facebook.share(req(10001, "https://example.com/game", null, ""), "f4", 3);
        // RESULT_OK that carries an error_message still counts as a failure, with the message
        // passed on as thirdMsg.
        answer(Activity.RESULT_OK, new Intent().putExtra("error_message", "rate limited"));
        assertEquals("rate limited", ret(211, 9999).thirdMsg);
    }

    @Test
    public void batchInviteReturnsTheRecipients() throws Exception {
        installActivity("com.facebook.katana", "Request", "com.facebook.share.GAME_REQUEST");
        facebook.sendMessage(req(10003, "join me", null, "{\"inviteType\":\"batch\",\"userList\":[\"u1\",\"u2\"]}"), "i1", 3);
        ArrayList<String> to = new ArrayList<>(Arrays.asList("u1", "u2"));
        Intent shown = answer(Activity.RESULT_OK, new Intent().putStringArrayListExtra("to", to));
        assertEquals(to, shown.getStringArrayListExtra("to"));
        assertEquals("{\"RequestRecipients\":[\"u1\",\"u2\"]}", ret(212, 0).extraJson);

        // A userList that is a string rather than an array gives 11.
        facebook.sendMessage(req(10003, "join me", null, "{\"inviteType\":\"batch\",\"userList\":\"u1\"}"), "i2", 3);
        ret(212, 11);
        facebook.sendMessage(req(10003, "join me", null, ""), "i3", 3);
        // Without an inviteType, the request screen is expected to filter to APP_NON_USERS.
        assertEquals("APP_NON_USERS", answer(Activity.RESULT_CANCELED, null).getStringExtra("filters"));
        ret(212, 2);
    }

    @Test
    public void messengerLinkNeedsMessenger() throws Exception {
        // No Messenger package is installed, so a link message fails with 15 without starting
        // anything.
        facebook.sendMessage(req(10001, "https://example.com/game", null, ""), "m1", 3);
        ret(212, 15);
    }

    @Test
    public void addFriendOpensTheFriendFinderInGameMode() throws Exception {
        // With no current access token, addFriend fails with 7.
        facebook.addFriend(req(10000, null, null, ""), "a1", 3);
        ret(214, 7);

        // A token for the "gaming" domain puts the plugin in game mode, and the friend finder
        // receives the token string.
        AccessToken.setCurrentAccessToken(new AccessToken("t", "gaming"));
        facebook.addFriend(req(10000, null, null, ""), "a2", 3);
        assertEquals("t", answer(Activity.RESULT_OK, new Intent()).getStringExtra("access_token"));
        ret(214, 0);
    }

    @Test
    public void gameModeUploadsMediaWithProgress() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("t", "gaming"));
        // The image path is a URL on the local server answering 200, so the plugin has to download
        // it before sharing.
        facebook.share(req(10002, null, webImage(200), ""), "g1", 3);
        assertEquals("Facebook game share image success", ret(211, 0).thirdMsg);

        final int[] progress = {-1};
        // Replaces the base observer to read the progress bar at the moment the result arrives. It
        // still adds to rets so ret() keeps working.
        IT.setPluginRetObserver((observerID, ret, seqID) -> {
            ProgressBar bar = activity.findViewById(R.id.msdk_facebook_progressbar);
            progress[0] = bar.getProgress();
            rets.add(ret);
        });
        // A 100 KiB file of zero bytes, enough for the upload progress to be observed.
        String video = file("clip.mp4", new byte[100 * 1024]).getAbsolutePath();
        facebook.share(req(10005, null, video, ""), "g2", 3);
        assertEquals("Facebook game share video success", ret(211, 0).thirdMsg);
        assertEquals(100, progress[0]);
        assertNull(activity.findViewById(R.id.msdk_facebook_progressbar));

        // A path that does not exist fails with 3, and the progress bar is removed on failure as
        // well.
        facebook.share(req(10005, null, video + ".gone", ""), "g3", 3);
        ret(211, 3);
        assertNull(activity.findViewById(R.id.msdk_facebook_progressbar));
    }
}
