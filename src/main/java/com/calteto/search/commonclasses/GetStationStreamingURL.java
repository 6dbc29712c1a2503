/*
 * Looks up a station's stream details from XML at the URL given as the first argument. On success
 * it passes them to RadioSearchMainActivity.setPlayMedia; otherwise it shows a toast. The
 * constructor writes the id, genre and image URL into static fields, and doInBackground fills the
 * other static fields. All values therefore live in class-wide state shared by every instance, so
 * a newer task overwrites an older one's values. A null result means failure and "" means success.
 */
package com.calteto.search.commonclasses;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calteto.search.RadioSearchMainActivity;
import com.calteto.search.util.ParseXML;

import org.apache.http.conn.ConnectTimeoutException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetStationStreamingURL extends AsyncTask<String, Integer, String> {

	/**
	 * Get Streaming URL for Stations
	 */

	SherlockFragmentActivity activity;
	Context context;
	/**
	 * These are static, so they hold the values of whichever task ran last.
	 */
	public static String StationStreamURL, StationEncoding, StationCallSign,
			StationID, StationGenre, StationWebsiteURL, StationImageURL;

	public GetStationStreamingURL(SherlockFragmentActivity activity,
			String stationId, String stationGenre, String imageUrl) {
		this.activity = activity;
		context = activity;
		StationID = stationId;
		StationGenre = stationGenre;
		StationImageURL = imageUrl;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.setSupportProgressBarIndeterminateVisibility(true);
	}

	@Override
	protected String doInBackground(String... params) {

		String XML = null;
		// Cleared first, so that a lookup that yields no stream URL reports failure instead of
		// reusing the URL from an earlier run.
		StationStreamURL = "";
		try {
			XML = ParseXML.getXmlFromUrl(params[0]);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
		if (XML != null) {
			Document doc = ParseXML.getDomElement(XML);
			// Each "stations" element overwrites the fields, so with several the last one wins.
			// Cancellation is checked before each element.
			NodeList node = doc.getElementsByTagName("stations");
			for (int i = 0; i < node.getLength(); i++) {
				if (isCancelled()) {
					break;
				}

				Element item = (Element) node.item(i);
				StationStreamURL = ParseXML.getValue(item, "url").trim();
				StationEncoding = ParseXML.getValue(item, "encoding").trim();
				StationCallSign = ParseXML.getValue(item, "callsign").trim();
				StationWebsiteURL = ParseXML.getValue(item, "websiteurl").trim();

			}
		}
		// An empty URL gives null, which onPostExecute turns into the toast. The URL is empty
		// after a timeout, when no element was found, or when the url value was blank.
		if (StationStreamURL.equals(""))
			return null;
		else {
			Log.i("Stream", StationStreamURL);
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.setSupportProgressBarIndeterminateVisibility(false);
		// The cast requires the activity given to the constructor to be a RadioSearchMainActivity;
		// any other type throws ClassCastException.
		if (result != null) {
			((RadioSearchMainActivity) context).setPlayMedia(StationID,
					StationGenre, StationStreamURL, StationCallSign,
					StationEncoding, StationWebsiteURL, StationImageURL);
		} else {

			Toast.makeText(context, "Station cannot be played.",
					Toast.LENGTH_LONG).show();

		}
	}
}
