/*
 * Robolectric tests for the Google, Facebook, Line, Google Play and SelfWeb login plugins, each
 * loaded by class name, covering success, cancel and configuration errors. Config is injected by
 * replacing IT's static sConfig map and is cleared after each test. Answers are recorded as
 * observer id, result and seqID. A login that opens a screen answers only once answer() returns a
 * result through the game activity. Successes reach observer 109 as MSDKLoginPluginInfo with
 * channel name, channel id and pluginData JSON, failed logins reach 101, and logouts reach 108.
 */
package com.syrotro.gcloud.msdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evrivel.ue4.GameActivity;
import com.google.android.gms.auth.api.Auth;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginParams;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.syrotro.gcloud.msdk.core.login.AutoLoginInterface;
import com.syrotro.gcloud.msdk.core.login.LoginInterface;
import com.syrotro.gcloud.msdk.selfweb.SelfWebActivity;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKModules;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginPluginsTest {
    private final List<Object[]> rets = new ArrayList<>();
    private GameActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        IT.setPluginRetObserver((id, ret, seqID) -> rets.add(new Object[]{id, ret, seqID}));
        Auth.GoogleSignInApi.signOut(null);
    }

    @After
    public void tearDown() {
        IT.setPluginRetObserver(null);
        // Clears the injected config so one test's keys never reach the next.
        ReflectionHelpers.setStaticField(IT.class, "sConfig", null);
    }

    /**
     * Takes keys and values alternately, and an odd count throws at keyValues[i + 1]. Calling it
     * with no arguments installs an empty map, which is not the same as the null that tearDown
     * restores.
     */
    private static void config(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        ReflectionHelpers.setStaticField(IT.class, "sConfig", map);
    }

    /**
     * The class name is built as com.syrotro.gcloud.msdk.login.<channel>Login, so "Google" loads
     * GoogleLogin.
     */
    private static LoginInterface plugin(String channel) {
        return MSDKModules.getInstance().getChannelInstance(LoginInterface.class,
                "com.syrotro.gcloud.msdk.login." + channel + "Login", "init", false);
    }

    private static MSDKLoginParams params(String seqID, int methodID, String permissions) {
        MSDKLoginParams params = new MSDKLoginParams();
        params.seqID = seqID;
        params.methodID = methodID;
        params.permissions = permissions;
        return params;
    }

    /** The started screen's answer, through the game activity as Android hands it back. */
    private int answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started.requestCode;
    }

    private MSDKRet last(int id, String seqID) {
        // Always the most recent answer, so callers check it right after the call that should
        // produce it.
        Object[] r = rets.get(rets.size() - 1);
        assertEquals(id, r[0]);
        assertEquals(seqID, r[2]);
        return (MSDKRet) r[1];
    }

    private void assertRet(MSDKRet ret, int methodID, int retCode, int thirdCode) {
        assertEquals(methodID, ret.methodNameID);
        assertEquals(retCode, ret.retCode);
        assertEquals(thirdCode, ret.thirdCode);
    }

    private String data(String channel, int channelID, String seqID) {
        // Requires the latest answer to be on observer 109 with this seqID, checks its channel
        // name and id, and returns the raw pluginData string.
        MSDKLoginPluginInfo info = (MSDKLoginPluginInfo) last(109, seqID);
        assertEquals(channel, info.channel);
        assertEquals(channelID, info.channelID);
        return info.pluginData;
    }

    private void installPlayServices() {
        // A bare package entry for Google Play services. In googleLoginErrors, Google answers
        // 9999/1 before this entry exists.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void googleLoginAutoLoginAndLogout() throws Exception {
        installPlayServices();
        config("GOOGLE_CLIENT_KEY", "server-client");
        LoginInterface google = plugin("Google");
        google.login(params("g1", 112, ""));
        // Google uses request code 9001, and the returned intent names the signed-in account.
        assertEquals(9001, answer(Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "p@gmail.com")));
        String pluginData = data("Google", 6, "g1");
        assertFalse(new JSONObject(pluginData).getString("code").isEmpty());

        // With MSDKLogin's static sLoginRet cleared, autoLogin still answers with the same
        // pluginData the login produced.
        ReflectionHelpers.setStaticField(MSDKLogin.class, "sLoginRet", null);
        ((AutoLoginInterface) google).autoLogin(params("g2", 111, ""));
        assertEquals(pluginData, data("Google", 6, "g2"));

        google.logout(params("g3", 117, ""));
        assertRet(last(108, "g3"), 117, 0, 0);
    }

    @Test
    public void googleLoginErrors() {
        // The needs-connect logout flag is on and Play services are not installed yet, so both
        // logout and login answer 9999 with third code 1.
        config("MSDK_GOOGLE_LOGOUT_NEED_CONNECT", "1");
        LoginInterface google = plugin("Google");
        google.logout(params("g0", 117, ""));
        assertRet(last(108, "g0"), 117, 9999, 1);
        google.login(params("g1", 112, ""));
        assertRet(last(101, "g1"), 112, 9999, 1);

        installPlayServices();
        // Play services now exist, but unlike the success test GOOGLE_CLIENT_KEY is not
        // configured. An OK result here answers 13 with third code 13.
        google.login(params("g2", 112, ""));
        answer(Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "p@gmail.com"));
        assertRet(last(101, "g2"), 112, 13, 13);

        Auth.GoogleSignInApi.signOut(null);
        google.login(params("g3", 112, ""));
        answer(Activity.RESULT_CANCELED, null);
        // A cancelled Google sign-in answers 2 with third code 12501.
        assertRet(last(101, "g3"), 112, 2, 12501);
    }

    @Test
    public void facebookLoginAndCancel() throws Exception {
        config("FACEBOOK_APP_ID", "1234");
        LoginInterface facebook = plugin("Facebook");
        facebook.login(params("f1", 112, "public_profile"));
        // Facebook uses request code 64206, and the token from the result's access_token extra
        // ends up in pluginData.
        assertEquals(64206, answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token")));
        assertEquals("fb-token", new JSONObject(data("Facebook", 4, "f1")).getString("access_token"));

        facebook.login(params("f2", 112, "public_profile"));
        answer(Activity.RESULT_CANCELED, null);
        // A cancelled Facebook login answers 2 with third code -1.
        assertRet(last(101, "f2"), 112, 2, -1);

        MSDKLoginParams game = params("f3", 112, "public_profile,user_friends");
        // With subChannel Game the scope drops public_profile and appends the gaming scopes.
        // "public_profile,user_friends" becomes "user_friends,gaming_profile,gaming_user_picture".
        game.subChannel = "Game";
        facebook.login(game);
        assertEquals("user_friends,gaming_profile,gaming_user_picture",
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("scope"));
    }

    @Test
    public void lineLoginAndCancel() throws Exception {
        config("LINE_CHANNEL_ID", "1655");
        LoginInterface line = plugin("Line");
        line.login(params("l1", 112, ""));
        // Line uses request code 14, the same number as its channel id in the answer.
        assertEquals(14, answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "line-token")));
        assertEquals("line-token", new JSONObject(data("Line", 14, "l1")).getString("access_token"));

        line.login(params("l2", 112, "profile"));
        answer(Activity.RESULT_CANCELED, new Intent().putExtra("response_code", "CANCEL"));
        // A cancel whose response_code extra is CANCEL answers 2 with third code 1.
        assertRet(last(101, "l2"), 112, 2, 1);
    }

    @Test
    public void playGamesLoginAndMissingClientKey() throws Exception {
        shadowOf(AccountManager.get(activity)).addAccount(new Account("p@gmail.com", "com.google"));
        config("GOOGLE_CLIENT_KEY", "server-client");
        // Google Play login answers straight away, with no result fed back, given one Google
        // account and the client key.
        plugin("GooglePlay").login(params("p1", 112, ""));
        assertFalse(new JSONObject(data("GooglePlay", 36, "p1")).getString("code").isEmpty());

        // The empty config removes GOOGLE_CLIENT_KEY, and login then answers 9999 with third code
        // -1.
        config();
        plugin("GooglePlay").login(params("p2", 112, ""));
        assertRet(last(101, "p2"), 112, 9999, -1);
    }

    @Test
    public void selfWebLoginAndCancel() throws Exception {
        config("SELFWEB_LOGIN_URL", "http://127.0.0.1:8080/login");
        LoginInterface selfWeb = plugin("SelfWeb");
        selfWeb.login(params("s1", 112, ""));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // SelfWeb opens its page with request code 4099, and the test runs that page itself from
        // the started intent.
        assertEquals(4099, started.requestCode);
        SelfWebActivity page = Robolectric.buildActivity(SelfWebActivity.class, started.intent).setup().get();
        // The page's WebView is the first child of the content view, and it must have loaded the
        // configured URL.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:8080/login", shadowOf(web).getLastLoadedUrl());
        // A simulated finished redirect: the query's uid and token become openid and token,
        // lang_type passes through, and account_plat_type comes out as 3.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:8080/done?ret=0&uid=u1&token=t1&lang_type=en");
        // The page's own result code and intent are handed back to the game activity, as Android
        // would do after the page finishes.
        shadowOf(activity).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        JSONObject json = new JSONObject(data("SelfWeb", 11, "s1"));
        assertEquals("u1 t1 3 en", json.getString("openid") + " " + json.getString("token") + " "
                + json.getInt("account_plat_type") + " " + json.getString("lang_type"));

        selfWeb.login(params("s2", 112, ""));
        answer(Activity.RESULT_CANCELED, null);
        // A cancelled SelfWeb login answers 2 with third code 11.
        assertRet(last(101, "s2"), 112, 2, 11);
    }

    @Test
    public void selfWebLoginWithoutActivity() {
        // Without a platform activity, SelfWeb login answers 17 with third code -1.
        ReflectionHelpers.setStaticField(MSDKPlatform.class, "sActivity", null);
        plugin("SelfWeb").login(params("s1", 112, ""));
        assertRet(last(101, "s1"), 112, 17, -1);
    }
}
