/*
 * Stand-in for io.fabric.sdk.android.Kit, the base of the Fabric SDK's kits (Crashlytics is one);
 * the Fabric SDK is not on Maven Central.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
