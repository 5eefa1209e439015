// Stand-in for the engine's GL program (PSO) compile service: a plain Service (the engine is not rebuilt).
package com.evrivel.ue4.psoservices;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class PSOProgramService extends Service {

    /** The engine binds the service; a plain binder lets the binding connect. */
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
