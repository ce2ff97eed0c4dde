/*
 * Gives the Unity engine a static handle on the running activity. Subclasses supply the two
 * callbacks, and the lifecycle methods set and clear the handle around the parent's own setup and
 * teardown.
 */
package com.company.product;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The app's bridge to Unity: the engine calls the running activity through instance.
 */
public abstract class OverrideUnityActivity extends UnityPlayerActivity {

    /**
     * Null before the first onCreate and after onDestroy, so anything calling through it must
     * check for null first.
     */
    public static OverrideUnityActivity instance = null;

    /**
     * Sends the owned shop items to Unity.
     */
    protected abstract void updateUnityShopItem();

    /**
     * Called by Unity when an item has been placed in the AR view.
     */
    protected abstract void itemPlacedInAR();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
