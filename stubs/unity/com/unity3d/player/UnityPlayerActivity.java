// Stand-in for the Unity engine (a host that cannot be had here): creates the player and shows it.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Unlike Unity's activity, passes no lifecycle calls to the player.
 */
public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
    }

    @Override
    public void onUnityPlayerUnloaded() {
        moveTaskToBack(true);
    }
}
