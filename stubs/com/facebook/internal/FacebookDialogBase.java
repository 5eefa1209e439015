// Stand-in for the Facebook SDK's dialog base (a social service, not rebuilt): show starts the Facebook app's screen for result; its answer comes back through the CallbackManager.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** The screen's intent for this content. */
    protected abstract Intent createIntent(CONTENT content);

    /** The result read from the screen's answer. */
    protected abstract RESULT createResult(Intent data);

    /** Whether an installed app has the screen for this content. */
    public boolean canShow(CONTENT content) {
        return activity.getPackageManager().resolveActivity(createIntent(content), 0) != null;
    }

    public void show(CONTENT content) {
        activity.startActivityForResult(createIntent(content), requestCode);
    }

    /** The answer: RESULT_CANCELED is a cancel, an extra error_message an error, anything else a success. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        callbackManager.registerCallback(requestCode, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra("error_message") != null) {
                    callback.onError(new FacebookException(data == null ? "no dialog result" : data.getStringExtra("error_message")));
                } else {
                    callback.onSuccess(createResult(data));
                }
            }
        });
    }
}
