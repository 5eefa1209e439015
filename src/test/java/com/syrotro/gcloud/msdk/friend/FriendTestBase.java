/*
 * Base class for the friend plugin tests. Before each test it clears the lifecycle observer's
 * queue and the current access token, registers an observer that collects every MSDKRet, builds a
 * GameActivity, and clears FileProvider's cache. Its helpers build requests and wait for exactly
 * one result. They also write files into the activity's files dir, serve a PNG from a local HTTP
 * server, register fake activities and read content URIs. The one server a test may start is
 * stopped afterwards.
 */
package com.syrotro.gcloud.msdk.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.evrivel.ue4.GameActivity;
import com.facebook.AccessToken;
import com.sun.net.httpserver.HttpServer;
import com.syrotro.gcloud.msdk.FacebookLifeCycleObserver;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.syrotro.gcloud.msdk.tools.IT;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game activity, the results the plugins hand the host, and the peers they reach. */
@RunWith(RobolectricTestRunner.class)
public abstract class FriendTestBase {
    /**
     * A thread-safe list, because ret() polls it on the test thread while results may arrive from
     * other threads, such as after an image download.
     */
    protected final List<MSDKRet> rets = new CopyOnWriteArrayList<>();
    /**
     * Volatile for the same reason: the observer writes it from whatever thread delivers the
     * result.
     */
    protected volatile int lastObserver;
    protected GameActivity activity;
    private HttpServer server;

    @Before
    public void startGame() {
        FacebookLifeCycleObserver.mActivityMessageQueue.clear();
        AccessToken.setCurrentAccessToken(null);
        IT.setPluginRetObserver((observerID, ret, seqID) -> {
            lastObserver = observerID;
            rets.add(ret);
        });
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // FileProvider keeps each authority's roots for the process; every test has new folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /**
     * The text fills both desc and link, and the path fills both imagePath and mediaPath, so one
     * helper serves link, text, image and video requests.
     */
    protected static MSDKFriendReqInfo req(int type, String text, String path, String extraJson) {
        MSDKFriendReqInfo info = new MSDKFriendReqInfo();
        info.type = type;
        info.title = "title";
        info.desc = text;
        info.link = text;
        info.imagePath = path;
        info.mediaPath = path;
        info.extraJson = extraJson;
        return info;
    }

    /** The one result now delivered (after the main looper and the image download ran), checked. */
    protected MSDKRet ret(int methodNameID, int retCode) throws InterruptedException {
        // Up to 500 rounds of idle plus 10 ms, about 5 seconds. Idling runs main-thread work, and
        // sleeping gives background threads time to finish.
        for (int i = 0; i < 500 && rets.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one result is expected. It is removed so that the next ret() sees only results
        // that arrive after it.
        assertEquals(1, rets.size());
        MSDKRet ret = rets.remove(0);
        assertEquals(methodNameID, ret.methodNameID);
        assertEquals(retCode, ret.retCode);
        return ret;
    }

    protected static byte[] png() {
        // A 4×4 red bitmap encoded as PNG gives small, valid image bytes.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    protected File file(String name, byte[] bytes) throws IOException {
        // Written to the activity's files dir, which is new for each test.
        File file = new File(activity.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** A web image on 127.0.0.1 answering with that HTTP status. */
    protected String webImage(int status) throws IOException {
        // Port 0 lets the system pick a free port, which is read back into the returned URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = png();
            // The given status is sent with a PNG body every time, so even a failing status still
            // delivers image bytes.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The "/" context answers every path, so "/shot.png" only gives the URL an image file
        // name.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/shot.png";
    }

    /** Installs the package with an activity that takes the action (if one is given). */
    protected void installActivity(String pkg, String cls, String action) throws Exception {
        ComponentName component = new ComponentName(pkg, cls);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so the filter needs it
        // for the activity to be resolved.
        if (action != null) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    /** What a content:// URI that was handed on serves. */
    protected byte[] read(Uri uri) throws IOException {
        // A URI handed on with any other scheme, such as file, fails here.
        assertEquals("content", uri.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // A null stream means the provider served nothing for the URI.
            assertNotNull(in);
            return in.readAllBytes();
        }
    }
}
