/*
 * Stand-in for the analytics service's hit builders.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /** The screen view hit builder. */
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
