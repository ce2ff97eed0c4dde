/*
 * Drives the round trip from the shop to Unity under Robolectric. Setup writes shop data with
 * items 3 and 7 owned, taps the shop's go button, checks the started intent and builds
 * MainUnityActivity from it. Messages sent to Unity are read from UnityPlayer.messages as object,
 * method and argument triples.
 */
package com.company.product;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.zenbevio.uaal.ActivityWioska;
import com.zenbevio.uaal.AppTest;
import com.zenbevio.uaal.MainUnityActivity;
import com.zenbevio.uaal.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OverrideUnityActivityTest extends AppTest {

    private ActivityWioska shop;
    private ActivityController<MainUnityActivity> unity;

    /** The shop, with items 3 and 7 owned, opens the AR view with its go button. */
    @Before
    public void openTheArView() throws Exception {
        school("shop", "1;0 2;0 3;1 4;0 5;0 6;0 7;1 8;0");
        shop = Robolectric.buildActivity(ActivityWioska.class).setup().get();
        shop.findViewById(R.id.goUnityButton).performClick();
        Intent opened = shadowOf(shop).getNextStartedActivity();
        assertEquals(MainUnityActivity.class.getName(), opened.getComponent().getClassName());
        // The extra lists each owned item id followed by "|", so items 3 and 7 give "3|7|".
        assertEquals("3|7|", opened.getStringExtra("product"));
        unity = Robolectric.buildActivity(MainUnityActivity.class, opened).setup();
        // Cleared after setup so the assertions see only messages sent during the test itself.
        UnityPlayer.messages.clear();
    }

    private static void assertLastMessage(String method, String arg) {
        // Checks only the most recent message; earlier ones from the same step are not examined.
        assertArrayEquals(new String[]{"AR Session Origin", method, arg}, UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
    }

    private void assertBackInTheShop() {
        assertTrue(unity.get().isFinishing());
        // Going back means the Unity activity finishes and the shop is started again.
        assertEquals(ActivityWioska.class.getName(), shadowOf(unity.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unitySeesTheOwnedItemsAndTheBackButtonReturnsToTheShop() {
        assertSame(unity.get(), OverrideUnityActivity.instance);
        // Calling the callback directly through the static handle takes the place of the engine's
        // call.
        OverrideUnityActivity.instance.itemPlacedInAR();
        assertLastMessage("SetProduct", "3|7|");

        // The activity's content view holds the player's view group, and its first child is
        // clicked as the back button.
        ViewGroup player = (ViewGroup) ((ViewGroup) unity.get().findViewById(android.R.id.content)).getChildAt(0);
        player.getChildAt(0).performClick();
        assertLastMessage("ClearPlacedItem", "");
        assertBackInTheShop();
    }

    @Test
    public void theShopsUnloadButtonUnloadsThePlayer() {
        View go = shop.findViewById(R.id.goUnityButton);
        ViewGroup screen = (ViewGroup) go.getParent();
        // The unload button is the view placed right after the go button in the same parent.
        screen.getChildAt(screen.indexOfChild(go) + 1).performClick();
        Intent unload = shadowOf(shop).getNextStartedActivity();
        assertTrue(unload.getBooleanExtra("unload", false));

        // Delivers the intent to the running Unity activity through onNewIntent instead of
        // creating a new one.
        unity.newIntent(unload);
        assertBackInTheShop();
    }
}
