/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric), the loader of the crash-report service's
 * kits. The service needs its own cloud, which is not to be had here: with() keeps the kits it is
 * given and starts nothing, so nothing is ever sent.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class Fabric {

    private static Fabric singleton;

    private final Collection<Kit> kits;

    private Fabric(Kit... kits) {
        this.kits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    public static Fabric with(Context context, Kit... kits) {
        // Each call replaces the kept kits, while the real Fabric.with sets up only on its first
        // call.
        singleton = new Fabric(kits);
        return singleton;
    }

    /** The kit of the given class that the last with() was given, or null. */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        if (singleton != null) {
            for (Kit kit : singleton.kits) {
                if (kitClass.isInstance(kit)) {
                    return kitClass.cast(kit);
                }
            }
        }
        return null;
    }

    public Collection<Kit> getKits() {
        return kits;
    }
}
