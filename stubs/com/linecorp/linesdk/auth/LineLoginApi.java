// Stand-in for the LINE SDK's login (a sign-in service, not rebuilt): the login screen's answer is the extra access_token, or the extra response_code (a LineApiResponseCode name).
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.List;

public final class LineLoginApi {
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        List<String> codes = new ArrayList<>();
        for (Scope scope : params.scopes) {
            codes.add(scope.getCode());
        }
        // Unlike the SDK, which targets its own login activity, this is an implicit action intent.
        return new Intent("com.linecorp.linesdk.auth.LOGIN")
                .putExtra("channel_id", channelId)
                .putExtra("scope", TextUtils.join(" ", codes));
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        // Reads plain extras, where the SDK reads its parcelled login result.
        String token = data.getStringExtra("access_token");
        String code = data.getStringExtra("response_code");
        if (code != null) {
            return new LineLoginResult(LineApiResponseCode.valueOf(code), null);
        }
        if (token == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null);
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineCredential(new LineAccessToken(token)));
    }
}
