// Stand-in for the ad service's full-screen ad: no ad ever loads, so show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final Context context;
    private String adUnitId;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Nothing is checked here, while the real one throws when no ad unit ID was set.
     */
    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
