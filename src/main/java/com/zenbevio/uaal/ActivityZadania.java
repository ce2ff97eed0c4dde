/*
 * Homework list screen: its rows come from the application object's title, subtitle and icon
 * arrays through MyListAdapter. Tapping a row whose grade icon is the photo icon stores that
 * homework's id in the shared id field and launches the camera, which writes to a file from
 * createImageFile. When the camera returns OK, upload compresses and Base64-encodes that file.
 * uploadToServer then posts it, sends two setHomeworks requests and refreshes the shared homework
 * string. A heartbeat every ten seconds compares homework with its previous value and, on a
 * change, plays sounds and redraws the list.
 */
package com.zenbevio.uaal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import static com.zenbevio.uaal.ApplicationFBC.*;

public class ActivityZadania extends AppCompatActivity {

    /**
     * Request code linking the camera launch to its result in onActivityResult.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Static initializer: built once from server when the class is initialized, so later changes
     * to server are not seen here.
     */
    public static String URL=server + "sendPhoto.php";


    Bitmap photo;
    Uri photoURI;
    String base64Image;
    String picturePath;
    Uri selectedImage;
    /**
     * Activity reference used by the ProgressDialog in uploadToServer, which is created in a field
     * initializer; it is set in onCreate before any upload can start.
     */
    Context win;


    private ListView list;

    public MyListAdapter adapter;

    public final Handler handler = new Handler();
    String currentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zadania);

        win = this;

        // The camera app may outlive this activity; the photo's path and homework id come back here.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
            ApplicationFBC.id = savedInstanceState.getInt("id");
        }

        // Installs a VM policy with no checks enabled, replacing any earlier one, so StrictMode
        // reports nothing at the VM level for the rest of the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


        String[] maintitle = get().maintitle;
        String[] subtitle = get().subtitle;
        Integer[] imgPrzedmiot = get().imgPrzedmiot;

        Integer[] imgOcena = get().imgOcena;

        adapter = new MyListAdapter(this, maintitle, subtitle, imgPrzedmiot, imgOcena);

        list = findViewById(R.id.list);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row's grade icon decides the action: the photo icon starts a capture, a note
                // icon from 1 to 6 means the work is already graded, and anything else means it is
                // waiting for a grade.
                if (ApplicationFBC.imgOcena[position] == R.drawable.list_icon_photo) {
                    // Stored before the camera starts, because the upload reads this shared id
                    // much later; onSaveInstanceState keeps it across recreation.
                    ApplicationFBC.id = ApplicationFBC.idZad[position];
                    dispatchTakePictureIntent();
                } else if  (ApplicationFBC.imgOcena[position] == R.drawable.list_icon_note_1 ||
                            ApplicationFBC.imgOcena[position] == R.drawable.list_icon_note_2 ||
                            ApplicationFBC.imgOcena[position] == R.drawable.list_icon_note_3 ||
                            ApplicationFBC.imgOcena[position] == R.drawable.list_icon_note_4 ||
                            ApplicationFBC.imgOcena[position] == R.drawable.list_icon_note_5 ||
                            ApplicationFBC.imgOcena[position] == R.drawable.list_icon_note_6) {
                    Toast.makeText(getApplicationContext(), "Ta praca już jest oceniona", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Praca czeka na ocenę", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // HeartBeat
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.out.println("myHandler ActivityZadania() ");

                // The previous value is saved before refreshing so a change can be detected;
                // equals is called on the new value, so getHomeworks must not return null.
                lastHomework = homework;
                homework = get().getHomeworks();

                if (!homework.equals(lastHomework)) {

                    Toast.makeText(getApplicationContext(), "Zaktualizowano zadania ...", Toast.LENGTH_SHORT).show();
                    get().playSound(R.raw.silence);
                    get().stopSound();
                    get().playSound(R.raw.win);
                    // Makes the list redraw its rows from the adapter's data.
                    adapter.notifyDataSetChanged();
                }
                // This log line calls getHomeworks a second time on every tick.
                ApplicationFBC.Log.e("hw: ", "out:" + get().getHomeworks());
                // Reposts itself every ten seconds until onDestroy removes all callbacks.
                handler.postDelayed(this, 10000);
            }
            // needs to start after 10 seconds
        }, 10000);

    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callbacks.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentPhotoPath", currentPhotoPath);
        // ApplicationFBC.id is static and is lost if the process is recreated while the camera app
        // is open, so it is saved together with the photo path.
        outState.putInt("id", ApplicationFBC.id);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ActivityMain.class);
        finish();
        startActivity(intent);


    }


    // START **************************************** Sending pictures to PHP server **************************************** START

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is JPEG_ plus a yyyyMMdd_HHmmss timestamp, and createTempFile adds a unique
        // part and the .jpg suffix; the android.icu SimpleDateFormat used above exists only from
        // API level 24.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific external pictures folder; if getExternalFilesDir returns null,
        // createTempFile falls back to the default temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // upload reads this path after the camera returns, so it must be set before the capture
        // starts.
        currentPhotoPath = image.getAbsolutePath();

        ApplicationFBC.Log.e("createImageFile()", " currentPhotoPath -> " + currentPhotoPath);

        return image;
    }


    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no camera app handles the intent, nothing happens and no message is shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            // A failed file creation is swallowed and leaves photoFile null, so the capture is
            // skipped.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared by the app, or getUriForFile
                // throws IllegalArgumentException; the content URI lets the camera app write to
                // the file.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.zenbevio.uaal.fileprovider",
                        photoFile);
                // With EXTRA_OUTPUT set, the camera writes the full image to the file, so
                // onActivityResult ignores the returned intent and upload reads the file instead.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                ApplicationFBC.Log.e("dispatchTakePictureIntent()", " photoURI->" + photoURI);


                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }


    private void upload() {
        //We are uploading the image to the server
        // The image is converted to base64 and sent by POST

        Log.e("path", " --------------> " + photoURI);

        // Getting image from path and compressing it
        ApplicationFBC.Log.e("upload()", " currentPhotoPath -> " + currentPhotoPath);
        // decodeFile returns null if the file is missing or can't be decoded, and compress below
        // would then throw.
        Bitmap bm = BitmapFactory.decodeFile(currentPhotoPath);
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        // Re-encodes as JPEG at quality 60 to shrink the upload.
        bm.compress(Bitmap.CompressFormat.JPEG, 60, ba);

        byte[] byteArray = ba.toByteArray();
        ApplicationFBC.Log.e("upload()", " ba length -> " + byteArray.length);

        // encodeBase64 without chunking gives one line with no line breaks.
        byte[] encodedBytes = Base64.encodeBase64(byteArray);
        String s = new String(encodedBytes);
        ApplicationFBC.Log.e("upload()", " s -> " + s);
        base64Image = s;

        Log.e("base64", "Base64 -----> " + base64Image);

        //sending image to server
        uploadToServer s1 = new uploadToServer();
        // execute runs onPreExecute on the main thread, doInBackground on a worker thread, then
        // onPostExecute back on the main thread.
        s1.execute();
    }


    public class uploadToServer extends AsyncTask<Void, Void, String> {

        /**
         * Created together with the task, so win must already point to this activity.
         */
        private ProgressDialog pd = new ProgressDialog(win);

        protected void onPreExecute() {
            pd.setMessage("Wysyłam zadanie...");
            pd.show();

            ApplicationFBC.Log.e("onPreExecute()", "pd->" + pd);
        }

        @Override
        protected String doInBackground(Void... params) {

            ApplicationFBC.Log.e("doInBackground(Void... params)", "params->" + params);

            //    (1) create an instance of ArrayList
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            //    (2) add the desired key-value pairs
            nameValuePairs.add(new BasicNameValuePair("base64", base64Image));
            // The file name on the server is the shared homework id plus .jpg, so id 12 gives
            // 12.jpg; id is read on the worker thread as the request is built.
            nameValuePairs.add(new BasicNameValuePair("ImageName", id+".jpg" ));

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URL);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                // Reads the whole response body, which is discarded, before the connection manager
                // is shut down.
                EntityUtils.toString(response.getEntity());
                httpclient.getConnectionManager().shutdown();

                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }


                // Sends the same setHomeworks request with note=0 for this id twice, pausing half
                // a second before, between and after the calls; the results of postData aren't
                // used.
                ApplicationFBC.get().postData(server + "index.php?action=setHomeworks&note=0&id="+id,"");
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }

                ApplicationFBC.get().postData(server + "index.php?action=setHomeworks&note=0&id="+id,"");
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }

                // Refreshing the shared homework string here means the next heartbeat tick starts
                // from this value and does not report the change again.
                lastHomework = homework;
                homework = ApplicationFBC.get().getHomeworks();



            } catch (Exception e) {
                // Any exception from the post, the setHomeworks calls or the refresh lands here,
                // and the task reports Error.
                ApplicationFBC.Log.e("log_tag", "Error in http connection " + e.toString());
                return "Error";
            }

            return "Success";

        }

        protected void onPostExecute(String result) {
            // A screen that was closed or rotated meanwhile has already lost its dialog's window.
            if (!isDestroyed()) {
                pd.hide();
                pd.dismiss();
            }
            // Only the exact string Success counts as a successful upload.
            if (!result.equals("Success")) {
                Toast.makeText(getApplicationContext(), "Nie udało się wysłać zadania", Toast.LENGTH_SHORT).show();
            }

            // onPostExecute already runs on the main thread, so runOnUiThread runs this at once.
            runOnUiThread(new Runnable() {
                public void run() {
                    adapter.notifyDataSetChanged();


                }
            });

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled capture returns without RESULT_OK, so nothing is uploaded.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {

            ApplicationFBC.Log.e("onActivityResult()", " photoURI->"+photoURI);
            upload();

        }
    }

    // END ***************************************** Sending pictures to PHP server **************************************** END


}
