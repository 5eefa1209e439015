// Stand-in for the Facebook SDK's share dialog (a social service, not rebuilt): starts the Facebook app's share screen (action com.facebook.share.SHARE) with the content in extras; its answer may carry extra post_id.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

import java.util.ArrayList;

/**
 * This stub only builds an intent for one screen, where the SDK's dialog picks among native, web
 * and feed modes and offers canShow and show with a mode.
 */
public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    private final String action;

    public ShareDialog(Activity activity) {
        this(activity, "com.facebook.share.SHARE", 64207);
    }

    ShareDialog(Activity activity, String action, int requestCode) {
        super(activity, requestCode);
        this.action = action;
    }

    @Override
    protected Intent createIntent(ShareContent content) {
        Intent intent = new Intent(action);
        if (content.getPeopleIds() != null) {
            intent.putStringArrayListExtra("people_ids", new ArrayList<>(content.getPeopleIds()));
        }
        if (content instanceof ShareLinkContent) {
            intent.putExtra("link", String.valueOf(((ShareLinkContent) content).getContentUrl()));
        } else if (content instanceof SharePhotoContent) {
            ArrayList<Parcelable> bitmaps = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                bitmaps.add(photo.getBitmap());
                intent.putExtra("user_generated", photo.getUserGenerated());
            }
            intent.putParcelableArrayListExtra("photos", bitmaps);
        } else if (content instanceof ShareVideoContent) {
            intent.putExtra("video", ((ShareVideoContent) content).getVideo().getLocalUrl());
        }
        return intent;
    }

    @Override
    protected Sharer.Result createResult(Intent data) {
        return new Sharer.Result(data.getStringExtra("post_id"));
    }
}
