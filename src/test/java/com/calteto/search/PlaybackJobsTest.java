/*
 * Checks the user-level jobs end to end through the main activity: playing, recents, favourites,
 * sharing, and back or exit. AppTestSupport helpers start the activity, search, tap rows, run the
 * started service, deliver its status and poll with waitFor for results that arrive
 * asynchronously. Service starts are read from the shadow application's queue: peek leaves an
 * intent queued, get removes the oldest and clear empties it. Tests therefore clear or take
 * earlier intents first, so the assert sees only the one caused by the action under test.
 */
package com.calteto.search;

import static com.calteto.search.AppTestSupport.deliverStatus;
import static com.calteto.search.AppTestSupport.playFromSearch;
import static com.calteto.search.AppTestSupport.rowText;
import static com.calteto.search.AppTestSupport.rows;
import static com.calteto.search.AppTestSupport.runStartedService;
import static com.calteto.search.AppTestSupport.shownList;
import static com.calteto.search.AppTestSupport.startActivity;
import static com.calteto.search.AppTestSupport.tapRow;
import static com.calteto.search.AppTestSupport.tapShownRow;
import static com.calteto.search.AppTestSupport.textShown;
import static com.calteto.search.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calteto.search.DB.DataSourcesTest;
import com.calteto.search.DB.RecentsDataSource;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 8, 9, 11 and 12: playing, recents, favourites, share, back and exit. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppTestSupport.startServer();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Text of the player bar's call-sign view, which shows the song on now, a "Not Available"
	 * notice or the station.
	 */
	static String callSignText(RadioSearchMainActivity activity) {
		return ((TextView) activity.findViewById(R.id.MediaCallSignText)).getText().toString();
	}

	static NotificationManager notifications(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void playingAStationShowsPlayerNotifiesSongOnNowAndStops() {
		RadioSearchMainActivity activity = startActivity();
		playFromSearch(activity, "Rhapsody");
		assertTrue(activity.findViewById(R.id.MediaPlayer).isShown());
		assertFalse(activity.findViewById(R.id.menu_frame_two).isShown());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("Loading WROK", ((TextView) loading.findViewById(R.id.loader)).getText().toString());
		// Masking with 0xFFFFFF compares only RGB, so 0xCC112233 and 0xFF112233 both give 0x112233
		// and a different alpha cannot fail the check.
		assertEquals(activity.getColor(R.color.loading_color) & 0xFFFFFF,
				((ColorDrawable) shadowOf(loading.getWindow()).getBackgroundDrawable()).getColor() & 0xFFFFFF);

		Intent play = shadowOf(app()).peekNextStartedService();
		assertEquals("play", play.getStringExtra("action"));
		assertEquals("http://streams.radio.test/stream/WROK.mp3", play.getStringExtra("medialink"));
		ServiceController<MusicPlayer> service = runStartedService();
		// The success status from the service is what closes the loading dialog checked next.
		assertEquals("success", deliverStatus().getStringExtra("status"));
		assertFalse(loading.isShowing());
		assertTrue(service.get().mMediaPlayer.isPlaying());
		assertEquals(1, shadowOf(notifications(activity)).size());
		assertEquals("You are listening to WROK",
				shadowOf(shadowOf(notifications(activity)).getAllNotifications().get(0)).getContentText());

		// The song text is artist and title joined by two spaces, a dash and two spaces, then the
		// call sign in brackets.
		waitFor("the song on now", () -> "Queen  -  Bohemian Rhapsody (WROK)".equals(callSignText(activity)));
		// It is looked up again every 20 s.
		assertTrue(AppTestSupport.backgroundWork.isEmpty());
		// Advancing the main looper's clock by 20 s takes the helper's backgroundWork list from
		// empty to exactly one entry.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertEquals(1, AppTestSupport.backgroundWork.size());

		// The play/stop button stops: the service is told and the notification goes.
		activity.findViewById(R.id.MediaPlayPauseButton).performClick();
		assertEquals("stop", shadowOf(app()).getNextStartedService().getStringExtra("action"));
		assertEquals(0, shadowOf(notifications(activity)).size());
		// Pressed again, it starts the same station once more.
		activity.findViewById(R.id.MediaPlayPauseButton).performClick();
		assertEquals("play", shadowOf(app()).getNextStartedService().getStringExtra("action"));

		// Once the activity is gone, the song on now is looked up no more.
		AppTestSupport.controller.pause().stop().destroy();
		// Emptied so that any entry after the next 20 s could only come from a lookup still
		// scheduled after destroy.
		AppTestSupport.backgroundWork.clear();
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertTrue(AppTestSupport.backgroundWork.isEmpty());
	}

	@Test
	public void aStreamThatCannotBeOpenedIsNotAvailable() {
		RadioSearchMainActivity activity = startActivity();
		playFromSearch(activity, "So What");
		// The "So What" result's stream cannot be opened, so the player's prepare fails and the
		// service stops itself.
		ServiceController<MusicPlayer> service = runStartedService();
		waitFor("the player to give up", () -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// An error status turns the call-sign text into the station's "Not Available" notice and
		// closes the loading dialog.
		assertEquals("error", deliverStatus().getStringExtra("status"));
		assertEquals("WJZZ Not Available", callSignText(activity));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancellingTheLoadingDialogStops() {
		RadioSearchMainActivity activity = startActivity();
		playFromSearch(activity, "Rhapsody");
		// Takes the play intent out of the queue so the next one must be the stop that the cancel
		// causes.
		shadowOf(app()).getNextStartedService();
		ShadowDialog.getLatestDialog().cancel();
		waitFor("the stop", () -> shadowOf(app()).peekNextStartedService() != null);
		assertEquals("stop", shadowOf(app()).getNextStartedService().getStringExtra("action"));
	}

	@Test
	public void aPhoneCallPausesPlaybackAndItsEndResumes() {
		RadioSearchMainActivity activity = startActivity();
		playFromSearch(activity, "Rhapsody");
		ServiceController<MusicPlayer> service = runStartedService();
		deliverStatus();
		TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// The asserts follow each state change directly, so the pause and resume must happen while
		// the call state is being set.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(service.get().mMediaPlayer.isPlaying());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(service.get().mMediaPlayer.isPlaying());
	}

	@Test
	public void recentsListsPlayedStationsWithSongOnNowAndPlaysThemAgain() {
		RadioSearchMainActivity activity = startActivity();
		// From the artist search the station id is blank, so it is kept by call sign.
		tapShownRow(activity, AppConstants.SearchArtist_Click);
		AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.SearchArtistAutoComplete);
		box.setText("Led Zeppelin");
		// Position 0 with null views runs the search for the text now in the box, as picking a
		// suggestion would.
		box.getOnItemClickListener().onItemClick(null, null, 0, 0);
		ListView stations = (ListView) activity.findViewById(R.id.SearchArtistList);
		waitFor("the stations playing Led Zeppelin", () -> rows(stations) == 2);
		tapRow(stations, 0);
		waitFor("the player bar", () -> callSignText(activity).contains("KCLR"));
		// Playing WROK after KCLR makes it the most recent, so it is row 0 in recents and KCLR is
		// row 1.
		playFromSearch(activity, "Rhapsody");

		activity.onBackPressed();
		// Emptied so the only intent queued after the tap is the replay's.
		shadowOf(app()).clearStartedServices();
		tapShownRow(activity, AppConstants.Recent_Click);
		waitFor("the recents", () -> rows(shownList(activity)) == 2
				&& "Bohemian Rhapsody - Queen".equals(rowText(shownList(activity), 0, R.id.MusicTalkUberText)));
		ListView recents = shownList(activity);
		assertEquals("WROK", rowText(recents, 0, R.id.MusicTalkCallText));
		assertEquals("KCLR", rowText(recents, 1, R.id.MusicTalkCallText));
		assertEquals("Kashmir - Led Zeppelin", rowText(recents, 1, R.id.MusicTalkUberText));

		tapRow(recents, 1);
		waitFor("the replay", () -> shadowOf(app()).peekNextStartedService() != null);
		assertEquals("http://streams.radio.test/stream/KCLR.mp3",
				shadowOf(app()).getNextStartedService().getStringExtra("medialink"));
	}

	@Test
	public void aRecentStationTheLookupNoLongerFindsCannotBePlayed() {
		RadioSearchMainActivity activity = startActivity();
		playFromSearch(activity, "Rhapsody");
		// A station played before that the directory no longer lists.
		RecentsDataSource recents = new RecentsDataSource(activity);
		recents.open();
		// A zero stamp makes KGON older than WROK, so it is listed second.
		recents.InsertRStationToDB(DataSourcesTest.station("9999", "KGON", 0));
		recents.close();

		activity.onBackPressed();
		shadowOf(app()).clearStartedServices();
		tapShownRow(activity, AppConstants.Recent_Click);
		waitFor("the recents", () -> rows(shownList(activity)) == 2);
		assertEquals("KGON", rowText(shownList(activity), 1, R.id.MusicTalkCallText));
		tapRow(shownList(activity), 1);
		waitFor("the toast", () -> "Station cannot be played.".equals(ShadowToast.getTextOfLatestToast()));
		// The failed lookup must not start the service at all.
		assertNull(shadowOf(app()).peekNextStartedService());
	}

	@Test
	public void favouriteButtonAddsAndRemovesAndTheTabListsAndPlaysFavourites() {
		RadioSearchMainActivity first = startActivity();
		TabHost tabs = (TabHost) first.findViewById(android.R.id.tabhost);
		// Index 2 is the Favourites tab, which shows its empty-list text before anything is added.
		tabs.setCurrentTab(2);
		waitFor("the no-favourites text", () -> textShown(first.findViewById(R.id.realtabcontent),
				first.getString(R.string.noFavouriteStation)));
		tabs.setCurrentTab(0);
		playFromSearch(first, "Rhapsody");
		first.findViewById(R.id.MediaFavouriteButton).performClick();
		assertEquals("WROK has been added to your favourites.", ShadowToast.getTextOfLatestToast());
		first.findViewById(R.id.MediaFavouriteButton).performClick();
		assertEquals("WROK has been deleted from your favourites.", ShadowToast.getTextOfLatestToast());
		// A third click adds WROK again, so exactly one favourite survives into the restarted
		// activity.
		first.findViewById(R.id.MediaFavouriteButton).performClick();

		// The app started again reads the favourites afresh.
		AppTestSupport.controller.pause().stop().destroy();
		RadioSearchMainActivity second = startActivity();
		((TabHost) second.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		waitFor("the favourites", () -> rows(shownList(second)) == 1
				&& "Bohemian Rhapsody - Queen".equals(rowText(shownList(second), 0, R.id.MusicTalkUberText)));
		assertEquals("WROK", rowText(shownList(second), 0, R.id.MusicTalkCallText));
		shadowOf(app()).clearStartedServices();
		tapRow(shownList(second), 0);
		waitFor("the play", () -> shadowOf(app()).peekNextStartedService() != null);
		assertEquals("WROK", shadowOf(app()).getNextStartedService().getStringExtra("stationName"));
	}

	@Test
	public void shareOpensAChooserWithTheShareSubjectAndText() {
		RadioSearchMainActivity activity = startActivity();
		playFromSearch(activity, "Rhapsody");
		activity.findViewById(R.id.MediaShareButton).performClick();
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(activity.getString(R.string.shareSubject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.shareDescription), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void backPopsScreensThenAsksExitOrMinimize() {
		RadioSearchMainActivity activity = startActivity();
		tapShownRow(activity, AppConstants.Music_Click);
		// The music entry opens 20 genre rows; back returns to the five browse entries and clears
		// the breadcrumb.
		waitFor("the genres", () -> rows(shownList(activity)) == 20);
		activity.onBackPressed();
		waitFor("the browse list", () -> rows(shownList(activity)) == 5);
		assertNull(AppTestSupport.breadcrumb(activity));

		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.ExitMinMessage), shadowOf(dialog).getMessage().toString());
		// The negative button minimises: it starts a home-category activity and leaves playback
		// and the activity alone.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent home = shadowOf(app()).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		playFromSearch(activity, "Rhapsody");
		runStartedService();
		deliverStatus();
		assertEquals(1, shadowOf(notifications(activity)).size());
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		// The positive button exits: it sends a stop, removes the notification and finishes the
		// activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("stop", shadowOf(app()).getNextStartedService().getStringExtra("action"));
		assertEquals(0, shadowOf(notifications(activity)).size());
		assertTrue(activity.isFinishing());
	}
}
