/*
 * Checks ActivityZadania's homework list against the server. The heartbeat sets each row's state
 * icon from the server's notes. Tapping a graded or waiting row toasts its state, while an open
 * row starts the camera with a FileProvider output file. The returned photo is uploaded as 14.jpg
 * beside the data file, and the homework is then marked waiting.
 */
package com.zenbevio.uaal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ZadaniaTest extends AppTest {

    private static int stateIcon(ListView list, int row) {
        // Reads the resource id of the state icon in a visible row.
        return imageOf(list.getChildAt(row).findViewById(R.id.ocena));
    }

    private static void tap(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
    }

    @Test
    public void rowsFollowTheServersNotes() throws Exception {
        ActivityZadania tasks = Robolectric.buildActivity(ActivityZadania.class).setup().get();
        ListView list = tasks.findViewById(R.id.list);
        idle(10000);
        assertEquals("Zaktualizowano zadania ...", ShadowToast.getTextOfLatestToast());
        // The initial notes give homework 11 open (-1), 12 waiting (0) and 13 graded 5.
        assertEquals(R.drawable.list_icon_photo, stateIcon(list, 0));
        assertEquals(R.drawable.list_icon_wait, stateIcon(list, 1));
        assertEquals(R.drawable.list_icon_note_5, stateIcon(list, 2));

        // Tapping a graded or a waiting row toasts its state.
        tap(list, 2);
        assertEquals("Ta praca już jest oceniona", ShadowToast.getTextOfLatestToast());
        tap(list, 1);
        assertEquals("Praca czeka na ocenę", ShadowToast.getTextOfLatestToast());

        school("homeworks", "11;-1 12;4 13;5 14;-1");
        idle(10000);
        assertEquals(R.drawable.list_icon_note_4, stateIcon(list, 1));
    }

    /** Taps the open homework 14 with a camera at hand, and the camera writes its photo. */
    private static Intent photograph(ActivityZadania tasks) throws IOException {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Registers an app that handles ACTION_IMAGE_CAPTURE, so the activity finds a camera to
        // start.
        shadowOf(tasks.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Row 3 is homework 14, which is open at -1 in the initial notes.
        tap(tasks.findViewById(R.id.list), 3);
        Intent capture = shadowOf(tasks).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to the file the output URI names, in the app's external pictures
        // folder.
        File photo = new File(tasks.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // Writes a real 40x30 JPEG, so its width can be checked after the upload.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        return capture;
    }

    /** Lets the upload's background work and its answer on the main thread run until done holds. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Runs up to 100 rounds of 100 ms each, giving real time to the background thread and
        // looper time to its answer. It returns early once done holds, or quietly on timeout,
        // which leaves the caller's assertions to fail.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
            idle(100);
        }
    }

    @Test
    public void aPhotoOfAnOpenHomeworkIsSentAndWaitsForItsGrade() throws Exception {
        ActivityZadania tasks = Robolectric.buildActivity(ActivityZadania.class).setup().get();
        ListView list = tasks.findViewById(R.id.list);
        idle(10000);

        Intent capture = photograph(tasks);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zenbevio.uaal.fileprovider", output.getAuthority());
        File sent = new File(STATE.getParentFile(), "14.jpg");
        // Deleted first so the check below sees only this upload's file.
        sent.delete();
        shadowOf(tasks).receiveResult(capture, Activity.RESULT_OK, null);

        waitFor(() -> stateIcon(list, 3) == R.drawable.list_icon_wait);
        assertEquals(R.drawable.list_icon_wait, stateIcon(list, 3));
        // The upload marks homework 14 as waiting on the server and leaves the rest as they were.
        assertEquals("11;-1 12;0 13;5 14;0", school("homeworks"));
        assertEquals(40, ImageIO.read(sent).getWidth());
    }

    @Test
    public void aPhotoTakenWhileTheAppWasKilledIsSentForItsHomework() throws Exception {
        ActivityController<ActivityZadania> killed = Robolectric.buildActivity(ActivityZadania.class).setup();
        idle(10000);
        photograph(killed.get());
        Bundle saved = new Bundle();
        // Saves state and destroys the activity, as the system does before killing the process.
        killed.pause().saveInstanceState(saved).stop().destroy();
        // Cleared so the new activity has to find the homework through the saved state.
        ApplicationFBC.id = 0; // as a new process has it

        ActivityZadania tasks = Robolectric.buildActivity(ActivityZadania.class).setup(saved).get();
        File sent = new File(STATE.getParentFile(), "14.jpg");
        sent.delete();
        // Delivers the camera's result straight to the recreated activity using its request code.
        shadowOf(tasks).callOnActivityResult(ActivityZadania.REQUEST_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        // Waits for both the file and the server's note, since they may arrive at different
        // moments.
        waitFor(() -> sent.exists() && school("homeworks").endsWith("14;0"));
        assertEquals("11;-1 12;0 13;5 14;0", school("homeworks"));
        assertEquals(40, ImageIO.read(sent).getWidth());
    }

    @Test
    public void aFailedUploadIsShownAndLeavesTheHomeworkOpen() throws Exception {
        ActivityZadania tasks = Robolectric.buildActivity(ActivityZadania.class).setup().get();
        idle(10000);
        String url = ActivityZadania.URL;
        // Binds a free port and then closes it, leaving an address that nothing listens on.
        try (ServerSocket gone = new ServerSocket(0)) {
            ActivityZadania.URL = "http://127.0.0.1:" + gone.getLocalPort() + "/sendPhoto.php";
        }
        try {
            shadowOf(tasks).receiveResult(photograph(tasks), Activity.RESULT_OK, null);
            waitFor(() -> "Nie udało się wysłać zadania".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // URL is static, so it is restored for later tests even if the wait throws.
            ActivityZadania.URL = url;
        }
        assertEquals("Nie udało się wysłać zadania", ShadowToast.getTextOfLatestToast());
        // After a failed upload the server keeps homework 14 open, and its row keeps the photo
        // icon.
        assertEquals("11;-1 12;0 13;5 14;-1", school("homeworks"));
        assertEquals(R.drawable.list_icon_photo, stateIcon(tasks.findViewById(R.id.list), 3));
    }
}
