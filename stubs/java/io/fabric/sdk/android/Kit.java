// Stand-in for io.fabric.sdk.android.Kit of the Fabric SDK (not served at a version that fits):
// a part that Fabric.with starts. Records and sends nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
