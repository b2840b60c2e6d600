package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's shared video content.
 */
public final class ShareVideoContent extends ShareContent {
    /**
     * The SDK's getVideo is absent; only toString reads this video.
     */
    private final ShareVideo video;

    private ShareVideoContent(ShareVideo video) {
        this.video = video;
    }

    @Override
    public String toString() {
        return String.valueOf(video);
    }

    public static final class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(video);
        }
    }
}
