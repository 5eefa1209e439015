/*
 * Client side of a Binder interface to the network policy service. Stub.asInterface turns an
 * IBinder into either the same-process implementation or a Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel and sends them with a fixed transaction code.
 * versionSupported and configFastSwitchInfoWithIntResult wait for a reply and read an exception
 * slot and then an int from it, while the other two calls are sent one-way. When transact returns
 * false and Proxy.sDefaultImpl is set, the call is handed to that object instead, and every Parcel
 * obtained is recycled in a finally block.
 */
package com.mediatek.networkpolicymanager.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo;
import com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener;

/**
 * Every method is declared to throw RemoteException, which callers must handle when the remote
 * side cannot be reached.
 */
public interface INetworkPolicyService extends IInterface {
    public int configFastSwitchInfoWithIntResult(FastSwitchInfo info) throws RemoteException;

    public void configFastSwitchInfo(FastSwitchInfo info) throws RemoteException;

    public void addFastSwitchListener(FastSwitchListener listener,Bundle para) throws RemoteException;
    public int versionSupported(String versionRequested) throws RemoteException;

    public static abstract class Stub extends Binder implements INetworkPolicyService {

        public static INetworkPolicyService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder lives in this process and
            // was attached under this exact descriptor; otherwise it returns null.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.mediatek.networkpolicymanager.INetworkPolicyService");
            // A remote binder, or a local one registered under this descriptor with an unrelated
            // type, is wrapped in a Proxy, so callers always get an INetworkPolicyService back for
            // a non-null binder.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof INetworkPolicyService)) {
                return new Proxy(iBinder);
            }
            return (INetworkPolicyService) queryLocalInterface;
        }

        public static INetworkPolicyService getDefaultImpl() {
            // The fallback lives on Proxy and stays null until code assigns Proxy.sDefaultImpl, in
            // which case no call is ever redirected.
            return Proxy.sDefaultImpl;
        }

        public static class Proxy implements INetworkPolicyService {
            /**
             * Consulted only after transact returns false, meaning the remote side did not handle
             * the transaction code.
             */
            public static INetworkPolicyService sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            // transaction 1: versionSupported
            @Override
            public int versionSupported(String versionRequested) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    // The receiving side checks this token before reading any argument, so it must
                    // equal the descriptor used in asInterface.
                    data.writeInterfaceToken("com.mediatek.networkpolicymanager.INetworkPolicyService");
                    data.writeString(versionRequested);
                    boolean handled = mRemote.transact(1, data, reply, 0);
                    // If the call was handled, or there is nowhere to fall back, the reply is read
                    // in the order the service wrote it: readException first rethrows any
                    // exception reported remotely, and only then is the int result read.
                    if (handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        result = Stub.getDefaultImpl().versionSupported(versionRequested);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // transaction 5: configFastSwitchInfoWithIntResult
            @Override
            public int configFastSwitchInfoWithIntResult(FastSwitchInfo pInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken("com.mediatek.networkpolicymanager.INetworkPolicyService");
                    // A presence flag precedes the object: 1 followed by its fields, or 0 alone,
                    // so for a null info the parcel holds just the token and 0 and the receiver
                    // knows not to unparcel.
                    if (pInfo != null) {
                        data.writeInt(1);
                        pInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean handled = mRemote.transact(5, data, reply, 0);
                    if (handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        // The fallback gets the caller's original object rather than a parcelled
                        // copy.
                        result = Stub.getDefaultImpl().configFastSwitchInfoWithIntResult(pInfo);
                    }
                    
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // transaction 4: configFastSwitchInfo (one-way)
            @Override
            public void configFastSwitchInfo(FastSwitchInfo pInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.mediatek.networkpolicymanager.INetworkPolicyService");
                    if (pInfo != null) {
                        data.writeInt(1);
                        pInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A one-way call: no reply parcel, the call returns without waiting, and no
                    // remote exception or result comes back.
                    if (mRemote.transact(4, data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().configFastSwitchInfo(pInfo);
                } finally {
                    data.recycle();
                }
            }
            
            // transaction 3: addFastSwitchListener (one-way)
            @Override
            public void addFastSwitchListener(FastSwitchListener listener, Bundle para) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.mediatek.networkpolicymanager.INetworkPolicyService");
                    // The service receives the listener's binder, not the object, and calls back
                    // through it; a null listener is sent as a null binder.
                    IBinder asBinder = listener != null ? listener.asBinder() : null;
                    data.writeStrongBinder(asBinder);
                    
                    // The Bundle uses the same 1 or 0 presence flag as FastSwitchInfo.
                    if (para != null) {
                        data.writeInt(1);
                        para.writeToParcel(data,0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    
                    // A one-way transact reports only whether the code was handled, so there is no
                    // reply to read before returning.
                    if (mRemote.transact(3, data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().addFastSwitchListener(listener, para);
                    
                } finally {
                    data.recycle();
                }
            }
        }
    }

}
