// Stand-in for the Facebook SDK's Messenger dialog (a social service, not rebuilt): as ShareDialog, with Messenger's screen (action com.facebook.share.MESSAGE).
package com.facebook.share.widget;

import android.app.Activity;

public class MessageDialog extends ShareDialog {

    public MessageDialog(Activity activity) {
        super(activity, "com.facebook.share.MESSAGE", 64208);
    }
}
