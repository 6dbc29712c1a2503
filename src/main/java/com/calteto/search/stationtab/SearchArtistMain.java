/*
 * A fragment for searching by artist: typing in the autocomplete field fetches artist-name
 * suggestions, picking one fetches the stations playing that artist, and tapping a station row
 * starts a stream lookup by its call sign. Keystrokes drive GetArtistSuggestions, which rebuilds
 * the dropdown adapter over ArtistNameList. A dropdown pick drives GetStationPlayingArtist, which
 * refills mListRowItems, the same list that StationPlayingArtistAdapter reads. Before a new task
 * of a kind starts, any running one of that kind is cancelled, and onPause cancels all three, so a
 * stale task never reaches onPostExecute.
 */
package com.calteto.search.stationtab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.calteto.search.AppConstants;
import com.calteto.search.R;
import com.calteto.search.RadioSearchMainActivity;
import com.calteto.search.commonclasses.GetStationStreamingURL;
import com.calteto.search.util.ParseXML;
import com.calteto.search.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SearchArtistMain extends SherlockFragment implements TextWatcher,
		View.OnClickListener {

	/**
	 * Latest suggestion task, kept so the next keystroke or onPause can cancel it while it runs.
	 */
	GetArtistSuggestions ArtistTask;

	AutoCompleteTextView autotextview;
	public List<String> ArtistNameList;
	ArrayAdapter<String> AutoCompleteAdapter;
	ListView mListView;
	/**
	 * Latest station lookup, kept so a new dropdown pick or onPause can cancel it.
	 */
	GetStationPlayingArtist mSPATask;
	List<StationPlayingArtistDataModel> mListRowItems;
	StationPlayingArtistAdapter mListAdapter;
	GetStationStreamingURL mStreamTask;
	Utility util;
	/**
	 * Artist chosen from the dropdown, read later by the lookup's onPostExecute for the no-match
	 * toast.
	 */
	String mCurrentArtist;

    boolean isItemClicked = false;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.searchartist_main, container,
				false);
		// Loaded once per view and handed to the row adapter, which applies it to both text views
		// of every row.
		Typeface typeface = Typeface.createFromAsset(getSherlockActivity()
				.getAssets(), "Fonts/arial.ttf");

		((RadioSearchMainActivity) getSherlockActivity())
				.pushTree("Search by artist");

		util = new Utility(getSherlockActivity());

		autotextview = (AutoCompleteTextView) view
				.findViewById(R.id.SearchArtistAutoComplete);
		mListView = (ListView) view.findViewById(R.id.SearchArtistList);

		// Starts empty; each suggestion task swaps in a new list in onPreExecute.
		ArtistNameList = new ArrayList<String>();

		mListRowItems = new ArrayList<StationPlayingArtistDataModel>();
		// The adapter holds mListRowItems itself, not a copy, so the lookup task's clear and
		// addAll show up after notifyDataSetChanged.
		mListAdapter = new StationPlayingArtistAdapter(getSherlockActivity(),
				mListRowItems, typeface);
		mListView.setAdapter(mListAdapter);

		// A tap on the field toggles the soft keyboard, with the same flags as the dropdown pick
		// below.
		autotextview.setOnClickListener(this);

		autotextview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {

        isItemClicked = true;
		Log.i("ListItemDropDown",autotextview.getText().toString());
        
        InputMethodManager in = (InputMethodManager) getSherlockActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        in.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                
 	 // A running lookup is cancelled first; AsyncTask skips onPostExecute for a cancelled task, so
 	 // its rows can't be added after the new lookup clears the list.
 	 if (mSPATask != null
	 && mSPATask.getStatus() == GetStationPlayingArtist.Status.RUNNING) {
	 mSPATask.cancel(true);
 	
	 // The cancelled task's onPostExecute won't run to hide the spinner, so it is hidden here.
	 getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
	 false);
	 }
	 
		// By now the field holds the picked suggestion, so this is the artist name sent in the
		// lookup URL.
		mCurrentArtist=autotextview.getText().toString();
        	
	 if (util.isInternetAvailable()) {
	 mSPATask = new GetStationPlayingArtist();
	 mSPATask.execute(AppConstants
	 .getStationsPlayingArtistSongAPI(mCurrentArtist));
	 } 
	 else 
	 util.MakeToast(R.string.InternetProb);
 	
         }
			});

		autotextview.addTextChangedListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				if (util.isInternetAvailable()) {
					mStreamTask = new GetStationStreamingURL(
							getSherlockActivity(), "", "", "");

					// The row index is used directly against mListRowItems, which changes only on
					// the UI thread, together with the adapter's notification.
					mStreamTask.execute(AppConstants
							.getStreamUsingCallsignAPI(mListRowItems
									.get(arg2).getCallSign()));
				} else {
					util.MakeToast(R.string.InternetProb);
				}

			}
		});
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	        // Each running task is cancelled and the spinner hidden, so no onPostExecute updates
	        // this fragment's views after it pauses.
	        if (ArtistTask != null
			&& ArtistTask.getStatus() == GetArtistSuggestions.Status.RUNNING) {
		ArtistTask.cancel(true);
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
				false);
	}
		if (mSPATask != null
				&& mSPATask.getStatus() == GetStationPlayingArtist.Status.RUNNING) {
			mSPATask.cancel(true);
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					false);
			Log.i("Task", "Canceled");
		}
		if (mStreamTask != null
				&& mStreamTask.getStatus() == AsyncTask.Status.RUNNING) {
			mStreamTask.cancel(true);
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					false);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (util.isInternetAvailable()) {
			// isPerformingCompletion is true while a picked suggestion replaces the text, so
			// picking an item starts no suggestion request. The length check needs two or more
			// characters: typing "a" sends nothing, "ab" sends a request.
			if (!autotextview.isPerformingCompletion() && s.length() > 1) {
				if (ArtistTask != null
						&& ArtistTask.getStatus() == GetArtistSuggestions.Status.RUNNING) {
					ArtistTask.cancel(true);
					getSherlockActivity()
							.setSupportProgressBarIndeterminateVisibility(false);
				}
					
					// Each qualifying keystroke needs a new task, because an AsyncTask can run
					// only once.
					ArtistTask = new GetArtistSuggestions();
					ArtistTask.execute(AppConstants
							.getSearchByArtistAPI(autotextview.getText()
									.toString()));
				
			}
		} else {
			// With no connection the toast appears again on every keystroke.
			util.MakeToast(R.string.InternetProb);
		}

	}

	@Override
	public void onClick(View v) {
		 InputMethodManager in = (InputMethodManager) getSherlockActivity()
                 .getSystemService(Context.INPUT_METHOD_SERVICE);
         in.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Fetches the suggestion XML for the typed text, collects the trimmed text of each artist
	 * element, then shows those names as the dropdown.
	 */
	public class GetArtistSuggestions extends AsyncTask<String, Integer, String> {

		/** Filled off the UI thread; onPostExecute hands the names to ArtistNameList. */
		List<String> names = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					true);
			
			// A new list for this request, so the dropdown only holds names from it. The list the
			// dropdown shows now, and filters on its own thread, is left as it is.
			ArtistNameList = new ArrayList<String>();

		}

		@Override
		protected String doInBackground(String... params) {
			Document XMLDoc = null;
			try {
				// If the connection times out, the trace is printed and XMLDoc stays null, so no
				// names are read and the dropdown gets an empty adapter.
				XMLDoc = ParseXML.getDomElement(ParseXML
						.getXmlFromUrl(params[0]));
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();

			}

			if (XMLDoc != null) {
				NodeList node = XMLDoc.getElementsByTagName("artist");
				// Checking isCancelled() stops reading names once a newer keystroke has replaced
				// this task.
				for (int i = 0; i < node.getLength() && !isCancelled(); i++) {
					Element element = (Element) node.item(i);
					Log.i("CheckString", element.getTextContent());
					names.add(element.getTextContent().trim());
				}

			}

			// The names travel in the names field, not in the returned result, which is always
			// null.
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					false);

			// A new adapter is built over the new list each time, so the dropdown reflects the
			// names gathered in the background.
			ArtistNameList.addAll(names);
			AutoCompleteAdapter = new ArrayAdapter<String>(
					getSherlockActivity(),
					R.layout.sherlock_spinner_dropdown_item,
					ArtistNameList);
			autotextview.setAdapter(AutoCompleteAdapter);

			// The dropdown is opened only when at least one name came back.
			if (ArtistNameList.size() > 0) {
				autotextview.showDropDown();
			}
		}
	}

	/**
	 * Fetches the stations playing the chosen artist and turns each station element into one row
	 * for the list.
	 */
	public class GetStationPlayingArtist extends
			AsyncTask<String, Integer, String> {

		/** Filled off the UI thread; onPostExecute hands the rows to mListRowItems. */
		List<StationPlayingArtistDataModel> rows = new ArrayList<StationPlayingArtistDataModel>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					true);
			// The list is shared with mListAdapter; it is cleared before the fetch and the adapter
			// told at once, so no row of the earlier search can be tapped.
			mListRowItems.clear();
			mListAdapter.notifyDataSetChanged();

		}

		@Override
		protected String doInBackground(String... params) {
			Document XMLDoc = null;
			try {
				XMLDoc = ParseXML.getDomElement(ParseXML
						.getXmlFromUrl(params[0]));
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();

			}

			if (XMLDoc != null) {
				NodeList node = XMLDoc.getElementsByTagName("station");
				for (int i = 0; i < node.getLength() && !isCancelled(); i++) {
					Element element = (Element) node.item(i);

					StationPlayingArtistDataModel data = new StationPlayingArtistDataModel();
					// Each field is read with ParseXML.getValue from a child of the same station
					// element and trimmed before it is stored.
					data.setCallSign(ParseXML.getValue(element, "callsign").trim());
					data.setSongControlId(ParseXML.getValue(element,
							"songcontrol_id").trim());
					data.setSongListId(ParseXML.getValue(element, "songlist_id").trim());
					data.setSongStamp(ParseXML.getValue(element, "songstamp").trim());
					data.setSongTitle(ParseXML.getValue(element, "songtitle").trim());
					data.setSongArtist(ParseXML.getValue(element, "songartist").trim());
					rows.add(data);
				}

			}

			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					false);
			mListRowItems.addAll(rows);
			mListAdapter.notifyDataSetChanged();
			
			InputMethodManager in = (InputMethodManager) getSherlockActivity()
	                 .getSystemService(Context.INPUT_METHOD_SERVICE);
	        // The keyboard is hidden once results arrive so the list is not covered.
	        in.hideSoftInputFromWindow(autotextview.getWindowToken(),0);
			
			// The toast joins the noMatch string, a space and the artist name captured when the
			// item was picked.
			if (mListRowItems.size()==0)
				util.MakeToast(getResources().getString(R.string.noMatch)+" "+mCurrentArtist);
			
			
		}
	}

	/**
	 * Holds one station row: call sign, song ids, stamp, title and artist, all as the trimmed
	 * strings from the XML.
	 */
	public class StationPlayingArtistDataModel {
		private String CallSign;
		private String SongControlId;
		private String SongListId;
		private String SongStamp;
		private String SongTitle;
		private String SongArtist;

		public void setCallSign(String CallSign) {
			this.CallSign = CallSign;
		}

		public String getCallSign() {
			return this.CallSign;
		}

		public void setSongControlId(String SongControlId) {
			this.SongControlId = SongControlId;
		}

		public String getSongControlId() {
			return this.SongControlId;
		}

		public void setSongListId(String SongListId) {
			this.SongListId = SongListId;
		}

		public String getSongListId() {
			return this.SongListId;
		}

		public void setSongStamp(String SongStamp) {
			this.SongStamp = SongStamp;
		}

		public String getSongStamp() {
			return this.SongStamp;
		}

		public void setSongTitle(String SongTitle) {
			this.SongTitle = SongTitle;
		}

		public String getSongTitle() {
			return this.SongTitle;
		}

		public void setSongArtist(String SongArtist) {
			this.SongArtist = SongArtist;
		}

		public String getSongArtist() {
			return this.SongArtist;
		}

	}

	/**
	 * Reads the shared row list on every call, so getCount follows the list as the lookup clears
	 * and refills it.
	 */
	public class StationPlayingArtistAdapter extends BaseAdapter {
		Context context;
		List<StationPlayingArtistDataModel> rowItems;
		Typeface typeface;

		StationPlayingArtistAdapter(Context context,
				List<StationPlayingArtistDataModel> rowItems, Typeface typeface) {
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

			// A recycled row view is reused as it is; a new one is inflated only when none is
			// passed in.
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.musictalk_rowitem, parent, false);
			}
			TextView callsigntxt = (TextView) view
					.findViewById(R.id.MusicTalkCallText);
			callsigntxt.setTypeface(typeface);
			callsigntxt.setTextColor(Color.BLACK);

			TextView songnametxt = (TextView) view
					.findViewById(R.id.MusicTalkUberText);
			songnametxt.setTextColor(Color.BLACK);
			songnametxt.setTypeface(typeface);
			// Setting the selected state lets a marquee-ellipsized TextView scroll its text.
			songnametxt.setSelected(true);

			Log.i("SPAList_Call", rowItems.get(position).getCallSign());
			Log.i("SPAList_Title", rowItems.get(position).getSongTitle());

			// The text view with the Call id gets "title, artist", and the one with the Uber id
			// gets the call sign.
			callsigntxt.setText(rowItems.get(position).getSongTitle() + ", "
					+ rowItems.get(position).getSongArtist());
			callsigntxt.setSelected(true);
			
			songnametxt.setText(rowItems.get(position).getCallSign());

			return view;
		}

	}
}
