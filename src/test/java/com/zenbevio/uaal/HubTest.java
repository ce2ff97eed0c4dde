/*
 * Exercises ActivityMain. Its heartbeat reads the points from the server and shows them, and it
 * toasts and plays the win sound only when they change. Each menu button opens its screen and
 * finishes the hub, and back on a screen starts the hub again.
 */
package com.zenbevio.uaal;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HubTest extends AppTest {

    @Test
    public void heartbeatShowsThePointsAndTellsOfEachChange() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every shadow player created, so the last one belongs to the sound played most
        // recently.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TextView label = main.findViewById(R.id.punkty);
        // The label shows 0 before any heartbeat has run.
        assertEquals("PUNKTY: 0", label.getText().toString());

        // One 5-second step runs a heartbeat, and the initial data file holds 25 points.
        idle(5000);
        assertEquals("PUNKTY: 25", label.getText().toString());
        assertEquals("Aktualizacja punktacji", ShadowToast.getTextOfLatestToast());
        ShadowMediaPlayer last = players.get(players.size() - 1);
        assertEquals(sound(R.raw.win), last.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());

        // Reset so the next assertion can tell that no new toast appeared.
        ShadowToast.reset();
        idle(5000);
        // The points match the last heartbeat, so no toast is shown.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Changing the server's value makes the next heartbeat report the change again.
        school("points", "35");
        idle(5000);
        assertEquals("PUNKTY: 35", label.getText().toString());
        assertEquals("Aktualizacja punktacji", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachButtonOpensItsScreenAndBackReturnsToTheHub() {
        int[] buttons = {R.id.button_wioska, R.id.button_dzeinniczek, R.id.button_zadania, R.id.button_trofea};
        Class<?>[] screens = {ActivityWioska.class, ActivityDzienniczek.class, ActivityZadania.class, ActivityTrofea.class};
        for (int i = 0; i < buttons.length; i++) {
            // A new hub is built for each button, since the click finishes the previous one.
            ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
            main.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // The hub finishes itself when it opens a screen.
            assertTrue(main.isFinishing());

            ActivityController<? extends Activity> screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), opened).setup();
            // Back on any screen starts the hub again and finishes the screen.
            screen.get().onBackPressed();
            assertEquals(ActivityMain.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.get().isFinishing());
        }
    }

    @Test
    public void backOnTheHubClosesTheApp() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // No activity is started, so the app simply closes.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
