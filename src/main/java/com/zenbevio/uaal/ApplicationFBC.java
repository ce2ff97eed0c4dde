/*
 * Holds the app's shared state in static fields and fills it from the school server over HTTP
 * POST. Every fetch goes through postData, which returns the body or "" on failure. getPoints,
 * getHomeworks and getShop then parse that text into the static fields, updating the parallel
 * arrays in place. The instance and the CustomLogs used on every error path are both set in
 * onCreate, so get() and Log are null before the application is created. At most one MediaPlayer
 * is held at a time.
 */
package com.zenbevio.uaal;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.StrictMode;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The app's data and its calls to the school server; the screens read the static fields and call
 * the methods through get().
 */
public class ApplicationFBC extends Application {

    /**
     * Base URL of the school server; the system property school.server replaces it.
     */
    public static String server = System.getProperty("school.server", "https://school-app.example/");

    /**
     * Created in onCreate and null until then; every error path in this class writes to it.
     */
    public static CustomLogs Log;

    public static int points = 0;
    /**
     * The value from before the latest getPoints call, so comparing it with points shows whether
     * the server's value changed.
     */
    public static int lastPoints = 0;
    public static String mathNotes = "";
    public static String lastMathNotes = "";
    public static String homework = "";
    public static String lastHomework = "";

    // The homework list: index i of each array is the same homework.
    public static int[] idZad = {11, 12, 13, 14};
    public static String[] maintitle = {"Matematyka", "Język polski", "Przyroda", "Historia"};
    public static String[] subtitle = {"Zadania 1-5, strona 42", "Opis ulubionej książki", "Zielnik: pięć liści", "Oś czasu: Piastowie"};
    public static Integer[] imgPrzedmiot = {R.drawable.list_icon_matematyka, R.drawable.list_icon_polski,
            R.drawable.list_icon_przyroda, R.drawable.list_icon_historia};
    public static Integer[] imgOcena = {R.drawable.list_icon_photo, R.drawable.list_icon_photo,
            R.drawable.list_icon_photo, R.drawable.list_icon_photo};
    /**
     * Grade icons for notes 1 to 6, read at index note - 1.
     */
    private static final int[] imgNote = {R.drawable.list_icon_note_1, R.drawable.list_icon_note_2, R.drawable.list_icon_note_3,
            R.drawable.list_icon_note_4, R.drawable.list_icon_note_5, R.drawable.list_icon_note_6};
    /**
     * The homework whose photo is being sent.
     */
    public static int id;

    // The shop, in the server's order: 1-based item ids and their bought flags (1 = owned).
    public static int[] idShopItem = {1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * All zero, meaning nothing is owned, until getShop fills it from the server.
     */
    public static int[] idShopBuyList = new int[8];
    // Available and owned image of each item, at index id - 1.
    public static int[] imgShop0 = {R.drawable.shop_item_1, R.drawable.shop_item_2, R.drawable.shop_item_3, R.drawable.shop_item_4,
            R.drawable.shop_item_5, R.drawable.shop_item_6, R.drawable.shop_item_7, R.drawable.shop_item_8};
    /**
     * Indexed by id - 1: item 3 shows imgShop0[2] while it is for sale and imgShop1[2] once it is
     * owned.
     */
    public static int[] imgShop1 = {R.drawable.shop_item_1_owned, R.drawable.shop_item_2_owned, R.drawable.shop_item_3_owned,
            R.drawable.shop_item_4_owned, R.drawable.shop_item_5_owned, R.drawable.shop_item_6_owned,
            R.drawable.shop_item_7_owned, R.drawable.shop_item_8_owned};

    private static ApplicationFBC instance;
    private MediaPlayer mediaPlayer;

    public static ApplicationFBC get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Log = new CustomLogs();
        // The screens' heartbeats call the server on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    /**
     * Keeps the old value in lastPoints, then reads the points from the server.
     */
    public void getPoints() {
        // Copied first. On a failed call parseInt("") throws and points stays put, so the two
        // fields then compare equal.
        lastPoints = points;
        try {
            // trim removes a trailing newline or spaces from the body; any body that is not a
            // number lands in the catch.
            points = Integer.parseInt(postData(server + "index.php?action=getPoints", "").trim());
        } catch (NumberFormatException e) {
            Log.e("getPoints()", e.toString());
        }
    }

    /**
     * The maths grades, one per line.
     */
    public String getMathNotes() {
        return postData(server + "index.php?action=getMathNotes", "");
    }

    /**
     * Sets each homework's state icon from its note ("id;note" lines) and returns the answer.
     */
    public String getHomeworks() {
        String answer = postData(server + "index.php?action=getHomeworks", "");
        // An empty answer from a failed call splits into one empty line, which the length check
        // skips, so the icons keep their old values.
        for (String line : answer.split("\n")) {
            String[] part = line.trim().split(";");
            if (part.length < 2) continue;
            int homeworkId = Integer.parseInt(part[0]);
            int note = Integer.parseInt(part[1]);
            // Matches by id, not by position, so lines may come in any order and an unknown id
            // changes nothing.
            for (int i = 0; i < idZad.length; i++) {
                if (idZad[i] == homeworkId) {
                    // -1 means no photo yet, 0 means sent and waiting, and 1 to 6 is a grade. For
                    // example, "13;5" sets imgOcena[2] to imgNote[4], which is list_icon_note_5.
                    imgOcena[i] = note == -1 ? R.drawable.list_icon_photo : note == 0 ? R.drawable.list_icon_wait : imgNote[note - 1];
                }
            }
        }
        return answer;
    }

    /**
     * Reads the shop's "itemId;bought" lines into idShopItem and idShopBuyList.
     */
    public void getShop() {
        String[] lines = postData(server + "index.php?action=getShop", "").split("\n");
        // Line i fills slot i, so the server's order becomes the display order. Lines past the
        // eighth are ignored, and a short answer leaves the remaining slots as they were.
        for (int i = 0; i < lines.length && i < idShopItem.length; i++) {
            String[] part = lines[i].trim().split(";");
            if (part.length < 2) continue;
            idShopItem[i] = Integer.parseInt(part[0]);
            idShopBuyList[i] = Integer.parseInt(part[1]);
        }
    }

    public void buy(int id) {
        // The id travels in the query string, the body sent is empty, and the answer is discarded.
        postData(server + "index.php?action=buy&id=" + id, "");
    }

    public void playSound(int rawId) {
        // Releases any earlier player first, so only one sound plays at a time.
        stopSound();
        mediaPlayer = MediaPlayer.create(this, rawId);
        mediaPlayer.start();
    }

    public void stopSound() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * POSTs data to url and returns the body of the answer, or "" when the call fails.
     */
    public String postData(String url, String data) {
        // A new client is made for each call; the finally block shuts its connection manager down
        // on both the return path and the error path.
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(new StringEntity(data, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            return EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            Log.e("postData()", url + " " + e);
            // Every failure, including an unreachable server, comes back as "", and the parsers
            // above then keep their previous values.
            return "";
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }
}
