// Stand-in for the ad service's entry point: initializing sets nothing up, as no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    /**
     * Both arguments are ignored, while the real call sets up the ads SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
