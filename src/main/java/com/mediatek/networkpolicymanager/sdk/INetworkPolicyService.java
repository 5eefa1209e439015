package com.mediatek.networkpolicymanager.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo;
import com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener;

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
            // An in-process binder whose registered descriptor matches returns the local object,
            // so calls skip parceling; anything else, including a foreign local interface, is
            // wrapped in a Proxy.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.mediatek.networkpolicymanager.INetworkPolicyService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof INetworkPolicyService)) {
                return new Proxy(iBinder);
            }
            return (INetworkPolicyService) queryLocalInterface;
        }

        public static INetworkPolicyService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static class Proxy implements INetworkPolicyService {
            /**
             * Fallback used only when transact reports the code as unhandled; it stays null unless
             * set, and then the reply is read as usual.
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
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                int i;
                try {
                    // The token must come first and match the descriptor the remote side enforces,
                    // or the call is rejected before any argument is read.
                    obtain.writeInterfaceToken("com.mediatek.networkpolicymanager.INetworkPolicyService");
                    obtain.writeString(versionRequested);
                    boolean handled = mRemote.transact(1, obtain, obtain2, 0);
                    // A false result means the remote did not handle the code. The default
                    // implementation is tried only then; otherwise the reply is read.
                    if (handled || Stub.getDefaultImpl() == null) {
                        // The reply starts with the exception header, so it must be consumed
                        // before the int result.
                        obtain2.readException();
                        i = obtain2.readInt();
                    } else {
                        i = Stub.getDefaultImpl().versionSupported(versionRequested);
                    }
                    return i;
                } finally {
                    // Both pooled parcels go back in finally, so a RemoteException from transact
                    // does not leak them.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            // transaction 5: configFastSwitchInfoWithIntResult
            @Override
            public int configFastSwitchInfoWithIntResult(FastSwitchInfo pInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                int i;
                try {
                    obtain.writeInterfaceToken("com.mediatek.networkpolicymanager.INetworkPolicyService");
                    if (pInfo != null) {
                        // The 1/0 presence flag lets the receiver tell a null info from an empty
                        // one; null sends only the 0.
                        obtain.writeInt(1);
                        pInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    boolean handled = mRemote.transact(5, obtain, obtain2, 0);
                    if (handled || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        i = obtain2.readInt();
                    } else {
                        i = Stub.getDefaultImpl().configFastSwitchInfoWithIntResult(pInfo);
                    }
                    
                    return i;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            // transaction 4: configFastSwitchInfo (one-way)
            @Override
            public void configFastSwitchInfo(FastSwitchInfo pInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.mediatek.networkpolicymanager.INetworkPolicyService");
                    if (pInfo != null) {
                        obtain.writeInt(1);
                        pInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Flag 1 is one-way: no reply parcel, the call returns without waiting, and no
                    // remote exception or result comes back.
                    if (mRemote.transact(4, obtain, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().configFastSwitchInfo(pInfo);
                } finally {
                    obtain.recycle();
                }
            }
            
            // transaction 3: addFastSwitchListener (one-way)
            @Override
            public void addFastSwitchListener(FastSwitchListener listener, Bundle para) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.mediatek.networkpolicymanager.INetworkPolicyService");
                    // A null listener is sent as a null binder rather than dropped, so the
                    // argument layout stays fixed.
                    IBinder asBinder = listener != null ? listener.asBinder() : null;
                    obtain.writeStrongBinder(asBinder);
                    
                    if (para != null) {
                        // Same 1/0 presence flag convention as FastSwitchInfo, so a null bundle is
                        // sent as just the 0.
                        obtain.writeInt(1);
                        para.writeToParcel(obtain,0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    
                    if (mRemote.transact(3, obtain, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().addFastSwitchListener(listener, para);
                    
                } finally {
                    obtain.recycle();
                }
            }
        }
    }

}
