/*
 * Shows a list of radio stations recommended from the most recent entry in a local recents
 * database. GetRecommendedStations fetches station XML, then sends the parsed callsigns in a
 * second request for the songs now playing, and folds those titles into the rows before handing
 * them to mRowList. RecommendationAdapter renders the same mRowList instance, so it sees every
 * refill. Loads start on creation, on refresh and when the fragment is shown with an empty list.
 * Any running load is cancelled on pause, on refresh and before a reload, and tapping a row starts
 * a stream lookup for that station.
 */
package com.calteto.search.recommendationtab;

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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calteto.search.AppConstants;
import com.calteto.search.DB.RecentsDataSource;
import com.calteto.search.R;
import com.calteto.search.commonclasses.GetStationStreamingURL;
import com.calteto.search.commonclasses.LRDataModel;
import com.calteto.search.lazyloadimages.ImageLoader;
import com.calteto.search.util.ParseXML;
import com.calteto.search.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RecommendationTabMain extends SherlockListFragment {

	RecommendationAdapter adapter;
	/**
	 * Created once in onActivityCreated and then only cleared and refilled in place, never
	 * reassigned, because the adapter keeps a reference to this exact list.
	 */
	List<LRDataModel> mRowList;
	Utility util;
	RecentsDataSource rDataSource;
	GetRecommendedStations mRecTask;
	public static String StationID, StationCallSign, StationGenre,
			StationImageURL, StationWebsiteURL, StationStreamURL,
			StationEncoding;
	GetStationStreamingURL streamTask;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
		mRowList = new ArrayList<LRDataModel>();
		util = new Utility(getSherlockActivity());
		Typeface tf = Typeface.createFromAsset(getSherlockActivity()
				.getAssets(), "Fonts/arial.ttf");

		rDataSource = new RecentsDataSource(getSherlockActivity());
		rDataSource.open();
		// There are three outcomes: with no recents there is nothing to base a recommendation on,
		// so only the empty text is set; when online, a load starts for the most recent station's
		// name; when offline, a toast appears and the empty text is set.
		if (rDataSource.isRecentDBEmpty()) {
			setEmptyText(getResources().getString(R.string.noRecommendations));
		} else if (util.isInternetAvailable()) {
			mRecTask = new GetRecommendedStations();
			mRecTask.execute(AppConstants.getRecommendationAPI(rDataSource
					.getMostRecentStation().getStationName()));
		} else {
			util.MakeToast(R.string.InternetProb);
			setEmptyText(getResources().getString(R.string.noRecommendations));
		}
		// The adapter is built from mRowList, so rows the task adds later show up once it calls
		// notifyDataSetChanged.
		adapter = new RecommendationAdapter(getSherlockActivity(), mRowList, tf);
		rDataSource.close();
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Position indexes mRowList directly, matching getItemId, which returns the position
		// itself. The station ID is used both as a constructor argument and to build the request
		// URL.
		if (util.isInternetAvailable()) {		
			streamTask = new GetStationStreamingURL(getSherlockActivity(),
					mRowList.get(position).getStationID(),
					mRowList.get(position).getGenre(), mRowList.get(position)
							.getImageURL());
			streamTask.execute(AppConstants
					.getStreamUsingIdAPI(mRowList.get(position).getStationID()));
		} else
			util.MakeToast(R.string.InternetProb);

	}

	public class GetRecommendedStations extends
			AsyncTask<String, Integer, String> {

		/**
		 * A new task object is created for each load, so the builder and the song fields belong to
		 * a single load only.
		 */
		StringBuilder callsignBuilder;
		String callsign, artist, song;
		/** Filled off the UI thread; onPostExecute hands the rows to mRowList. */
		List<LRDataModel> rows = new ArrayList<LRDataModel>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The indicator is turned off in onPostExecute, or by whoever cancels the task.
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
					true);
			if (callsignBuilder == null)
				callsignBuilder = new StringBuilder();
			else
				callsignBuilder.setLength(0);
			// The list is cleared on the UI thread before the load. The adapter holds this same
			// list object, so it must stay the same instance and must not be replaced. On the
			// first load the adapter is made only after execute returns.
			mRowList.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(String... params) {

			String XML = null;
			try {
				// After a connect timeout XML stays null, the method returns null, and
				// onPostExecute adds nothing, so the empty text appears.
				XML = ParseXML.getXmlFromUrl(params[0]);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}

			if (XML != null) {
				Document doc = ParseXML.getDomElement(XML);
				NodeList node = null;
				Element element;
				NodeList nodeCurrentSong = null;
				node = doc.getElementsByTagName("station");

				// With no station elements the method returns before the second request is made.
				if (node.getLength() != 0) {
					for (int i = 0; i < node.getLength(); i++) {
						// Cancelling stops parsing between stations, and a cancelled task's rows
						// never reach mRowList.
						if (isCancelled())
							break;
						element = (Element) node.item(i);
						LRDataModel data = new LRDataModel();
						data.setStationID(ParseXML
								.getValue(element, "station_id").trim());
						data.setCallSign(ParseXML.getValue(element, "callsign")
								.trim());
						data.setDial(ParseXML.getValue(element, "dial").trim());
						data.setBand(ParseXML.getValue(element, "band").trim());
						data.setAddress1(ParseXML.getValue(element, "address1")
								.trim());
						data.setAddress2(ParseXML.getValue(element, "address2")
								.trim());
						data.setCity(ParseXML.getValue(element, "city").trim());
						data.setState(ParseXML.getValue(element, "state").trim());
						data.setCountry(ParseXML.getValue(element, "country")
								.trim());
						data.setZipcode(ParseXML.getValue(element, "zipcode")
								.trim());
						data.setSlogan(ParseXML.getValue(element, "slogan")
								.trim());
						data.setPhone(ParseXML.getValue(element, "phone").trim());
						data.setEmail(ParseXML.getValue(element, "email").trim());
						data.setGenre(ParseXML.getValue(element, "genre").trim());
						data.setLanguage(ParseXML.getValue(element, "language")
								.trim());
						data.setWebsiteURL(ParseXML.getValue(element,
								"websiteurl").trim());
						data.setImageURL(ParseXML.getValue(element, "imageurl")
								.trim());
						data.setDescription(ParseXML.getValue(element,
								"description").trim());
						data.setEncoding(ParseXML.getValue(element, "encoding")
								.trim());
						data.setStatus(ParseXML.getValue(element, "status")
								.trim());
						// An empty song title makes the adapter show the description, so rows with
						// no matching event keep that fallback.
						data.setSongTitle("");

						// rows belongs to this task alone; onPostExecute moves them into mRowList
						// on the UI thread and tells the adapter.
						rows.add(data);
						// This reads back the row just added by index i. That works only because
						// rows starts empty and is filled in the same order as i.
						// For two stations "KAAA" and "KBBB" the builder holds "KAAA;KBBB;", which
						// is the list sent to the currently-playing request.
						callsignBuilder.append(rows.get(i).getCallSign()
								+ ";");
					}
					Log.i("stingbuild", callsignBuilder.toString());
					// XML is reset so that a timeout on the second request leaves it null. Without
					// this reset the station XML would be parsed again as if it held events.
					XML = null;
					try {
						XML = ParseXML.getXmlFromUrl(AppConstants
								.getSongListCurrentlyPlayingAPI(callsignBuilder
										.toString()));
					} catch (ConnectTimeoutException e) {
						e.printStackTrace();
					}
					if (XML != null) {
						doc = ParseXML.getDomElement(XML);
						nodeCurrentSong = doc.getElementsByTagName("event");

						// Returning here still keeps the parsed rows, because onPostExecute reads
						// rows and not the result, so stations are shown with their descriptions.
						if (nodeCurrentSong.getLength() != 0) {
							for (int i = 0; i < nodeCurrentSong.getLength(); i++) {
								element = (Element) nodeCurrentSong.item(i);

								// Skip events whose parent is an events element
								if (element.getParentNode().getNodeName()
										.trim().contains("events"))
									continue;

								callsign = "";
								artist = "";
								song = "";
								callsign = ParseXML
										.getValue(element, "callsign")
										.replace("\n", "").trim();
								artist = ParseXML.getValue(element, "artist")
										.replace("\n", "").trim();
								song = ParseXML.getValue(element, "title")
										.replace("\n", "").trim();
								Log.i("nodeLength", artist + " " + song + " "
										+ callsign);
								// This is a linear search by callsign. Because of the break, only
								// the first row with a matching callsign gets the title when
								// callsigns repeat.
								for (int j = 0; j < rows.size(); j++) {
									if (callsign.equals(rows.get(j)
											.getCallSign())) {
										// Here is how the title is built: song "Song A" and artist
										// "Artist B" give "Song A - Artist B"; an empty artist
										// gives "Song A"; both empty give "". An empty song with
										// an artist gives " - Artist B".
										if (artist.equals("")
												&& song.equals("")) {
											rows.get(j).setSongTitle("");
										} else if (artist.equals("")) {
											rows.get(j).setSongTitle(song);
										} else {
											rows.get(j).setSongTitle(
													song + " - " + artist);
										}
										break;
									}
								}
							}
						} else
							return null;
					} else
						return null;
				} else
					return null;
			} else
				return null;

			// Every path returns null. The result is unused; onPostExecute reads only rows.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// When no station was parsed, the list stays empty and shows the empty text. A
			// cancelled task never reaches this method, so onPause and refresh hide the
			// indicator themselves.
			mRowList.addAll(rows);
			getSherlockActivity()
					.setSupportProgressBarIndeterminateVisibility(false);
			// Notifying only when rows exist is enough, because onPreExecute already notified
			// after clearing the list.
			if (mRowList.size() > 0) {
				adapter.notifyDataSetChanged();
			} else
				setEmptyText(getResources().getString(R.string.noRecommendations));
		}
	}

	/**
	 * Reads rowItems live on each call, so the counts and rows always match mRowList's current
	 * contents.
	 */
	public class RecommendationAdapter extends BaseAdapter {

		Context context;
		List<LRDataModel> rowItems;
		Typeface tf;
		public ImageLoader imageLoader;

		public RecommendationAdapter(Context context,
				List<LRDataModel> rowItems, Typeface tf) {
			this.context = context;
			this.rowItems = rowItems;
			this.tf = tf;
			imageLoader = new ImageLoader(context);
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
			// A recycled row view is reused and every field is set again below, so no text from an
			// earlier position stays behind.
			View mView = convertView;
			if (mView == null) {
				mView = LayoutInflater.from(context).inflate(
						R.layout.recomendation_rowitem, parent, false);
			}
			ImageView image = (ImageView) mView
					.findViewById(R.id.RecomendationImage);
			TextView callText = (TextView) mView.findViewById(R.id.CallSignText);
			TextView descriptionText = (TextView) mView.findViewById(R.id.DescriptionText);
			
			callText.setTypeface(tf);
			descriptionText.setTypeface(tf);
			descriptionText.setSelected(true);
			
			// A row with no dial shows its callsign. Otherwise it shows the dial and band, so dial
			// "101.1" with band "FM" gives "101.1 FM".
			if(rowItems.get(position).getDial().length()==0)
				callText.setText(rowItems.get(position).getCallSign());
			else callText.setText(rowItems.get(position).getDial() + " "  +rowItems.get(position).getBand());
			
			// A song title from the currently-playing request takes priority over the station
			// description.
			if(rowItems.get(position).getSongTitle().equals(""))
				descriptionText.setText(rowItems.get(position).getDescription());
			else 
				descriptionText.setText(rowItems.get(position).getSongTitle());
			
			Log.i("ImageLink", rowItems.get(position).getImageURL());
			imageLoader.DisplayImage(rowItems.get(position).getImageURL(),
					image);
			return mView;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Only tasks in the RUNNING state are cancelled; pending or finished tasks are left alone.
		if (mRecTask != null
				&& mRecTask.getStatus() == AsyncTask.Status.RUNNING) {
			mRecTask.cancel(true);
			getSherlockActivity()
					.setSupportProgressBarIndeterminateVisibility(false);
		}
		if (streamTask != null
				&& streamTask.getStatus() == AsyncTask.Status.RUNNING) {
			streamTask.cancel(true);
			getSherlockActivity()
					.setSupportProgressBarIndeterminateVisibility(false);
			Log.i("Task", "Canceled");
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i("Test", hidden + "");
		// The fragment reloads only when it becomes visible with no rows, so an already filled
		// list is not fetched again each time the tab is shown.
		if (!hidden && mRowList.size() == 0) {
			rDataSource.open();
			if (!rDataSource.isRecentDBEmpty()) {
				if (util.isInternetAvailable()) {
					// The empty text is cleared so that no stale "no recommendations" message
					// shows while the new load runs.
					setEmptyText("");
					// A load still running is cancelled first, so two never fill the list.
					if (mRecTask != null
							&& mRecTask.getStatus() == AsyncTask.Status.RUNNING)
						mRecTask.cancel(true);
					mRecTask = new GetRecommendedStations();
					mRecTask.execute(AppConstants.getRecommendationAPI(rDataSource
							.getMostRecentStation().getStationName()));
				} else
					util.MakeToast(R.string.InternetProb);
			}
			// The database is closed on every path inside this branch, including the offline and
			// empty-recents cases.
			rDataSource.close();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.recommendation_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.refresh){
			rDataSource.open();
			if(!rDataSource.isRecentDBEmpty()){
				// Any running load is cancelled before the connectivity check, so refreshing while
				// offline stops the current load and leaves whatever rows are already there.
				if (mRecTask != null
						&& mRecTask.getStatus() == AsyncTask.Status.RUNNING) {
					mRecTask.cancel(true);
					getSherlockActivity()
							.setSupportProgressBarIndeterminateVisibility(false);
				}
				if (util.isInternetAvailable()) {
					mRecTask = new GetRecommendedStations();
					mRecTask.execute(AppConstants.getRecommendationAPI(rDataSource
							.getMostRecentStation().getStationName()));
				} else
					util.MakeToast(R.string.InternetProb);
			} else util.MakeToast(R.string.noRecommendations);
			rDataSource.close();
		}
		// The superclass result is returned even for the refresh item that was handled here.
		return super.onOptionsItemSelected(item);
	}

}
