/*
 * Stand-in for the ad service's listener; a() would be told when an ad loads, which never happens.
 */
package com.google.android.gms.ads;

public abstract class a_2 {

    public void a() {
    }
}
