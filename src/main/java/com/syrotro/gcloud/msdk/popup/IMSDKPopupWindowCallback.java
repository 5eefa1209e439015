package com.syrotro.gcloud.msdk.popup;

/**
 * Told how the user left a popup dialog.
 */
public interface IMSDKPopupWindowCallback {

    enum Action {
        COMMIT(1),
        CANCEL(2);

        public final int id;

        Action(int id) {
            this.id = id;
        }
    }

    void onComplete(Action action, String result);
}
