/*
 * Shows either the music or the talk genre list, chosen by the integer "MusicTalk" argument, and
 * opens the next screen on the current tab when a row is tapped. onActivityCreated reads the
 * argument once into mValue, calls pushTree on the host activity with the section name, and fills
 * mListItems from the matching string array. onListItemClick depends on both: it branches on the
 * same mValue and reads row text from mListItems. A tapped row either goes straight to a station
 * search, passing the row's text as the genre, or opens a sub-list fragment, passing the row's
 * constant.
 */
package com.calteto.search.stationtab;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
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

/**
 * Must be hosted by RadioSearchMainActivity, because both callbacks cast the activity to it and
 * any other host throws ClassCastException.
 */
public class MusicTalkMainFragment extends SherlockListFragment
{
	/**
	 * Created in onActivityCreated from mListItems and the asset typeface, then installed as the
	 * list adapter.
	 */
	SingleTextRowAdapter adapter;
	/**
	 * Should hold AppConstants.Music_Click or AppConstants.Talk_Click. Any other value gives an
	 * empty list and makes every row click do nothing. It is read once from the arguments so that
	 * onListItemClick uses the same choice that filled the list.
	 */
	private int mValue;
	/**
	 * Row models in display order, so index i here is the same as the click position. Rows that go
	 * to station search read getText() from this list to name the genre.
	 */
	List<SingleTextDataModel> mListItems;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// The caller must set arguments before the fragment is shown, since a null from
		// getArguments() throws here. A bundle without the key yields 0 through Bundle.getInt.
		mValue = getArguments().getInt("MusicTalk");
		
		// Loaded on every onActivityCreated and handed to the adapter so the rows use this font.
		Typeface typeface= Typeface.createFromAsset(getSherlockActivity().getAssets(), "Fonts/arial.ttf"); 
		mListItems= new ArrayList<SingleTextDataModel>();
		
		// Picks which string array fills the list. The same test is repeated in onListItemClick,
		// which keeps the rows and the routing in step.
		if(mValue==AppConstants.Music_Click)
		{
			((RadioSearchMainActivity)getSherlockActivity()).pushTree("Music");
			Log.i("Click","Yuppie :) !!   1");
			// The array length fixes the row count. Each entry becomes one SingleTextDataModel in
			// the same order, so position i of the list view is entry i of R.array.main_music.
			int len=getResources().getStringArray(R.array.main_music).length;
			for (int i = 0; i < len; i++)
			{
				SingleTextDataModel data= new SingleTextDataModel();
				Log.i("MusicText",getResources().getStringArray(R.array.main_music)[i]);
				data.setText(getResources().getStringArray(R.array.main_music)[i]);
				mListItems.add(data);
			}
		}
		else if(mValue==AppConstants.Talk_Click)
		{
			((RadioSearchMainActivity)getSherlockActivity()).pushTree("Talk");
			Log.i("Click","Yuppie :) !!   2");
			// Same build as the music branch, but from R.array.main_talk and without logging each
			// entry.
			int len=getResources().getStringArray(R.array.main_talk).length;
			for (int i = 0; i < len; i++)
			{
				SingleTextDataModel data= new SingleTextDataModel();
				data.setText(getResources().getStringArray(R.array.main_talk)[i]);
				mListItems.add(data);
			}
		}
		else
		{
			// No branch matched, so mListItems stays empty; the adapter below is still installed
			// and shows an empty list.
			Log.i("Click","No :( !!");
		}
		// Installed in every branch, including the empty one, so the list view always has an
		// adapter after this method.
		adapter = new SingleTextRowAdapter(getSherlockActivity(), mListItems,typeface);
		setListAdapter(adapter);
	}
	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		Log.i("ClickPosition",position+"");
		// Routing repeats the onActivityCreated test on mValue. When mValue matches neither
		// constant, a click does nothing beyond the superclass call.
		if(mValue==AppConstants.Music_Click)
		{
			// The position is compared directly with AppConstants values, so each constant only
			// routes the row whose index in R.array.main_music equals it. There are two kinds of
			// destination: MTStationSearchFragment gets the row text under MusicTalkGenre, and
			// MusicSubFragment gets the constant under MusicSub.
			switch (position) 
			{
				case AppConstants.mSeventies_Click:
					{
						Bundle args=new Bundle();
						// The genre string is the displayed row text taken from mListItems at the
						// clicked position, not a constant. Renaming an array entry therefore
						// changes what the search fragment receives.
						args.putString("MusicTalkGenre", mListItems.get(position).getText());
						MTStationSearchFragment musicfragment=new MTStationSearchFragment();
						// Each click builds a new fragment with fresh arguments and pushes it onto
						// the tab named by the host's mCurrentTab field. Every case in this method
						// passes the same two boolean flags.
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				case AppConstants.mEighties_Click:
					{
						Bundle args=new Bundle();
						args.putString("MusicTalkGenre", mListItems.get(position).getText());
						MTStationSearchFragment musicfragment=new MTStationSearchFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				case AppConstants.mNinties_Click:
					{
						Bundle args=new Bundle();
						args.putString("MusicTalkGenre", mListItems.get(position).getText());
						MTStationSearchFragment musicfragment=new MTStationSearchFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				case AppConstants.mZeros_Click:
					{
						Bundle args=new Bundle();
						args.putString("MusicTalkGenre", mListItems.get(position).getText());
						MTStationSearchFragment musicfragment=new MTStationSearchFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				// Sub-list cases pass the constant itself rather than the row text. For example, a
				// click at the position equal to mAdultCon_Click sends that same number under
				// MusicSub, and MusicSubFragment reads it from there.
				case AppConstants.mAdultCon_Click:
					{
						Bundle args=new Bundle();
						args.putInt("MusicSub", AppConstants.mAdultCon_Click);
						MusicSubFragment musicfragment=new MusicSubFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				case AppConstants.mAlternative_Click:
					{
						Bundle args=new Bundle();
						args.putInt("MusicSub", AppConstants.mAlternative_Click);
						MusicSubFragment musicfragment=new MusicSubFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				case AppConstants.mChristianMusic_Click:
					{
						Bundle args=new Bundle();
						args.putInt("MusicSub", AppConstants.mChristianMusic_Click);
						MusicSubFragment musicfragment=new MusicSubFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				// Classical, like the decade rows, goes straight to station search with its row
				// text instead of opening a sub-list.
				case AppConstants.mClassical_Click:
					{
						Bundle args=new Bundle();
						args.putString("MusicTalkGenre", mListItems.get(position).getText());
						MTStationSearchFragment musicfragment=new MTStationSearchFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				case AppConstants.mCountry_Click:
					{
						Bundle args=new Bundle();
						args.putInt("MusicSub", AppConstants.mCountry_Click);
						MusicSubFragment musicfragment=new MusicSubFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				case AppConstants.mElectronic_Click:
					{
						Bundle args=new Bundle();
						args.putInt("MusicSub", AppConstants.mElectronic_Click);
						MusicSubFragment musicfragment=new MusicSubFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				case AppConstants.mHipHop_Click:
					{
						Bundle args=new Bundle();
						args.putString("MusicTalkGenre", mListItems.get(position).getText());
						MTStationSearchFragment musicfragment=new MTStationSearchFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				case AppConstants.mHitMusic_Click:
					{
						Bundle args=new Bundle();
						args.putInt("MusicSub", AppConstants.mHitMusic_Click);
						MusicSubFragment musicfragment=new MusicSubFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				case AppConstants.mJazz_Click:
					{
						Bundle args=new Bundle();
						args.putString("MusicTalkGenre", mListItems.get(position).getText());
						MTStationSearchFragment musicfragment=new MTStationSearchFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				case AppConstants.mLatin_Click:
					{
						Bundle args=new Bundle();
						args.putInt("MusicSub", AppConstants.mLatin_Click);
						MusicSubFragment musicfragment=new MusicSubFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
				
				case AppConstants.mOldies_Click:
					{
						Bundle args=new Bundle();
						args.putInt("MusicSub", AppConstants.mOldies_Click);
						MusicSubFragment musicfragment=new MusicSubFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				case AppConstants.mRocks_Click:
					{
						Bundle args=new Bundle();
						args.putInt("MusicSub", AppConstants.mRocks_Click);
						MusicSubFragment musicfragment=new MusicSubFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
				
				case AppConstants.mRoots_Click:
					{
						Bundle args=new Bundle();
						args.putInt("MusicSub", AppConstants.mRoots_Click);
						MusicSubFragment musicfragment=new MusicSubFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				case AppConstants.mSoul_Click:
					{
						Bundle args=new Bundle();
						args.putInt("MusicSub", AppConstants.mSoul_Click);
						MusicSubFragment musicfragment=new MusicSubFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				case AppConstants.mWorld_Click:
					{
						Bundle args=new Bundle();
						args.putInt("MusicSub", AppConstants.mWorld_Click);
						MusicSubFragment musicfragment=new MusicSubFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				case AppConstants.mOtherMusic_Click:
					{
						Bundle args=new Bundle();
						args.putString("MusicTalkGenre", mListItems.get(position).getText());
						MTStationSearchFragment musicfragment=new MTStationSearchFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				// Any position with no case, including one past the listed constants, is ignored.
				default:
					break;
				}
		}
		else if(mValue==AppConstants.Talk_Click)
		{
			// Talk rows use the same matching of position against the indices of
			// R.array.main_talk. This switch has no default, so an unlisted position also does
			// nothing.
			switch (position) 
			{
				case AppConstants.tBusiness_Click:
					{
						Bundle args=new Bundle();
						// Business, comedy, conservative, progressive and politics all search
						// stations by their row text.
						args.putString("MusicTalkGenre", mListItems.get(position).getText());
						MTStationSearchFragment musicfragment=new MTStationSearchFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
				case AppConstants.tComedy_Click:
					{
						Bundle args=new Bundle();
						args.putString("MusicTalkGenre", mListItems.get(position).getText());
						MTStationSearchFragment musicfragment=new MTStationSearchFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					
					break;
					
				// News, public, religious, sports and other talk open TalkSubFragment instead,
				// with the matching constant under TalkSub.
				case AppConstants.tNews_Click:
					{
						Bundle args=new Bundle();
						args.putInt("TalkSub", AppConstants.tNews_Click);
						TalkSubFragment talkfragment=new TalkSubFragment();
						talkfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, talkfragment, true,true);
					}
					break;
					
				case AppConstants.tConservative_Click:
					{
						Bundle args=new Bundle();
						args.putString("MusicTalkGenre", mListItems.get(position).getText());
						MTStationSearchFragment musicfragment=new MTStationSearchFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				case AppConstants.tProgressive_Click:
					{
						Bundle args=new Bundle();
						args.putString("MusicTalkGenre", mListItems.get(position).getText());
						MTStationSearchFragment musicfragment=new MTStationSearchFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				case AppConstants.tPolitics_Click:
					{
						Bundle args=new Bundle();
						args.putString("MusicTalkGenre", mListItems.get(position).getText());
						MTStationSearchFragment musicfragment=new MTStationSearchFragment();
						musicfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, musicfragment, true,true);
					}
					break;
					
				case AppConstants.tPublic_Click:
					{
						Bundle args=new Bundle();
						args.putInt("TalkSub", AppConstants.tPublic_Click);
						TalkSubFragment talkfragment=new TalkSubFragment();
						talkfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, talkfragment, true,true);
					}
					break;
					
				case AppConstants.tReligious_Click:
					{
						Bundle args=new Bundle();
						args.putInt("TalkSub", AppConstants.tReligious_Click);
						TalkSubFragment talkfragment=new TalkSubFragment();
						talkfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, talkfragment, true,true);
					}
					break;
					
				case AppConstants.tSports_Click:
					{
						Bundle args=new Bundle();
						args.putInt("TalkSub", AppConstants.tSports_Click);
						TalkSubFragment talkfragment=new TalkSubFragment();
						talkfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, talkfragment, true,true);
					}
					break;
					
				case AppConstants.tOtherTalk_Click:
					{
						Bundle args=new Bundle();
						args.putInt("TalkSub", AppConstants.tOtherTalk_Click);
						TalkSubFragment talkfragment=new TalkSubFragment();
						talkfragment.setArguments(args);
						((RadioSearchMainActivity) getActivity()).pushFragments(((RadioSearchMainActivity) getActivity()).mCurrentTab, talkfragment, true,true);
					}
					break;
				}
		}
	}

}
