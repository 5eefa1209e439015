// Stand-in for the Facebook SDK's gaming friend finder (a social service, not rebuilt): starts the finder screen (action com.facebook.gamingservices.FRIEND_FINDER) with the current access token.
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;

public class FriendFinderDialog extends FacebookDialogBase<Void, FriendFinderDialog.Result> {

    public FriendFinderDialog(Activity activity) {
        super(activity, 64215);
    }

    public void show() {
        if (AccessToken.getCurrentAccessToken() == null) {
            throw new FacebookException("Attempted to open the friend finder without an access token");
        }
        show(null);
    }

    @Override
    protected Intent createIntent(Void content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return new Intent("com.facebook.gamingservices.FRIEND_FINDER")
                .putExtra("access_token", token == null ? null : token.getToken());
    }

    @Override
    protected Result createResult(Intent data) {
        return new Result();
    }

    public static final class Result {
    }
}
