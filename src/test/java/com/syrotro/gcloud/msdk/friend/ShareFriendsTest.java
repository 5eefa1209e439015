/*
 * Robolectric tests that drive the SMS, WhatsApp, system-chooser and Line friend plugins and check
 * both the intents they launch and the answers they report. Each answer is checked with ret. Its
 * first number is the call's method id: 211 for share, 212 for sendMessage, 213 for queryFriends,
 * 214 for addFriend and 215 for sendToGameCenter. Its second number is the return code. started()
 * consumes the activity's launches in order, so every test reads intents in the sequence the
 * plugin started them. Images handed out through a content provider are checked byte for byte
 * against the copy saved in plugin storage.
 */
package com.syrotro.gcloud.msdk.friend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.syrotro.gcloud.msdk.core.friend.IFriend;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKModules;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class ShareFriendsTest extends FriendTestBase {

    /**
     * Takes the next launched intent off the activity's queue and removes it. It returns null when
     * nothing more was started, which the failed-download case relies on.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void smsOpensTheComposeScreenWithTheText() throws Exception {
        SMSFriend sms = new SMSFriend("s1");
        // In these tests the first req argument 10000 goes with plain text, 10002 with an image
        // path or URL, and 10005 with a video path. SMS needs no installed app and opens the
        // smsto: compose screen with the text in sms_body.
        sms.sendMessage(req(10000, "come play", null, ""), "s1", 3);
        Intent intent = started();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("smsto:", intent.getDataString());
        assertEquals("come play", intent.getStringExtra("sms_body"));
        ret(212, 0);

        // A null request is still answered, with code 11.
        sms.sendMessage(null, "s2", 3);
        ret(212, 11);
    }

    @Test
    public void whatsAppSendsTextAndSharesAWebImageThroughTheProvider() throws Exception {
        WhatsAppFriend whatsApp = new WhatsAppFriend("w1");
        // With no WhatsApp activity installed, sending answers code 15.
        whatsApp.sendMessage(req(10000, "hello", null, ""), "w1", 3);
        ret(212, 15);

        // Registers WhatsApp's Send activity so the plugin finds the app installed.
        installActivity("com.whatsapp", "com.whatsapp.Send", null);
        whatsApp.sendMessage(req(10000, "hello", null, ""), "w2", 3);
        ret(212, 0);
        Intent text = started();
        assertEquals("com.whatsapp", text.getPackage());
        assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT));

        // webImage(200) is downloaded and saved as MSDKWhatsAppSendTemp.png in WhatsAppSend
        // storage, then shared through the system provider authority.
        whatsApp.share(req(10002, null, webImage(200), ""), "w3", 3);
        ret(211, 0);
        Intent image = started();
        assertEquals("com.whatsapp", image.getPackage());
        Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.splits.installer.system.provider", uri.getAuthority());
        File saved = new File(storage("WhatsAppSend"), "MSDKWhatsAppSendTemp.png");
        // The provider must serve exactly the bytes of the saved copy, not just return a valid
        // URI.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), read(uri));
    }

    @Test
    public void systemChooserSharesALocalImageThroughTheProvider() throws Exception {
        File shot = file("shot.png", png());
        new SystemFriend("y1").share(req(10002, null, shot.getAbsolutePath(), ""), "y1", 3);
        ret(211, 0);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.splits.installer.system.provider", uri.getAuthority());
        assertArrayEquals(Files.readAllBytes(shot.toPath()), read(uri));
    }

    @Test
    public void systemShareAnswersAMissingFileAndAFailedDownload() throws Exception {
        SystemFriend system = new SystemFriend("y2");
        // A video request whose file does not exist answers 11, and the third message names the
        // missing video path.
        system.share(req(10005, null, new File(activity.getFilesDir(), "none.mp4").getPath(), ""), "y2", 3);
        assertEquals("video path is not exist", ret(211, 11).thirdMsg);

        // A download answering 404 gives code 3 and starts no activity.
        system.share(req(10002, null, webImage(404), ""), "y3", 3);
        ret(211, 3);
        assertNull(started());
    }

    @Test
    public void lineSendsTheImageToTheFirstResolvableLineActivity() throws Exception {
        LineFriend line = new LineFriend("l1");
        // Without a Line activity, sending an image answers 15.
        line.sendMessage(req(10002, null, webImage(200), ""), "l1", 3);
        ret(212, 15);

        String selectChat = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
        // Only SelectChatActivity is installed. The send intent must target it by class name
        // inside a chooser titled SendToLine, with the Line provider authority.
        installActivity("jp.naver.line.android", selectChat, null);
        line.sendMessage(req(10002, null, file("shot.png", png()).getAbsolutePath(), ""), "l2", 3);
        ret(212, 0);
        Intent chooser = started();
        assertEquals("SendToLine", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(selectChat, send.getComponent().getClassName());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.splits.installer.line.provider", uri.getAuthority());
        // Line copies even a local image into line-share storage. Exactly one file is expected
        // there, and it must match the provider's bytes.
        File[] saved = storage("line-share").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(saved[0].toPath()), read(uri));
    }

    @Test
    public void unsupportedCallsAnswer7AndFriendQueriesGoTo202() throws Exception {
        // Each channel class is loaded by name through MSDKModules, and all five answer 7 to both
        // sendToGameCenter and queryFriends.
        String[] channels = {"SMS", "System", "Line", "WhatsApp", "Facebook"};
        IFriend[] plugins = new IFriend[channels.length];
        for (int i = 0; i < channels.length; i++) {
            IFriend plugin = plugins[i] = MSDKModules.getInstance().getChannelInstance(
                    IFriend.class, "com.syrotro.gcloud.msdk.friend." + channels[i] + "Friend", "u", false);
            plugin.sendToGameCenter(req(10000, "x", null, ""), "u", 3);
            ret(215, 7);
            plugin.queryFriends("", 0, 10, true, "u", "");
            ret(213, 7);
            // The queryFriends answer is delivered to observer 202.
            assertEquals(202, lastObserver);
        }
        // Spot checks: SMS share, System sendMessage and Line addFriend are unsupported as well
        // and answer 7.
        plugins[0].share(req(10000, "x", null, ""), "u", 3);
        ret(211, 7);
        plugins[1].sendMessage(req(10000, "x", null, ""), "u", 3);
        ret(212, 7);
        plugins[2].addFriend(req(10000, "x", null, ""), "u", 3);
        ret(214, 7);
    }

    /**
     * The storage folder a plugin saves into, resolved under the activity through
     * IT.getStoragePath.
     */
    private File storage(String folder) {
        return IT.getStoragePath(activity, folder);
    }
}
