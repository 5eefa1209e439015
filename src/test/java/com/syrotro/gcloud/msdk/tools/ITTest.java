/*
 * Tests IT's static helpers: results from plugins reaching the host observer and being held as the
 * login, key=value config parsing with its typed getters, JSON getters that fall back to defaults,
 * and queryBitmap's loading of files and URLs. tearDown resets the static state each test changes,
 * namely the config map, the observer and MSDKLogin's private sLoginRet, so each test starts
 * clean.
 */
package com.syrotro.gcloud.msdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.evrivel.ue4.GameActivity;
import com.sun.net.httpserver.HttpServer;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.core.friend.IFriend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ITTest {

    @After
    public void tearDown() throws Exception {
        IT.sConfig = null;
        IT.setPluginRetObserver(null);
        Field held = MSDKLogin.class.getDeclaredField("sLoginRet");
        held.setAccessible(true);
        held.set(null, null);
    }

    @Test
    public void pluginResultsReachTheHostObserverAndTheLoginIsHeld() {
        final List<String> got = new ArrayList<>();
        IT.setPluginRetObserver(new IT.PluginRetObserver() {
            @Override
            public void onPluginRet(int observerID, MSDKRet ret, String seqID) {
                got.add(observerID + " " + seqID + " " + (ret == null ? null : ret.methodNameID + "/" + ret.retCode + "/" + ret.retMsg));
            }
        });
        String sms = "com.syrotro.gcloud.msdk.friend.SMSFriend";
        // SMSFriend's addFriend, called with observer ID 7, reports a "not support" result with
        // methodNameID 214 and retCode 7.
        MSDKModules.getInstance().getChannelInstance(IFriend.class, sms, "s1", false).addFriend(null, "s1", 7);
        MSDKLoginPluginInfo info = new MSDKLoginPluginInfo(112);
        info.channel = "SelfWeb";
        info.channelID = 11;
        info.pluginData = "{\"token\":\"t\"}";
        // Login info sent with ID 109 reaches the observer as methodNameID 112, retCode 0,
        // "success". It is also held by MSDKLogin, with channel and channelID copied over and
        // pluginData stored as channelInfo.
        IT.onPluginRetCallback(109, info, "s2");
        // A null ret is still passed on to the observer.
        IT.onPluginRetCallback(202, null, "s3");

        assertEquals(Arrays.asList("7 s1 214/7/not support", "109 s2 112/0/success", "202 s3 null"), got);
        MSDKLoginRet held = MSDKLogin.getLoginRet();
        assertEquals("SelfWeb", held.channel);
        assertEquals(11, held.channelID);
        assertEquals(info.pluginData, held.channelInfo);
        // getChannelInstance gives null for a class name that does not exist and for a class that
        // does not implement the requested interface.
        assertNull(MSDKModules.getInstance().getChannelInstance(IFriend.class, sms + "X", "", false));
        assertNull(MSDKModules.getInstance().getChannelInstance(Runnable.class, sms, "", false));
    }

    @Test
    public void configLinesAndOverloads() throws Exception {
        // Parsing rules shown by the asserts: spaces around key and value are trimmed, a later
        // duplicate key wins (A becomes "y"), an empty value falls back to the default, and the
        // "#" line is not stored under the key "# A".
        IT.sConfig = IT.readConfig(new ByteArrayInputStream(("# A = comment\n A = x\nB=  1 \nC =\nD = 12a\n"
                + "no key here\nA = y\nL = Facebook, Adjust\nFACEBOOK_DEBUG = TRUE\n").getBytes(StandardCharsets.UTF_8)));
        assertEquals("y", IT.getConfig("A", "d"));
        assertEquals("d", IT.getConfig("C", "d"));
        assertEquals("d", IT.getConfig("# A", "d"));
        // B's trimmed "1" reads as boolean true, as int 1 and as long 1. D's "12a" does not parse
        // as an int, so the default 7 is returned.
        assertTrue(IT.getConfig("B", false));
        assertTrue(IT.getConfig("A", true));
        assertEquals(1, IT.getConfig("B", 0));
        assertEquals(7, IT.getConfig("D", 7));
        assertEquals(1L, IT.getConfig("B", 0L));
        // The list is split on commas with each entry trimmed, and only whole entries match:
        // "Adjust" is found but "Face" is not.
        assertTrue(IT.isInConfigList("Adjust", "L"));
        assertFalse(IT.isInConfigList("Face", "L"));
        // Reads FACEBOOK_DEBUG, whose "TRUE" counts as true.
        assertTrue(IT.getDebugConfig("Facebook", false));
        assertFalse(IT.isDebug());
    }

    @Test
    public void shippedConfigIsReadFromAssetsOnceTheGameStarts() {
        // Starting GameActivity gives IT a context. With sConfig cleared afterwards, the next
        // getConfig loads the config shipped in assets.
        Robolectric.buildActivity(GameActivity.class).setup();
        IT.sConfig = null;
        assertEquals("App", IT.getConfig("FACEBOOK_LOGIN_MODE", "x"));
        assertEquals(4000L, IT.getConfig("MSDK_LBS_GPS_TIMEOUT", 0L));
        assertTrue(IT.getConfig("LINE_CHECK_SDK_VERSION_ENABLE", false));
    }

    @Test
    public void jsonGettersGiveEmptyFalseOrZeroOnBadInput() {
        String good = "{\"s\":\"v\",\"b\":true,\"i\":5,\"n\":\"abc\"}";
        assertEquals("v", IT.getJsonString(good, "s"));
        assertTrue(IT.getJsonBoolean(good, "b"));
        assertEquals(5, IT.getJsonInt(good, "i"));
        assertEquals("", IT.getJsonString(good, "none"));
        assertEquals(0, IT.getJsonInt(good, "n"));
        assertFalse(IT.getJsonBoolean(good, "i"));
        for (String bad : new String[]{null, "", "{bad", "[1]"}) {
            assertEquals("", IT.getJsonString(bad, "s"));
            assertFalse(IT.getJsonBoolean(bad, "b"));
            assertEquals(0, IT.getJsonInt(bad, "i"));
        }
    }

    /** The callback's answer: a map or a failure, with the thread it came on. */
    private static class Answer extends MSDKInnerCallback<HashMap<String, Bitmap>> {
        /**
         * Volatile so that a value written by a callback on any thread is visible to the polling
         * loop in await.
         */
        volatile HashMap<String, Bitmap> map;
        volatile MSDKRet ret;
        volatile boolean onMain;

        @Override
        public void onNotify(HashMap<String, Bitmap> data) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            map = data;
        }

        @Override
        public void onResult(MSDKRet r) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            ret = r;
        }

        Answer await() throws InterruptedException {
            // Polls up to 1000 times at 10 ms, about 10 seconds, and idles the main looper each
            // round so that a result posted to it gets delivered. The assert afterwards requires
            // delivery on the main looper.
            for (int i = 0; i < 1000 && map == null && ret == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(onMain);
            return this;
        }
    }

    private static Answer query(String path) throws InterruptedException {
        Answer answer = new Answer();
        IT.queryBitmap(answer, path);
        return answer.await();
    }

    @Test
    public void queryBitmapLoadsFilesAndUrlsOffTheMainThread() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = File.createTempFile("query", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            png.writeTo(out);
        }
        // Port 0 makes the system pick a free port, which is read back through getAddress for the
        // URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            png.writeTo(exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String url = base + "/img.png";
        try {
            // The result map is keyed by the path or URL exactly as passed. The 4x3 bitmap gives
            // width 4 from the file and height 3 from the URL.
            assertEquals(4, query(file.getPath()).map.get(file.getPath()).getWidth());
            assertEquals(3, query(url).map.get(url).getHeight());
            // The server has no context for "/none", so the request fails and onResult reports
            // retCode 3 with no map.
            Answer missing = query(base + "/none");
            assertNull(missing.map);
            assertEquals(3, missing.ret.retCode);
        } finally {
            // Runs in finally so that a failed assert still frees the port and removes the temp
            // file.
            server.stop(0);
            file.delete();
        }
    }
}
