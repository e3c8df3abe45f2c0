// Stand-in for the crash reporting framework's kit: the common type of what Fabric.with takes.
package io.fabric.sdk.android;

/**
 * Not generic, and without the real Kit's abstract getIdentifier and getVersion.
 */
public abstract class Kit {
}
