// Stand-in for the Unity engine (a host that cannot be had here): an empty frame that renders
// nothing, keeps the messages it is sent and reports unload() to its activity.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /**
     * Every UnitySendMessage call as {object, method, arg}, oldest first, for a run to read.
     */
    public static final List<String[]> messages = new ArrayList<>();

    private final IUnityPlayerLifecycleEvents events;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents events) {
        super(context);
        this.events = events;
    }

    /**
     * Only records the call, where Unity would deliver it to that GameObject's method.
     */
    public static void UnitySendMessage(String object, String method, String arg) {
        messages.add(new String[]{object, method, arg});
    }

    public void unload() {
        events.onUnityPlayerUnloaded();
    }
}
