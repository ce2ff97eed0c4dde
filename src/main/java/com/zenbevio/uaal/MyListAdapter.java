/*
 * Turns the parallel homework arrays into rows of R.layout.mylist. A position indexes all four
 * arrays, so each must be at least as long as maintitle, which sets the row count.
 */
package com.zenbevio.uaal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One homework per row: title, subtitle, subject icon and state icon, read from the arrays at each
 * redraw, so notifyDataSetChanged shows states changed in place.
 */
public class MyListAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] maintitle;
    private final String[] subtitle;
    private final Integer[] imgPrzedmiot;
    /**
     * Held as passed and not copied, so the caller's later changes to these arrays appear when
     * rows are drawn again.
     */
    private final Integer[] imgOcena;

    public MyListAdapter(Activity context, String[] maintitle, String[] subtitle, Integer[] imgPrzedmiot, Integer[] imgOcena) {
        // maintitle gives the superclass its item count, so getView is asked only for positions 0
        // to maintitle.length - 1.
        super(context, R.layout.mylist, maintitle);
        this.context = context;
        this.maintitle = maintitle;
        this.subtitle = subtitle;
        this.imgPrzedmiot = imgPrzedmiot;
        this.imgOcena = imgOcena;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused, and every field is set again below, so nothing from the
        // previous row remains.
        if (view == null) {
            view = context.getLayoutInflater().inflate(R.layout.mylist, parent, false);
        }
        ((TextView) view.findViewById(R.id.title)).setText(maintitle[position]);
        ((TextView) view.findViewById(R.id.subtitle)).setText(subtitle[position]);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(imgPrzedmiot[position]);
        ((ImageView) view.findViewById(R.id.ocena)).setImageResource(imgOcena[position]);
        return view;
    }
}
