/*
 * Robolectric tests for MSDKLBS.getLocationInfo. They cover a full answer built from cells, Wi-Fi
 * and a GPS fix, the timeout when no fix arrives, and the permission round trip through
 * PermissionActivity. Every answer is recorded as observer id, result and seqID, so tests check
 * where an answer went as well as its content. Answers are asynchronous, so tests advance
 * Robolectric's main looper to let the wait or the timeout run. Observer 1205 receives an
 * MSDKLBSLocationPluginInfo, while errors reach 1201 or 1202 as a plain MSDKRet.
 */
package com.syrotro.gcloud.msdk.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellInfoTdscdma;
import android.telephony.TelephonyManager;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.lbs.MSDKLBSLocationPluginInfo;
import com.syrotro.gcloud.msdk.tools.IT;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MSDKLBSTest {
    private final List<Object[]> rets = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The platform is initialized with this activity, and PermissionActivity later shows up
        // among this activity's started intents.
        MSDKPlatform.initialize(activity);
        IT.setPluginRetObserver((id, ret, seqID) -> rets.add(new Object[]{id, ret, seqID}));
    }

    @After
    public void tearDown() {
        IT.setPluginRetObserver(null);
    }

    /**
     * Only seqID and methodID are set, and answers echo them back as the third element and as
     * methodNameID.
     */
    private static MSDKBaseParams params(String seqID, int methodID) {
        MSDKBaseParams params = new MSDKBaseParams();
        params.seqID = seqID;
        params.methodID = methodID;
        return params;
    }

    /**
     * Grants both fine and coarse location, the same pair the permission screen asks for.
     */
    private void grant() {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void setWifi() {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // One scan result with BSSID aa:bb:cc:dd:ee:ff and RSSI -55, which appear as mac and rssi
        // in the wifis JSON.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("home", "aa:bb:cc:dd:ee:ff", "", -55, 2412)));
    }

    @Test
    public void cellsWifiAndFixGiveOneLocationInfo() throws Exception {
        grant();
        setWifi();
        // A TD-SCDMA cell builds to null; the LTE and NR cells after it must still be kept.
        List<CellInfo> cells = Arrays.asList(new CellInfoTdscdma(),
                CellInfoLteBuilder.newBuilder().setCellIdentity(CellIdentityLteBuilder.newBuilder()
                        .setMcc("460").setMnc("01").setCi(1234).setTac(56).build()).build(),
                CellInfoNrBuilder.newBuilder().setCellIdentity(CellIdentityNrBuilder.newBuilder()
                        .setMcc("460").setMnc("11").setNci(98765L).setTac(78).build()).build());
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(cells);

        MSDKLBS.getLocationInfo(params("s1", 1212));
        // Nothing is answered before a location fix arrives.
        assertTrue(rets.isEmpty());

        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The fix is stamped with the provider the manager reports as best among the enabled ones.
        Location fix = new Location(lm.getBestProvider(new Criteria(), true));
        fix.setLatitude(22.5);
        fix.setLongitude(114.1);
        shadowOf(lm).simulateLocation(fix);
        // Ten seconds of main-looper time lets the queued callbacks run, and exactly one answer
        // must result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(1, rets.size());
        assertEquals(1205, rets.get(0)[0]);
        assertEquals("s1", rets.get(0)[2]);
        MSDKLBSLocationPluginInfo info = (MSDKLBSLocationPluginInfo) rets.get(0)[1];
        assertEquals(1212, info.methodNameID);
        assertEquals(0, info.retCode);
        assertEquals(22.5, info.latitude, 1e-9);
        assertEquals(114.1, info.longitude, 1e-9);
        JSONArray cellsJson = new JSONArray(info.cells);
        // Three cells went in, but only LTE and then NR come out, in input order.
        assertEquals(2, cellsJson.length());
        JSONObject lte = cellsJson.getJSONObject(0);
        // For LTE, ci becomes cellid and tac becomes lac. mnc "01" is read as the number 1, so the
        // joined string is 1234/460/1/56.
        assertEquals("1234/460/1/56", lte.getLong("cellid") + "/" + lte.getLong("mcc") + "/" + lte.getLong("mnc") + "/" + lte.getLong("lac"));
        JSONObject nr = cellsJson.getJSONObject(1);
        // For NR, nci becomes cellid and tac becomes lac, giving 98765/460/11/78.
        assertEquals("98765/460/11/78", nr.getLong("cellid") + "/" + nr.getLong("mcc") + "/" + nr.getLong("mnc") + "/" + nr.getLong("lac"));
        JSONObject wifi = new JSONArray(info.wifis).getJSONObject(0);
        assertEquals("aa:bb:cc:dd:ee:ff", wifi.getString("mac"));
        assertEquals(-55, wifi.getInt("rssi"));
        // imei and imsi come out as empty strings in this environment.
        assertEquals("{\"imei\":\"\",\"imsi\":\"\"}", info.attribute);
    }

    @Test
    public void noFixAndNoDataEndsInTheTimeoutError() {
        grant();
        MSDKLBS.getLocationInfo(params("s2", 1211));
        // Worked example: with the default 4000 ms timeout, the looper runs to 3999 ms and nothing
        // has been answered yet. The next single millisecond fires the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IT.getConfig("MSDK_LBS_GPS_TIMEOUT", 4000L) - 1));
        assertTrue(rets.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, rets.size());
        // The timeout answer goes to observer 1201 with code 6, not to 1205.
        assertEquals(1201, rets.get(0)[0]);
        MSDKRet ret = (MSDKRet) rets.get(0)[1];
        assertEquals(6, ret.retCode);
        assertEquals(1211, ret.methodNameID);
    }

    @Test
    public void permissionDenialAnswers12AndAGrantRestartsLocating() {
        // No permission is granted, so the call starts PermissionActivity instead of locating.
        MSDKLBS.getLocationInfo(params("s3", 1212));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());

        // Creating the screen from the started intent makes it request both location permissions.
        PermissionActivity denied = Robolectric.buildActivity(PermissionActivity.class, intent).create().get();
        String[] asked = shadowOf(denied).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(asked));
        int no = PackageManager.PERMISSION_DENIED;
        // Request code 10101000 is the one passed back. With both permissions denied, the screen
        // finishes and observer 1202 gets code 12 with third code -1.
        denied.onRequestPermissionsResult(10101000, asked, new int[]{no, no});
        assertTrue(denied.isFinishing());
        assertEquals(1202, rets.get(0)[0]);
        assertEquals(12, ((MSDKRet) rets.get(0)[1]).retCode);
        assertEquals(-1, ((MSDKRet) rets.get(0)[1]).thirdCode);

        // Granted: locating runs again with the request's ids. With location off, the Wi-Fi scan is
        // the answer at once.
        grant();
        setWifi();
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        // A second screen is built from the same intent, and the answer below carries the original
        // request's seqID s3 and method id 1212.
        PermissionActivity granted = Robolectric.buildActivity(PermissionActivity.class, intent).create().get();
        int yes = PackageManager.PERMISSION_GRANTED;
        granted.onRequestPermissionsResult(10101000, asked, new int[]{yes, yes});
        // The grant adds exactly one answer after the denial's.
        assertEquals(2, rets.size());
        assertEquals(1205, rets.get(1)[0]);
        assertEquals("s3", rets.get(1)[2]);
        MSDKLBSLocationPluginInfo info = (MSDKLBSLocationPluginInfo) rets.get(1)[1];
        assertEquals(1212, info.methodNameID);
        assertTrue(info.wifis.contains("aa:bb:cc:dd:ee:ff"));
    }
}
