// Stand-in for Google Play services' OptionalPendingResult (a sign-in service, not rebuilt).
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> extends PendingResult<R> {
    public OptionalPendingResult(R result) {
        super(result);
    }
}
