package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's shared video.
 */
public final class ShareVideo {
    /**
     * The SDK's getLocalUrl is absent; only toString reads it.
     */
    private final Uri localUrl;

    private ShareVideo(Uri localUrl) {
        this.localUrl = localUrl;
    }

    @Override
    public String toString() {
        return "video " + localUrl;
    }

    public static final class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(localUrl);
        }
    }
}
