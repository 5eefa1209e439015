/*
 * Forwards game data calls to whichever of two game service binders has connected. A caller first
 * invokes bindCosaService or bindOifaceService. When the connection comes up, the binder is stored
 * in service, serviceType is set and the caller's listener is notified. Before that, or after a
 * disconnect sets serviceType to NONE, each forwarding method logs and returns without effect
 * (null for the getters). Both bind methods write the same two fields, so whichever connects last
 * is the one used.
 */
package com.belmeno.mgpa.vendor.game;

import android.content.Context;
import android.util.Log;

import com.belmeno.mgpa.vendor.game.service.CosaServiceBinder;
import com.belmeno.mgpa.vendor.game.service.GameService;
import com.belmeno.mgpa.vendor.game.service.OifaceServiceBinder;

public class GameServiceManager {

	/**
	 * Set only from a connection callback and never cleared, so after a disconnect it still holds
	 * the old binder.
	 */
	private GameService service;
	private ServiceType serviceType;

	public GameServiceManager() {
		service = null;
		serviceType = ServiceType.NONE;
	}

	public void registerListener(GameEventListener gamelistener) {
		// Both checks matter: service is null before the first connect, while serviceType is NONE
		// after a disconnect even though service is still set.
		if (service == null || serviceType == ServiceType.NONE) {
			Log.d("GameManager", "game service is not available");
			return;
		}

		service.registerListener(gamelistener);
	}

	public void sendGameData(String jsonStr) {
		if (service == null || serviceType == ServiceType.NONE) {
			Log.d("GameManager", "game service is not available");
			return;
		}

		service.sendGameData(jsonStr);
	}

	public String getGameData() {
		if (service == null || serviceType == ServiceType.NONE) {
			Log.d("GameManager", "game service is not available");
			return null;
		}

		return service.getGameData();
	}

	public String getGameDataByKey(String key) {
		if (service == null || serviceType == ServiceType.NONE) {
			Log.d("GameManager", "game service is not available");
			return null;
		}

		return service.getGameDataByKey(key);
	}

	public String getServiceInfo() {
		if (service == null || serviceType == ServiceType.NONE) {
			Log.d("GameManager", "game service is not available");
			return null;
		}

		return service.getServiceInfo();
	}

	public void bindCosaService(Context context, final ServiceConnectionListener listener) {
		final CosaServiceBinder binder = new CosaServiceBinder();
		Log.d("GameManager", "try to bind service cosa");

		// A false return means binding could not be started; the wrapper callbacks handle the
		// outcomes that arrive later.
		if (!binder.connect(context, new ServiceConnectionListener() {
			@Override
			public void onServiceDisconnected() {
				serviceType = ServiceType.NONE;
				listener.onServiceDisconnected();
			}

			@Override
			public void onServiceConnected(ServiceType serviceType) {
				Log.d("GameManager", "bind cosa service ok!");
				// The callback parameter shadows the field, hence the qualified name; the
				// parameter's value is ignored and the type is fixed to COSASERVICE.
				GameServiceManager.this.serviceType = ServiceType.COSASERVICE;
				service = binder;
				listener.onServiceConnected(ServiceType.COSASERVICE);
			}
		})) {
			Log.d("GameManager", "bind cosa service failed!");
			// A failed start is reported to the caller as a disconnect.
			serviceType = ServiceType.NONE;
			listener.onServiceDisconnected();
		}
	}

	public void bindOifaceService(Context context, final  ServiceConnectionListener listener) {
		final OifaceServiceBinder serviceBinder = new OifaceServiceBinder();
		Log.d("GameManager", "try to bind service oiface");

		// Same flow as bindCosaService, except that a failed start is only logged: fields and
		// listener are left untouched.
		if (!serviceBinder.connect(context, new ServiceConnectionListener() {
			@Override
			public void onServiceDisconnected() {
				serviceType = ServiceType.NONE;
				listener.onServiceDisconnected();
			}

			@Override
			public void onServiceConnected(ServiceType serviceType) {
				Log.d("GameManager", "bind oiface service ok!");
				GameServiceManager.this.serviceType = ServiceType.OIFACESERVICE;
				service = serviceBinder;
				listener.onServiceConnected(ServiceType.OIFACESERVICE);
			}
		})) {
			Log.d("GameManager", "bind oiface service failed!");
		}

	}
}
