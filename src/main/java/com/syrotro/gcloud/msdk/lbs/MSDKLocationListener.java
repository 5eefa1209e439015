/*
 * Bridges Android location updates to one MSDKLBSListener for a single request. When a fix arrives
 * it unregisters itself from the LocationManager and forwards the fix as a success tagged
 * RET_SUCCESS_HAS_GPS_DATA with the request's baseParams. Status and provider callbacks only log.
 */
package com.syrotro.gcloud.msdk.lbs;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

/**
 * @brief: 定位回调到系统接口定位时，需要手动remove locationManager事件
 */
class MSDKLocationListener implements LocationListener {
    /**
     * The manager this listener is registered with; onLocationChanged uses it to unregister.
     */
    private final LocationManager locationManager;
    private final MSDKLBSListener msdklbsListener;
    /**
     * Kept so the success callback and log lines carry this request's seqID and methodID.
     */
    private final MSDKBaseParams baseParams;

    public MSDKLocationListener(MSDKLBSListener listener, LocationManager locationManager, MSDKBaseParams baseParams) {
        this.locationManager = locationManager;
        this.msdklbsListener = listener;
        this.baseParams = baseParams;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        MSDKLog.d("[ " + baseParams.seqID + " ] MSDKLocationListener onStatusChanged : " + provider + " , " + status);
    }

    @Override
    public void onProviderEnabled(String provider) {
        MSDKLog.d("[ " + baseParams.seqID + " ] MSDKLocationListener onProviderEnabled : " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        MSDKLog.d("[ " + baseParams.seqID + " ] MSDKLocationListener onProviderDisabled : " + provider);
    }

    @Override
    public void onLocationChanged(Location location) {
        MSDKLog.d("[ " + baseParams.seqID + " ] MSDKLocationListener onLocationChanged, Longitude ： " + location.getLongitude() + ", Latitude : " + location.getLatitude());
        // Unregistering first stops any further fixes from reaching this listener.
        this.locationManager.removeUpdates(this);
        // A null listener means the fix is dropped after unregistering. canCallback skips delivery
        // when an error already answered, and onSuccess re-checks under its lock.
        if (msdklbsListener != null) {
            // 回调成功
            if (msdklbsListener.canCallback())
                msdklbsListener.onSuccess(MSDKLocationService.RET_SUCCESS_HAS_GPS_DATA, location, this.baseParams);
        }
    }
}
