/*
 * Stand-in for the analytics service: it hands out trackers, and nothing leaves the device.
 */
package com.google.android.gms.a;

import android.content.Context;

public class e {
    private static e instance;

    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /** A tracker for a tracking id. */
    public i a(String trackingId) {
        return new i();
    }

    /** A tracker from an XML configuration. */
    public i a(int configResId) {
        return new i();
    }
}
