/*
 * Lists the subcategories of one talk category, chosen by the int argument "TalkSub". That value
 * indexes main_talk for the breadcrumb label passed to pushTree and picks which sub_talk array
 * fills the list. A tapped row's text is passed as "MusicTalkGenre" to a new
 * MTStationSearchFragment, which is pushed onto the current tab. The fragment must be created with
 * arguments holding "TalkSub".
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

public class TalkSubFragment extends SherlockListFragment {

	private int mValue;
	SingleTextRowAdapter adapter;
	List<SingleTextDataModel> mListItems;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The value must be a valid index into main_talk and should match one of the AppConstants
		// cases below.
		mValue = getArguments().getInt("TalkSub");

		((RadioSearchMainActivity) getSherlockActivity())
				.pushTree(getResources().getStringArray(R.array.main_talk)[mValue]);

		mListItems = new ArrayList<SingleTextDataModel>();
		SingleTextDataModel data;
		Typeface typeface = Typeface.createFromAsset(getSherlockActivity()
				.getAssets(), "Fonts/arial.ttf");

		// Each case copies one string array into the list in order; a value matching no case
		// leaves the list empty.
		switch (mValue) {
		case AppConstants.tNews_Click:
			int sub_talk_News = getResources().getStringArray(R.array.sub_talk_News).length;
			for (int i = 0; i < sub_talk_News; i++) {
				data = new SingleTextDataModel();
				data.setText(getResources().getStringArray(R.array.sub_talk_News)[i]);
				mListItems.add(data);
			}
			break;
		case AppConstants.tPublic_Click:
			int sub_talk_Public = getResources().getStringArray(R.array.sub_talk_Public).length;
			for (int i = 0; i < sub_talk_Public; i++) {
				data = new SingleTextDataModel();
				data.setText(getResources().getStringArray(R.array.sub_talk_Public)[i]);
				mListItems.add(data);
			}
			break;
		case AppConstants.tReligious_Click:
			int sub_talk_ReligiousTalk = getResources().getStringArray(R.array.sub_talk_ReligiousTalk).length;
			for (int i = 0; i < sub_talk_ReligiousTalk; i++) {
				data = new SingleTextDataModel();
				data.setText(getResources().getStringArray(R.array.sub_talk_ReligiousTalk)[i]);
				mListItems.add(data);
			}
			break;
		case AppConstants.tSports_Click:
			int sub_talk_Sports = getResources().getStringArray(R.array.sub_talk_Sports).length;
			for (int i = 0; i < sub_talk_Sports; i++) {
				data = new SingleTextDataModel();
				data.setText(getResources().getStringArray(R.array.sub_talk_Sports)[i]);
				mListItems.add(data);
			}
			break;
		case AppConstants.tOtherTalk_Click:
			int sub_talk_OtherTalk = getResources().getStringArray(R.array.sub_talk_OtherTalk).length;
			for (int i = 0; i < sub_talk_OtherTalk; i++) {
				data = new SingleTextDataModel();
				data.setText(getResources().getStringArray(R.array.sub_talk_OtherTalk)[i]);
				mListItems.add(data);
			}
			break;
		}

		adapter = new SingleTextRowAdapter(getSherlockActivity(), mListItems,
				typeface);
		setListAdapter(adapter);

	}

	/**
	 * The row position indexes mListItems directly, which matches the adapter because both hold
	 * the same list.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Bundle args = new Bundle();
		args.putString("MusicTalkGenre",
				mListItems.get(position).getText());
		MTStationSearchFragment musicfragment = new MTStationSearchFragment();
		musicfragment.setArguments(args);

		((RadioSearchMainActivity) getActivity()).pushFragments(
				((RadioSearchMainActivity) getActivity()).mCurrentTab,
				musicfragment, true, true);
	}
}
