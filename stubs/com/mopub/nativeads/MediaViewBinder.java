// Stand-in for MoPub's MediaViewBinder: names the layout and views a video native ad would fill; no ad ever arrives, so the ids are never used.
package com.mopub.nativeads;

public class MediaViewBinder {

    private MediaViewBinder() {
    }

    public static final class Builder {

        public Builder(int layoutId) {
        }

        public Builder mediaLayoutId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder titleId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        public MediaViewBinder build() {
            return new MediaViewBinder();
        }
    }
}
