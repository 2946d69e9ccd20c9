/*
 * Stand-in for the analytics service's tracker: it accepts the calls and sends nothing.
 */
package com.google.android.gms.a;

import java.util.Map;

public class i {

    /** Turns advertising id collection on or off. */
    public void c(boolean enabled) {
    }

    /** Sets the screen name. */
    public void a(String screenName) {
    }

    /** Sends a hit. */
    public void a(Map<String, String> hit) {
    }
}
