/*
 * Shows the station tab's main menu, built from the stationTabOptionsMain string array. A tap
 * pushes a new fragment onto the current tab's stack through
 * RadioSearchMainActivity.pushFragments. The target is chosen by comparing the row position with
 * AppConstants click indices. Music and Talk both open MusicTalkMainFragment, told apart by the
 * "MusicTalk" argument.
 */
package com.calteto.search.stationtab;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.calteto.search.AppConstants;
import com.calteto.search.R;
import com.calteto.search.RadioSearchMainActivity;

import java.util.ArrayList;
import java.util.List;

public class StationsTabMain extends SherlockListFragment {

	/**
	 * Written into the saved state under "level"; it stays 1 in this class.
	 */
	int mStackLevel = 1;

	private StationMainAdapter rowAdapter;
	private List<String> rowItems;
	Bundle instance;
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		instance = savedInstanceState;
		rowItems = new ArrayList<String>();
		int arraySize = getResources().getStringArray(
				R.array.stationTabOptionsMain).length;

		Typeface typeface = Typeface.createFromAsset(getSherlockActivity()
				.getAssets(), "Fonts/arial.ttf");
		// Strings are copied in array order, so row position i is array entry i, and the
		// AppConstants indices in onListItemClick must follow that order.
		for (int i = 0; i < arraySize; i++) {
			rowItems.add(getResources().getStringArray(
					R.array.stationTabOptionsMain)[i]);
		}
		rowAdapter = new StationMainAdapter(getActivity(), rowItems, typeface);

		setListAdapter(rowAdapter);

	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// A position that matches none of the constants pushes nothing and is only logged below.
		if (position == AppConstants.Local_Click) {

			((RadioSearchMainActivity) getActivity())
					.pushFragments(
							((RadioSearchMainActivity) getActivity()).mCurrentTab,
							new LocalRadioFragment(), true, true);
		} else if (position == AppConstants.Music_Click) {

			MusicTalkMainFragment newfragment = new MusicTalkMainFragment();
			Bundle args = new Bundle();
			// MusicTalkMainFragment reads this value to know whether the Music or the Talk row
			// opened it.
			args.putInt("MusicTalk", AppConstants.Music_Click);
			newfragment.setArguments(args);

			((RadioSearchMainActivity) getActivity()).pushFragments(
					((RadioSearchMainActivity) getActivity()).mCurrentTab,
					newfragment, true, true);
		} else if (position == AppConstants.Talk_Click) {

			MusicTalkMainFragment newfragment = new MusicTalkMainFragment();
			Bundle args = new Bundle();
			args.putInt("MusicTalk", AppConstants.Talk_Click);
			newfragment.setArguments(args);

			((RadioSearchMainActivity) getActivity()).pushFragments(
					((RadioSearchMainActivity) getActivity()).mCurrentTab,
					newfragment, true, true);

		} else if (position == AppConstants.Recent_Click) {

			((RadioSearchMainActivity) getActivity()).pushFragments(
					((RadioSearchMainActivity) getActivity()).mCurrentTab,
					new RecentsTabMain(), true, true);

		} else if (position == AppConstants.SearchArtist_Click) {

			((RadioSearchMainActivity) getActivity()).pushFragments(
					((RadioSearchMainActivity) getActivity()).mCurrentTab,
					new SearchArtistMain(), true, true);

		}

		// Logs the tab name that the fragment was pushed onto.
		Log.i("Tab", ((RadioSearchMainActivity) getActivity()).mCurrentTab);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("level", mStackLevel);
	}

	/**
	 * Shows one string per row in the single-text layout, in the typeface loaded in
	 * onActivityCreated.
	 */
	public class StationMainAdapter extends BaseAdapter {

		Context context;
		List<String> rowItems;
		Typeface typeface;

		public StationMainAdapter(Context context, List<String> rowItems,
				Typeface typeface) {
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
			View view = convertView;

			// A recycled row view is reused; a new one is inflated only when convertView is null.
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.singletext_rowiten, parent, false);
			}
			TextView text = (TextView) view.findViewById(R.id.SingleTextView);
			text.setTypeface(typeface);
			text.setText(rowItems.get(position));

			return view;
		}

	}
}
