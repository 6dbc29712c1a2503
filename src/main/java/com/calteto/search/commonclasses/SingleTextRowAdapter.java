/*
 * Each call looks up the caller's list at that position, so the count and the text always follow
 * that list's current contents. After changing the list the caller must call notifyDataSetChanged,
 * or a ListView throws at its next layout. Row ids are just positions, so they do not survive an
 * insertion.
 */
package com.calteto.search.commonclasses;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calteto.search.R;

import java.util.List;

/**
 * List adapter showing one line of text a row, read from the list it is given by reference.
 */
public class SingleTextRowAdapter extends BaseAdapter {

	Context context;
	List<SingleTextDataModel> rowItems;
	Typeface typeface;

	public SingleTextRowAdapter(Context context, List<SingleTextDataModel> rowItems, Typeface typeface) {
		this.context = context;
		this.rowItems = rowItems;
		this.typeface = typeface;
	}

	@Override
	public int getCount() {
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given; the typeface is set again on every bind
		// because a recycled row keeps whatever was set on it before.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.singletext_rowiten, parent, false);
		}
		TextView text = (TextView) view.findViewById(R.id.SingleTextView);
		text.setTypeface(typeface);
		text.setText(rowItems.get(position).getText());
		return view;
	}
}
