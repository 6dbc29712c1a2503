/*
 * Shows nearby radio stations in a list, each with what it is playing now. On creation it checks
 * the network, gets a location from Utility, builds a lookup URL and runs getLocalStations. That
 * task downloads station XML off the UI thread and parses each "station" element into an
 * LRDataModel row. It then requests the current songs for all the callsigns in one call and writes
 * the titles onto the matching rows. onPostExecute appends the rows to the shared rowItems list,
 * which LocalRadioAdapter renders; a click starts GetStationStreamingURL, and onPause and onResume
 * cancel and restart loads.
 */
package com.calteto.search.stationtab;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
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
import com.calteto.search.commonclasses.LRDataModel;
import com.calteto.search.lazyloadimages.ImageLoader;
import com.calteto.search.util.ParseXML;
import com.calteto.search.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The rowItems list is created in onActivityCreated and filled only on the UI thread by
 * onPostExecute; onListItemClick and the adapter both index into it by list position.
 */
public class LocalRadioFragment extends SherlockListFragment {

	List<LRDataModel> rowItems;
	getLocalStations mTask;
	LocalRadioAdapter rowAdapter;
	public static final String KEY_ITEM="station";
	GetStationStreamingURL streamTask;
	Utility util;
	Location loc;
	int mCurCheckPosition =0;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((RadioSearchMainActivity)getSherlockActivity()).pushTree("Local Radio");
		util = new Utility(getActivity());
		rowItems = new ArrayList<LRDataModel>();
		// The font is loaded once here and handed to the adapter, which applies it to both text
		// views of every row.
		Typeface typeface = Typeface.createFromAsset(getSherlockActivity().getAssets(), "Fonts/arial.ttf");

		// Without a network or a location no task runs, but the adapter below is still attached,
		// to an empty list, so the list shows the empty text.
		if(util.isInternetAvailable()){
			String link = getGeoLocationAPI();
			if(link!=null){
				mTask = new getLocalStations();
				mTask.execute(link);
			}else{
				util.MakeToast(R.string.locationProb);
				showEmptyText();
			}
		}else{
			util.MakeToast(R.string.InternetProb);
			showEmptyText();
		}
		// The adapter gets the same list object that the task's onPostExecute fills, so new rows
		// appear without building a new adapter.
		rowAdapter = new LocalRadioAdapter(getActivity(),rowItems,typeface);
		setListAdapter(rowAdapter);

	}

	/**
	 * Returns null when util.getLocation() gives no fix; as a side effect the last location is
	 * kept in loc.
	 */
	String getGeoLocationAPI(){
		String link = null;
		loc = util.getLocation();
		if(loc!=null){
			Log.i("Location","Latitude: "+loc.getLatitude()+"     Longitude: "+loc.getLongitude());
			link = AppConstants.getGeoLocUsingLatLongAPI(loc.getLatitude(), loc.getLongitude());
		}
		return link;
	}

	void showEmptyText(){
		setEmptyText(getResources().getString(R.string.noStation));
	}

	@Override
	public void onResume() {
		super.onResume();
		// A load that onPause cancelled starts again.
		if(mTask != null && mTask.isCancelled()){
			mTask = new getLocalStations();
			mTask.execute(getGeoLocationAPI());
		}
	}

	/**
	 * Takes the lookup URL as params[0] and always returns null; its results travel through the
	 * rows field instead of the return value.
	 */
	public class getLocalStations extends AsyncTask<String,Integer, String>{
		String callsign,artist,song;
		StringBuilder callsignBuilder;
		/** Filled off the UI thread; onPostExecute hands the rows to rowItems. */
		List<LRDataModel> rows = new ArrayList<LRDataModel>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh builder per execution means the callsign list holds only this run's
			// stations.
			callsignBuilder = new StringBuilder();
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected String doInBackground(String... params) {
			String XML = null;
			try {
				// On a connect timeout XML stays null, every parse step is skipped and rows stays
				// empty, so onPostExecute shows the empty text unless rowItems already has
				// entries.
				XML = ParseXML.getXmlFromUrl(params[0]);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
			if(XML!=null){
				NodeList node = ParseXML.getDomElement(XML).getElementsByTagName(KEY_ITEM);
				// With no station elements the current-song request is never made.
				if(node.getLength()!=0){
					for(int i=0;i<node.getLength();i++){
						// When cancelled, the song lookup below still runs for the stations parsed
						// so far, but they never reach rowItems.
						if(isCancelled()){
							break;
						}
						Element element = (Element)node.item(i);
						LRDataModel data = new LRDataModel();
						data.setStationID(ParseXML.getValue(element, "station_id").trim());
						data.setCallSign(ParseXML.getValue(element, "callsign").trim());
						data.setDial(ParseXML.getValue(element, "dial").trim());
						data.setBand(ParseXML.getValue(element, "band").trim());
						data.setAddress1(ParseXML.getValue(element, "address1").trim());
						data.setAddress2(ParseXML.getValue(element, "address2").trim());
						data.setCity(ParseXML.getValue(element, "city").trim());
						data.setState(ParseXML.getValue(element, "state").trim());
						data.setCountry(ParseXML.getValue(element, "country").trim());
						data.setZipcode(ParseXML.getValue(element, "zipcode").trim());
						data.setSlogan(ParseXML.getValue(element, "slogan").trim());
						data.setPhone(ParseXML.getValue(element, "phone").trim());
						data.setEmail(ParseXML.getValue(element, "email").trim());
						data.setGenre(ParseXML.getValue(element, "genre").trim());
						data.setLanguage(ParseXML.getValue(element, "language").trim());
						data.setWebsiteURL(ParseXML.getValue(element, "websiteurl").trim());
						data.setImageURL(ParseXML.getValue(element, "imageurl").trim());
						data.setDescription(ParseXML.getValue(element, "description").trim());
						data.setEncoding(ParseXML.getValue(element, "encoding").trim());
						data.setStatus(ParseXML.getValue(element, "status").trim());
						// An empty title makes the adapter show the description until a song match
						// fills it in.
						data.setSongTitle("");
						rows.add(data);
						// The callsign list is built from rows.get(i), which matches the station
						// just added because rows starts empty for this task; each callsign ends
						// with ";", e.g. two stations give "WABC;WXYZ;".
						callsignBuilder.append(rows.get(i).getCallSign()+";");
					}
					String XMLCurrentSong = null;
					try {
						// One request covers every parsed station by passing the whole
						// semicolon-joined callsign string.
						XMLCurrentSong = ParseXML.getXmlFromUrl(AppConstants.getSongListCurrentlyPlayingAPI(callsignBuilder.toString()));
					} catch (ConnectTimeoutException e) {
						e.printStackTrace();
					}
					if(XMLCurrentSong!=null){
						NodeList nodeCurrentSong = ParseXML.getDomElement(XMLCurrentSong).getElementsByTagName("event");
						if(nodeCurrentSong.getLength()!=0){
							for(int i=0;i<nodeCurrentSong.getLength();i++){

								Element element = (Element)nodeCurrentSong.item(i);
								// Event elements whose parent node name contains "events" are
								// skipped; only events under other parents update rows.
								if(!element.getParentNode().getNodeName().trim().contains("events")){
									callsign ="";
									artist ="";
									song ="";
									callsign = ParseXML.getValue(element, "callsign").replace("\n", "").trim();
									artist = ParseXML.getValue(element, "artist").replace("\n", "").trim();
									song = ParseXML.getValue(element, "title").replace("\n", "").trim();
									Log.i("nodeLength",artist+" "+song+" "+callsign);
									// Only the first row whose callsign equals the event's
									// callsign is updated, since each branch breaks. For example,
									// song "Song" with artist "Band" gives "Song - Band", and song
									// "Song" with no artist gives just "Song".
									for(int j=0;j<rows.size();j++){
										if(callsign.equals(rows.get(j).getCallSign())){
											if(artist.equals("") && song.equals("")){
												rows.get(j).setSongTitle("");
												break;
											}else if(artist.equals("")){
												rows.get(j).setSongTitle(song);
												break;
											}else{
												rows.get(j).setSongTitle(song+" - "+artist);
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
			// Rows are appended, not swapped in, so the adapter's shared list reference stays
			// valid.
			rowItems.addAll(rows);
			rowAdapter.notifyDataSetChanged();
			if(rowItems.size()==0){
				showEmptyText();
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The clicked position indexes rowItems directly, which matches getItemId returning the
		// position; the station id, genre and image URL are passed to the task and the id also
		// builds the stream lookup URL.
		streamTask = new GetStationStreamingURL(getSherlockActivity(),rowItems.get(position).getStationID(),rowItems.get(position).getGenre(),rowItems.get(position).getImageURL());
		streamTask.execute(AppConstants.getStreamUsingIdAPI(rowItems.get(position).getStationID()));
	}	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(outState ==null){
			super.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a task still RUNNING is cancelled. Its onPostExecute will then not run, so the
		// progress indicator it would have hidden is hidden here instead.
		if(mTask != null && mTask.getStatus()== AsyncTask.Status.RUNNING){
			mTask.cancel(true);
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		}
		// A pending stream lookup is cancelled in the same way when the fragment leaves the
		// foreground.
		if(streamTask != null && streamTask.getStatus()== AsyncTask.Status.RUNNING){
			streamTask.cancel(true);
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
			Log.i("Task", "Canceled");
		}

	}

	/**
	 * Holds a reference to the list it was given, so getCount and getView reflect rows added later
	 * once notifyDataSetChanged is called.
	 */
	public class LocalRadioAdapter extends BaseAdapter{
		Context context;
		List<LRDataModel> rowItems;
		Typeface typeface;
		public ImageLoader imageLoader; 
		public LocalRadioAdapter(Context context,List<LRDataModel> rowItems,Typeface typeface){
			this.context = context;
			this.rowItems = rowItems;
			this.typeface = typeface;
			// One ImageLoader serves every row this adapter draws.
			imageLoader=new ImageLoader(context);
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
			// A recycled row view is reused, and only a missing one is inflated; the child views
			// are looked up again on each call.
			if(view == null){
				LayoutInflater inflator = LayoutInflater.from(context);
				view = inflator.inflate(R.layout.localradio_radioitem, parent, false);
			}
			ImageView image = (ImageView)view.findViewById(R.id.LocalRadioImage);
			TextView callText = (TextView)view.findViewById(R.id.LocalRadioCallText);
			TextView descriptionText = (TextView)view.findViewById(R.id.LocalRadioDescription);
			callText.setTypeface(typeface);
			descriptionText.setTypeface(typeface);
			descriptionText.setSelected(true);
			// An empty dial falls back to the callsign; otherwise dial and band are joined, for
			// example dial "101.1" with band "FM" shows "101.1 FM".
			if(rowItems.get(position).getDial().length()==0){
				callText.setText(rowItems.get(position).getCallSign());
			}else{
				callText.setText(rowItems.get(position).getDial()+" "+rowItems.get(position).getBand());
			}
			// The description is shown until the song lookup has set a non-empty title for this
			// row.
			if(rowItems.get(position).getSongTitle().equals("")){
				descriptionText.setText(rowItems.get(position).getDescription());
			}else{
				descriptionText.setText(rowItems.get(position).getSongTitle());
			}
			Log.i("ImageLink",rowItems.get(position).getImageURL());
			// The image is requested by URL for the row's ImageView each time the row is bound,
			// including recycled views.
			imageLoader.DisplayImage(rowItems.get(position).getImageURL(), image);
			return view;
		}
	}

}
