/*
 * Main menu: shows the shared points total and four buttons, each of which opens another screen
 * and then finishes this one. A heartbeat runs every five seconds, the first time after five. It
 * calls get().getPoints() and compares the shared points with lastPoints; on a difference it plays
 * sounds, shows a toast and rewrites the label. onDestroy removes the handler's callbacks, and
 * back simply finishes the activity.
 */
package com.zenbevio.uaal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import static com.zenbevio.uaal.ApplicationFBC.*;

public class ActivityMain extends AppCompatActivity {


    ImageButton buttonDzienniczek, buttonTrofea,buttonZadania, buttonWioska;
    TextView textPunkty;

    public final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        textPunkty = findViewById(R.id.punkty);
        // Shows the points value held at creation time; the heartbeat refreshes the label later.
        textPunkty.setText("PUNKTY: " + points);

        buttonWioska = findViewById(R.id.button_wioska);

        buttonWioska.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), ActivityWioska.class);

                startActivity(intent);
                // Finishing after the start leaves no menu beneath the new screen; the other
                // screens restart this one from their own back handlers.
                finish();
            }
        });

        buttonDzienniczek = findViewById(R.id.button_dzeinniczek);

        buttonDzienniczek.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), ActivityDzienniczek.class);

                startActivity(intent);
                finish();
            }
        });

        buttonZadania = findViewById(R.id.button_zadania);

        buttonZadania.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), ActivityZadania.class);

                startActivity(intent);
                finish();
            }
        });

        buttonTrofea = findViewById(R.id.button_trofea);

        buttonTrofea.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), ActivityTrofea.class);

                startActivity(intent);
                finish();
            }
        });

        // HeartBeat
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                get().getPoints();
                Log.d("HB Main", "getPoints => " + points);

                Log.e("Points MAIN", "points = " + points + "  lastPoints = " + lastPoints);
                // Both values are shared statics, and the label is rewritten only when they
                // differ.
                if(points!=lastPoints) {
                    get().playSound(R.raw.silence);
                    get().playSound(R.raw.win);
                    Log.e("Points MAIN", "points = " + points + "  lastPoints = " + lastPoints);
                    Toast.makeText(getApplicationContext(), "Aktualizacja punktacji", Toast.LENGTH_SHORT).show();
                    textPunkty.setText("PUNKTY: " + points);
                }

                // Reposts itself to keep the five-second loop going until onDestroy clears the
                // handler.
                handler.postDelayed(this, 5000);
            }
            // needs to start after 5 seconds
        }, 5000);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callbacks.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Only finishes this activity; the other screens finish themselves when returning here, so
     * none of them is left beneath it.
     */
    public void exit() {
        finish();
    }
}
