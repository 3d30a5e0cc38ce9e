// Stand-in for Fabric's start-up entry point: a plain replacement that starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        // Starts no kits, unlike Fabric, which initializes each kit passed.
        return new Fabric();
    }
}
