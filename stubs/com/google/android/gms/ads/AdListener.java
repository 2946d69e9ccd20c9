/*
 * Stand-in for the ad service's listener; onAdLoaded would be called when an ad loads, which never
 * happens.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
