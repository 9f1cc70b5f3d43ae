/*
 * Stand-in for the crash-reporting SDK's entry point, which no package registry serves: it takes
 * the kits and reports nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Ignores the context and kits. The real Fabric.with initialises the kits.
     */
    public static void with(Context context, Object... kits) {
    }
}
