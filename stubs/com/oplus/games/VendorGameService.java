// Stand-in for the phone vendor's game services (COSA, OIFACE), devices not rebuilt: the service's binder keeps the game data it is sent and passes each update on to its listeners.
package com.oplus.games;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VendorGameService extends Binder {
    private final String descriptor;
    private final JSONObject gameData = new JSONObject();
    private final List<IBinder> listeners = new ArrayList<>();

    public VendorGameService(String descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 1 || code > 5) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(descriptor);
        String result = null;
        try {
            switch (code) {
                case 1:
                    listeners.add(data.readStrongBinder());
                    break;
                case 2:
                    String update = data.readString();
                    JSONObject json = new JSONObject(update);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        gameData.put(key, json.get(key));
                    }
                    for (IBinder listener : listeners) {
                        Parcel event = Parcel.obtain();
                        event.writeString(update);
                        listener.transact(1, event, null, FLAG_ONEWAY);
                        event.recycle();
                    }
                    break;
                case 3:
                    result = gameData.toString();
                    break;
                case 4:
                    result = gameData.optString(data.readString(), null);
                    break;
                default:
                    result = new JSONObject().put("service", descriptor).put("listeners", listeners.size()).toString();
            }
        } catch (Exception e) {
            reply.writeException(new IllegalArgumentException(e.toString()));
            return true;
        }
        reply.writeNoException();
        reply.writeString(result);
        return true;
    }
}
