/*
 * Lists the subgenre names of one music genre and opens a station search for the tapped one. The
 * int argument "MusicSub" indexes the main_music array for the title pushed onto the activity's
 * tree and picks, through the switch, which sub_music string array fills the list. Tapping a row
 * passes its text under "MusicTalkGenre" to a new MTStationSearchFragment pushed on the activity's
 * current tab.
 */
package com.calteto.search.stationtab;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.calteto.search.AppConstants;
import com.calteto.search.R;
import com.calteto.search.RadioSearchMainActivity;
import com.calteto.search.commonclasses.SingleTextDataModel;
import com.calteto.search.commonclasses.SingleTextRowAdapter;

import java.util.ArrayList;
import java.util.List;

public class MusicSubFragment extends SherlockListFragment {

	private int mValue;

	SingleTextRowAdapter adapter;
	List<SingleTextDataModel> mListItems;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The value must be a valid index into main_music, or the lookup below throws
		// ArrayIndexOutOfBoundsException.
		mValue = getArguments().getInt("MusicSub");
		((RadioSearchMainActivity) getSherlockActivity())
				.pushTree(getResources().getStringArray(R.array.main_music)[mValue]);
		Typeface typeface = Typeface.createFromAsset(getSherlockActivity()
				.getAssets(), "Fonts/arial.ttf");
		mListItems = new ArrayList<SingleTextDataModel>();
		// Each case copies one string array into row models in the array's order; the cases differ
		// only in the array they read.
		switch (mValue) {
		case AppConstants.mAdultCon_Click:
			// The array's length is read once in the loop's initializer, while the array itself is
			// fetched again for each element.
			for (int i = 0, mLength = getResources().getStringArray(
					R.array.sub_music_AdultContemporary).length; i < mLength; i++) {
				SingleTextDataModel row = new SingleTextDataModel();
				row.setText(getResources().getStringArray(
						R.array.sub_music_AdultContemporary)[i]);
				mListItems.add(row);
			}
			break;
		case AppConstants.mAlternative_Click:
			for (int i = 0, mLength = getResources().getStringArray(
					R.array.sub_music_Alternative).length; i < mLength; i++) {
				SingleTextDataModel row = new SingleTextDataModel();
				row.setText(getResources().getStringArray(
						R.array.sub_music_Alternative)[i]);
				mListItems.add(row);
			}
			break;
		case AppConstants.mChristianMusic_Click:
			for (int i = 0, mLength = getResources().getStringArray(
					R.array.sub_music_ChristianMusic).length; i < mLength; i++) {
				SingleTextDataModel row = new SingleTextDataModel();
				row.setText(getResources().getStringArray(
						R.array.sub_music_ChristianMusic)[i]);
				mListItems.add(row);
			}
			break;
		case AppConstants.mCountry_Click:
			for (int i = 0, mLength = getResources().getStringArray(
					R.array.sub_music_Country).length; i < mLength; i++) {
				SingleTextDataModel row = new SingleTextDataModel();
				row.setText(getResources().getStringArray(
						R.array.sub_music_Country)[i]);
				mListItems.add(row);
			}
			break;
		case AppConstants.mElectronic_Click:
			for (int i = 0, mLength = getResources().getStringArray(
					R.array.sub_music_ElectronicDance).length; i < mLength; i++) {
				SingleTextDataModel row = new SingleTextDataModel();
				row.setText(getResources().getStringArray(
						R.array.sub_music_ElectronicDance)[i]);
				mListItems.add(row);
			}
			break;
		case AppConstants.mHitMusic_Click:
			for (int i = 0, mLength = getResources().getStringArray(
					R.array.sub_music_HitMusic).length; i < mLength; i++) {
				SingleTextDataModel row = new SingleTextDataModel();
				row.setText(getResources().getStringArray(
						R.array.sub_music_HitMusic)[i]);
				mListItems.add(row);
			}
			break;
		case AppConstants.mLatin_Click:
			for (int i = 0, mLength = getResources().getStringArray(
					R.array.sub_music_LatinHits).length; i < mLength; i++) {
				SingleTextDataModel row = new SingleTextDataModel();
				row.setText(getResources().getStringArray(R.array.sub_music_LatinHits)[i]);
				mListItems.add(row);
			}
			break;
		case AppConstants.mOldies_Click:
			for (int i = 0, mLength = getResources().getStringArray(
					R.array.sub_music_Oldies).length; i < mLength; i++) {
				SingleTextDataModel row = new SingleTextDataModel();
				row.setText(getResources().getStringArray(R.array.sub_music_Oldies)[i]);
				mListItems.add(row);
			}
			break;
		case AppConstants.mRocks_Click:
			for (int i = 0, mLength = getResources().getStringArray(
					R.array.sub_music_Rock).length; i < mLength; i++) {
				SingleTextDataModel row = new SingleTextDataModel();
				row.setText(getResources().getStringArray(R.array.sub_music_Rock)[i]);
				mListItems.add(row);
			}
			break;
		case AppConstants.mRoots_Click:
			for (int i = 0, mLength = getResources().getStringArray(
					R.array.sub_music_Roots).length; i < mLength; i++) {
				SingleTextDataModel row = new SingleTextDataModel();
				row.setText(getResources().getStringArray(R.array.sub_music_Roots)[i]);
				mListItems.add(row);
			}
			break;
		case AppConstants.mSoul_Click:
			for (int i = 0, mLength = getResources().getStringArray(
					R.array.sub_music_Soul).length; i < mLength; i++) {
				SingleTextDataModel row = new SingleTextDataModel();
				row.setText(getResources().getStringArray(R.array.sub_music_Soul)[i]);
				mListItems.add(row);
			}
			break;
		case AppConstants.mWorld_Click:
			for (int i = 0, mLength = getResources().getStringArray(
					R.array.sub_music_World).length; i < mLength; i++) {
				SingleTextDataModel row = new SingleTextDataModel();
				row.setText(getResources().getStringArray(R.array.sub_music_World)[i]);
				mListItems.add(row);
			}
			break;

		// An unmatched value adds no rows, so the list shows empty.
		default:
			break;
		}
		// The adapter is built after the switch, so it starts over the finished list.
		adapter = new SingleTextRowAdapter(getSherlockActivity(), mListItems, typeface);
		setListAdapter(adapter);

	}

	/**
	 * Each row's text becomes the genre name that MTStationSearchFragment reads from
	 * "MusicTalkGenre" in its onActivityCreated.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Bundle args = new Bundle();
		// The key must match the one MTStationSearchFragment reads, or its genre name would be
		// null.
		args.putString("MusicTalkGenre", mListItems.get(position).getText());
		// A new fragment per tap, each with its own arguments; the shared static offset is reset
		// in its onActivityCreated.
		MTStationSearchFragment musicfragment = new MTStationSearchFragment();
		musicfragment.setArguments(args);
		((RadioSearchMainActivity) getActivity()).pushFragments(
				((RadioSearchMainActivity) getActivity()).mCurrentTab,
				musicfragment, true, true);
	}

}
