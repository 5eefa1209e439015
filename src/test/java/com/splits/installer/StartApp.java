package com.splits.installer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.syrotro.gcloud.msdk.popup.MSDKPopup;
import com.syrotro.gcloud.msdk.popup.server.MSDKPopupConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/**
 * Starts the app as Android would, twice, with the popup config server (MSDK_POP_URL) up: launches the
 * manifest's launcher activity and prints what it shows and which activity it opens next.
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final String POPUP_CONFIG =
            "{\"0\":{\"title\":\"Privacy\",\"content\":\"We use your data to run the game. Agree?\"}}";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MSDKPopupConfigServer server = new MSDKPopupConfigServer(18710, Collections.singletonMap("1", POPUP_CONFIG));
        try {
            for (int n = 1; n <= 2; n++) {
                Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                String launcher = launch.getComponent().getClassName();
                Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                Intent next = shadowOf(activity).getNextStartedActivity();
                System.out.println("Start " + n + ": " + launcher);
                System.out.println("  shows: " + (dialog == null ? "no popup"
                        : "popup \"" + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage() + "\""));
                System.out.println("  opens: " + (next == null ? "nothing until the user answers" : next.getComponent().getClassName()));
                // The gate asks for the popup config in the background; the next start shows what it kept.
                for (int i = 0; i < 100 && !MSDKPopup.havePopupWindow(app, 0); i++) {
                    Thread.sleep(50);
                }
            }
        } finally {
            server.stop();
        }
    }
}
