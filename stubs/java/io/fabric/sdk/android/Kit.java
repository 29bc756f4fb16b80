/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android), the base of the kits that Fabric.with starts.
 * The crash-report service behind Fabric is not to be had here; see Fabric.
 */
package io.fabric.sdk.android;

public abstract class Kit<Result> {

    public abstract String getIdentifier();

    public abstract String getVersion();
}
