// Stand-in for the Facebook SDK's ShareMediaContent.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's ShareMediaContent (not served here): pictures to share.
 */
public final class ShareMediaContent extends ShareContent {

    private final List<SharePhoto> media;

    private ShareMediaContent(Builder builder) {
        media = builder.media;
    }

    @Override
    public String toString() {
        return "media " + media;
    }

    public static class Builder {
        private final List<SharePhoto> media = new ArrayList<>();

        public Builder addMedium(SharePhoto medium) {
            media.add(medium);
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(this);
        }
    }
}
