/*
 * Talks to a vendor's game service through raw binder transactions. connect binds the service with
 * an explicit intent and keeps the binder it gets in remote. Every other public method goes
 * through call, which sends one argument and reads one string reply. registerListener hands over a
 * local binder that the service calls back to deliver game events. While remote is null, before
 * connecting or after a disconnect, each call returns null at once.
 */
package com.belmeno.mgpa.vendor.game.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.belmeno.mgpa.vendor.game.GameEventListener;
import com.belmeno.mgpa.vendor.game.ServiceConnectionListener;
import com.belmeno.mgpa.vendor.game.ServiceType;

/**
 * A phone vendor's game service, bound by intent and called over its binder. Calls made while it
 * is not connected do nothing and return null.
 */
public abstract class GameService {
    private static final String TAG = "GameService";
    static final int TX_REGISTER_LISTENER = 1;
    static final int TX_SEND_GAME_DATA = 2;
    static final int TX_GET_GAME_DATA = 3;
    static final int TX_GET_GAME_DATA_BY_KEY = 4;
    static final int TX_GET_SERVICE_INFO = 5;
    /**
     * The one call of a listener's binder: onGameEvent(String).
     */
    static final int TX_ON_GAME_EVENT = 1;

    private final Intent intent;
    private final String descriptor;
    private final ServiceType type;
    /**
     * Volatile because the binding callbacks and the calls may run on different threads; only the
     * two connection callbacks write it.
     */
    private volatile IBinder remote;

    GameService(String packageName, String action, String descriptor, ServiceType type) {
        // setPackage makes the intent explicit, which bindService requires from Android 5.
        this.intent = new Intent(action).setPackage(packageName);
        this.descriptor = descriptor;
        this.type = type;
    }

    /**
     * Binds the service; false if the binding cannot start. The listener then hears of the
     * connection and its loss.
     */
    public boolean connect(Context context, final ServiceConnectionListener listener) {
        try {
            // BIND_AUTO_CREATE starts the service if it is not running; true means only that
            // binding began, not that it has connected.
            return context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    remote = service;
                    listener.onServiceConnected(type);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    remote = null;
                    listener.onServiceDisconnected();
                }
            }, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "bind " + intent + " failed: " + e);
            return false;
        }
    }

    public void registerListener(final GameEventListener listener) {
        call(TX_REGISTER_LISTENER, null, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Code 1 here belongs to the listener's own binder, so it does not clash with
                // TX_REGISTER_LISTENER; other codes are left unhandled.
                if (code != TX_ON_GAME_EVENT) {
                    return false;
                }
                listener.onGameEvent(data.readString());
                return true;
            }
        });
    }

    public void sendGameData(String jsonStr) {
        call(TX_SEND_GAME_DATA, jsonStr, null);
    }

    public String getGameData() {
        return call(TX_GET_GAME_DATA, null, null);
    }

    public String getGameDataByKey(String key) {
        return call(TX_GET_GAME_DATA_BY_KEY, key, null);
    }

    public String getServiceInfo() {
        return call(TX_GET_SERVICE_INFO, null, null);
    }

    /**
     * Sends the call with its one argument, a string or a binder, and returns the string reply.
     */
    private String call(int code, String arg, IBinder binderArg) {
        // Copied once, so a disconnect between the check and transact cannot leave a null binder
        // in use.
        IBinder binder = remote;
        if (binder == null) {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token comes first so the service can check it against its own descriptor.
            data.writeInterfaceToken(descriptor);
            if (binderArg != null) {
                data.writeStrongBinder(binderArg);
            } else {
                data.writeString(arg);
            }
            // Flags 0 make the call wait for the reply.
            binder.transact(code, data, reply, 0);
            // Rethrows, as a runtime exception, an exception the service wrote into the reply; the
            // catch below handles it.
            reply.readException();
            return reply.readString();
        } catch (RemoteException | RuntimeException e) {
            Log.e(TAG, "call " + code + " failed: " + e);
            return null;
        } finally {
            // Both parcels go back to the pool whichever way the call ends.
            reply.recycle();
            data.recycle();
        }
    }
}
