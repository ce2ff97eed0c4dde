/*
 * Village shop screen: shows the shared points and eight shop items built from the shared
 * idShopItem and idShopBuyList arrays, with a buy button on each unbought item. Buying checks
 * points against PRICE, calls get().buy, and rebuilds the whole view from freshly read points and
 * shop data. The go button starts MainUnityActivity with the ids of all bought items and then
 * finishes this screen. isUnityLoaded records that start and is cleared when the result for
 * request code 1 comes back.
 */
package com.zenbevio.uaal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.apmem.tools.layouts.FlowLayout;

import static com.zenbevio.uaal.ApplicationFBC.*;

public class ActivityWioska extends AppCompatActivity {

    private FlowLayout flowLayoutShop;
    private TextView txtPoints;
    private ImageButton goButton;

    boolean isUnityLoaded = false;
    /**
     * Price checked before each purchase; the toast text in addShopItems repeats the value 10, so
     * both must change together.
     */
    Integer PRICE = 10;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wioska);

        get().getShop();

        txtPoints = findViewById(R.id.textPoints);

        goButton = this.findViewById(R.id.goUnityButton);
        goButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectShopItem(1); // Nie ma takiej zmiennej, wiec wysylam 1
                finish();
            }
        });

        flowLayoutShop = findViewById(R.id.flowLayoutShop);

        updateView();

        Intent intent = getIntent();
        handleIntent(intent);

    }

    /**
     * Refreshes the shared points and shop data through the application object, then redraws the
     * label and all items; it runs on creation and after each purchase.
     */
    public void updateView() {
        get().getPoints();
        get().getShop();

        txtPoints.setText("" + points);

        addShopItems();
    }

    public void addShopItems() {

        flowLayoutShop.removeAllViews();

        // Inflate the item one by one
        LayoutInflater inflater = getLayoutInflater();

        // Holds the eight inflated views so they are added to the layout only after all have been
        // built.
        final View[] shopItem = {null, null, null, null, null, null, null, null};


        for(int i=0; i<8; i++)
        {
            shopItem[i] = inflater.inflate(R.layout.shop_item, null);

            ImageView img = shopItem[i].findViewById(R.id.shopItemImage);

            ImageButton imgButton = shopItem[i].findViewById(R.id.buttonBuyItem);


            // An idShopBuyList value of 0 means not bought: the item gets its imgShop0 picture and
            // a visible buy button, and any other value gets the imgShop1 picture with the button
            // hidden. idShopItem holds 1-based ids, hence the minus one, so each id must lie
            // between 1 and the image arrays' length.
            if (idShopBuyList[i] == 0) {
                img.setImageResource(imgShop0[idShopItem[i]-1]);
                imgButton.setVisibility(View.VISIBLE);
            } else {
                img.setImageResource(imgShop1[idShopItem[i]-1]);
                imgButton.setVisibility(View.GONE);
            }


            // j - id of the shop item, captured for the onClick method
            final int j = idShopItem[i];

            imgButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // points is read when the button is tapped, not when the item was built.
                    if(points<PRICE) {
                        Toast.makeText(getApplicationContext(), "Za mało kasy. Cena wynosi 10 orenów!", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        get().buy(j);
                        // Rebuilding makes the bought item lose its buy button and updates the
                        // points label.
                        updateView();
                    }
                }
            });

        }

        for(int i=0; i<8; i++)
        {
            flowLayoutShop.addView(shopItem[i]);
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // created the activity.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            isUnityLoaded = false;
        }
    }

    void handleIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null)
            return;

        if (intent.getExtras().containsKey("showMain")) {
        }

        if (intent.getExtras().containsKey("productColor")) {
            ;
        }
    }

    /**
     * Joins the ids of bought items, each followed by a bar: with items 3 and 5 bought the product
     * extra is "3|5|", and with none it is empty. The activity is started for result with code 1,
     * which onActivityResult uses to clear isUnityLoaded.
     */
    private void selectShopItem(int i) {
        isUnityLoaded = true;

        Intent intent = new Intent(this, MainUnityActivity.class);


        String productIdString = "";
        for(int x=0; x<8; x++)
        {
            if(idShopBuyList[x]==1) {
                productIdString += (idShopItem[x] + "|");
            }
        }


        intent.putExtra("product", productIdString);
        intent.putExtra("productColor", "text productColor");
        intent.putExtra("nextProductColor", "nextProductColor");
        // transmit these parameters through UnityPlayerActivity
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 1);
    }

    /**
     * Does nothing unless the Unity activity was started from here; otherwise it brings that
     * activity forward with an unload extra and clears the flag.
     */
    public void unloadUnity(View v) {
        if (isUnityLoaded) {
            Intent intent = new Intent(this, MainUnityActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("unload", true);
            startActivity(intent);
            isUnityLoaded = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Restarts ActivityMain, which finished itself when this screen was opened.
        Intent intent = new Intent(this, ActivityMain.class);
        finish();
        startActivity(intent);
    }

}
