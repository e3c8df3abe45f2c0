// Stand-in for the ad service's listener: the stand-in views never call it, as no ad ever loads.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded is declared; the real AdListener also has onAdFailedToLoad, onAdOpened and
 * onAdClosed.
 */
public class AdListener {

    public void onAdLoaded() {
    }
}
