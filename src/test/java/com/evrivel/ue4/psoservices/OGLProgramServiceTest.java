/*
 * Checks each of the eight OGLProgramService classes. The manifest must declare the class as a
 * service under its own name, and Robolectric must be able to create and start it. The started
 * instance must be of that exact class.
 */
package com.evrivel.ue4.psoservices;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OGLProgramServiceTest {
    @Test
    public void eachProgramServiceIsDeclaredAndStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Class<?>[] services = {OGLProgramService.class, OGLProgramService1.class, OGLProgramService2.class,
                OGLProgramService3.class, OGLProgramService4.class, OGLProgramService5.class,
                OGLProgramService6.class, OGLProgramService7.class};
        for (Class<?> service : services) {
            ComponentName name = new ComponentName(app, service);
            // getServiceInfo throws PackageManager.NameNotFoundException for an undeclared
            // component, which fails the test.
            assertEquals(service.getName(), app.getPackageManager().getServiceInfo(name, 0).name);
            // Runs onCreate and then onStartCommand with flags 0 and start id 1.
            Service started = Robolectric.buildService(service.asSubclass(Service.class)).create().startCommand(0, 1).get();
            assertEquals(service, started.getClass());
        }
    }
}
