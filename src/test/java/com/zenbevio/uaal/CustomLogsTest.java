/*
 * Checks CustomLogs through the files it writes to the MK folder on external storage. A line lands
 * in a file named for today's date, getFileListJSON lists that file, and getLog returns it gzipped
 * and Base64-encoded. A later line goes to the next numbered file, and deleteAllLogs empties the
 * folder.
 */
package com.zenbevio.uaal;

import android.os.Environment;
import android.util.Base64;

import org.json.JSONArray;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CustomLogsTest extends AppTest {

    private final File folder = new File(Environment.getExternalStorageDirectory(), "MK");
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void linesLandInTodaysFileWhichIsListedPackedAndDeleted() throws Exception {
        CustomLogs log = ApplicationFBC.Log;
        log.d("Hub", "first line");
        // File names are the date, a four-digit counter and .log; the day's first file has counter
        // 0000.
        String first = today + ".0000.log";
        // Each line ends with " | level | tag | message" and a newline, after a prefix this test
        // does not check.
        assertTrue(read(first).endsWith(" | D | Hub | first line\n"));

        JSONArray files = log.getFileListJSON();
        assertEquals(1, files.length());
        assertEquals(first, files.getJSONObject(0).getString("logName"));

        String packed = log.getLog(first);
        // Undoes getLog's packing by decoding the Base64 and then gunzipping, so the result can be
        // compared with the file's bytes.
        byte[] text = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(packed, Base64.DEFAULT))).readAllBytes();
        assertEquals(read(first), new String(text, StandardCharsets.UTF_8));

        log.e("Hub", "second line");
        // By this point the writer has moved on to counter 0001, so the listed and packed file is
        // not appended to.
        assertFalse(read(first).contains("second line"));
        assertTrue(read(today + ".0001.log").contains(" | E | Hub | second line"));

        assertTrue(log.deleteAllLogs());
        assertEquals(0, folder.list().length);
    }

    @Test
    public void aDisabledLogWritesNothing() {
        // Log is shared through the static field, so the finally block re-enables it for the tests
        // that follow.
        ApplicationFBC.Log.setEnable(false);
        try {
            ApplicationFBC.Log.d("Hub", "hidden");
            assertEquals(0, folder.list().length);
        } finally {
            ApplicationFBC.Log.setEnable(true);
        }
    }

    @Test
    public void aLogFolderThatCannotBeListedBreaksNothing() throws Exception {
        ApplicationFBC.Log.deleteAllLogs();
        folder.delete();
        // A plain file at the folder's path makes listing the folder fail.
        Files.write(folder.toPath(), new byte[0]); // a file where the folder should be
        // A new CustomLogs is built so it meets the broken folder from the start.
        CustomLogs log = new CustomLogs();
        log.d("Hub", "lost line");
        // Writing must fail quietly, and the list must come back empty instead of throwing.
        assertEquals(0, log.getFileListJSON().length());
        log.deleteAllLogs();
    }
}
