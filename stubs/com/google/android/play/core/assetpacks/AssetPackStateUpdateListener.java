// Stand-in for Play Asset Delivery's AssetPackStateUpdateListener (no Play store here).
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
