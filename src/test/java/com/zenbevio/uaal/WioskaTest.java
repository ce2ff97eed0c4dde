/*
 * Checks ActivityWioska's shop against the server. All 8 items appear in the server's order with
 * their owned images, and buying an item costs 10 points.
 */
package com.zenbevio.uaal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class WioskaTest extends AppTest {

    @Test
    public void buyingTakesTenPointsAndShowsTheItemOwned() throws Exception {
        // Item 2 is listed first, so the display order must follow the server's lines rather than
        // the ids.
        school("shop", "2;0 1;0 3;1 4;0 5;0 6;0 7;0 8;0");
        ActivityWioska shop = Robolectric.buildActivity(ActivityWioska.class).setup().get();
        ViewGroup items = shop.findViewById(R.id.flowLayoutShop);
        assertEquals(8, items.getChildCount());
        assertEquals(R.drawable.shop_item_3_owned, imageOf(items.getChildAt(2).findViewById(R.id.shopItemImage)));
        // An owned item has no buy button.
        assertEquals(View.GONE, items.getChildAt(2).findViewById(R.id.buttonBuyItem).getVisibility());

        items.getChildAt(0).findViewById(R.id.buttonBuyItem).performClick();
        // The points on the server fall from the initial 25 to 15.
        assertEquals("15", school("points"));
        // Only the bought item's flag changes, and the line order stays the same.
        assertEquals("2;1 1;0 3;1 4;0 5;0 6;0 7;0 8;0", school("shop"));
        assertEquals("15", ((TextView) shop.findViewById(R.id.textPoints)).getText().toString());
        View item = items.getChildAt(0);
        assertEquals(R.drawable.shop_item_2_owned, imageOf(item.findViewById(R.id.shopItemImage)));
        assertEquals(View.GONE, item.findViewById(R.id.buttonBuyItem).getVisibility());
        // Slot 1 still shows item 1's for-sale image.
        assertEquals(R.drawable.shop_item_1, imageOf(items.getChildAt(1).findViewById(R.id.shopItemImage)));
    }

    @Test
    public void withFewerThanTenPointsNothingIsBought() throws Exception {
        // Below the price of 10, so the purchase is refused.
        school("points", "5");
        ActivityWioska shop = Robolectric.buildActivity(ActivityWioska.class).setup().get();
        ViewGroup items = shop.findViewById(R.id.flowLayoutShop);

        items.getChildAt(1).findViewById(R.id.buttonBuyItem).performClick();
        assertEquals("Za mało kasy. Cena wynosi 10 orenów!", ShadowToast.getTextOfLatestToast());
        assertEquals("5", school("points"));
        // Neither the points nor the flags change on the server.
        assertEquals("1;0 2;0 3;0 4;0 5;0 6;0 7;0 8;0", school("shop"));
        assertEquals(View.VISIBLE, items.getChildAt(1).findViewById(R.id.buttonBuyItem).getVisibility());
    }
}
