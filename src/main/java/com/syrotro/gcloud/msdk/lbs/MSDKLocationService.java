/*
 * Collects nearby cell towers, Wi-Fi access points and a platform location fix for one request,
 * and reports one outcome through an MSDKLBSListener. startLocating runs the cell and Wi-Fi scans
 * on the calling thread, storing each outcome in a status field and each result in a Vector
 * exposed by the getters, then starts the location step. That step registers location updates and
 * a timeout on the UI thread, so the final callback can arrive later from that thread. Each
 * failing or timed-out path goes through checkStatusAndCallback, which reads all three status
 * fields to choose between onSuccess and onError.
 */
package com.syrotro.gcloud.msdk.lbs;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.lbs.reflection.TelephonyManagerReflection;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MSDKLocationService {

    /**
     * Config key for the location timeout in milliseconds; getGPSLocation passes it to
     * IT.getConfig with DEFAULT_GPS_TIMEOUT as the default argument.
     */
    static final String     MSDK_LBS_GPS_TIMEOUT   = "MSDK_LBS_GPS_TIMEOUT";
    

    /**
     * Config key for the minimum interval between updates, handed to requestLocationUpdates in
     * milliseconds; the default 2000 means 2 s.
     */
    static final String     MIN_TIME_KEY        = "MIN_TIME";
    static final long       DEFAULT_MIN_TIME    = 2000;

    /**
     * Config key for the minimum distance between updates, handed to requestLocationUpdates in
     * metres; the default is 100.
     */
    static final String     MIN_DISTANCE_KEY    = "MIN_DISTANCE";
    static final long       DEFAULT_MIN_DISTANCE= 100;

    /**
     * Values stored in cellInfoStatus, wifiStatus and gpsStatus; only checkStatusAndCallback turns
     * them into listener codes.
     */
    final int STATUS_SUCCESS = 0;		//获取成功
    final int STATUS_FAIL = 1;         //定位失败
    final int STATUS_EXCEPTION = 2;    //定位执行异常
    final int STATUS_DISABLED = 3;     //定位功能关闭
    final int STATUS_TIMEOUT = 4;      //定位超时

    /**
     * Codes passed to the listener: the first two go to onSuccess and the rest to onError, so a
     * receiver tells equal numbers apart by which method was called.
     */
    static final int RET_SUCCESS_NO_GPS_DATA = 0; // 没有GPS数据
    static final int RET_SUCCESS_HAS_GPS_DATA = 1;// 成功且拿到GPS数据
    static final int RET_ERROR_NOT_OPEN_GPS = 0; // 手机没有打开GPS
    static final int RET_ERROR_GPS_TIMEOUT = 1;// GPS定位超时
    static final int RET_ERROR_NOT_OPEN_SWITCH = 2;// 没有打开手机定位开关
    static final int RET_ERROR_UNKNOWN= -1;

    //超时时间定为4s
    protected static long DEFAULT_GPS_TIMEOUT = 4000;

    /**
     * Replaced by a new Vector at the start of each getCellInfo call, so the getter returns the
     * latest run's list while an earlier reference keeps its old contents.
     */
    private Vector<MSDKCellInfo>    cellInfoList;
    private Vector<MSDKWiFiInfo>    wifiInfoList;

    /**
     * The status fields are written by the scan steps, the UI-thread runnables and the timeout,
     * and read together by checkStatusAndCallback.
     */
    private int wifiStatus;

    private int cellInfoStatus;

    private int gpsStatus;


    //直接初始化单例，防止某地方操作单例为null，进一步报错
    private static volatile MSDKLocationService msdkLocationService = new MSDKLocationService();
    /**
     * Private, so getInstance is the way to reach the instance; init creates one only when the
     * field is null.
     */
    private MSDKLocationService(){}
    public static void init(String seqID)
    {
        MSDKLog.d("[ " + seqID + " ] MSDKLocationService init start ");
        if(msdkLocationService == null)
        {
            synchronized (MSDKLocationService.class)
            {
                if(msdkLocationService == null)
                {
                    msdkLocationService = new MSDKLocationService();
                }
            }

        }
    }
    public static MSDKLocationService getInstance()
    {
        return msdkLocationService;
    }

    public Vector<MSDKCellInfo> getCellInfoList()
    {
        return cellInfoList;
    }


    public Vector<MSDKWiFiInfo> getWifiInfoList() {
        return wifiInfoList;
    }


    /**
     * 依次获取基站、wifi和GPS信息，结果通过 listener 回调。
     * 可能只有wifi或cell或gps会取得到数据，也可能都取得到，也可能都取不到
     */
    public synchronized void startLocating(@NonNull final MSDKBaseParams params, @NonNull final MSDKLBSListener listener)
    {
        // The lock is released once the location step has posted its UI-thread work, so it does
        // not cover the later timeout or update callbacks.
        MSDKLog.d("[ " + params.seqID + " ] start locating ...");

        //获取基站信息
        try
        {
            // Cell and Wi-Fi run first so their status fields are set before any path of the
            // location step calls checkStatusAndCallback; a cell success alone is enough for
            // onSuccess.
            cellInfoStatus = getCellInfo(params);
        }
        catch (Exception ex)
        {
            MSDKLog.e("[ " + params.seqID + " ] getCellIDInfo exception : " + ex.getMessage());
            cellInfoStatus = STATUS_EXCEPTION;
        }

        //获取wifi信息
        try
        {
            wifiStatus = getWifiInfo(params);
        }
        catch (Exception ex)
        {
            MSDKLog.e("[ " + params.seqID + " ] getWifiInfo exception : " + ex.getMessage());
            wifiStatus = STATUS_EXCEPTION;
        }

        //获取 GPS 信息
        try
        {
            // Runs last; it either calls back at once on an early failure or returns after posting
            // registration and timeout work to the UI thread.
            getGPSLocation(params,listener);
        }catch (Exception ex)
        {
            MSDKLog.e("[ " + params.seqID + " ] getGPSLocation exception : " + ex.getMessage());
            gpsStatus = STATUS_EXCEPTION;
        }


    }

    private void getGPSLocation(final MSDKBaseParams params,final MSDKLBSListener listener)
    {

        // Without an activity the location service can't be reached, so this step ends with
        // STATUS_FAIL; the callback can still be onSuccess if cell or Wi-Fi data was found.
        if(MSDKPlatform.getActivity() == null)
        {
            gpsStatus = STATUS_FAIL;
            MSDKLog.e("[ " + params.seqID + " ] no activity !");
            checkStatusAndCallback(params, listener);
            return;
        }

        try
        {
            //获取地理位置管理器
            LocationManager locationManager = (LocationManager) MSDKPlatform.getActivity().getSystemService(Context.LOCATION_SERVICE);

            //获取最佳的可用位置提供器
            String provider = locationManager.getBestProvider(new Criteria(), true);
            // An empty Criteria with enabledOnly true asks for any enabled provider; null means
            // none is enabled, so GPS_PROVIDER is tried and then judged by the enabled check
            // below.
            if(provider == null)
            {
                provider = LocationManager.GPS_PROVIDER;
            }
            // A final copy is needed because the anonymous runnables below capture it.
            final String finalProvider = provider;

            //判断位置提供器是否开启
            if(!locationManager.isProviderEnabled(finalProvider))
            {
                gpsStatus = STATUS_DISABLED;
                MSDKLog.e("[ " + params.seqID + " ] provider " + finalProvider + " not enabled !");
                checkStatusAndCallback(params, listener);
                return;
            }

            // Example: with no configured value the timeout is 4000, so the timeout runnable fires
            // about 4 s after it is posted.
            final long gpsTimeout = IT.getConfig(MSDK_LBS_GPS_TIMEOUT,DEFAULT_GPS_TIMEOUT);
            MSDKLog.d("[ " + params.seqID + " ] start locating with provider : " + finalProvider
                    + ", timeout : " + gpsTimeout);

            //创建位置监听器
            final MSDKLocationListener locationListener = new MSDKLocationListener(listener, locationManager, params);
            //注册位置监听器
            MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        long minTime = IT.getConfig(MIN_TIME_KEY,DEFAULT_MIN_TIME);
                        long minDistance = IT.getConfig(MIN_DISTANCE_KEY,DEFAULT_MIN_DISTANCE);

                        if(!PermissionChecker.checkPermission(MSDKPlatform.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, params.seqID))
                        {
                            //没有访问精准定位，则定时定距不生效
                            MSDKLog.e("[ " + params.seqID + " ] no ACCESS_FINE_LOCATION, min time and min distance not available !");
                            // Without fine location the configured limits drop to zero, so the
                            // provider may report every update it has.
                            minTime = 0;
                            minDistance = 0;
                        }

                        MSDKLog.d("[ " + params.seqID + " ] location with min refresh time : " + minTime
                                + ", min distance : " + minDistance);

                        MSDKLog.d("[ " + params.seqID + " ] requestLocationUpdates " + finalProvider);
                        // This runs on the UI thread, so the listener's updates are delivered
                        // through that thread's Looper.
                        locationManager.requestLocationUpdates(finalProvider, minTime, minDistance, locationListener);
                    }catch (Exception ex)
                    {
                        MSDKLog.e("[ " + params.seqID + " ] locating failed : " + finalProvider + " , " + ex.getMessage());
                        gpsStatus = STATUS_EXCEPTION;
                        // A registration failure reports right away; the timeout posted next still
                        // fires later and calls checkStatusAndCallback again, which returns
                        // without a callback if listener.canCallback() is false.
                        checkStatusAndCallback(params, listener);
                    }

                }
            });

            // Posted after the registration runnable, so on the UI thread the timeout is scheduled
            // only after updates are requested.
            MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        // Created inside the UI-thread runnable so the Handler binds to that
                        // thread's Looper; the caller's thread may have none.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MSDKLog.d("[ " + params.seqID + " ] get GPS timeout !");
                                // This fires even when a fix has already arrived;
                                // listener.canCallback() then decides whether the callback below
                                // is skipped.
                                gpsStatus = STATUS_TIMEOUT;

                                try
                                {
                                    locationManager.removeUpdates(locationListener);
                                }
                                catch (Exception ex)
                                {
                                    MSDKLog.d("[ " + params.seqID + " ] removeUpdate failed : " + ex.getMessage());
                                }

                                checkStatusAndCallback(params, listener);
                                // Drops any still-pending post of this same runnable from the
                                // queue.
                                handler.removeCallbacks(this);
                            }
                        }, gpsTimeout);

                        MSDKLog.d("[ " + params.seqID + " ] set locating timeout : " + gpsTimeout + "ms");
                    }catch (Exception ex)
                    {
                        MSDKLog.e("[ " + params.seqID + " ] locating timeout process error : " + ex.getMessage());
                    }
                }
            });

        }
        catch (Exception ex)
        {
            // Covers failures before the runnables are posted, such as getBestProvider or
            // isProviderEnabled throwing.
            gpsStatus = STATUS_EXCEPTION;
            MSDKLog.e("[ " + params.seqID + " ] getGPSLocation catch exception : " + ex.getMessage());
            checkStatusAndCallback(params, listener);
        }
    }

    /**
     * Called from each early exit of the location step and from the timeout, possibly more than
     * once per request; the canCallback check is the only guard against a second callback.
     */
    void checkStatusAndCallback(@NonNull MSDKBaseParams params, final MSDKLBSListener listener)
    {
        MSDKLog.d("[ " + params.seqID + " ] current status, wifi : " + wifiStatus
                + ", cell info : " + cellInfoStatus + " gps : " + gpsStatus);

        if(listener == null || !listener.canCallback())
        {
            MSDKLog.d("[ " + params.seqID + " ] callback already !");
            return;
        }

        //TODO 需要优化传参数,保留 GPS 数据源
        if(wifiStatus == STATUS_SUCCESS || cellInfoStatus == STATUS_SUCCESS)
        {
            // Cell or Wi-Fi succeeded. Example: cell STATUS_SUCCESS with GPS STATUS_TIMEOUT gives
            // onSuccess(0, null, params).
            MSDKLog.d("[ " + params.seqID + " ] get wifi and cell info list, continue with out location info");
            listener.onSuccess(RET_SUCCESS_NO_GPS_DATA, null, params);
            return;
        }

        //TODO 如果既无回调也无超时，需要进行错误码优化
        if(gpsStatus == STATUS_DISABLED)
        {
            // Reached only when neither cell nor Wi-Fi succeeded. Example: gps STATUS_DISABLED
            // gives onError(0), STATUS_TIMEOUT gives onError(1), and STATUS_FAIL or
            // STATUS_EXCEPTION fall to onError(-1).
            MSDKLog.e("[ " + params.seqID + " ] locating is not enabled");
            listener.onError(RET_ERROR_NOT_OPEN_GPS, params);
        }
        else if(gpsStatus == STATUS_TIMEOUT)
        {
            MSDKLog.e("[ " + params.seqID + " ] locating time out");
            listener.onError(RET_ERROR_GPS_TIMEOUT, params);
        }
        else
        {
            listener.onError(RET_ERROR_UNKNOWN, params);
        }
    }

    /**
     * The list is reset before any return, so every failure return leaves cellInfoList empty,
     * never holding cells from an earlier run.
     */
    private int getCellInfo(MSDKBaseParams params)
    {
        cellInfoList = new Vector<MSDKCellInfo>();

        if(MSDKPlatform.getActivity() == null)
        {
            MSDKLog.e("[ " + params.seqID + " ] no activity !");
            return STATUS_FAIL;
        }

        TelephonyManager telephonyManager = (TelephonyManager) MSDKPlatform.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null)
        {
            MSDKLog.e("[ " + params.seqID + " ] get TelephonyManager failed !");
            return STATUS_FAIL;
        }

        //TODO 适配android Q
        int targetApiVersion = PermissionChecker.getTargetApi(MSDKPlatform.getActivity(),params.seqID);
        // Apps targeting above Android 9 (API 29 and up) need fine location to read cells, and
        // without it the step reports STATUS_DISABLED; lower targets skip this check.
        if (targetApiVersion > Build.VERSION_CODES.P) {
            if(!PermissionChecker.checkPermission(MSDKPlatform.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, params.seqID))
            {
                MSDKLog.d("[ " + params.seqID + " ] targeting API " + targetApiVersion
                        + " need fine location permission go get cell info");
                return STATUS_DISABLED;
            }
        }
        // Raw CellInfo and NeighboringCellInfo objects go here, and the converted MSDKCellInfo
        // objects go into this.cellInfoList.
        List<Object> rawCellInfoList = new ArrayList<Object>();

        boolean isNeedFillOperator = false;

        // getAllCellInfo exists from API 17; on older devices only the fallback below can supply
        // cells.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 4.2 开始获取相邻栈信息
            List<CellInfo> cellsInfoList = telephonyManager.getAllCellInfo();

            if (cellsInfoList != null && cellsInfoList.size() > 0) {
                // 存在Cellinfo
                rawCellInfoList.addAll(cellsInfoList);
            }
        }

        // The legacy calls are used only when the modern list is empty and the device runs Android
        // 9 or lower.
        if (rawCellInfoList.size() == 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {

            CellLocation cellLocation = telephonyManager.getCellLocation();

            String networkOperator = telephonyManager.getNetworkOperator();

            if(cellLocation == null)
            {
                MSDKLog.e("[ " + params.seqID + " ] getCellLocation failed !");
            }
            else
            {
                MSDKCellInfo currentCell = new MSDKCellInfo.Builder(params.seqID)
                        .setLocation(cellLocation).setOperator(networkOperator).buildCurrent();
                if(currentCell != null)
                {
                    // The current cell goes straight into the field, so the step succeeds even
                    // when no neighbours are found.
                    this.cellInfoList.add(currentCell);
                    MSDKLog.d("[ " + params.seqID + " ] current cell : " + currentCell.toString());
                }
            }


            // NeighboringCellInfo has no operator fields, so isNeedFillOperator is set when any
            // neighbours are found.
            List<NeighboringCellInfo> infos = TelephonyManagerReflection.getNeighboringCellInfo(telephonyManager);
            if (infos != null && infos.size() > 0) {
                rawCellInfoList.addAll(infos);
                isNeedFillOperator = true;
            }
        }

        // Example: API 28, getAllCellInfo empty, a current cell built and two neighbours found
        // gives three entries in cellInfoList and STATUS_SUCCESS; no current cell and no
        // neighbours gives STATUS_FAIL.
        if(rawCellInfoList.size() == 0 && this.cellInfoList.size() == 0)
        {
            MSDKLog.d("[ " + params.seqID + " ] get cell list is null");
            return STATUS_FAIL;
        }

        MSDKLog.d("[ " + params.seqID + " ] get cell size = " + rawCellInfoList.size());

        synchronized (this.cellInfoList)
        {
            // One builder serves every raw entry, so an operator set on it before the loop is
            // there for each build call.
            MSDKCellInfo.Builder cellInfoBuilder = new MSDKCellInfo.Builder(params.seqID);

            if(isNeedFillOperator)
            {
                String operator = telephonyManager.getNetworkOperator();
                cellInfoBuilder.setOperator(operator);
            }

            for (int i = 0; i < rawCellInfoList.size(); i++)
            {
                // The cast holds because both CellInfo and NeighboringCellInfo implement
                // Parcelable.
                MSDKCellInfo cell = cellInfoBuilder.setCellInfo((Parcelable) rawCellInfoList.get(i)).build();
                MSDKLog.d("[ " + params.seqID + " ] get cell " + i + " : " + cell);
                this.cellInfoList.add(cell);
            }

            return STATUS_SUCCESS;
        }
    }

    /**
     * Reads the results the system already holds from its most recent scan; no new scan is started
     * here.
     */
    private int getWifiInfo(MSDKBaseParams params)
    {
        wifiInfoList = new Vector<MSDKWiFiInfo>();

        if(MSDKPlatform.getActivity() == null)
        {
            MSDKLog.e("[ " + params.seqID + " ] no activity !");
            return STATUS_FAIL;
        }

        WifiManager wifiManager = (WifiManager) MSDKPlatform.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null)
        {
            MSDKLog.d("[ " + params.seqID + " ] WifiManager is Null");
            return STATUS_FAIL;
        }

        //TODO 检测 Android Q 需要开启 ACCESS_FINE_LOCATION 才能获取 wifi 列表
        int targetApiVersion = PermissionChecker.getTargetApi(MSDKPlatform.getActivity(),params.seqID);
        // Same API 29 target rule as for cells: without fine location the step returns
        // STATUS_DISABLED.
        if (targetApiVersion > Build.VERSION_CODES.P) {
            if(!PermissionChecker.checkPermission(MSDKPlatform.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION,params.seqID))
            {
                MSDKLog.d("[ " + params.seqID + " ] targeting API " + targetApiVersion
                        + " need fine location permission to get wifi list");
                return STATUS_DISABLED;
            }
       }

        List<ScanResult> wifiList = wifiManager.getScanResults();

        if(wifiList == null)
        {
            MSDKLog.e("[ " + params.seqID + " ] getScanResults get null !");
            return STATUS_FAIL;
        }

        int wifiSize = wifiList.size();
        MSDKLog.d("[ " + params.seqID + " ] getScanResults size = " + wifiSize);

        // An empty scan counts as STATUS_FAIL, not as success with an empty list.
        if (wifiList.size() == 0)
        {
            MSDKLog.e("[ " + params.seqID + " ] get WiFi list is null");
            return STATUS_FAIL;
        }

        synchronized (wifiInfoList)
        {
            for (int i = 0; i < wifiSize; i++)
            {
                MSDKWiFiInfo wifiInfo = new MSDKWiFiInfo();
                // BSSID becomes MAC and the signal level in dBm becomes RSSI.
                wifiInfo.MAC = wifiList.get(i).BSSID;
                wifiInfo.RSSI = wifiList.get(i).level;
                MSDKLog.d("[ " + params.seqID + " ] WiFi getScanResults " + i + " : " + wifiInfo.toString());
                wifiInfoList.add(wifiInfo);
            }

            return STATUS_SUCCESS;
        }
    }


}
