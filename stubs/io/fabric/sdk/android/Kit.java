// Stand-in for Fabric's kit base class: a small replacement with nothing in it.
package io.fabric.sdk.android;

/**
 * Empty and not generic, unlike Fabric's Kit<Result>, which declares abstract methods.
 */
public abstract class Kit {
}
