/*
 * Lists radio stations for the genre name passed under "MusicTalkGenre", fetching station XML a
 * page at a time in background tasks and showing each station's call sign with its current song
 * or, failing that, its genre. GetMTStations loads the first page, appends the parsed rows and
 * then one empty row that the adapter draws as a "Load More" item. Tapping that row runs
 * GetMoreMTStations, which inserts the next page just before it. Both tasks make a second request
 * for now-playing events keyed by the page's call signs and copy song titles onto matching rows.
 * The static page offset is advanced by getAPILink before each request and moved back one page
 * when a page is cancelled or fails, and tapping a station row starts a stream lookup by its
 * station id.
 */
package com.calteto.search.stationtab;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.calteto.search.AppConstants;
import com.calteto.search.R;
import com.calteto.search.RadioSearchMainActivity;
import com.calteto.search.commonclasses.GetStationStreamingURL;
import com.calteto.search.util.ParseXML;
import com.calteto.search.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MTStationSearchFragment extends SherlockListFragment {

	/**
	 * Shared by the adapter and both tasks; once a non-empty page has loaded, its last element is
	 * the placeholder row whose fields are all null.
	 */
	List<MTStationSearchDataModel> mRowList;
	MTStationSearchRowAdapter mAdapter;
	/**
	 * Station count of the latest page, written on a task's background thread; only a page of at
	 * least MTListPageSize stations lets the "Load More" row fetch another.
	 */
	int LastNumberOfStations;

	/**
	 * Static, so every instance of this fragment shares it; it holds the offset the next page
	 * request will use.
	 */
	private static int mOffSet = 0;
	private String mStationName;

	Utility util;

	GetStationStreamingURL streamTask;
	GetMoreMTStations mMoreTask;
	GetMTStations mTask;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reset because the static field would otherwise keep the offset left by a previous
		// genre's list.
		mOffSet = 0;
		mStationName = getArguments().getString("MusicTalkGenre");
		((RadioSearchMainActivity) getSherlockActivity())
		.pushTree(mStationName);
		util = new Utility(getSherlockActivity());
		mRowList = new ArrayList<MTStationSearchDataModel>();
		Typeface typeface = Typeface.createFromAsset(getSherlockActivity()
				.getAssets(), "Fonts/arial.ttf");
		mAdapter = new MTStationSearchRowAdapter(getActivity(), mRowList,
				typeface);
		setListAdapter(mAdapter);
		if (util.isInternetAvailable()) {
			mTask = new GetMTStations();
			// With page size P, getAPILink(0) returns the link for offset 0 and leaves mOffSet at
			// P.
			mTask.execute(getAPILink(mOffSet));
		} else {
			util.MakeToast(R.string.InternetProb);
			setEmptyText(getResources().getString(R.string.noStation));
		}
	}

	// Builds the link for the given offset and advances the stored offset by one page
	public String getAPILink(int offset) {
		// Example with page size P: when mOffSet is 2P, getAPILink(mOffSet) returns the link for
		// offset 2P and leaves mOffSet at 3P.
		mOffSet += AppConstants.MTListPageSize;
		return AppConstants.getSearchByNGC_API(offset, mStationName);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Log.i("ListPos", position + "");
		if (util.isInternetAvailable()) {
			// The last position is the placeholder; if the last page held fewer than a full page
			// of stations, tapping it does nothing.
			if (position == mRowList.size() - 1 && LastNumberOfStations >= AppConstants.MTListPageSize) {
				mMoreTask = new GetMoreMTStations();
				mMoreTask.execute(getAPILink(mOffSet));
			} else if (position != (mRowList.size() - 1)) {
				// Any station row starts a stream lookup using that row's station id and genre.
				streamTask = new GetStationStreamingURL(
						getSherlockActivity(), mRowList.get(position)
						.getStationID(), mRowList.get(position)
						.getUberGenre(), "");
				streamTask.execute(AppConstants
						.getStreamUsingIdAPI(mRowList.get(position)
								.getStationID()));
			}
		} else {
			util.MakeToast(R.string.InternetProb);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A page that onPause cancelled is asked for again, from the same offset.
		if (mTask != null && mTask.isCancelled()) {
			// Stepping back one page cancels out getAPILink's increment: mOffSet 2P after
			// requesting P becomes P, the link for P is built, and mOffSet returns to 2P.
			mOffSet -= AppConstants.MTListPageSize;
			// An AsyncTask instance can execute only once, so the cancelled page needs a new task.
			mTask = new GetMTStations();
			mTask.execute(getAPILink(mOffSet));
		}
		if (mMoreTask != null && mMoreTask.isCancelled()) {
			mOffSet -= AppConstants.MTListPageSize;
			mMoreTask = new GetMoreMTStations();
			mMoreTask.execute(getAPILink(mOffSet));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled AsyncTask skips onPostExecute, so the spinner its onPostExecute would hide
		// is hidden here.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					false);
		}
		// The stream lookup is cancelled but, unlike the page tasks, is not restarted in onResume.
		if (streamTask != null && streamTask.getStatus() == AsyncTask.Status.RUNNING) {
			streamTask.cancel(true);
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					false);
			Log.i("Task", "Canceled");
		}
		if (mMoreTask != null
				&& mMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
			mMoreTask.cancel(true);
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					false);
		}

	}

	/**
	 * Draws rows from the same list object the fragment fills, so notifyDataSetChanged is all a
	 * task needs after changing mRowList.
	 */
	public class MTStationSearchRowAdapter extends BaseAdapter {

		private List<MTStationSearchDataModel> mList;
		Typeface typeface;

		private Activity activity;
		private LayoutInflater inflater = null;

		public MTStationSearchRowAdapter(Activity activity,
				List<MTStationSearchDataModel> list, Typeface typeface) {
			this.activity = activity;
			this.mList = list;
			this.typeface = typeface;
			inflater = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep ListView from recycling a "Load More" view into a station row or
			// the reverse.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Relies on the list ending with the placeholder row; the last position gets type 1,
			// the "Load More" layout.
			return position == (getCount() - 1) ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			int theType = getItemViewType(position);
			// The "Load More" row shows a fixed icon and label and reads nothing from its model.
			if (theType == 1) {
				if (convertView == null)
					view = inflater.inflate(R.layout.stationmain_rowitem, null);

				ImageView image = (ImageView) view
						.findViewById(R.id.stationImageView);
				TextView text = (TextView) view
						.findViewById(R.id.stationTextView);
				text.setTypeface(typeface);
				image.setImageResource(R.drawable.add_content);
				text.setText("Load More Station(s)");
			} else {
				if (convertView == null)
					view = inflater.inflate(R.layout.musictalk_rowitem, null);

				TextView callText = (TextView) view
						.findViewById(R.id.MusicTalkCallText);
				TextView uberText = (TextView) view
						.findViewById(R.id.MusicTalkUberText);
				callText.setTypeface(typeface);
				uberText.setTypeface(typeface);

				callText.setText(mList.get(position).getCallSign().trim());
				uberText.setSelected(true);
				// Tasks set every station's title to "" before the now-playing lookup, so a
				// station with no matching event shows its genre here.
				if (mList.get(position).getSongTitle().equals("")) {
					uberText.setText(mList.get(position).getUberGenre());
				} else {
					uberText.setText(mList.get(position).getSongTitle());
				}

				Log.i("SongTitle", uberText.getText().toString());
			}
			return view;
		}
	}

	/**
	 * Holder for one station's parsed fields; the "Load More" placeholder is an instance with no
	 * setter called.
	 */
	public class MTStationSearchDataModel {

		private String StationID;
		private String CallSign;
		private String UberGenre;
		private String Country;
		private String SubGenre;
		private String songtitle;

		public void setStationID(String _StationID) {
			StationID = _StationID;
		}

		public String getStationID() {
			return StationID;
		}

		public void setCallSign(String CallSign) {
			this.CallSign = CallSign;
		}

		public String getCallSign() {
			return CallSign;
		}

		public void setUberGenre(String UberGenre) {
			this.UberGenre = UberGenre;
		}

		public String getUberGenre() {
			return UberGenre;
		}

		public void setCountry(String Country) {
			this.Country = Country;
		}

		public String getCountry() {
			return Country;
		}

		public void setSubGenre(String SubGenre) {
			this.SubGenre = SubGenre;
		}

		public String getSubGenre() {
			return SubGenre;
		}

		public void setSongTitle(String songtitle) {
			this.songtitle = songtitle;
		}

		public String getSongTitle() {
			return songtitle;
		}
	}

	/**
	 * Loads the first page: the station request and the now-playing request run in doInBackground,
	 * and onPostExecute adds the rows on the UI thread.
	 */
	public class GetMTStations extends AsyncTask<String, Integer, String> {

		String callsign;
		String artist;
		String song;
		String listSongTitle;
		StringBuilder callsignBuilder;
		/** Filled off the UI thread; onPostExecute hands the rows to mRowList. */
		List<MTStationSearchDataModel> rows = new ArrayList<MTStationSearchDataModel>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getSherlockActivity()
			.setSupportProgressBarIndeterminateVisibility(true);
			// A new builder each run, so call signs from an earlier execution are not carried
			// over.
			callsignBuilder = new StringBuilder();

		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("mAPILink", params[0]);
			String XML = null;
			try {
				XML = ParseXML.getXmlFromUrl(params[0]);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
			if (XML != null) {
				NodeList nodeList = ParseXML.getDomElement(XML)
						.getElementsByTagName("station");
				// The click handler reads this count to decide whether "Load More" may fetch
				// again.
				LastNumberOfStations = nodeList.getLength();
				if (nodeList.getLength() != 0) {
					for (int i = 0; i < nodeList.getLength(); i++) {
						// After cancellation the remaining station nodes are skipped; rows already
						// parsed stay in rows.
						if (!isCancelled()) {
							Element e = (Element) nodeList.item(i);
							MTStationSearchDataModel row = new MTStationSearchDataModel();
							row.setStationID(ParseXML.getValue(e, "station_id")
									.trim());
							row.setCallSign(ParseXML.getValue(e, "callsign")
									.trim());
							row.setUberGenre(ParseXML.getValue(e, "ubergenre")
									.trim());
							row.setCountry(ParseXML.getValue(e, "country")
									.trim());
							row.setSubGenre(ParseXML.getValue(e, "subgenre")
									.trim());
							row.setSongTitle("");
							rows.add(row);
							// Building the callsign list for the now-playing lookup
							callsignBuilder
									.append(rows.get(i).getCallSign()
											+ ";");
						}
					}
					// Fetching the currently playing songs for these callsigns
					Log.i("stingbuild", callsignBuilder.toString());
					// The call signs go out as one string with a ";" after each, for example
					// "A;B;" for two stations.
					Log.i("Callsignapi",
							AppConstants
							.getSongListCurrentlyPlayingAPI(callsignBuilder
									.toString()));
					String XMLCurrentSong = null;
					try {
						XMLCurrentSong = ParseXML.getXmlFromUrl(
								AppConstants
								.getSongListCurrentlyPlayingAPI(callsignBuilder
										.toString()));
					} catch (ConnectTimeoutException e) {
						e.printStackTrace();
					}
					if (XMLCurrentSong != null) {
						NodeList nodeListCurrentSong = ParseXML
								.getDomElement(XMLCurrentSong)
								.getElementsByTagName("event");
						if (nodeListCurrentSong.getLength() != 0) {

							for (int i = 0; i < nodeListCurrentSong.getLength(); i++) {
								Element eCurrentSong = (Element) nodeListCurrentSong
										.item(i);
								// Only event elements whose parent is not named "events" are read;
								// events sitting directly under an "events" element are skipped.
								if (!eCurrentSong.getParentNode().getNodeName()
										.trim().equals("events")) {
									callsign = "";
									artist = "";
									song = "";
									callsign = ParseXML.getValue(
											eCurrentSong, "callsign").replace("\n", "")
											.trim();
									artist = ParseXML.getValue(
											eCurrentSong, "artist").replace("\n", "")
											.trim();
									song = ParseXML.getValue(
											eCurrentSong, "title").replace("\n", "")
											.trim();
									Log.i("nodeLength", artist + " " + song + " "
											+ callsign);
									// Matches by exact call sign and stops at the first matching
									// row, so a duplicate call sign on the page gets no title.
									for (int j = 0; j < rows.size(); j++) {
										if (callsign.equals(rows.get(j)
												.getCallSign())) {
											// Title format: song "S" with artist "A" gives "S -
											// A", no artist gives "S", neither gives ""; an empty
											// song with artist "A" gives " - A".
											if (artist.equals("")
													&& song.equals("")) {
												listSongTitle = "";
											} else if (artist.equals("")) {
												listSongTitle = song;
											} else {
												listSongTitle = song + " - "
														+ artist;
											}
											// Updating the song title only
											MTStationSearchDataModel row = rows
													.get(j);
											row.setSongTitle(listSongTitle);
											rows.remove(j);
											rows.add(j, row);
											Log.i("position",
													"IfPhase  "
															+ rows.get(j)
															.getSongTitle());
											break;
										}
									}
								}
							}
							for (int k = 0; k < rows.size(); k++) {
								Log.i("mRowitems",
										rows.get(k).getCallSign());
							}
						}
					}
				}
			}
			// The result is unused; onPostExecute reads the rows field instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs only when the task was not cancelled; rows may still be empty when a request
			// failed or returned no stations.
			mRowList.addAll(rows);
			// Trailing empty row serves as the "Load More" item
			if (mRowList.size() != 0) {
				// The placeholder is added only when the list is non-empty, so an empty first page
				// shows no "Load More" row.
				MTStationSearchDataModel row = new MTStationSearchDataModel();
				mRowList.add(row);
				mAdapter.notifyDataSetChanged();
			}
			getSherlockActivity()
			.setSupportProgressBarIndeterminateVisibility(false);
			Log.i("ListItemsSize", mRowList.size() + "");

		}
	}

	/**
	 * Loads each later page the same way as GetMTStations, but places its rows before the existing
	 * placeholder instead of appending a new one.
	 */
	public class GetMoreMTStations extends AsyncTask<String, Integer, String> {

		String callsign;
		String artist;
		String song;
		String listSongTitle;
		StringBuilder callsignBuilder;
		int mListSize;
		/** Filled off the UI thread; onPostExecute inserts the rows before "Load More". */
		List<MTStationSearchDataModel> rows = new ArrayList<MTStationSearchDataModel>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getSherlockActivity()
			.setSupportProgressBarIndeterminateVisibility(true);
			callsignBuilder = new StringBuilder();
			// The placeholder's index, taken on the UI thread before the request: with 20 stations
			// plus the placeholder it is 20, and new rows are inserted from there.
			mListSize = mRowList.size() - 1;

		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("mAPILink", params[0]);
			String XML = null;
			try {
				XML = ParseXML.getXmlFromUrl(params[0]);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				util.MakeToast(R.string.internetTimeout);
			}
			// A page that failed is asked for again by the next "Load More".
			if (XML == null)
				mOffSet -= AppConstants.MTListPageSize;
			if (XML != null) {
				NodeList nodeList = ParseXML.getDomElement(XML)
						.getElementsByTagName("station");
				// A short page here disables further "Load More" taps.
				LastNumberOfStations = nodeList.getLength();
				if (nodeList.getLength() != 0) {
					for (int i = 0; i < nodeList.getLength(); i++) {
						if (!isCancelled()) {
							Element e = (Element) nodeList.item(i);
							MTStationSearchDataModel row = new MTStationSearchDataModel();
							row.setStationID(ParseXML.getValue(e, "station_id")
									.trim());
							row.setCallSign(ParseXML.getValue(e, "callsign")
									.trim());
							row.setUberGenre(ParseXML.getValue(e, "ubergenre")
									.trim());
							row.setCountry(ParseXML.getValue(e, "country")
									.trim());
							row.setSubGenre(ParseXML.getValue(e, "subgenre")
									.trim());
							row.setSongTitle("");
							rows.add(row);

							// The last row of rows is the station just added.
							callsignBuilder.append(rows
									.get(rows.size() - 1).getCallSign()
									+ ";");
						}
					}
					// Fetching the currently playing songs for these callsigns
					Log.i("mRowitems", rows.size() + "");
					Log.i("stingbuild", callsignBuilder.toString());
					Log.i("Callsignapi",
							AppConstants
							.getSongListCurrentlyPlayingAPI(callsignBuilder
									.toString()));
					String XMLCurrentSong = null;
					try {
						XMLCurrentSong = ParseXML.getXmlFromUrl(
								AppConstants
								.getSongListCurrentlyPlayingAPI(callsignBuilder
										.toString()));
					} catch (ConnectTimeoutException e) {
						e.printStackTrace();
					}
					if (XMLCurrentSong != null) {
						NodeList nodeListCurrentSong = ParseXML
								.getDomElement(XMLCurrentSong)
								.getElementsByTagName("event");
						if (nodeListCurrentSong.getLength() != 0) {

							for (int i = 0; i < nodeListCurrentSong.getLength(); i++) {
								Element eCurrentSong = (Element) nodeListCurrentSong
										.item(i);
								
								if (!eCurrentSong.getParentNode().getNodeName().trim().equals("events")) {
									callsign = "";
									artist = "";
									song = "";
									callsign = ParseXML.getValue(
											eCurrentSong, "callsign").replace("\n", "")
											.trim();
									artist = ParseXML.getValue(
											eCurrentSong, "artist").replace("\n", "")
											.trim();
									song = ParseXML.getValue(
											eCurrentSong, "title").replace("\n", "")
											.trim();
									Log.i("nodeData", "Artist:  " + artist
											+ " Song:  " + song
											+ "  Callsign:  " + callsign);
									// Matching covers only this page's rows, so earlier pages
									// keep their titles.
									for (int j = 0; j < rows.size(); j++) {
										Log.i("nodeData", callsign + " : "
												+ rows.get(j).getCallSign());
										if (callsign.equals(rows.get(j)
												.getCallSign())) {
											// Same title format as GetMTStations: "S - A", "S", or
											// "" when both are empty.
											if (artist.equals("")
													&& song.equals("")) {
												listSongTitle = "";
											} else if (artist.equals("")) {
												listSongTitle = song;
											} else {
												listSongTitle = song + " - "
														+ artist;
											}
											// Updating the song title only
											MTStationSearchDataModel row = rows
													.get(j);
											row.setSongTitle(listSongTitle);
											rows.remove(j);
											rows.add(j, row);
											Log.i("position",
													"IfPhase  "
															+ rows.get(j)
															.getSongTitle());
											break;
										}
									}
								}
							}
							Log.i("mRowitems", rows.size() + "");
							for (int k = 0; k < rows.size(); k++) {
								Log.i("mRowitems",
										rows.get(k).getCallSign());
							}
						}
					}
				}
			}
			// Returns nothing; onPostExecute uses the rows field.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			getSherlockActivity()
			.setSupportProgressBarIndeterminateVisibility(false);
			// Inserted before the trailing "Load More" row
			mRowList.addAll(mListSize, rows);
			Log.i("ListItemsSize", mRowList.size() + "");
			// If the request failed, rows is empty and only the spinner changes; the offset was
			// already moved back.
			mAdapter.notifyDataSetChanged();
		}
	}
}
