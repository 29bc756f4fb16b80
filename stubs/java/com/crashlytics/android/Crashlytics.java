/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), the crash-report kit that
 * Fabric.with starts. The service's cloud is not to be had here: this kit records and sends nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android.crashlytics:crashlytics";
    }

    @Override
    public String getVersion() {
        // Fixed here; the real kit returns its version.
        return "stand-in";
    }
}
