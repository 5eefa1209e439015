// Stand-in for the Facebook SDK's video share content (a social service, not rebuilt).
package com.facebook.share.model;

/**
 * Keeps only the video, where the SDK also takes a preview photo.
 */
public final class ShareVideoContent extends ShareContent {
    private final ShareVideo video;

    private ShareVideoContent(Builder builder) {
        super(builder);
        video = builder.video;
    }

    public ShareVideo getVideo() {
        return video;
    }

    public static final class Builder extends ShareContent.Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
