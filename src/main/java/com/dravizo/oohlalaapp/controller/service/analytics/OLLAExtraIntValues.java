/*
 * Holds int codes grouped by analytics event in nested classes. The same number means different
 * things in different groups, so a value can only be read together with its group.
 */
package com.dravizo.oohlalaapp.controller.service.analytics;

public final class OLLAExtraIntValues {
    /**
     * Extra Integer Values
     */
    public static final class APP_LAUNCH {
        public static final int FRESH_NORMAL = 0;
        public static final int FRESH_POST_CRASH = 1;
        public static final int FIRST = 2;
        public static final int RESUME = 3;
    }
    public static final class QR_SCAN {
        public static final int TYPE_EVENT = 0;
        public static final int TYPE_SERVICE_PROVIDER = 1;
    }
    public static final class RATING_FEEDBACK {
        public static final int TYPE_EVENT = 0;
        public static final int TYPE_SERVICE_PROVIDER = 1;
    }


}
