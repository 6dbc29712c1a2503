/*
 * Runs a live station search. Each text change of two or more characters cancels any running
 * search and starts a background task that downloads XML from the search API. The task parses
 * every station element into a row and posts the rows to the shared list the adapter displays.
 * Tapping a row toggles the host activity and starts a task that looks up the station's stream by
 * its ID. The row list is changed only on the UI thread, and onPause cancels whichever of the two
 * tasks is running.
 */
package com.calteto.search;

import android.app.Activity;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.calteto.search.commonclasses.GetStationStreamingURL;
import com.calteto.search.util.ParseXML;
import com.calteto.search.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SearchMainFragment extends SherlockFragment implements TextWatcher, AdapterView.OnItemClickListener {

    ListView					mListView;
    SearchMainAdapter			mAdapter;
    EditText					mEditText;
    /**
     * Backs the adapter by reference; it is cleared and refilled only on the UI thread, each time
     * followed by notifyDataSetChanged.
     */
    List<SearchMainDataModel>	mRowList;
    Utility						util;
    SearchPlaylistTask			mTask;
    GetStationStreamingURL		mStreamTask;
    ProgressBar					mProgressBar;
    /**
     * Kept so the no-match message can name the query that produced it.
     */
    String						mLastSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.search_main, container, false);

        this.util = new Utility(this.getSherlockActivity());

        this.mListView = (ListView) view.findViewById(R.id.SearchList);
        this.mEditText = (EditText) view.findViewById(R.id.editText1);
        this.mEditText.addTextChangedListener(this);

        this.mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);

        this.mRowList = new ArrayList<SearchMainDataModel>();
        Typeface mTf = Typeface.createFromAsset(this.getSherlockActivity().getAssets(),
                "Fonts/arial.ttf");
        // The adapter gets the same list object, so changes to mRowList show once the adapter is
        // notified.
        this.mAdapter = new SearchMainAdapter(this.getSherlockActivity(), this.mRowList, mTf);
        this.mListView.setAdapter(this.mAdapter);
        this.mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop search task
        if (this.mTask != null && this.mTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.mTask.cancel(true);
            this.mProgressBar.setVisibility(View.GONE);
        }

        // Stop stream task
        if (this.mStreamTask != null && this.mStreamTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.mStreamTask.cancel(true);
            this.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((RadioSearchMainActivity) this.getSherlockActivity()).toggle();

        // If stream task running, stop it
        if (this.mStreamTask != null && this.mStreamTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.mStreamTask.cancel(true);
            this.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
        }

        // The previous stream task is cancelled above, so at most one runs at a time. The new task
        // gets the row's station ID, its genre and an empty string.
        if (this.util.isInternetAvailable()) {
            this.mStreamTask = new GetStationStreamingURL(this.getSherlockActivity(),
                    this.mRowList.get(position).getStationID(), this.mRowList.get(position).getGenre(), "");
            Log.i("StreamTask", AppConstants.getStreamUsingIdAPI(this.mRowList.get(position).getStationID()));
            // The request URL is built from the tapped row's station ID.
            this.mStreamTask.execute(AppConstants.getStreamUsingIdAPI(this.mRowList.get(position).getStationID()));
        } else {
            this.util.MakeToast(R.string.InternetProb);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs on every keystroke, cancelling any running search first so that only the latest query's
     * rows reach the list.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (this.util.isInternetAvailable()) {
            // If task is running
            if (this.mTask != null && this.mTask.getStatus() == AsyncTask.Status.RUNNING) {
                this.mTask.cancel(true);
                this.mProgressBar.setVisibility(View.GONE);
            }
            // One character or none sends no request and empties the list: "a" clears it, while
            // "ab" starts a search.
            if (s.length() > 1) {
                this.mLastSearch = s.toString();
                // Task
                this.mTask = new SearchPlaylistTask();
                this.mTask.execute(AppConstants.getSearchPlaylistAPI(this.mLastSearch));
            } else {
                this.mRowList.clear();
                this.mAdapter.notifyDataSetChanged();
            }
        } else {
            // Offline, only a toast is shown and the list keeps its current rows.
            this.util.MakeToast(R.string.InternetProb);
        }

    }

    // Background task
    class SearchPlaylistTask extends AsyncTask<String, Integer, String> {

        /** Filled off the UI thread; onPostExecute hands the rows to mRowList. */
        List<SearchMainDataModel> rows = new ArrayList<SearchMainDataModel>();
        /**
         * Set when the connection times out; onPostExecute then shows the timeout message instead
         * of the no-match one.
         */
        boolean timedOut;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the list on the UI thread before the search, so results from the previous
            // query never mix with the new ones.
            SearchMainFragment.this.mRowList.clear();
            SearchMainFragment.this.mAdapter.notifyDataSetChanged();
            SearchMainFragment.this.mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String xml = null;
            try {
                // Only a connect timeout is caught here. It sets timedOut and leaves xml null, so
                // nothing is parsed.
                xml = ParseXML.getXmlFromUrl(params[0]);
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                this.timedOut = true;
            }
            if (xml != null) {
                // Each station element becomes one row, with its fields trimmed.
                NodeList node = ParseXML.getDomElement(xml).getElementsByTagName("station");

                if (node.getLength() > 0) {
                    // The loop stops early on cancel, and a cancelled task's rows never reach the
                    // list.
                    for (int i = 0; i < node.getLength() && !this.isCancelled(); i++) {
                        Element e = (Element) node.item(i);
                        SearchMainDataModel mSearchMainDataModel = new SearchMainDataModel();
                        mSearchMainDataModel.setCallSign(ParseXML.getValue(e, "callsign").trim());
                        mSearchMainDataModel.setArtist(ParseXML.getValue(e, "artist").trim());
                        mSearchMainDataModel.setGenre(ParseXML.getValue(e, "genre").trim());
                        mSearchMainDataModel.setTitle(ParseXML.getValue(e, "title").trim());
                        mSearchMainDataModel.setSongStamp(ParseXML.getValue(e, "songstamp").trim());
                        mSearchMainDataModel.setStationID(ParseXML.getValue(e, "station_id").trim());
                        this.rows.add(mSearchMainDataModel);
                    }
                }
            }
            // The result is unused. The outcome is carried by rows.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            SearchMainFragment.this.mProgressBar.setVisibility(View.GONE);
            // Results land in a list that onPreExecute already cleared, so only this query's rows
            // are shown.
            SearchMainFragment.this.mRowList.addAll(this.rows);
            SearchMainFragment.this.mAdapter.notifyDataSetChanged();
            // A timeout takes priority, so an empty result after a timeout shows only the timeout
            // message.
            if (this.timedOut) {
                SearchMainFragment.this.util.MakeToast(R.string.internetTimeout);
            } else if (SearchMainFragment.this.mRowList.size() == 0) {
                SearchMainFragment.this.util.MakeToast(SearchMainFragment.this.getResources().getString(
                        R.string.noMatch)
                        + " " + SearchMainFragment.this.mLastSearch);
            } else {
                // Close soft keyboard
                InputMethodManager imm = (InputMethodManager) SearchMainFragment.this
                        .getSherlockActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when results were found, leaving it up for another
                // try otherwise.
                imm.hideSoftInputFromWindow(SearchMainFragment.this.mEditText.getWindowToken(), 0);
            }
        }

    }

    // Main Adapter
    class SearchMainAdapter extends BaseAdapter {
        private Activity						activity;
        private List<SearchMainDataModel>		mList;
        private LayoutInflater	inflater	= null;
        Typeface				typeface;

        public SearchMainAdapter(Activity activity, List<SearchMainDataModel> mList, Typeface tf) {
            this.activity = activity;
            this.mList = mList;
            this.typeface = tf;
            this.inflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return this.mList.size();
        }

        public Object getItem(int position) {
            return this.mList.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the ID, so IDs shift whenever the list changes.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (convertView == null) {
                vi = this.inflater.inflate(R.layout.musictalk_rowitem, null);
            }

            TextView tv1 = (TextView) vi.findViewById(R.id.MusicTalkCallText);
            TextView tv2 = (TextView) vi.findViewById(R.id.MusicTalkUberText);

            tv1.setTypeface(this.typeface);
            tv2.setTypeface(this.typeface);
            // A selected TextView can scroll its text as a marquee when its layout enables that.
            tv1.setSelected(true);
            tv1.setText(this.mList.get(position).getCallSign());
            tv2.setSelected(true);
            // The second line joins song title and artist with " - ".
            tv2.setText(this.mList.get(position).getTitle() + " - "
                    + this.mList.get(position).getArtist());
            return vi;
        }

    }

    // Model class
    class SearchMainDataModel {
        /**
         * Plain holder for one parsed station. The genre is passed on to the stream task when a
         * row is tapped.
         */
        private String	callsign, artist, genre, songtitle, songstamp, stationid;

        public void setCallSign(String cs) {
            this.callsign = cs;
        }

        public String getCallSign() {
            return this.callsign;
        }

        public void setArtist(String a) {
            this.artist = a;
        }

        public String getArtist() {
            return this.artist;
        }

        public void setGenre(String g) {
            this.genre = g;
        }

        public String getGenre() {
            return this.genre;
        }

        public void setTitle(String t) {
            this.songtitle = t;
        }

        public String getTitle() {
            return this.songtitle;
        }

        public void setSongStamp(String st) {
            this.songstamp = st;
        }

        public String getSongStamp() {
            return this.songstamp;
        }

        public void setStationID(String id) {
            this.stationid = id;
        }

        public String getStationID() {
            return this.stationid;
        }

    }

}
