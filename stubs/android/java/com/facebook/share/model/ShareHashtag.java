// Stand-in for the Facebook SDK's ShareHashtag.
package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's ShareHashtag (not served here; the app builds one and shares
 * none, so the tag isn't kept).
 */
public final class ShareHashtag {

    public static class Builder {

        /**
         * Drops the tag, which the real builder keeps.
         */
        public Builder setHashtag(String hashtag) {
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag();
        }
    }
}
