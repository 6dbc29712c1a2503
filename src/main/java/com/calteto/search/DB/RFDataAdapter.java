/*
 * Turns a list of station models into list rows. Each row shows the station name on top and, below
 * it, the song title, or the genre when the title is empty. The list is held by reference, so the
 * owner's changes to it appear after notifyDataSetChanged.
 */
package com.calteto.search.DB;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calteto.search.R;

import java.util.List;

public class RFDataAdapter extends BaseAdapter {

    Context						context;
    List<RFDataModel>	rowItems;
    Typeface					typeface;
    private LayoutInflater		inflater		= null;

    public RFDataAdapter(Context context, List<RFDataModel> rowItems, Typeface tf) {
        this.context = context;
        this.rowItems = rowItems;
        this.typeface = tf;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            // A recycled row is reused, and a fresh one is inflated only when no view is passed
            // in.
            vi = this.inflater.inflate(R.layout.musictalk_rowitem, null);
        }

        TextView tv1 = (TextView) vi.findViewById(R.id.MusicTalkCallText);
        TextView tv2 = (TextView) vi.findViewById(R.id.MusicTalkUberText);

        tv1.setTypeface(this.typeface);
        tv2.setTypeface(this.typeface);

        tv1.setText(this.rowItems.get(position).getStationName());

        // getSongTitle must not return null here; both data sources set it to an empty string.
        if (this.rowItems.get(position).getSongTitle().length() == 0) {
            tv2.setText(this.rowItems.get(position).getStationGenre());
        } else {
            tv2.setText(this.rowItems.get(position).getSongTitle());
        }

        return vi;
    }
}
