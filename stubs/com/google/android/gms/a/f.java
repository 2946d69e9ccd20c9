/*
 * Stand-in for the analytics service's hit builders.
 */
package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

public class f {

    /** The screen view hit builder. */
    public static class c {
        public Map<String, String> a() {
            return new HashMap<String, String>();
        }
    }
}
