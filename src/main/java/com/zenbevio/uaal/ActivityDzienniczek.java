/*
 * Shows a grade book: seven FlowLayout rows, one per subject, each filled with note images parsed
 * from a newline-separated string of grades. Six rows use fixed strings held in this activity, and
 * row B uses the shared mathNotes value. A heartbeat every five seconds first copies mathNotes
 * into lastMathNotes, then reads a new value from get().getMathNotes(). When the two differ, it
 * plays sounds, shows a toast and redraws row B. onDestroy clears the handler, so the heartbeat
 * stops with the screen.
 */
package com.zenbevio.uaal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import org.apmem.tools.layouts.FlowLayout;

import static com.zenbevio.uaal.ApplicationFBC.*;

public class ActivityDzienniczek extends AppCompatActivity {

    private FlowLayout flowLayoutA;
    private FlowLayout flowLayoutB;
    private FlowLayout flowLayoutC;
    private FlowLayout flowLayoutD;
    private FlowLayout flowLayoutE;
    private FlowLayout flowLayoutF;
    private FlowLayout flowLayoutG;
    /**
     * Fixed grade strings hold one grade per line; the trailing newline adds no entry, because
     * String.split drops trailing empty strings.
     */
    private String notesHistoria = "3\n4\n3\n4\n5\n5\n3\n2\n3\n1\n";
    private String notesPlastyka = "3\n4\n3\n4\n5\n5\n3\n2\n3\n1\n";
    private String notesPrzyroda = "3\n3\n4\n5\n5\n5\n3\n4\n";
    private String notesPolski = "1\n4\n3\n4\n5\n1\n3\n2\n3\n1\n";
    private String notesMuzyka = "3\n3\n4\n5\n";
    private String notesWF = "5\n4\n5\n5\n6\n";

    /**
     * Created while the activity is built on the main thread, so its posted runnables run there
     * and may update views.
     */
    public final Handler handler = new Handler();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dzienniczek);


        flowLayoutA = findViewById(R.id.flowLayoutA);
        flowLayoutB = findViewById(R.id.flowLayoutB);
        flowLayoutC = findViewById(R.id.flowLayoutC);
        flowLayoutD = findViewById(R.id.flowLayoutD);
        flowLayoutE = findViewById(R.id.flowLayoutE);
        flowLayoutF = findViewById(R.id.flowLayoutF);
        flowLayoutG = findViewById(R.id.flowLayoutG);
        addNotesForSubject(flowLayoutA, notesHistoria);
        addNotesForSubject(flowLayoutB, mathNotes);
        addNotesForSubject(flowLayoutC, notesPlastyka);
        addNotesForSubject(flowLayoutD, notesPrzyroda);
        addNotesForSubject(flowLayoutE, notesPolski);
        addNotesForSubject(flowLayoutF, notesMuzyka);
        addNotesForSubject(flowLayoutG, notesWF);

        // HeartBeat
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Log.d("HB Dzienniczek", "HeartBeat dzienniczek");

                // Keeps the previous value so a change can be spotted; lastMathNotes must be
                // non-null here, since equals is called on it below.
                lastMathNotes = mathNotes;
                mathNotes = get().getMathNotes();

                if (!lastMathNotes.equals(mathNotes)) {
                    get().playSound(R.raw.silence);
                    get().playSound(R.raw.win);
                    Log.e("Math notes changes", "string" + mathNotes);
                    Toast.makeText(getApplicationContext(), "Aktualizacja dzienniczka", Toast.LENGTH_SHORT).show();
                    // Redraws only row B; the other rows keep their fixed grades.
                    addNotesForSubject(flowLayoutB, mathNotes);
                }

                // Reposts this same runnable, giving a five-second loop that runs until onDestroy
                // removes it.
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

    /**
     * Appends one note image and one transparent separator image to the row. Values 1 to 6 pick
     * the matching grade picture and 0 picks the empty-slot picture; any other value still adds an
     * ImageView, with no image set.
     */
    public void addNote(FlowLayout flowLayout, int value)
    {
        ImageView note = new ImageView(this);
        ImageView seperator = new ImageView(this);

        seperator.setImageResource(R.drawable.trans_8x2);

        if(value==1)
        {
            note.setImageResource(R.drawable.dz_note_1);
        }
        else
            if(value==2)
            {
                note.setImageResource(R.drawable.dz_note_2);
            }
        else
            if(value==3)
            {
                note.setImageResource(R.drawable.dz_note_3);
            }
        else
            if(value==4)
            {
                note.setImageResource(R.drawable.dz_note_4);
            }
        else
            if(value==5)
            {
                note.setImageResource(R.drawable.dz_note_5);
            }
        else
            if(value==6)
            {
                note.setImageResource(R.drawable.dz_note_6);
            }
        else
            if(value==0)
            {
                note.setImageResource(R.drawable.dz_note_empty);
            }


        flowLayout.addView(note);
        flowLayout.addView(seperator);
    }


    /**
     * Rebuilds a row from a grade string. Blank, non-numeric and out-of-range lines are skipped
     * and counted in a, and the row is then padded with empty slots until i reaches 16+a. This way
     * the row shows 16 slots whenever it has 16 or fewer valid grades. Example: "3\n7\n5" gives
     * list.length 3, a = 1 and two notes, then i runs from 3 to 16, adding 14 empty slots for 16
     * in all.
     */
    public void addNotesForSubject(FlowLayout flowLayout, String notes)
    {
        String list[] = notes.split("\n");
        int i, a=0;
        Integer notka;

        // Clears the earlier views, so repeated calls from the heartbeat replace the row instead
        // of adding to it.
        flowLayout.removeAllViews();

        Log.e("addNotesForSubject()", "length="+ list.length+ " string:\n" + notes);

        for(i=0; i< list.length; i++)
        {
            Log.e("addNotesForSubject()", "list["+i+"] = " + list[i].trim());

            // trim also strips a trailing carriage return, so lines ending in \r\n still parse.
            if(list[i].trim().equals("")){
                a++;
                continue;
            }

            try {
                notka = Integer.parseInt(list[i].trim());
            }
            catch (Exception e){
                {
                    a++;
                    continue;
                }

            }

            if(notka<1 || notka>6){
                a++;
                continue;
            }



            addNote(flowLayout, notka);
        }

        for(i=list.length; i<16+a; i++)
        {
            addNote(flowLayout,0);
        }


    }

    @Override
    public void onBackPressed() {
        // ActivityMain finishes itself when it opens this screen, so a new instance is started
        // here; otherwise back would leave the app.
        Intent intent = new Intent(this, ActivityMain.class);
        finish();
        startActivity(intent);
    }
}
