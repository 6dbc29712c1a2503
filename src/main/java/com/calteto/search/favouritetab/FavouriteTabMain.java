/*
 * Shows the user's favourite stations in a list and fills in each row's current song.
 * onActivityCreated loads the favourites from the database into mRowItems, the list behind the
 * adapter. If the network is up, it then starts GetSongsPlayist, which requests now-playing data
 * for all stations in one call, writes song titles into the matching rows and refreshes the list
 * when done. Tapping a row starts GetStationStreamingURL. onPause cancels either task if it is
 * still running.
 */
package com.calteto.search.favouritetab;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.calteto.search.AppConstants;
import com.calteto.search.DB.FavouritesDataSource;
import com.calteto.search.DB.RFDataAdapter;
import com.calteto.search.DB.RFDataModel;
import com.calteto.search.R;
import com.calteto.search.commonclasses.GetStationStreamingURL;
import com.calteto.search.util.ParseXML;
import com.calteto.search.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FavouriteTabMain extends SherlockListFragment {

	RFDataAdapter adapter;
	FavouritesDataSource datasource;
	/**
	 * Backs the adapter and is also read and updated by GetSongsPlayist in the background.
	 */
	List<RFDataModel> mRowItems;
	/**
	 * Both tasks are kept in fields so onPause can cancel them.
	 */
	GetStationStreamingURL streamTask;
	GetSongsPlayist mTask;
	Utility util;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The data source is open only while the favourites are read.
		datasource = new FavouritesDataSource(getSherlockActivity());
		mRowItems = new ArrayList<RFDataModel>();
		util = new Utility(getSherlockActivity());
		datasource.open();
		Typeface mTypeface = Typeface.createFromAsset(
				getSherlockActivity().getAssets(), "Fonts/arial.ttf");
		adapter = new RFDataAdapter(getSherlockActivity(), mRowItems,
				mTypeface);
		setListAdapter(adapter);
		// With no favourites, no task starts and the empty text is shown instead.
		if (datasource.getListSize() > 0) {
			mRowItems.addAll(datasource.getFavouriteStations());
			if (util.isInternetAvailable()) {
				mTask = new GetSongsPlayist();
				mTask.execute("");
			} else {
				util.MakeToast(R.string.InternetProb);
				// The list is refreshed here because no task will run; otherwise the task's
				// onPostExecute does it.
				adapter.notifyDataSetChanged();
			}
		} else {
			setEmptyText(getResources().getString(R.string.noFavouriteStation));
		}
		datasource.close();

	}

	/**
	 * Works directly on mRowItems and only changes song titles, never the size of the list.
	 */
	public class GetSongsPlayist extends AsyncTask<String, Integer, String> {
		String callsign, artist, song, listSongTitle;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					true);
		}

		@Override
		protected String doInBackground(String... params) {

			// Station names serve as callsigns and are joined with a trailing ";". For example,
			// rows "AAAA" and "BBBB" give "AAAA;BBBB;".
			StringBuilder strBuilder = new StringBuilder();
			for (int i = 0; i < mRowItems.size(); i++) {
				strBuilder.append(mRowItems.get(i).getStationName() + ";");
			}

			// Current song in progress
			String XMLCurrentSong = null;

			try {
				XMLCurrentSong = ParseXML.getXmlFromUrl(AppConstants
						.getSongListCurrentlyPlayingAPI(strBuilder.toString()));
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}

			// Builds the same URL again just for the log.
			Log.i("Link",
					AppConstants.getSongListCurrentlyPlayingAPI(strBuilder
							.toString()));

			if (XMLCurrentSong != null) {
				// Parsing Current Song
				Document docCurrentSong = ParseXML
						.getDomElement(XMLCurrentSong);
				NodeList nodeCurrentSong = docCurrentSong
						.getElementsByTagName("event");

				if (nodeCurrentSong.getLength() != 0) {
					for (int i = 0; i < nodeCurrentSong.getLength(); i++) {

						Element item = (Element) nodeCurrentSong.item(i);
						// Events whose parent is named exactly "events" are skipped.
						if (!item.getParentNode().getNodeName().trim()
								.equals("events")) {
							callsign = "";
							artist = "";
							song = "";
							callsign = ParseXML
									.getValue(item, "callsign")
									.replace("\n", "").trim();
							artist = ParseXML
									.getValue(item, "artist").replace("\n", "")
									.trim();
							song = ParseXML
									.getValue(item, "title").replace("\n", "")
									.trim();
							Log.i("nodeLength", artist + " " + song + " "
									+ callsign);

							// Takes the first row whose station name equals the callsign. The
							// break means a duplicate name only updates the first such row.
							// Callsigns with no matching row change nothing.
							for (int j = 0; j < mRowItems.size(); j++) {

								if (callsign
										.equals(mRowItems.get(j)
												.getStationName())) {

									// For artist "A" and title "T" the row gets "T - A". With no
									// artist it gets "T", and with neither it gets "".
									if (artist.equals("")
											&& song.equals("")) {

										listSongTitle = "";

									} else if (artist.equals("")) {

										listSongTitle = song;

									} else {

										listSongTitle = song + " - " + artist;

									}
									RFDataModel mData = mRowItems.get(j);
									mData.setSongTitle(listSongTitle);
									// Set back at j, so the list never changes size while the
									// list view reads it.
									mRowItems.set(j, mData);
									Log.i("position",
											"IfPhase  "
													+ mRowItems.get(j)
															.getSongTitle());
									break;
								}

							}

						}

					}
					for (int i = 0; i < mRowItems.size(); i++) {
						Log.i("mRowitems", mRowItems.get(i).getStationName());
					}

				}

			}

			else {
				// Reached when no XML came back, for example after a timeout; every song title is
				// left as it was.
				util.MakeToast(R.string.internetTimeout);

			}

			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Redraws the rows with the song titles written in the background.
			adapter.notifyDataSetChanged();
			getSherlockActivity()
					.setSupportProgressBarIndeterminateVisibility(false);
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Without a network no task starts and only the toast appears.
		if (util.isInternetAvailable()) {
			// The image URL is passed as "", because favourite rows supply none here.
			streamTask = new GetStationStreamingURL(getSherlockActivity(),
					mRowItems.get(position).getStationId(), mRowItems
							.get(position).getStationGenre(), "");
			// A blank id, even one of only spaces, falls back to a lookup by station name;
			// otherwise the id is used.
			if (mRowItems.get(position).getStationId().trim().length() == 0)
				streamTask.execute(AppConstants
						.getStreamUsingCallsignAPI(mRowItems.get(position)
								.getStationName()));
			else
				streamTask.execute(AppConstants.getStreamUsingIdAPI(mRowItems
						.get(position).getStationId()));
		} else {
			util.MakeToast(R.string.InternetProb);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// A cancelled task never reaches onPostExecute, so the spinner is hidden here instead.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {

			mTask.cancel(true);
			getSherlockActivity()
					.setSupportProgressBarIndeterminateVisibility(false);
			Log.i("Task", "Canceled");

		}

		// Cancelling interrupts the lookup, and its loop stops at the next cancellation check.
		if (streamTask != null
				&& streamTask.getStatus() == AsyncTask.Status.RUNNING) {

			streamTask.cancel(true);
			getSherlockActivity()
					.setSupportProgressBarIndeterminateVisibility(false);
			Log.i("Task", "Canceled");

		}

	}

}
