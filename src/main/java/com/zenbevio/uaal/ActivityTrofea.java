/*
 * Static trophy screen: it only shows its layout, and back restarts ActivityMain, because the main
 * screen finished itself when it opened this one.
 */
package com.zenbevio.uaal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ActivityTrofea extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trofea);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ActivityMain.class);
        finish();
        startActivity(intent);
    }
}
