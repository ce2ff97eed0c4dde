// Stand-in for the Unity engine (a host that cannot be had here): what the player tells its activity.
package com.unity3d.player;

/**
 * Unity's interface also declares onUnityPlayerQuitted, which this stub lacks.
 */
public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();
}
