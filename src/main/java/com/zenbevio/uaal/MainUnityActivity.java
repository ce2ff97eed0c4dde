/*
 * Hosts the Unity player inherited from OverrideUnityActivity, places a back button over its view
 * and reacts to "product" and "unload" intent extras. When an item is placed in AR, the shop
 * selections held in ApplicationFBC become a pipe-separated string sent to the Unity object "AR
 * Session Origin". Leaving, by the back button or after the player unloads, clears the placed item
 * in Unity and brings ActivityWioska back to the front.
 */
package com.zenbevio.uaal;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.company.product.OverrideUnityActivity;
import com.unity3d.player.UnityPlayer;

// Note: Main activity is inherited
public class MainUnityActivity extends OverrideUnityActivity
{

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		addControlsToUnityFrame();

        // Handle intent that started this activity
        Intent intent = getIntent();
        // Same handler as onNewIntent, so extras are read both on first launch and when the
        // activity is reused.
        handleIntent(intent);
        
        ApplicationFBC.get().getShop();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
        super.onNewIntent(intent);
        handleIntent(intent);
		 // Updating the stored intent makes later getIntent calls see these extras rather than the
		 // launching ones.
		 setIntent(intent);
	}

	
	void handleIntent(Intent intent) {
		if (intent == null || intent.getExtras() == null)
		{
			return;
		}

        if (intent.getExtras().containsKey("product")) {
            currentProduct = intent.getStringExtra("product");
        }

        // Only the key's presence matters, not its value; the unload completes through
        // onUnityPlayerUnloaded, which returns to the main page.
        if (intent.getExtras().containsKey("unload")) {
		//unload unity player which will also call onUnityPlayerUnloaded
            if(mUnityPlayer != null){
                mUnityPlayer.unload();
            }
        }
	}
    

    String currentProduct;
    String currentProductColor;
  
    /**
     * Joins the item ids of bought slots, each followed by "|"; for example, if slots 1 and 4 are
     * marked 1 with ids 12 and 40, Unity receives "12|40|". Only the first eight slots are read,
     * so both arrays need at least eight entries; z, the sum of all eight ids, is only logged.
     */
    @Override
    protected void updateUnityShopItem () {
        
        String s1 = "";
        int z=0;
        for  ( int x=0; x < 8; x++)
        {
            ApplicationFBC.Log.e("DEBUG ----> ", "idShopBuyList[" + x + "]=" + ApplicationFBC.idShopBuyList[x]);
            
            if (ApplicationFBC.idShopBuyList[x] == 1)
            {
               s1=s1 + ApplicationFBC.idShopItem[x] + "|";
                
            }
            z=z+ApplicationFBC.idShopItem[x];
        }
        
        ApplicationFBC.Log.e("DEBUG s1 ----> ", s1 + " #" + ApplicationFBC.idShopBuyList.length + " +" + z);
        mUnityPlayer.UnitySendMessage("AR Session Origin", "SetProduct", s1 );
    }

    //called from OverrideUnityActivity inherited class.
    @Override
    protected void itemPlacedInAR()
    {
        //send products to update on the UI thread.
        runOnUiThread(new Runnable()
        {
            // Runs the update on the UI thread rather than on whichever thread invoked
            // itemPlacedInAR.
            public void run()
            {
                updateUnityShopItem();
            }
        });
    }


    int nextProductColor;
    ImageButton colorButton;

	//UI stuff here
    public void addControlsToUnityFrame()
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int halfWidth = point.x / 2;

        ImageButton backButton = new ImageButton(this);
        backButton.setImageResource(R.drawable.button_back);
        backButton.setBackgroundColor(Color.TRANSPARENT);

        backButton.setScaleType(ImageView.ScaleType.FIT_START);
        backButton.setX(10);
        backButton.setY(25);

        View.OnClickListener oclBackButton = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showMainActivity();
            }
        };


        backButton.setOnClickListener(oclBackButton);

        // The button area is half the screen width wide and a quarter of it high; on a
        // 1080-pixel-wide display that is 540 by 270, with FIT_START keeping the image at its
        // top-left.
        mUnityPlayer.addView(backButton, halfWidth, halfWidth / 2);
    }


	@Override
	public void onUnityPlayerUnloaded()
	{
		showMainActivity();
	}

	private void showMainActivity(){

        // Clears the placed AR item in Unity before leaving.
        mUnityPlayer.UnitySendMessage("AR Session Origin", "ClearPlacedItem", "" );

		//go back to main page
        Intent nextIntent = new Intent(this, ActivityWioska.class);
		
		// Extras for ActivityWioska; with the flags below, an existing instance is brought forward
		// rather than a new one created.
		nextIntent.putExtra( "showMain" , true );
        nextIntent.putExtra("productColor", currentProductColor);
		//bring the existing main page to the front instead of creating a new one
		nextIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		//close this activity
		finish();
		startActivity(nextIntent);

	}
    

	private void onColorButtonPressed (){
		updateUnityShopItem();
	}


}
