/*
 * Checks two parts of the fast-switch code. A FastSwitchListenerStub unpacks a FastSwitchInfo from
 * an incoming transaction and hands it to onFastSwitchInfoNotify. FastSwitchInfoChecker accepts
 * groups 1 through 31 and rejects a null info.
 */
package com.mediatek.networkpolicymanager.sdk.fastswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastSwitchListenerTest {
    /**
     * Builds an info with only group set and passes it to the checker with a null second argument.
     */
    private static boolean check(int group) {
        FastSwitchInfo info = new FastSwitchInfo();
        info.group = group;
        return FastSwitchInfoChecker.checkFastSwitchInfo(info, null);
    }

    @Test
    public void notifiedInfoReachesListenerAndCheckerTakesGroups1To31() throws Exception {
        FastSwitchInfo[] got = new FastSwitchInfo[1];
        FastSwitchListener.FastSwitchListenerStub listener = new FastSwitchListener.FastSwitchListenerStub() {
            public void onFastSwitchInfoNotify(FastSwitchInfo info) { got[0] = info; }
            public void onNativeFastSwitchServiceDied() { }
        };
        // The parcel follows the layout the stub reads: interface token, then 1 to mark that an
        // info follows, then the info itself.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.mediatek.networkpolicymanager.fastswitch.IFastSwitchListener");
        data.writeInt(1);
        FastSwitchInfo info = new FastSwitchInfo();
        info.group = 7;
        info.writeToParcel(data, 0);
        // Code 1 with flag 1, the one-way flag, and no reply parcel; transact must return true and
        // deliver an info with group 7.
        assertTrue(listener.transact(1, data, null, 1));
        assertEquals(7, got[0].group);

        // Boundary cases: 1 and 31 pass, while 0 and 32 just outside the range fail.
        assertTrue(check(1));
        assertTrue(check(31));
        assertFalse(check(0));
        assertFalse(check(32));
        assertFalse(FastSwitchInfoChecker.checkFastSwitchInfo(null, null));
    }
}
