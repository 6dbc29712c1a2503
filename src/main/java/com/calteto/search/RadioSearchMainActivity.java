/*
 * Runs the radio app's main screen. It has three tabs, each with its own stack of fragments, a
 * breadcrumb line for the Browse tab, and a bottom player bar. setPlayMedia stores the chosen
 * station in static fields that every later step reads. It sends play and stop intents to the
 * MusicPlayer service, records the station in recents and syncs the favourite button. A Handler
 * posts mASRunnable, which starts a GetCurrentlyPlayingSong task to fetch "on now" XML; the task
 * reposts the runnable every 20 seconds while it finds a song. Intents that reach onNewIntent with
 * a "status" extra end the loading dialog and either post a notification or mark the station
 * unavailable.
 */
package com.calteto.search;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.calteto.search.DB.FavouritesDataSource;
import com.calteto.search.DB.RFDataModel;
import com.calteto.search.DB.RecentsDataSource;
import com.calteto.search.favouritetab.FavouriteTabMain;
import com.calteto.search.lazyloadimages.ImageLoader;
import com.calteto.search.recommendationtab.RecommendationTabMain;
import com.calteto.search.stationtab.StationsTabMain;
import com.calteto.search.util.ParseXML;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Stack;

import org.apache.http.conn.ConnectTimeoutException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * getSlidingMenu and setSupportProgressBarIndeterminateVisibility are inherited from the base
 * activity.
 */
public class RadioSearchMainActivity extends BaseActivity {

	Typeface typeface;
	// For Menu
	private StringBuilder treeStringBuild;
	private TextView treeText;
	/**
	 * Breadcrumb items for the Browse tab, oldest first; treeStringBuild always holds them joined
	 * with an arrow.
	 */
	private Stack<String> mTreeStack;
	RecentsDataSource rDataSource;
	FavouritesDataSource fDataSource;
	LinearLayout mediaPlayerLayout;
	Button PlayPauseButton, ShareButton, FavouriteButton;
	TextView MediaCallSignTextView;
	ImageView MediaImageView;
	public ImageLoader imageLoader;
	public AudioManager audioManager;
	/**
	 * Flags that mirror what the bar and its buttons show; the click listeners read them to choose
	 * the toggle direction.
	 */
	public boolean volumeMuteBool = false;
	public boolean isMediaPlayerVisible = false;
	public boolean isPlayMusicOn = false;
	public boolean isFavouriteOn = false;

	Dialog pd;
	DialogInterface.OnCancelListener cancel;

	/**
	 * The same id is used to post the playing notification and to cancel it on stop or exit.
	 */
	final int notificationId = 1;
	NotificationManager mNotificationManager;
	/**
	 * The station last passed to setPlayMedia; being static, these outlive any one activity
	 * instance, and the play intent, song lookup, texts and database records all read them.
	 */
	private static String LastStationCallSign;
	private static String LastStationID;
	private static String LastStationGenre;
	private static String LastStationStreamURL;
	private static String LastStationWebsiteURL;
	private static String LastStationImageURL;
	private static String LastStationEncoding;
	/**
	 * Created on the main thread, so mASRunnable and the task it starts are handled there; callers
	 * remove pending callbacks before posting, which keeps at most one run queued.
	 */
	Handler mASHandler;
	GetCurrentlyPlayingSong mCPSTask;
	
	// Restarts the "on now" lookup for the current station
	Runnable mASRunnable = new Runnable() {
		  @Override
		  public void run() {
			  // A running task is cancelled first, so onPostExecute of the older lookup never runs
			  // and cannot overwrite the text or queue a second 20-second repost.
			  if(mCPSTask != null) {
			    if (mCPSTask.getStatus() == AsyncTask.Status.RUNNING) {
			    	mCPSTask.cancel(true);
			        }	
			  } 
			    mCPSTask = new GetCurrentlyPlayingSong();
			    // Needs LastStationCallSign set by setPlayMedia, because getOnNowAPI calls trim on
			    // it.
			    mCPSTask.execute(getOnNowAPI(LastStationCallSign));
		  }
		};
		
	/**
	 * One fragment stack per tab tag; the top element is the fragment shown for that tab, and the
	 * keys must match the tags used in initializeTabs.
	 */
	private HashMap<String, Stack<Fragment>> mStacks;

	private TabHost mTabHost;
	public String mCurrentTab;
	/**
	 * Tag of the tab whose top fragment is currently shown; pushFragments hides that fragment
	 * before showing another.
	 */
	public String mLastTabID;

	TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {

		public void onTabChanged(String tabId) {

			mCurrentTab = tabId;
			// On the first visit to a tab its root fragment is created and pushed; on later visits
			// the stored top fragment is shown again without pushing.
			if (mStacks.get(tabId).size() == 0) {

				if (tabId.equals("StationTab_identifier")) {

					pushFragments(tabId, new StationsTabMain(), false, true);
				} else if (tabId.equals("RecommendationTab_identifier")) {

					pushFragments(tabId, new RecommendationTabMain(), false, true);

				} else if (tabId.equals("FavouriteTab_identifier")) {

					pushFragments(tabId, new FavouriteTabMain(), false, true);
				}
			} else {

				pushFragments(tabId, mStacks.get(tabId).lastElement(), false,false);

			}

			// The breadcrumb shows only on the Browse tab, and only while it has items.
			if (tabId == "StationTab_identifier") {
				if (mTreeStack.size() == 0)
					treeText.setVisibility(View.GONE);
				else
					treeText.setVisibility(View.VISIBLE);

			} else {
				treeText.setVisibility(View.GONE);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rsmain_act);
		setSupportProgressBarIndeterminateVisibility(false);

		rDataSource = new RecentsDataSource(getApplicationContext());
		fDataSource = new FavouritesDataSource(getApplicationContext());

		mediaPlayerLayout = (LinearLayout) findViewById(R.id.MediaPlayer);
		PlayPauseButton = (Button) findViewById(R.id.MediaPlayPauseButton);
		ShareButton = (Button) findViewById(R.id.MediaShareButton);
		FavouriteButton = (Button) findViewById(R.id.MediaFavouriteButton);
		MediaCallSignTextView = (TextView) findViewById(R.id.MediaCallSignText);
		MediaImageView = (ImageView) findViewById(R.id.MediaImageView);
		imageLoader = new ImageLoader(getApplicationContext());
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// For Fonts Typeface
		typeface = Typeface.createFromAsset(getAssets(), "Fonts/arial.ttf");

		// Menu Tree Text

		treeText = (TextView) findViewById(R.id.treeTxtView);
		// Selected state is what lets a marquee-ellipsized TextView scroll; the call-sign text
		// does the same.
		treeText.setSelected(true);
		treeStringBuild = new StringBuilder();
		mTreeStack = new Stack<String>();

		// ADS
		loadAds();
		
		mASHandler = new Handler();

		PlayPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isPlayMusicOn) {
					setOnPlayMusic(false);
				} else
					setOnPlayMusic(true);
			}
		});

		FavouriteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFavouriteOn) {
					setFavourite(false);
				} else
					setFavourite(true);

			}
		});

		ShareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShareIntent();
			}
		});
		// Logs each main_music entry, reading the array from resources again on each pass.
		for (int i = 0; i < getResources().getStringArray(R.array.main_music).length; i++) {
			Log.i("String", getResources().getStringArray(R.array.main_music)[i]);
		}
		// For initialization of Tabs;

		mStacks = new HashMap<String, Stack<Fragment>>();
		// mStacks must be filled before initializeTabs, since selecting a tab runs the listener,
		// which reads these stacks.
		mStacks.put("StationTab_identifier", new Stack<Fragment>());
		mStacks.put("RecommendationTab_identifier", new Stack<Fragment>());
		mStacks.put("FavouriteTab_identifier", new Stack<Fragment>());

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setOnTabChangedListener(listener);
		mTabHost.setup();

		initializeTabs();

		// Right-side menu, no touch to open above
		getSlidingMenu().setMode(1);
		getSlidingMenu().setTouchModeAbove(2);
		// The search fragment below is committed into this secondary frame, so the frame must be
		// set first.
		getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
		getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);

		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_two, new SearchMainFragment()).commit();
	}

	/**
	 * The shared subject and text come from fixed string resources, not from the current station.
	 */
	void showShareIntent() {

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.shareSubject));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareDescription));

		startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.shareHeading)));

	}

	public void loadAds() {
		// For loading the Admob AdView

		AdView admob_ad = new AdView(this, AdSize.SMART_BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout parent = (LinearLayout) findViewById(R.id.adLayout);
		// Clearing the container first keeps a single banner if loadAds is called again.
		parent.removeAllViews();
		parent.addView(admob_ad);
		AdRequest adRequest = new AdRequest();
		admob_ad.loadAd(adRequest);
	}

	/**
	 * Stores the station before anything else, because the player bar, lookup, service intent and
	 * database records all read the static fields.
	 */
	public void setPlayMedia(String station_ID, String stationGenre, String stream_url, String callsign, String encoding, String website_url, String image_url) {

		LastStationID = station_ID;
		LastStationGenre = stationGenre;
		LastStationStreamURL = stream_url;
		LastStationCallSign = callsign;
		LastStationEncoding = encoding;
		LastStationWebsiteURL = website_url;
		LastStationImageURL = image_url;

		if (!isMediaPlayerVisible) {
			setMediaPlayerOpen(true);
		}

		setMediaPlayerCallSign(callsign);
		
		// Remove then post restarts the song lookup at once for the new station and drops any
		// 20-second repost left from the previous one.
		mASHandler.removeCallbacks(mASRunnable);
        mASHandler.post(mASRunnable);


		setOnPlayMusic(true);
		// A null image URL shows the launcher drawable instead of loading an image.
		if (image_url != null)
			setMediaPlayerImage(image_url, true);
		else
			setMediaPlayerImage(image_url, false);
		rDataSource.open();
		rDataSource.InsertRStationToDB(getStationDataForDB());
		rDataSource.close();
		
		fDataSource.open();
		// The database is closed before setFavourite, which opens and closes it itself; the button
		// then reflects whether the station is already a favourite.
		if(fDataSource.isStationInDB(getStationDataForDB()))
		{
			fDataSource.close();
			setFavourite(true);
		}
		else
		{
			fDataSource.close();
			setFavourite(false);
		}
	}
	
	/**
	 * Trims and URL-encodes the call sign as UTF-8, so "WXYZ FM " becomes "WXYZ+FM" in the query;
	 * if encoding throws, the trimmed raw value is used.
	 */
	String getOnNowAPI(String callsign) {

		
		String param = callsign.trim();
	    String encodedParam = param;
	    try {
	        encodedParam = URLEncoder.encode(param, "utf-8");
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
	    Log.i("callsign", encodedParam);
		
		
		return "http://api.dar.fm/onnow_api.php?callsign=" + encodedParam + "&band=FM&partner_token=YOUR_PARTNER_TOKEN";
	}

	/**
	 * Visibility changes only when the bar is currently hidden (showing animates it up from the
	 * bottom); the flag is updated in every case.
	 */
	public void setMediaPlayerOpen(boolean open) {
		if (!isMediaPlayerVisible) {
			if (open) {
				Animation bottomup = AnimationUtils.loadAnimation(getBaseContext(), R.anim.bottom_up);
				mediaPlayerLayout.startAnimation(bottomup);
				mediaPlayerLayout.setVisibility(View.VISIBLE);

			} else
				mediaPlayerLayout.setVisibility(View.GONE);
		}
		isMediaPlayerVisible = open;
	}

	public void setMediaPlayerCallSign(String text) {
		MediaCallSignTextView.setText(text);
		MediaCallSignTextView.setSelected(true);
	}

	/**
	 * The background step leaves artist and title in fields and returns null; onPostExecute
	 * formats them and decides whether to poll again.
	 */
	class GetCurrentlyPlayingSong extends AsyncTask<String, Integer, String>
	{
		StringBuilder text;
		String artistName;
		String songTitle;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset on each run so a failed fetch reaches onPostExecute as two empty strings.
			artistName = ""; songTitle = "";
			
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			
			String xml = null;
			Document XMLDoc = null;
			

			// Only a connect timeout is caught here; it leaves XMLDoc null and the lookup ends
			// with no song.
			try {
				xml = ParseXML.getXmlFromUrl(arg0[0]); 
				XMLDoc = ParseXML.getDomElement(xml); 
				
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
			
			
            if(XMLDoc != null)
            {		
            
				NodeList node = XMLDoc.getElementsByTagName("event");
				
				// Each event element overwrites the fields, so the last event in the document
				// wins; cancellation is checked between elements.
				for (int i = 0; i < node.getLength(); i++) {
					
					if(isCancelled())
						break;
					
					
					Element element = (Element) node.item(i);

					        // Newlines are stripped from the artist before trimming; the title is
					        // only trimmed.
					        artistName = ParseXML.getValue(element, "artist").replace("\n", "").trim();
							songTitle =   ParseXML.getValue(element, "title").trim();
							
				}
						
            }
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			
			text = new StringBuilder();
			
				// With artist "A", title "T" and call sign "KABC" the text is "A  -  T (KABC)";
				// with only a title it is "T (KABC)"; with neither it is just "KABC" and no repost
				// is queued, so polling stops.
				if (!artistName.equals("") || !songTitle.equals(""))
				{	
			         if(!artistName.equals("")) {
					  Log.i("artist", artistName);
					  text.append(artistName + "  -  ");
			            }
					text.append(songTitle);
					text.append(" (" + LastStationCallSign + ")");	
					
					// Refresh the song info again in 20 seconds
					mASHandler.postDelayed(mASRunnable , 20000);
				}
				else
					text.append(LastStationCallSign);
			
			
			    setMediaPlayerCallSign(text.toString());
			
			
		}
		
	}
	/**
	 * loadImage false shows the launcher drawable and ignores the URL.
	 */
	public void setMediaPlayerImage(String url, boolean loadImage) {
		if (loadImage)
			imageLoader.DisplayImage(url, MediaImageView);
		else
			MediaImageView.setImageResource(R.drawable.launcher);
	}

	/**
	 * Updates the flag and button, then inserts or removes the current station in favourites; a
	 * toast appears only when the database call reports success.
	 */
	public void setFavourite(boolean favourite) {

		isFavouriteOn = favourite;

		fDataSource.open();
		
		if (favourite) {
			FavouriteButton.setBackgroundResource(R.drawable.favorite_on);
			if(fDataSource.InsertStationAsFavourite(getStationDataForDB()))
			{
				Toast.makeText(getApplicationContext(), LastStationCallSign + " has been added to your favourites.", Toast.LENGTH_LONG).show();
			}

		}
		else
		{
			FavouriteButton.setBackgroundResource(R.drawable.favorite_off);
			fDataSource.open();
			if(fDataSource.isStationInDB(getStationDataForDB()))
			{
				if(fDataSource.DeleteStationFromDB(getStationDataForDB()))
					Toast.makeText(getApplicationContext(), LastStationCallSign + " has been deleted from your favourites.", Toast.LENGTH_LONG).show();
			}
		}
		fDataSource.close();

	}
	/**
	 * Builds a new record from the static station fields with blank city and country, times played
	 * "1" and the current time in milliseconds, so each call gets a fresh timestamp.
	 */
	public RFDataModel getStationDataForDB()
	{
		RFDataModel data = new RFDataModel();
		data.setStationId(LastStationID);
		data.setStationName(LastStationCallSign);
		data.setStationGenre(LastStationGenre);
		data.setStreamLink(LastStationStreamURL);
		data.setEncodingType(LastStationEncoding);
		data.setCity("");
		data.setCountry("");
		data.setTimesPlayed("1");
		data.setLastPlayedDT(Calendar.getInstance().getTimeInMillis());		
		return data;
	}

	/**
	 * All three tabs return the same realtabcontent view; switching tabs does not swap views, and
	 * pushFragments hides and shows fragments inside it instead.
	 */
	public void initializeTabs() {

		TabHost.TabSpec spec = mTabHost.newTabSpec("StationTab_identifier");

		mTabHost.setCurrentTab(-3);

		spec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});

		spec.setIndicator(getTabIndicator("Browse"));

		mTabHost.addTab(spec);

		spec = mTabHost.newTabSpec("RecommendationTab_identifier");

		spec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});
		spec.setIndicator(getTabIndicator("Related"));

		mTabHost.addTab(spec);

		spec = mTabHost.newTabSpec("FavouriteTab_identifier");
		spec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return findViewById(R.id.realtabcontent);
			}
		});

		spec.setIndicator(getTabIndicator("Favourites"));
		mTabHost.addTab(spec);

	}

	/**
	 * Inflated without a parent and styled with the typeface loaded in onCreate, which must happen
	 * before initializeTabs.
	 */
	private View getTabIndicator(String title) {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_layout, null);

		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setTypeface(typeface);
		tv.setText(title);

		return view;
	}

	public void setCurrentTab(int tabIndex) {

		mTabHost.setCurrentTab(tabIndex);
	}

	// Function related to TreeText

	public void pushTree(String item) {

		treeText.setVisibility(View.VISIBLE);
		mTreeStack.push(item);

		// Only the first item has no leading arrow: pushing "Rock" then "Classic" gives
		// "Rock→Classic".
		if (mTreeStack.size() == 1)
			treeStringBuild.append(item);
		else
			treeStringBuild.append("\u2192" + item);

		treeText.setText(treeStringBuild.toString());

	}

	/**
	 * Rebuilds the text from the stack after popping: from "Rock", "Classic", "70s" the result is
	 * "Rock→Classic", with no trailing arrow.
	 */
	public void popTree() {
		if (mTreeStack.size() > 0) {
			mTreeStack.pop();
			treeStringBuild.setLength(0);
			for (int i = 0; i < mTreeStack.size(); i++) {
				if (i == mTreeStack.size() - 1)
					treeStringBuild.append(mTreeStack.get(i));
				else
					treeStringBuild.append(mTreeStack.get(i) + "\u2192");
			}

			treeText.setText(treeStringBuild.toString());
		}
		// Runs even when nothing was popped, so an empty breadcrumb is always hidden.
		if (mTreeStack.size() == 0) {
			treeText.setVisibility(View.GONE);
		}
	}

	// Function related to Fragments that are added to be added to Stack or popped out;

	public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd) {

		// With shouldAdd the fragment is added and pushed onto the tag's stack; otherwise the
		// stack is untouched and the existing fragment is only shown.
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();

		if (shouldAnimate)
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

		if (shouldAdd) {
			// mLastTabID is null only before the first push, when there is no shown fragment to
			// hide.
			if (mLastTabID == null) {
				ft.add(R.id.realtabcontent, fragment);
			} else {
				// Hides the top of the last shown tab, which is this same tab when a deeper screen
				// is pushed within it.
				ft.hide(mStacks.get(mLastTabID).lastElement());
				ft.add(R.id.realtabcontent, fragment);
			}
			mStacks.get(tag).push(fragment);
		} else {
			Log.i("elsePhase", "Entered..!! " + mLastTabID + "   " + tag);
			// This branch needs an earlier push to have set mLastTabID and filled its stack.
			ft.hide(mStacks.get(mLastTabID).lastElement());
			ft.show(fragment);
		}
		ft.commit();
		// Records this tab as the shown one for the next push.
		mLastTabID = tag;
	}

	/**
	 * Needs at least two fragments in the current tab's stack; onBackPressed calls this only when
	 * the stack size is not 1.
	 */
	public void popFragments() {
		/*
		 * Select the second last fragment in current tab's stack.. which will be shown after the fragment transaction given below
		 */
		Fragment fragment = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);

		/*
		 * pop current fragment from stack, remove the fragment and show() the previous fragment
		 */

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		/*
		 * Pop animation
		 */
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

		// The top fragment is detached and popped, and the one beneath it is shown in the same
		// transaction.
		ft.detach(mStacks.get(mCurrentTab).lastElement()); // detach the fragment
		mStacks.get(mCurrentTab).pop();
		ft.show(fragment);
		ft.commit();

	}

	@Override
	public void onBackPressed() {

		// Back on the Browse tab also removes one breadcrumb level, matching the fragment being
		// popped.
		if (mCurrentTab == "StationTab_identifier") {
			popTree();
		}

		// With only the root fragment left, back opens the exit/minimize dialog instead of
		// popping.
		if (mStacks.get(mCurrentTab).size() == 1) {
			DialogFragment newFragment = ExitMinimizeDailog.newInstance(R.string.ExitMinMessage);
			newFragment.show(getSupportFragmentManager(), "dialog");
		} else {

			popFragments();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Clears the notification, tells the service to stop, stops the song lookup and then finishes
	 * the activity.
	 */
	public void exitApplication() {
        if(mNotificationManager!= null){
        	mNotificationManager.cancel(notificationId);
        }
		Intent nextIntent = new Intent(RadioSearchMainActivity.this, MusicPlayer.class);
		nextIntent.putExtra("action", "stop");
		startService(nextIntent);
		mASHandler.removeCallbacks(mASRunnable);
		finish();
	}

	public void minimizeApplication() {

		// Sends the user to the home screen without finishing, so the service is not told to stop.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the top fragment of the current tab; an empty stack has no fragment to
		// receive them.
		if (mStacks.get(mCurrentTab).size() == 0) {
			return;
		}
		/*
		 * Now current fragment on screen gets onActivityResult callback..
		 */
		mStacks.get(mCurrentTab).lastElement().onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears any mute on the music stream so it does not outlast the activity.
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		// The song-on-now lookup ends with the activity.
		mASHandler.removeCallbacks(mASRunnable);
		if (mCPSTask != null)
			mCPSTask.cancel(true);
	}

	/**
	 * Play shows the loading dialog and sends the station name, stream link, encoding and "play"
	 * action to MusicPlayer; stop sends "stop", ends the song lookup and removes the notification.
	 */
	public void setOnPlayMusic(boolean play) {

		isPlayMusicOn = play;
		if (play) {

			showLoading();

			PlayPauseButton.setBackgroundResource(R.drawable.stop);
			MediaCallSignTextView.setText("Loading " + LastStationCallSign);
			// The song-on-now lookup that a stop ended starts again.
			mASHandler.removeCallbacks(mASRunnable);
			mASHandler.post(mASRunnable);

			Intent nextIntent = new Intent(RadioSearchMainActivity.this, MusicPlayer.class);
			nextIntent.putExtra("stationName", LastStationCallSign);
			nextIntent.putExtra("medialink", LastStationStreamURL);
			nextIntent.putExtra("medialinktype", LastStationEncoding);
			nextIntent.putExtra("action", "play");
			startService(nextIntent);
		} else {

			PlayPauseButton.setBackgroundResource(R.drawable.play);
			Intent nextIntent = new Intent(RadioSearchMainActivity.this, MusicPlayer.class);
			nextIntent.putExtra("action", "stop");
			startService(nextIntent);
			// Nothing plays, so the song on now is looked up no more.
			mASHandler.removeCallbacks(mASRunnable);
			if (mCPSTask != null)
				mCPSTask.cancel(true);
			
			
			if (mNotificationManager != null) {
				mNotificationManager.cancel(notificationId);
			}
		}
	}

	public void showLoading() {

		try {
			// Cancelling the dialog, as with the back key, goes through cancelLoading and stops
			// playback.
			cancel = new DialogInterface.OnCancelListener() {

				public void onCancel(final DialogInterface dialog) {
					cancelLoading();
				}
			};
			Log.d("RS", "I am here");
			Drawable background = new ColorDrawable(getResources().getColor(R.color.loading_color));
			background.setAlpha(250);
			// A full-screen translucent dialog over a 250-alpha colour background; any exception
			// while building it is logged and no dialog is shown.
			pd = new Dialog(this, android.R.style.Theme_Translucent);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.setContentView(R.layout.progress_dialog_play);
			TextView t = (TextView) pd.findViewById(R.id.loader);
			t.setText(getResources().getString(R.string.playingstation) + " " + LastStationCallSign);
			pd.getWindow().setBackgroundDrawable(background);
			pd.show();
			Log.d("RS", "Showed Loading");
			pd.setOnCancelListener(cancel);
		} catch (Exception e) {
			Log.d("RS", "Exception is " + e);
		}
	}

	public void dismissLoading() {
		// pd is null until showLoading first succeeds.
		if (pd != null) {
			pd.dismiss();
		}
	}

	public void cancelLoading() {

		setOnPlayMusic(false);

	}

	/**
	 * Only the "status" extra is read here: "success" ends loading and posts the notification,
	 * "error" marks the station unavailable and stops the song lookup.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("RS", "Here in on new intent");
		String status = intent.getStringExtra("status");
		if (status != null) {
			if (status.equals("success")) {

				this.dismissLoading();

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.launcher).setContentTitle("Radio Search")
						.setContentText("You are listening to " + LastStationCallSign);

				Intent resultIntent = new Intent(this, RadioSearchMainActivity.class);
				// Tapping the notification brings this activity back to the front rather than
				// starting a new one.
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
				// its extras.
				PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);

				// The manager is kept so stop and exit can cancel this notification by its id.
				mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(notificationId, mBuilder.getNotification());
			} else if (status.equals("error")) {
				Log.d("RS", "Error in Playing Station");
				MediaCallSignTextView.setText(LastStationCallSign + " Not Available");
				this.dismissLoading();
				mASHandler.removeCallbacks(mASRunnable);
			}
		}
		
		
		
	}

}
