/*
 * Fetches XML from the URL given as the first argument on a background thread and builds a map
 * from each station callsign to a display string for its current track. onPreExecute shows the
 * action bar spinner and creates a fresh map, doInBackground fills it, and onPostExecute hides the
 * spinner. The map stays in the songList field, and doInBackground always returns null.
 */
package com.calteto.search.commonclasses;

import android.os.AsyncTask;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calteto.search.util.ParseXML;

import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetSongCurrentlyPlaying extends AsyncTask<String, Integer, String> {

	SherlockFragmentActivity activity;
	String callsign, artist, song;

	HashMap<String, String> songList;

	public GetSongCurrentlyPlaying(SherlockFragmentActivity activity) {
		this.activity = activity;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.setSupportProgressBarIndeterminateVisibility(true);
		songList = new HashMap<String, String>();
	}

	@Override
	protected String doInBackground(String... params) {
		String XML = null;
		try {
			XML = ParseXML.getXmlFromUrl(params[0]);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
		if (XML != null) {
			Document doc = ParseXML.getDomElement(XML);
			NodeList node = doc.getElementsByTagName("event");
			for (int i = 0; i < node.getLength(); i++) {

				Element item = (Element) node.item(i);
				// Event elements whose parent's name contains "events" are skipped; only the
				// others are read.
				if (!item.getParentNode().getNodeName().trim()
						.contains("events")) {
					callsign = "";
					artist = "";
					song = "";
					callsign = ParseXML
							.getValue(item, "callsign")
									.replace("\n", "").trim();
					artist = ParseXML.getValue(item, "artist").replace("\n", "")
							.trim();
					song = ParseXML.getValue(item, "title").replace("\n", "")
							.trim();
					Log.i("nodeLength", artist + " " + song + " " + callsign);
					// For artist "A" and title "T" the value is "T - A". With no artist it is just
					// "T", and with neither it is "". A repeated callsign overwrites the earlier
					// entry.
					if (artist.equals("") && song.equals("")) {

						songList.put(callsign, "");

					} else if (artist.equals("")) {

						songList.put(callsign, song);

					} else {

						songList.put(callsign, song + " - " + artist);

					}
				}

			}

		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		activity.setSupportProgressBarIndeterminateVisibility(false);

	}

}
