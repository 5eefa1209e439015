/*
 * Tests the FirebaseCrash plugin against a FirebaseCrashlytics instance whose state (logs, custom
 * keys, collection flag, user id) the test reads as fields. One test gets the plugin through
 * MSDKModules after a login result, then checks init and how log, user value and user id calls are
 * passed on. The other test loads the plugin class through a loader that hides every Crashlytics
 * class, and checks that the calls then leave the instance untouched. setUp resets the shared
 * instance before each test.
 */
package com.syrotro.gcloud.msdk.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.syrotro.gcloud.msdk.core.crash.CrashInterface;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKModules;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FirebaseCrashTest {
    /**
     * One instance is shared across tests, which is why setUp clears every field the assertions
     * read.
     */
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    @Before
    public void setUp() {
        MSDKPlatform.initialize(Robolectric.buildActivity(Activity.class).setup().get());
        crashlytics.logs.clear();
        crashlytics.customKeys.clear();
        crashlytics.collectionEnabled = null;
        crashlytics.userId = null;
    }

    @Test
    public void callsReachCrashlytics() {
        // Delivers a login result first. The openID set on the next line is what init is expected
        // to pass on as the user id.
        IT.onPluginRetCallback(109, new MSDKLoginPluginInfo(101), "login");
        MSDKLogin.getLoginRet().openID = "open-9";
        // Looked up by class name through MSDKModules, the same way the SDK obtains channel
        // plugins.
        CrashInterface crash = MSDKModules.getInstance().getChannelInstance(CrashInterface.class,
                "com.syrotro.gcloud.msdk.crash.FirebaseCrash", "seq", false);
        crash.init();
        assertEquals(Boolean.TRUE, crashlytics.collectionEnabled);
        assertEquals("open-9", crashlytics.userId);

        crash.logInfo(1, "tag", "line");
        crash.setUserValue("level", "3");
        // An empty key is expected to be dropped, since customKeys ends with "level" alone.
        crash.setUserValue("", "x");
        // A null id is expected to reach Crashlytics as an empty string.
        crash.setUserId(null);
        assertEquals(Collections.singletonList("line"), crashlytics.logs);
        assertEquals(Collections.singletonMap("level", "3"), crashlytics.customKeys);
        assertEquals("", crashlytics.userId);
    }

    /** Loads FirebaseCrash anew where the Crashlytics classes can't be found. */
    private static CrashInterface withoutCrashlytics() throws Exception {
        final String name = FirebaseCrash.class.getName();
        // Delegates to the parent for every class except FirebaseCrash itself. That class is
        // defined here from the parent's bytes, so its references to Crashlytics resolve through
        // this loader and fail.
        ClassLoader loader = new ClassLoader(FirebaseCrash.class.getClassLoader()) {
            @Override
            protected synchronized Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                // Throwing for the whole package makes the plugin behave as in an app built
                // without Crashlytics.
                if (className.startsWith("com.google.firebase.crashlytics.")) throw new ClassNotFoundException(className);
                if (!className.equals(name)) return super.loadClass(className, resolve);
                Class<?> loaded = findLoadedClass(className);
                // defineClass may run only once per name in a loader, so a class already defined
                // here is returned instead.
                if (loaded != null) return loaded;
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] bytes = in.readAllBytes();
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        // The cast works because CrashInterface still comes from the parent loader, which both
        // copies of the plugin share.
        return (CrashInterface) loader.loadClass(name).getConstructor().newInstance();
    }

    @Test
    public void withoutCrashlyticsThePluginOnlyLogs() throws Exception {
        CrashInterface crash = withoutCrashlytics();
        crash.init();
        crash.logInfo(1, "tag", "line");
        crash.setUserValue("level", "3");
        crash.setUserId("id");
        // Every field still holds the value setUp gave it, so no call reached Crashlytics.
        assertNull(crashlytics.collectionEnabled);
        assertTrue(crashlytics.logs.isEmpty());
        assertTrue(crashlytics.customKeys.isEmpty());
        assertNull(crashlytics.userId);
    }
}
