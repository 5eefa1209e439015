// Stand-in for Google Play services' ResultCallback (a sign-in service, not rebuilt).
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

public interface ResultCallback<R> {
    void onResult(@NonNull R result);
}
