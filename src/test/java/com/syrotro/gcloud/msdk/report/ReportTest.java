/*
 * Drives each report plugin (Firebase, Adjust, AppsFlyer, Facebook and TDM), loaded by class name
 * through MSDKModules, and checks what it handed to its SDK class by reading back that class's
 * recorded events. setUp initializes MSDKPlatform with a fresh activity and empties every recorded
 * list, so each test sees only its own calls. Config values are injected by swapping IT's private
 * static sConfig map through reflection, and tearDown nulls it again. Each test calls init()
 * before reportEvent.
 */
package com.syrotro.gcloud.msdk.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.syrotro.gcloud.msdk.core.Report.ReportInterface;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKModules;
import com.tdatamaster.tdm.TDataMaster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKPlatform.initialize(activity);
        // Collection is switched back on here because firebaseLogsEventsAndKeepsTheSwitch expects
        // init to turn it off when Firebase is in the default-disable list.
        FirebaseAnalytics.getInstance(activity).events.clear();
        FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(true);
        Adjust.events.clear();
        // Adjust is re-enabled for the same reason, since "Adjust" also appears in that test's
        // disable list.
        Adjust.setEnabled(true);
        AppsFlyerLib.getInstance().events.clear();
        AppEventsLogger.events.clear();
        TDataMaster.getInstance().reports.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Nulling sConfig drops the values set through config(), so the next IT.getConfig call
        // loads the config again.
        configField().set(null, null);
    }

    /**
     * sConfig is reached by reflection because this test lives outside IT's package; ITTest, which
     * shares IT's package, sets the field directly.
     */
    private static Field configField() throws Exception {
        Field field = IT.class.getDeclaredField("sConfig");
        field.setAccessible(true);
        return field;
    }

    /** Sets one MSDKConfig.ini value for this test. */
    @SuppressWarnings("unchecked")
    static void config(String key, String value) throws Exception {
        // This call makes IT load its map first, so the copy below starts from the loaded config;
        // copying a null map would throw a NullPointerException. The copy is a HashMap this method
        // can change and write back.
        IT.getConfig(key, "");
        Map<String, String> map = new HashMap<>((Map<String, String>) configField().get(null));
        map.put(key, value);
        configField().set(null, map);
    }

    private static ReportInterface plugin(String name) {
        return MSDKModules.getInstance().getChannelInstance(ReportInterface.class,
                "com.syrotro.gcloud.msdk.report." + name, "seq", false);
    }

    private static HashMap<String, String> map(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void firebaseLogsEventsAndKeepsTheSwitch() throws Exception {
        // With Firebase in MSDK_DEFAULT_DISABLE_REPORT_LIST, init leaves collection off until
        // enableReport(true) stores MSDK_FIREBASE_REPORT_ENABLE in the "msdk_report_sp"
        // preferences.
        config("MSDK_DEFAULT_DISABLE_REPORT_LIST", "Adjust,Firebase");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        ReportInterface report = plugin("FirebaseReport");
        report.init();
        assertFalse(analytics.collectionEnabled);

        ((FirebaseReport) report).enableReport(true);
        assertTrue(activity.getSharedPreferences("msdk_report_sp", 0).getBoolean("MSDK_FIREBASE_REPORT_ENABLE", false));
        // A second plugin instance reads the stored switch in init and turns collection on even
        // though the disable list still names Firebase.
        plugin("FirebaseReport").init();
        assertTrue(analytics.collectionEnabled);

        report.reportEvent("s1", "level_up", map("level", "3"), false, null);
        Pair<String, Bundle> event = analytics.events.get(0);
        assertEquals("level_up", event.first);
        assertEquals("3", event.second.getString("level"));
    }

    @Test
    public void adjustTracksParametersAndAnswersDeepLinksByConfig() throws Exception {
        config("ADJUST_APP_TOKEN_ANDROID", "apptoken");
        // The secret "7" and the info value "12a" end up as appSecret {7, 0, 0, 0, 0}: the value
        // that does not parse as a number, and the info values that were never set, all come out
        // as 0 instead of making init fail.
        config("ADJUST_APPSECRET_ANDROID", "7");
        config("ADJUST_INFO1_ANDROID", "12a");
        config("ADJUST_DEFERED_REATTRIBUTION", "1");
        config("ADJUST_OPEN_DEEPLINK_ENABLE", "1");
        ReportInterface report = plugin("AdjustReport");
        report.init();
        assertEquals("apptoken", Adjust.config.appToken);
        assertArrayEquals(new long[]{7, 0, 0, 0, 0}, Adjust.config.appSecret);

        // Extra JSON with isPartnerParameters true routes the map into partner parameters, while a
        // null extra sends the same map to callback parameters instead.
        report.reportEvent("s1", "evtoken", map("k", "v"), false, "{\"isPartnerParameters\":true}");
        report.reportEvent("s2", "evtoken", map("k", "v"), false, null);
        AdjustEvent partner = Adjust.events.get(0);
        AdjustEvent callback = Adjust.events.get(1);
        assertEquals("v", partner.partnerParameters.get("k"));
        assertTrue(partner.callbackParameters.isEmpty());
        assertEquals("v", callback.callbackParameters.get("k"));
        assertTrue(callback.partnerParameters.isEmpty());

        Uri link = Uri.parse("game://open");
        // The listener opens the link and returns true while ADJUST_OPEN_DEEPLINK_ENABLE is "1".
        // After the value changes to "0" the same listener returns false, so the flag is read on
        // each call rather than once at init.
        assertTrue(Adjust.config.deeplinkResponseListener.launchReceivedDeeplink(link));
        assertEquals(link, Adjust.openedUrl);
        config("ADJUST_OPEN_DEEPLINK_ENABLE", "0");
        assertFalse(Adjust.config.deeplinkResponseListener.launchReceivedDeeplink(link));
    }

    private static void login(String openID) {
        // Feeds a login plugin result through IT with observer ID 109; ITTest shows that IT then
        // keeps this result as MSDKLogin's held login, and that held login is what gets its openID
        // set here.
        IT.onPluginRetCallback(109, new MSDKLoginPluginInfo(101), "login");
        // The openID is the MSDK server's answer to the channel credential.
        MSDKLogin.getLoginRet().openID = openID;
    }

    @Test
    public void appsFlyerFollowsTheLogin() throws Exception {
        config("APPSFLYER_APP_KEY_ANDROID", "devkey");
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        ReportInterface report = plugin("AppsFlyerReport");
        report.init();
        assertEquals("devkey", appsFlyer.devKey);

        // The customer user ID follows whichever login is current when an event is reported, so
        // switching to "open-2" changes it for the next event. A null parameter map reaches
        // AppsFlyer as an empty map.
        login("open-1");
        report.reportEvent("s1", "purchase", map("price", "9"), false, null);
        assertEquals("open-1", appsFlyer.customerUserId);
        login("open-2");
        report.reportEvent("s2", "purchase", null, false, null);
        assertEquals("open-2", appsFlyer.customerUserId);
        assertEquals("9", appsFlyer.events.get(0).second.get("price"));
        assertTrue(appsFlyer.events.get(1).second.isEmpty());
    }

    @Test
    public void facebookLogsAppEventsWithAndWithoutParams() {
        ReportInterface report = plugin("FacebookReport");
        report.init();
        report.reportEvent("s1", "tutorial", map("step", "2"), false, null);
        report.reportEvent("s2", "open", null, false, null);
        // An event with an empty name is not logged, so three calls yield two events. A null
        // parameter map becomes a null bundle.
        report.reportEvent("s3", "", map("x", "y"), false, null);

        assertEquals(2, AppEventsLogger.events.size());
        assertEquals("2", AppEventsLogger.events.get(0).second.getString("step"));
        assertEquals("open", AppEventsLogger.events.get(1).first);
        assertNull(AppEventsLogger.events.get(1).second);
    }

    @Test
    public void tdmReportsEventsBinaryAndFiles() throws Exception {
        // "1234" comes through as the numeric srcId. The MSDKReportBinary key sends its value's
        // bytes as data, and MSDKReportFile sends the named file's contents. A file that does not
        // exist produces no report, so these five calls give four reports.
        config("TDM_SRC_ID", "1234");
        File file = new File(activity.getFilesDir(), "report.bin");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ReportInterface report = plugin("TDMReport");
        report.init();
        report.reportEvent("s1", "kv", map("a", "b"), false, null);
        report.reportEvent("s2", "bin", map("MSDKReportBinary", "xyz"), false, null);
        report.reportEvent("s3", "file", map("MSDKReportFile", file.getPath()), false, null);
        report.reportEvent("s4", "gone", map("MSDKReportFile", file.getPath() + ".none"), false, null);
        report.reportEvent("s5", "plain", null, false, null);

        List<TDataMaster.Report> reports = TDataMaster.getInstance().reports;
        assertEquals(4, reports.size());
        assertEquals(1234, reports.get(0).srcId);
        assertEquals("b", reports.get(0).params.get("a"));
        assertArrayEquals("xyz".getBytes(), reports.get(1).data);
        assertArrayEquals(new byte[]{1, 2, 3}, reports.get(2).data);
        assertEquals("plain", reports.get(3).eventName);
    }
}
