/*
 * Checks the INetworkPolicyService Stub. asInterface returns the local object when the binder
 * already carries the interface, and otherwise wraps the binder in a Proxy that turns calls into
 * transactions. Remote logs each transaction's code, flags and argument, so the test can read the
 * codes the Proxy uses, which calls are one-way, and the values it unmarshals from replies.
 */
package com.mediatek.networkpolicymanager.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo;
import com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class INetworkPolicyServiceTest {
    /**
     * Interface descriptor that the Proxy writes and Remote checks; enforceInterface throws if a
     * parcel carries another.
     */
    private static final String TOKEN = "com.mediatek.networkpolicymanager.INetworkPolicyService";

    /** A remote service: logs "code/flags:argument" and answers code * 10. */
    static class Remote extends Binder {
        final StringBuilder log = new StringBuilder();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(TOKEN);
            log.append(code).append('/').append(flags).append(':');
            // Code 1 carries a string and code 3 a binder then an int. Any other code carries a
            // presence flag, and the FastSwitchInfo follows only when the flag is 1; an absent
            // info logs -1.
            if (code == 1) {
                log.append(data.readString());
            } else if (code == 3) {
                log.append(data.readStrongBinder() != null).append(data.readInt());
            } else {
                log.append(data.readInt() == 1 ? FastSwitchInfo.CREATOR.createFromParcel(data).group : -1);
            }
            log.append(' ');
            // One-way transactions come with no reply parcel, so only two-way calls get the
            // no-exception header and code * 10.
            if (reply != null) {
                reply.writeNoException();
                reply.writeInt(code * 10);
            }
            return true;
        }
    }

    @Test
    public void localBinderIsReturnedAndRemoteCallsCrossTransact() throws Exception {
        INetworkPolicyService.Stub local = new INetworkPolicyService.Stub() {
            public int configFastSwitchInfoWithIntResult(FastSwitchInfo info) { return 0; }
            public void configFastSwitchInfo(FastSwitchInfo info) { }
            public void addFastSwitchListener(FastSwitchListener listener, Bundle para) { }
            public int versionSupported(String versionRequested) { return 0; }
            public IBinder asBinder() { return this; }
        };
        // attachInterface records the owner and descriptor, so queryLocalInterface finds local and
        // asInterface returns it unwrapped.
        local.attachInterface(local, TOKEN);
        assertSame(local, INetworkPolicyService.Stub.asInterface(local));

        Remote remote = new Remote();
        INetworkPolicyService proxy = INetworkPolicyService.Stub.asInterface(remote);
        assertTrue(proxy instanceof INetworkPolicyService.Stub.Proxy);
        FastSwitchInfo info = new FastSwitchInfo();
        info.group = 5;
        assertEquals(10, proxy.versionSupported("1.2"));
        proxy.addFastSwitchListener(null, null);
        proxy.configFastSwitchInfo(info);
        assertEquals(50, proxy.configFastSwitchInfoWithIntResult(null));
        // Traced: versionSupported is code 1, two-way, argument 1.2. addFastSwitchListener is code
        // 3, one-way, with a null binder then 0. configFastSwitchInfo is code 4, one-way, group 5.
        // configFastSwitchInfoWithIntResult is code 5, two-way, with a null info logged as -1, and
        // its reply is 5 * 10 = 50.
        assertEquals("1/0:1.2 3/1:false0 4/1:5 5/0:-1 ", remote.log.toString());
    }
}
