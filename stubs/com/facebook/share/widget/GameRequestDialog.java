// Stand-in for the Facebook SDK's game request dialog (a social service, not rebuilt): starts the request screen (action com.facebook.share.GAME_REQUEST, extras title, message, to, filters); its answer lists the recipients in extra to.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    public GameRequestDialog(Activity activity) {
        super(activity, 64213);
    }

    @Override
    protected Intent createIntent(GameRequestContent content) {
        Intent intent = new Intent("com.facebook.share.GAME_REQUEST")
                .putExtra("title", content.getTitle())
                .putExtra("message", content.getMessage());
        if (content.getRecipients() != null) {
            intent.putStringArrayListExtra("to", new ArrayList<>(content.getRecipients()));
        }
        if (content.getFilters() != null) {
            intent.putExtra("filters", content.getFilters().name());
        }
        return intent;
    }

    @Override
    protected Result createResult(Intent data) {
        return new Result(data.getStringArrayListExtra("to"));
    }

    public static final class Result {
        private final List<String> requestRecipients;

        Result(List<String> requestRecipients) {
            this.requestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
