// Stand-in for the network policy SDK's fast-switch info parcel (the phone's service is not rebuilt).
package com.mediatek.networkpolicymanager.sdk.fastswitch;

import android.os.Parcel;
import android.os.Parcelable;

public class FastSwitchInfo implements Parcelable {
    public int group;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(group);
    }

    public static final Parcelable.Creator<FastSwitchInfo> CREATOR = new Parcelable.Creator<FastSwitchInfo>() {
        @Override
        public FastSwitchInfo createFromParcel(Parcel source) {
            FastSwitchInfo info = new FastSwitchInfo();
            info.group = source.readInt();
            return info;
        }

        @Override
        public FastSwitchInfo[] newArray(int size) {
            return new FastSwitchInfo[size];
        }
    };
}
