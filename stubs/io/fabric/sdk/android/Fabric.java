// Stand-in for the crash reporting framework: starting it keeps nothing and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /**
     * Returns a new object on each call, while the real with() keeps and returns one instance.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
