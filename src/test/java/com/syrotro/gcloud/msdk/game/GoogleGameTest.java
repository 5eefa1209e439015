/*
 * Robolectric tests for the Google game channel, loaded by class name through MSDKModules, that
 * check which method id and return code each call reports. The observer appends every answer to
 * rets as "observerId methodId retCode;". One string comparison therefore checks the order and
 * content of all answers at once. Calls that open a Google screen answer only after answer() feeds
 * a result back into the game activity. Clearing the platform's static activity makes every call
 * fail with code 17.
 */
package com.syrotro.gcloud.msdk.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.evrivel.ue4.GameActivity;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.core.game.GameInterface;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKModules;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class GoogleGameTest {
    private final StringBuilder rets = new StringBuilder();
    private GameActivity activity;
    private GameInterface game;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        game = MSDKModules.getInstance().getChannelInstance(GameInterface.class,
                "com.syrotro.gcloud.msdk.game.GoogleGame", "init", false);
        IT.setPluginRetObserver((id, ret, seqID) ->
                rets.append(id).append(' ').append(ret.methodNameID).append(' ').append(ret.retCode).append(';'));
    }

    @After
    public void tearDown() {
        // The observer is set through a static method, so it is cleared here to keep later tests
        // from appending to this test's builder.
        IT.setPluginRetObserver(null);
    }

    /**
     * Consumes the next startActivityForResult launch and delivers the given result code with no
     * data to the game activity. It returns the request code so the test can tell which screen was
     * opened.
     */
    private int answer(int resultCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, null);
        return started.requestCode;
    }

    @Test
    public void eachCallReportsItsOwnMethodId() {
        // setup runs with one Google account present on the device.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("p@gmail.com", "com.google"));
        game.setup("s1", "");
        game.showLeaderBoard("board", "s2", "");
        // The leaderboard screen uses request code 10002. Its OK result produces the answer "712
        // 0".
        assertEquals(10002, answer(Activity.RESULT_OK));
        game.setScore("board", 42, "s3", "");
        game.showAchievement("s4", "");
        // Achievements use request code 10001, and a cancelled result is reported as 714 with code
        // 2.
        assertEquals(10001, answer(Activity.RESULT_CANCELED));
        game.unlockAchieve("ach", 0, "s5", "");
        // unlockAchieve answers 715 with code 0 whether the step count is 0 or 2.
        game.unlockAchieve("ach", 2, "s6", "");
        assertEquals("701 711 0;701 712 0;701 713 0;701 714 2;701 715 0;701 715 0;", rets.toString());
    }

    @Test
    public void withoutActivityEachCallReports17() {
        // With the platform's static activity cleared, setup, setScore and unlockAchieve each
        // answer 17 under their own method id.
        ReflectionHelpers.setStaticField(MSDKPlatform.class, "sActivity", null);
        game.setup("s1", "");
        game.setScore("board", 1, "s2", "");
        game.unlockAchieve("ach", 0, "s3", "");
        assertEquals("701 711 17;701 713 17;701 715 17;", rets.toString());
    }
}
