/*
 * Callback channel through which the network policy service reports fast switch events to the app.
 * An app subclasses FastSwitchListenerStub, implements the two callbacks and passes the stub to
 * addFastSwitchListener. Incoming transactions arrive in onTransact, which checks the token,
 * unparcels the arguments and dispatches to the matching callback.
 */
package com.mediatek.networkpolicymanager.sdk.fastswitch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FastSwitchListener extends IInterface {
	void onFastSwitchInfoNotify(FastSwitchInfo info);
        void onNativeFastSwitchServiceDied();
    public static abstract class FastSwitchListenerStub extends Binder implements FastSwitchListener {
        private static final String DESCRIPTOR = "com.mediatek.networkpolicymanager.fastswitch.IFastSwitchListener";
        static final int ON_FAST_SWITCH_INFO_NOTIFY = 1;        
        static final int ON_NATIVE_SERVICE_DIED = 2;
        
        public FastSwitchListenerStub() {
            // Attaching under the descriptor lets queryLocalInterface in this process find the
            // stub itself.
            attachInterface(this, DESCRIPTOR);
        }
        
        @Override
        public IBinder asBinder() {
            return this;
        }
        
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case ON_FAST_SWITCH_INFO_NOTIFY: {
                    // The call is rejected before any field is read if the sender's token does not
                    // equal this descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    
                    FastSwitchInfo info;
                    // This mirrors the sender's presence flag: a nonzero int means a
                    // FastSwitchInfo follows, and 0 delivers a null info to the callback.
                    if (data.readInt() != 0) {
                        info = FastSwitchInfo.CREATOR.createFromParcel(data);
                        } else {
                            info = null;
                     }
                    onFastSwitchInfoNotify(info);
                    return true;
                }
                
                case ON_NATIVE_SERVICE_DIED: {
                    data.enforceInterface(DESCRIPTOR);
                    
                    onNativeFastSwitchServiceDied();

                    return true;
                }
                    // The framework's descriptor query is answered by writing the descriptor
                    // string into the reply, without checking a token.
                    case INTERFACE_TRANSACTION: {
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
            
            }
            // Any other code is passed to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    
    }
}
