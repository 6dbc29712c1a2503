/*
 * Lists recently used stations from the local database and fills in what each one is currently
 * playing through a single web lookup. onActivityCreated copies the stored recents into mRowItems,
 * which the adapter shows, then starts GetSongsPlayist if the network is up. That task writes song
 * titles into the row models and refreshes the adapter when it finishes. Tapping a row starts
 * GetStationStreamingURL for that station, and onPause cancels whichever of the two tasks is still
 * running.
 */
package com.calteto.search.stationtab;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.calteto.search.AppConstants;
import com.calteto.search.DB.RFDataAdapter;
import com.calteto.search.DB.RFDataModel;
import com.calteto.search.DB.RecentsDataSource;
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

public class RecentsTabMain extends SherlockListFragment
{
	RFDataAdapter adapter;
	RecentsDataSource datasource;
	List<RFDataModel> mRowItems;
	Utility util;
	GetSongsPlayist mTask;
	GetStationStreamingURL streamTask;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		((RadioSearchMainActivity)getSherlockActivity()).pushTree("Recents");

		datasource=new RecentsDataSource(getSherlockActivity());
		mRowItems=new ArrayList<RFDataModel>();
		util=new Utility(getSherlockActivity());
		// The database is open only while the recents are read.
		datasource.open();
		Typeface typeface= Typeface.createFromAsset(getSherlockActivity().getAssets(), "Fonts/arial.ttf"); 
		
		adapter=new RFDataAdapter(getSherlockActivity(), mRowItems, typeface);
		setListAdapter(adapter);
		
		// Rows are loaded and the song lookup started only when the table has entries. Otherwise
		// the empty text is set and no task runs.
		if(datasource.getListSize()>0)
		{
			mRowItems.addAll(datasource.getRecentStations());
			if(util.isInternetAvailable())
			{
				mTask=new GetSongsPlayist();
				mTask.execute("");
			}
			else
			{
				// Without a network the stored rows still appear, without song titles, once the
				// adapter is told the data changed.
				util.MakeToast(R.string.InternetProb);
				adapter.notifyDataSetChanged();
			}
		}
		else
		{
			setEmptyText(getResources().getString(R.string.noRecentStation));
		}
		datasource.close();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		
		if(util.isInternetAvailable())
		{
			streamTask=new GetStationStreamingURL(getSherlockActivity(), mRowItems.get(position).getStationId(), mRowItems.get(position).getStationGenre(), "");		
	        // A station id made only of spaces trims to length 0, so the stream is looked up by
	        // using the station name as the call sign. Otherwise it is looked up by id.
	        if(mRowItems.get(position).getStationId().trim().length()==0)
	        	streamTask.execute(AppConstants.getStreamUsingCallsignAPI(mRowItems.get(position).getStationName()));
	        else
	        	streamTask.execute(AppConstants.getStreamUsingIdAPI(mRowItems.get(position).getStationId()));
		}
		else
		{
			util.MakeToast(R.string.InternetProb);
		}
	}
	
	public class GetSongsPlayist extends AsyncTask<String, Integer,String>
	{
		/**
		 * Hold the fields of the event being read. listSongTitle is rebuilt for each matching row.
		 */
		String callsign="",artist="",song="",listSongTitle;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected String doInBackground(String... arg0) 
		{
			// Joins every station name with a trailing semicolon, so names A and B give "A;B;" and
			// one request covers all rows.
			StringBuilder strBuilder = new StringBuilder();
			for (int i=0;i<mRowItems.size();i++)
			{
				strBuilder.append(mRowItems.get(i).getStationName()+";");
			}
			
			String XMLCurrentSong = null;
			try 
			{
				XMLCurrentSong = ParseXML.getXmlFromUrl(AppConstants.getSongListCurrentlyPlayingAPI(strBuilder.toString()));
			} 
			catch (ConnectTimeoutException e)
			{
				e.printStackTrace();
			}
		
			// Null means the request hit a connect timeout, and the rows keep the titles they
			// already had.
			if(XMLCurrentSong!=null) 
			{	
			   Element e = ParseXML.getDomElement(XMLCurrentSong).getDocumentElement();
			   NodeList nodeCurrentSong = e.getElementsByTagName("event");
			   if(nodeCurrentSong.getLength()!=0)
			   {
				   for(int k=0; k<nodeCurrentSong.getLength(); k++)
				   {
					   Element nodeE = (Element) nodeCurrentSong.item(k);
					   // Only event elements whose parent is not named "events" are read.
					   if(!nodeE.getParentNode().getNodeName().trim().equals("events"))
					   {
					   callsign=ParseXML.getValue(nodeE, "callsign").replace("\n", "").trim();
					   artist=ParseXML.getValue(nodeE, "artist").replace("\n", "").trim();
					   song=ParseXML.getValue(nodeE, "title").replace("\n", "").trim();
					   Log.i("nodeLength", artist+" "+song+" "+callsign);

					   for(int i=0;i<mRowItems.size();i++)
					      {
						      if(callsign.equals(mRowItems.get(i).getStationName()))
						      {
							      // Title format: song X with artist Y gives "X - Y", an empty
							      // artist gives just "X", both empty give an empty title, and an
							      // empty song with artist Y gives " - Y".
							      if(artist.equals("") && song.equals("") )
							      {
							    	listSongTitle="";
							      }
							      else if(artist.equals(""))
							      {
								   	listSongTitle=song;
							      }
							      else
							      {
								   listSongTitle=song+" - "+artist;
							      }
							    RFDataModel data=mRowItems.get(i);
							    data.setSongTitle(listSongTitle);
							    // Set back at the same index, so the list never changes size
							    // while the list view reads it.
							    mRowItems.set(i, data);
							      	Log.i("position","IfPhase  "+mRowItems.get(i).getSongTitle());
							      	// Stops at the first row with this call sign, so when a
							      	// station name appears twice only the first row gets a title
							      	// from this event.
							      	break;
						      }
					      }
					   }
				   }
				   for(int j=0;j<mRowItems.size();j++)
				   {
				   	Log.i("mRowitems", mRowItems.get(j).getStationName());
				   }
			   }
			}
			else
			{
				util.MakeToast(R.string.internetTimeout);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground, so the list redraws with the titles
			// written there.
			adapter.notifyDataSetChanged();
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	
	//Cancels any running tasks when the fragment is paused
	@Override
	public void onPause() 
	{
		super.onPause();
		// Only tasks that are still RUNNING are cancelled. The progress spinner is turned off here
		// because a cancelled AsyncTask does not reach onPostExecute.
		if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			mTask.cancel(true);
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
			Log.i("Task","Canceled");
		}
		if(streamTask != null && streamTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			streamTask.cancel(true);
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
			Log.i("Task","Canceled");
		}
	}	

}
