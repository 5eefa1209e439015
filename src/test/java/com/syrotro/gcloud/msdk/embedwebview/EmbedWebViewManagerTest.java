/*
 * Tests EmbedWebViewManager on a GameActivity. setUp opens a web view at a fixed rectangle, finds
 * the ToolBarWebView it added to the content view, and records every plugin result sent to the
 * game. The tests post JSON to the bridge object registered under JS_INTERFACE, just as page
 * script would. They then check either the last URL the web view loaded, where the manager's
 * javascript: callbacks show up, or the results recorded. tearDown closes the view and removes the
 * observer so each test starts fresh.
 */
package com.syrotro.gcloud.msdk.embedwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrivel.ue4.GameActivity;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.view.ToolBarWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmbedWebViewManagerTest {
    /**
     * Each entry holds the observer id and the result; seqID is not kept.
     */
    private final List<Object[]> rets = new ArrayList<>();
    private ActivityController<GameActivity> controller;
    private ToolBarWebView view;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        IT.setPluginRetObserver((id, ret, seqID) -> rets.add(new Object[]{id, ret}));
        // Robolectric's WebView only records this URL, so no server has to answer it.
        EmbedWebViewManager.getInstance().openWebView("http://127.0.0.1:8080/page.html", 10, 20, 300, 400);
        // Adding the view is posted to the main looper, so it must run before findView looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        view = findView();
    }

    @After
    public void tearDown() {
        EmbedWebViewManager.getInstance().close();
        IT.setPluginRetObserver(null);
    }

    /**
     * Returns null once the view has been removed, which the closeWebView check depends on.
     */
    private ToolBarWebView findView() {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ToolBarWebView) return (ToolBarWebView) content.getChildAt(i);
        }
        return null;
    }

    private void post(String json) {
        // Calls the object the manager registered with the web view directly, in place of script
        // in the page.
        Object bridge = shadowOf(view.getWebView()).getJavascriptInterface(EmbedWebViewManager.JS_INTERFACE);
        ((EmbedWebViewManager.JsBridge) bridge).postMessage(json);
        // Runs the main-thread work posted by postMessage before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastJs() {
        // The manager runs its callbacks as javascript: URLs, so the last loaded URL is also the
        // last script it ran.
        return shadowOf(view.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void pageMessagesDriveTheViewAndReachTheGame() throws Exception {
        assertEquals("http://127.0.0.1:8080/page.html", lastJs());
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network; the test expects getNetworkType to report it to the page as
        // '1'.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        post("{\"ITOPMethod\":\"getNetworkType\",\"Callback\":\"onNet\"}");
        // The function named in "Callback" is called with the result as a quoted string.
        assertEquals("javascript:onNet('1')", lastJs());

        post("{\"MsdkMethod\":\"setFullScreen\",\"isFullScreen\":true}");
        assertEquals(View.GONE, view.getChildAt(0).getVisibility());

        post("{\"ITOPMethod\":\"setPosition\",\"x\":5,\"y\":6,\"width\":70,\"height\":80}");
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The margins come from x and y, and width and height are set directly. All four are
        // joined so a single assertion covers them.
        assertEquals("5 6 70 80", lp.leftMargin + " " + lp.topMargin + " " + lp.width + " " + lp.height);

        String msg = "{\"ITOPMethod\":\"jsCallNative\",\"data\":\"hi\"}";
        post(msg);
        // Index 0 because the earlier messages produce no results for the game.
        assertEquals(401, rets.get(0)[0]);
        MSDKRet ret = (MSDKRet) rets.get(0)[1];
        assertEquals(413, ret.methodNameID);
        assertEquals(msg, ret.extraJson);

        // Moving the activity to the background and back is expected to call the page's
        // OnEnterBackground and OnEnterForeground with an empty argument.
        controller.pause().stop();
        assertEquals("javascript:OnEnterBackground('')", lastJs());
        controller.restart().resume();
        assertEquals("javascript:OnEnterForeground('')", lastJs());

        post("{\"ITOPMethod\":\"closeWebView\",\"Callback\":\"onClose\"}");
        assertEquals("javascript:onClose('')", lastJs());
        // closeWebView answers the page first and then removes the view from the content layout.
        assertNull(findView());
    }

    @Test
    public void shareFromThePageSavesTheImageAndGoesToTheCore() throws Exception {
        // The image comes as a base64 data URI. The manager saves it to a .png file, which is
        // expected to hold 3 bytes once decoded.
        post("{\"ITOPMethod\":\"shareWebView\",\"channel\":\"System\",\"type\":1,\"title\":\"t\","
                + "\"imgData\":\"data:image/png;base64,AQID\"}");
        assertEquals(404, rets.get(0)[0]);
        MSDKRet ret = (MSDKRet) rets.get(0)[1];
        assertEquals(414, ret.methodNameID);
        JSONObject extra = new JSONObject(ret.extraJson);
        assertEquals("System", extra.getString("channel"));
        assertEquals(1, extra.getInt("fromType"));
        assertEquals(102, extra.getInt("shareType"));
        File image = new File(extra.getString("imagePath"));
        assertTrue(image.getName().endsWith(".png"));
        assertEquals(3, image.length());

        // An unknown channel is expected to produce a failure result under 401 with retCode 15.
        post("{\"ITOPMethod\":\"sendMsgWebView\",\"channel\":\"Nowhere\"}");
        assertEquals(401, rets.get(1)[0]);
        assertEquals(15, ((MSDKRet) rets.get(1)[1]).retCode);
    }
}
