/*
 * Tests the AppsFlyer, Facebook and Firebase extend plugins, each obtained through MSDKModules,
 * against library classes whose state the test reads as fields. Every plugin call reports a result
 * through the IT observer: setUp's observer asserts that each result comes under id 1101, and
 * last() checks that the newest one is an MSDKExtendRet for method 1111. The tests check how
 * consent JSON maps onto each library's settings, and that bad input returns 11 without changing
 * those settings. For Firebase they also cover unknown keys, non-boolean values, a Turkish default
 * locale and a paused activity.
 */
package com.syrotro.gcloud.msdk.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.extend.MSDKExtendRet;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKModules;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ExtendTest {
    private final List<MSDKRet> rets = new ArrayList<>();
    private ActivityController<android.app.Activity> controller;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(android.app.Activity.class).setup();
        MSDKPlatform.initialize(controller.get());
        // The assertion runs inside the callback, so a result under any other id fails the test at
        // the call that sent it.
        IT.setPluginRetObserver((id, ret, seqID) -> {
            assertEquals(1101, id);
            rets.add(ret);
        });
    }

    @After
    public void tearDown() {
        IT.setPluginRetObserver(null);
    }

    private static <T> T plugin(Class<T> type) {
        // The class name doubles as the channel name, and the sequence id is fixed to "seq".
        return MSDKModules.getInstance().getChannelInstance(type, type.getName(), "seq", false);
    }

    private MSDKExtendRet last() {
        MSDKExtendRet ret = (MSDKExtendRet) rets.get(rets.size() - 1);
        assertEquals(1111, ret.methodNameID);
        return ret;
    }

    @Test
    public void appsFlyerGivesTheUidAndSetsGdprConsent() throws Exception {
        AppsFlyerExtend extend = plugin(AppsFlyerExtend.class);
        extend.getAppsFlyerUID("", "s1");
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(controller.get()),
                new JSONObject(last().extraJson).getString("AppsFlyerUID"));

        // Ad personalization is not given, so it is expected to stay false while the other two
        // become true.
        String consent = "{\"gdpr_applies\":true,\"ad_user_data\":true}";
        extend.setUserConsent(consent, "s2");
        AppsFlyerConsent given = AppsFlyerLib.getInstance().consent;
        assertTrue(given.isUserSubjectToGDPR);
        assertTrue(given.hasConsentForDataUsage);
        assertFalse(given.hasConsentForAdsPersonalization);
        assertEquals(0, last().retCode);
        assertEquals(consent, last().extraJson);

        // A later consent replaces the earlier one. Three results in total show each call reported
        // exactly once.
        extend.setUserConsent("{\"gdpr_applies\":false}", "s3");
        assertFalse(AppsFlyerLib.getInstance().consent.isUserSubjectToGDPR);
        assertEquals(3, rets.size());
    }

    @Test
    public void facebookConsentSetsTheAdvertiserIdSwitchAndRefusesBadInput() {
        FacebookExtend extend = plugin(FacebookExtend.class);
        extend.setUserConsent("{\"advertiser-id\":false}", "s1");
        assertFalse(FacebookSdk.advertiserIDCollectionEnabled);
        assertEquals(0, last().retCode);

        extend.setUserConsent("{\"advertiser-id\":true}", "s2");
        assertTrue(FacebookSdk.advertiserIDCollectionEnabled);
        // A JSON without "advertiser-id" and an empty string both give 11 and leave the switch as
        // the s2 call set it.
        extend.setUserConsent("{\"ads\":false}", "s3");
        assertEquals(11, last().retCode);
        extend.setUserConsent("", "s4");
        assertEquals(11, last().retCode);
        assertTrue(FacebookSdk.advertiserIDCollectionEnabled);
        assertEquals("Facebook", last().channel);
    }

    @Test
    public void firebaseSetsTheUserIdAndOnlyAcceptedConsentKeys() throws Exception {
        FirebaseExtend extend = plugin(FirebaseExtend.class);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(controller.get());
        extend.setFirebaseUserId("{\"userId\":\"u1\"}", "s1");
        assertEquals("u1", analytics.userId);
        assertEquals(0, last().retCode);

        // "foo" is unknown and "ad_user_data" is not a boolean. Both are skipped, so only the two
        // accepted keys are applied and echoed back, giving a length of 2.
        extend.setUserConsent("{\"analytics_storage\":true,\"ad_storage\":false,\"foo\":true,\"ad_user_data\":\"x\"}", "s2");
        assertEquals(0, last().retCode);
        assertEquals(ConsentStatus.GRANTED, analytics.consent.get(ConsentType.ANALYTICS_STORAGE));
        assertEquals(ConsentStatus.DENIED, analytics.consent.get(ConsentType.AD_STORAGE));
        JSONObject echoed = new JSONObject(last().extraJson);
        assertEquals(2, echoed.length());
        assertTrue(echoed.getBoolean("analytics_storage"));

        // When no key is accepted, the call fails with 11.
        extend.setUserConsent("{\"foo\":true}", "s3");
        assertEquals(11, last().retCode);
        Locale locale = Locale.getDefault();
        // Under a Turkish locale, case changes map the letter "i" differently, so a key lookup
        // that depended on the default locale would miss "analytics_storage". The test expects it
        // to still be accepted.
        Locale.setDefault(new Locale("tr"));
        try {
            extend.setUserConsent("{\"analytics_storage\":false}", "s4");
        } finally {
            // Restored in finally so later tests do not run under the Turkish locale.
            Locale.setDefault(locale);
        }
        assertEquals(0, last().retCode);
        assertEquals(ConsentStatus.DENIED, analytics.consent.get(ConsentType.ANALYTICS_STORAGE));
        // With the activity paused, the call is expected to fail with 17 and apply no consent.
        controller.pause();
        extend.setUserConsent("{\"ad_personalization\":true}", "s5");
        assertEquals(17, last().retCode);
        assertNull(analytics.consent.get(ConsentType.AD_PERSONALIZATION));
    }
}
