/*
 * Turns Android telephony cell objects into a flat record holding cell ID, MCC, MNC, area code,
 * signal level and, for CDMA, base-station coordinates, then exports that record as JSON. A
 * Builder is created with a sequence ID that only tags log lines. Callers give it either a
 * CellLocation plus the network operator string for buildCurrent, or a cell Parcelable for build.
 * build chooses a private converter by the runtime type of that Parcelable and by the SDK level,
 * and each converter fills only the fields its cell type offers. Any field a converter leaves
 * alone stays 0, and toJSONObject and toString emit it as 0.
 */
package com.syrotro.gcloud.msdk.lbs;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Parcelable;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.NeighboringCellInfo;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.syrotro.gcloud.msdk.lbs.reflection.CellIdentityNrReflection;
import com.syrotro.gcloud.msdk.lbs.reflection.CellInfoReflection;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public longs with no checks on their values. A failed conversion is signalled by a
 * null return from the Builder, except on the NR path, which can return a record that is all
 * zeros.
 */
class MSDKCellInfo {
    public long CID;
    public long MCC;
    public long MNC;
    public long LAC;
    /**
     * Holds getDbm from the CellInfo converters, or the value of getRssi for NeighboringCellInfo;
     * it is 0 when the source gave nothing.
     */
    public long RSSI;
    /**
     * Only the two CDMA paths fill latitude and longitude; every other cell type leaves them 0.
     */
    public long LAT;
    public long LNG;

    private MSDKCellInfo() {}

    public static class Builder {
        private final String seqID;
        /**
         * Both stay 0 until setOperator parses a usable string. buildCurrent and the
         * NeighboringCellInfo converter treat 0 in both as missing and then return null.
         */
        private int mccFromNetworkOperator;
        private int mncFromNetworkOperator;
        Parcelable cellInfo;
        CellLocation cellLocation;

        public Builder(String seqID) {
            this.seqID = seqID;
        }

        @NonNull
        public Builder setCellInfo(@NonNull Parcelable cellInfo) {
            this.cellInfo = cellInfo;
            return this;
        }

        @NonNull
        public Builder setOperator(@NonNull String operator) {
            // Expects three MCC digits followed by the MNC, so "31026" gives MCC 310 and MNC 26.
            // Strings shorter than five characters are ignored and leave any earlier values in
            // place. Non-digit characters make Integer.parseInt throw NumberFormatException out of
            // this method.
            if (operator != null && operator.length() >= 5) {
                MSDKLog.d("[ " + seqID + " ] getNetworkOperator " + operator + ", MCC = " + operator.substring(0, 3)
                        + ", MNC = " + operator.substring(3));
                this.mccFromNetworkOperator = Integer.parseInt(operator.substring(0, 3));
                this.mncFromNetworkOperator = Integer.parseInt(operator.substring(3));
            }
            return this;
        }

        @NonNull
        public Builder setLocation(@NonNull CellLocation cellLocation) {
            this.cellLocation = cellLocation;
            return this;
        }

        public MSDKCellInfo buildCurrent() {
            MSDKCellInfo info = new MSDKCellInfo();
            // An operator that parsed to 0 and 0, such as "00000", fails this check just as a
            // missing one does, so the result is null.
            if (this.mccFromNetworkOperator > 0 || this.mncFromNetworkOperator > 0) {
                info.MCC = this.mccFromNetworkOperator;
                info.MNC = this.mncFromNetworkOperator;
                if (this.cellLocation instanceof CdmaCellLocation) {
                    CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) this.cellLocation;
                    info.CID = cdmaCellLocation.getBaseStationId();
                    info.LAC = cdmaCellLocation.getNetworkId();
                    // For CDMA the system ID replaces the operator MNC stored just above, while
                    // the operator MCC is kept.
                    info.MNC = cdmaCellLocation.getSystemId();
                    info.LAT = cdmaCellLocation.getBaseStationLatitude();
                    info.LNG = cdmaCellLocation.getBaseStationLongitude();
                    return info;
                } else if (this.cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsmLocation = (GsmCellLocation) this.cellLocation;
                    info.CID = gsmLocation.getCid();
                    info.LAC = gsmLocation.getLac();
                    return info;
                } else {
                    // A CellLocation of any other type, or none set at all, gives null even when
                    // operator codes are present.
                    return null;
                }
            } else {
                MSDKLog.e("[ " + seqID + " ] buildCurrent need mcc and mnc from operator !");
                return null;
            }
        }


        /**
         * Legacy neighbor cells carry no operator codes here, so MCC and MNC come from
         * setOperator, and the same nonzero guard as in buildCurrent applies.
         */
        private MSDKCellInfo build(@NonNull NeighboringCellInfo cellInfo) {
            MSDKCellInfo info = new MSDKCellInfo();
            if (this.mccFromNetworkOperator > 0 || this.mncFromNetworkOperator > 0) {
                info.MCC = this.mccFromNetworkOperator;
                info.MNC = this.mncFromNetworkOperator;
                info.CID = cellInfo.getCid();
                info.LAC = cellInfo.getLac();
                info.RSSI = cellInfo.getRssi();
                return info;
            } else {
                MSDKLog.e("[ " + seqID + " ] build NeighboringCellInfo need mcc and mnc from operator !");
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        private MSDKCellInfo build(CellInfoGsm cellInfoGsm) {
            MSDKCellInfo info = new MSDKCellInfo();
            info.LAC = cellInfoGsm.getCellIdentity().getLac();
            info.CID = cellInfoGsm.getCellIdentity().getCid();
            // From P on, the codes are read as strings and parsed, and a null string leaves the
            // field at 0. Before P the integer getters are used directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                MSDKLog.d(
                        "[ " + seqID + " ] get CellIdentityGsm : mcc = "
                                + cellIdentityGsm.getMccString() + ", mnc = " + cellIdentityGsm.getMncString()
                );
                if (cellIdentityGsm.getMccString() != null) {
                    info.MCC = Integer.parseInt(cellIdentityGsm.getMccString());
                }
                if (cellIdentityGsm.getMncString() != null) {
                    info.MNC = Integer.parseInt(cellIdentityGsm.getMncString());
                }
            } else {
                info.MCC = cellInfoGsm.getCellIdentity().getMcc();
                info.MNC = cellInfoGsm.getCellIdentity().getMnc();
            }
            info.RSSI = cellInfoGsm.getCellSignalStrength().getDbm();
            return info;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        private MSDKCellInfo build(CellInfoCdma cellInfoCdma) {
            MSDKCellInfo info = new MSDKCellInfo();
            info.MNC = cellInfoCdma.getCellIdentity().getSystemId();
            info.LAC = cellInfoCdma.getCellIdentity().getNetworkId();
            info.CID = cellInfoCdma.getCellIdentity().getBasestationId();
            info.LAT = cellInfoCdma.getCellIdentity().getLatitude();
            info.LNG = cellInfoCdma.getCellIdentity().getLongitude();
            info.RSSI = cellInfoCdma.getCellSignalStrength().getDbm();
            return info;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        private MSDKCellInfo build(CellInfoWcdma cellInfoWcdma) {
            MSDKCellInfo info = new MSDKCellInfo();
            info.LAC = cellInfoWcdma.getCellIdentity().getLac();
            info.CID = cellInfoWcdma.getCellIdentity().getCid();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                MSDKLog.d(
                        "[ " + seqID + " ] get CellIdentityWcdma : mcc = "
                                + cellIdentityWcdma.getMccString() + ", mnc = " + cellIdentityWcdma.getMncString()
                );
                if (cellIdentityWcdma.getMccString() != null) {
                    info.MCC = Integer.parseInt(cellIdentityWcdma.getMccString());
                }
                if (cellIdentityWcdma.getMncString() != null) {
                    info.MNC = Integer.parseInt(cellIdentityWcdma.getMncString());
                }
            } else {
                info.MCC = cellInfoWcdma.getCellIdentity().getMcc();
                info.MNC = cellInfoWcdma.getCellIdentity().getMnc();
            }
            info.RSSI = cellInfoWcdma.getCellSignalStrength().getDbm();
            return info;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        private MSDKCellInfo build(CellInfoLte cellInfoLte) {
            MSDKCellInfo info = new MSDKCellInfo();
            CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
            // LTE has no LAC, so the tracking area code fills LAC and the cell identity fills CID.
            info.LAC = cellIdentityLte.getTac();
            info.CID = cellIdentityLte.getCi();
            // Here the string getters are used only above P, so on P itself the integer getters
            // are read.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                MSDKLog.d(
                        "[ " + seqID + " ] get CellIdentityLte : mcc = "
                                + cellIdentityLte.getMccString() + ", mnc = " + cellIdentityLte.getMncString()
                );
                if (cellIdentityLte.getMccString() != null) {
                    info.MCC = Integer.parseInt(cellIdentityLte.getMccString());
                }
                if (cellIdentityLte.getMncString() != null) {
                    info.MNC = Integer.parseInt(cellIdentityLte.getMncString());
                }
            } else {
                info.MCC = cellInfoLte.getCellIdentity().getMcc();
                info.MNC = cellInfoLte.getCellIdentity().getMnc();
            }
            info.RSSI = cellInfoLte.getCellSignalStrength().getDbm();
            return info;
        }

        /**
         * NR cells are reached through reflection helpers rather than direct types. If the class
         * check fails or no identity comes back, the method still returns a new record with every
         * field 0, not null. NCI becomes CID and TAC becomes LAC. RSSI is set only when the
         * reflected signal-strength object is non-null.
         */
        private MSDKCellInfo buildCellInfoNr(Parcelable cellInfo) {
            MSDKCellInfo info = new MSDKCellInfo();
            if (CellIdentityNrReflection.instanceOf(cellInfo.getClass())) {
                Object identity = CellInfoReflection.getCellIdentity(cellInfo);
                if (null != identity) {
                    info.CID = CellIdentityNrReflection.getNci(identity);

                    String mnc = CellIdentityNrReflection.getMncString(identity);
                    if (mnc != null) {
                        info.MNC = Integer.parseInt(mnc);
                    }

                    String mcc = CellIdentityNrReflection.getMccString(identity);
                    if (mcc != null) {
                        info.MCC = Integer.parseInt(mcc);
                    }

                    info.LAC = CellIdentityNrReflection.getTac(identity);

                    final CellSignalStrength strength = CellInfoReflection.getCellSignalStrength(cellInfo);
                    if (null != strength) {
                        info.RSSI = strength.getDbm();
                    }
                }
            }
            return info;
        }

        @SuppressLint("ObsoleteSdkInt")
        public MSDKCellInfo build() {
            MSDKCellInfo info = null;
            if (null == cellInfo) {
                MSDKLog.e("[ " + seqID + " ] build need setCellInfo !");
            } else if (cellInfo instanceof NeighboringCellInfo) {
                info = build((NeighboringCellInfo) cellInfo);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (cellInfo instanceof CellInfo) {
                    if (cellInfo instanceof CellInfoGsm) {
                        info = build((CellInfoGsm) cellInfo);
                    } else if (cellInfo instanceof CellInfoCdma) {
                        info = build((CellInfoCdma) cellInfo);
                    } else if (cellInfo instanceof CellInfoLte) {
                        info = build((CellInfoLte) cellInfo);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (cellInfo instanceof CellInfoWcdma) {
                            info = build((CellInfoWcdma) cellInfo);
                        }else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                                && CellIdentityNrReflection.instanceOf(cellInfo.getClass())) {
                            info = buildCellInfoNr(this.cellInfo);
                        }
                    }
                } else {
                    // A Parcelable that is neither NeighboringCellInfo nor CellInfo is logged and
                    // gives null. Below API 17 such an object also gives null, but without a log.
                    MSDKLog.e("[ " + seqID + " ] above API 17+ need CellInfo !");
                }
            }

            return info;
        }
    }


    @NonNull
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cellid", this.CID);
            jsonObject.put("mcc", this.MCC);
            jsonObject.put("mnc", this.MNC);
            jsonObject.put("lac", this.LAC);
            jsonObject.put("rssi", this.RSSI);
            jsonObject.put("stationLat", this.LAT);
            jsonObject.put("stationLng", this.LNG);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        return "MSDKCellInfo : { CID = " + CID + ", MCC = " + MCC + ", MNC =" + MNC + ", LAC = " + LAC + ", RSSI = " + RSSI
                + ", LAT = " + LAT + ", LNG = " + LNG + " }";
    }
}
