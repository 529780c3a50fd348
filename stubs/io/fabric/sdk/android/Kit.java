// Stand-in for Fabric's kit type (io.fabric.sdk.android), which no registry serves any more:
// what Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
