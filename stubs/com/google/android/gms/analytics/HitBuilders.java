// Stand-in for Google Analytics' HitBuilders: plain builders that take the hit's fields and build an empty map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder {

        /**
         * Always empty, unlike the real builder's map of the fields set.
         */
        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }

    public static class EventBuilder extends HitBuilder {

        public EventBuilder setCategory(String category) {
            return this;
        }

        public EventBuilder setAction(String action) {
            return this;
        }

        public EventBuilder setLabel(String label) {
            return this;
        }

        public EventBuilder setValue(long value) {
            return this;
        }
    }

    public static class AppViewBuilder extends HitBuilder {

        public AppViewBuilder setCampaignParamsFromUrl(String url) {
            return this;
        }
    }
}
