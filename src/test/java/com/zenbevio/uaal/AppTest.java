/*
 * Base class for the Robolectric tests. Before each test it restores the server's data file and
 * resets the ApplicationFBC statics that outlive a single test. It also clears FileProvider's path
 * cache and registers the raw sounds with ShadowMediaPlayer. The school helpers read and rewrite
 * one key=value line of that file, and idle advances the main looper's clock so delayed handlers
 * run.
 */
package com.zenbevio.uaal;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts the app afresh against the school server's stand-in (SchoolServerListener),
 * whose data file starts as stubs/server/school/state.txt.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The path comes from the school.state property set by SchoolServerListener, so the listener
     * must run before this class loads.
     */
    protected static final File STATE = new File(System.getProperty("school.state"));

    @Before
    public void startApp() throws Exception {
        // REPLACE_EXISTING overwrites the edits made by the previous test.
        Files.copy(Paths.get("stubs/server/school/state.txt"), STATE.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Static values live as long as the process, so they start as a new process has them.
        ApplicationFBC.points = ApplicationFBC.lastPoints = 0;
        ApplicationFBC.mathNotes = ApplicationFBC.lastMathNotes = "";
        ApplicationFBC.homework = ApplicationFBC.lastHomework = "";
        // Filled in place, so any view holding this same array sees the reset.
        Arrays.fill(ApplicationFBC.imgOcena, R.drawable.list_icon_photo);
        // FileProvider keeps the folders it found for the first test's files dir.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // The device's media for the app's raw sounds.
        for (int raw : new int[]{R.raw.silence, R.raw.win}) {
            // Registers each source with a 200 ms duration and no preparation delay, so the shadow
            // player can prepare and start it.
            ShadowMediaPlayer.addMediaInfo(sound(raw), new ShadowMediaPlayer.MediaInfo(200, 0));
        }
    }

    protected static DataSource sound(int raw) {
        // Builds the data source for a raw id under the app's package; tests compare it with the
        // player's source.
        return DataSource.toDataSource("android.resource://com.zenbevio.uaal/" + raw);
    }

    /** Sets one value in the school server's data file, as the school's side does. */
    protected static void school(String key, String value) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(STATE.toPath())) {
            // Only a line starting with key + "=" is replaced, so "points" never matches a line
            // starting "pointsX=", and a missing key is not added.
            lines.add(line.startsWith(key + "=") ? key + "=" + value : line);
        }
        Files.write(STATE.toPath(), lines, StandardCharsets.UTF_8);
    }

    /** One value of the school server's data file. */
    protected static String school(String key) throws IOException {
        for (String line : Files.readAllLines(STATE.toPath())) {
            // Returns everything after the key and its "=", so "points=25" gives "25"; returns
            // null when the key is absent.
            if (line.startsWith(key + "=")) return line.substring(key.length() + 1);
        }
        return null;
    }

    protected static void idle(long millis) {
        // Advances the main looper's clock, running anything posted within that many milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static int imageOf(View view) {
        // Reads the resource id the drawable was created from, so tests compare ids rather than
        // bitmaps.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
