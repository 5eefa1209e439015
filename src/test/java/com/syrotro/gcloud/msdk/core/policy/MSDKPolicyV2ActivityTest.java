/*
 * Tests the policy gate activity under Robolectric against a local popup config server that serves
 * one popup for game "1". On the first start no popup is stored yet, so the gate starts
 * GameActivity at once and finishes, while the config arrives in the background. firstStart()
 * polls MSDKPopup until popup 0 is stored. The next start then shows that popup. Confirming it
 * requests only the dangerous permission and then opens the game, and cancelling finishes the gate
 * with nothing started. setUp declares one normal and one dangerous permission so the request can
 * be checked for filtering.
 */
package com.syrotro.gcloud.msdk.core.policy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import com.evrivel.ue4.GameActivity;
import com.syrotro.gcloud.msdk.popup.MSDKPopup;
import com.syrotro.gcloud.msdk.popup.server.MSDKPopupConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MSDKPolicyV2ActivityTest {
    // MSDKConfig.ini points MSDK_POP_URL at this port and names game 1.
    private MSDKPopupConfigServer server;
    /**
     * The same application context is used for the activity and for MSDKPopup.havePopupWindow, so
     * the popup stored by the first start is visible to the checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Created for each test and stopped in tearDown. The map's key is the game, and its JSON
        // holds popup "0", whose content string is the message popup() expects to see.
        server = new MSDKPopupConfigServer(18710, Collections.singletonMap("1",
                "{\"0\":{\"title\":\"Privacy\",\"content\":\"We keep your data safe.\"}}"));
        // The app requests a normal and a dangerous permission, as the platform declares them.
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // The gate reads the permissions it may request from this package info, so only these two
        // are candidates.
        packageManager.getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION};
        // The protection levels are what let the test expect ACCESS_FINE_LOCATION alone to be
        // requested later.
        packageManager.addPermissionInfo(permission(Manifest.permission.INTERNET, PermissionInfo.PROTECTION_NORMAL));
        packageManager.addPermissionInfo(permission(Manifest.permission.ACCESS_FINE_LOCATION, PermissionInfo.PROTECTION_DANGEROUS));
    }

    /**
     * Only name and protectionLevel are set, since those are the fields the permission checks here
     * depend on.
     */
    private static PermissionInfo permission(String name, int protectionLevel) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.protectionLevel = protectionLevel;
        return info;
    }

    @After
    public void tearDown() {
        // Frees the fixed port so the next test's server can bind it again.
        server.stop();
    }

    private MSDKPolicyV2Activity start() {
        // setup() runs create, start and resume, so whatever the gate does on launch has happened
        // by the time it returns.
        return Robolectric.buildActivity(MSDKPolicyV2Activity.class).setup().get();
    }

    /** First start: no popup kept, so the config is requested and the game opens at once. */
    private void firstStart() throws Exception {
        MSDKPolicyV2Activity gate = start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(GameActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
        // The config request finishes off the main thread, so this waits up to 100 × 50 ms, about
        // 5 seconds; the assertion below fails if it never arrives.
        for (int i = 0; i < 100 && !MSDKPopup.havePopupWindow(app, 0); i++) {
            Thread.sleep(50);
        }
        assertTrue(MSDKPopup.havePopupWindow(app, 0));
    }

    private AlertDialog popup() {
        // This is the dialog from the latest start; checking its message ties it to the config the
        // server served.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("We keep your data safe.", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void confirmAsksPermissionsThenOpensGame() throws Exception {
        firstStart();
        MSDKPolicyV2Activity gate = start();
        popup().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work that the click posted before the permission request is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // The system's permission screen comes first, the game only after the answer.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gate).getNextStartedActivity().getAction());
        // getNextStartedActivity consumes each entry, so null here proves the game was not started
        // before the permission answer.
        assertNull(shadowOf(gate).getNextStartedActivity());
        // A denial still leads to the game, so refusing the permission does not block play.
        gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(GameActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelFinishesWithoutOpeningAnything() throws Exception {
        firstStart();
        MSDKPolicyV2Activity gate = start();
        popup().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets any work posted by the click run, so the null checks below cover it too.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gate.isFinishing());
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertNull(shadowOf(gate).getLastRequestedPermission());
    }
}
