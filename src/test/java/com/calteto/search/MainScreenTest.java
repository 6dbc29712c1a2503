/*
 * Starts the main activity under Robolectric and checks the first screen. It expects three
 * labelled tabs, the five browse entries, an ad banner as the first child of the ad layout, a
 * hidden player bar and breadcrumb, and the search box inside a sliding menu. Clicks on the action
 * bar's home container open and close that menu.
 */
package com.calteto.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void startShowsTabsBrowseListAdAndHiddenBarsWithSearchInSlidingMenu() {
		RadioSearchMainActivity activity = Robolectric.setupActivity(RadioSearchMainActivity.class);
		// Runs work posted during start-up so the views below are already filled.
		ShadowLooper.idleMainLooper();

		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertEquals("Browse", ((TextView) tabs.getTabWidget().getChildTabViewAt(0)).getText().toString());
		assertEquals("Related", ((TextView) tabs.getTabWidget().getChildTabViewAt(1)).getText().toString());
		assertEquals("Favourites", ((TextView) tabs.getTabWidget().getChildTabViewAt(2)).getText().toString());

		ListView browse = (ListView) activity.findViewById(android.R.id.list);
		String[] entries = { "Local Radio", "Music", "Talk", "Recents", "Search by artist" };
		assertEquals(entries.length, browse.getAdapter().getCount());
		for (int i = 0; i < entries.length; i++) {
			// A null convertView makes the adapter inflate a fresh row each time, so every label
			// is read from its own view.
			View row = browse.getAdapter().getView(i, null, browse);
			assertEquals(entries[i], ((TextView) row.findViewById(R.id.SingleTextView)).getText().toString());
		}

		assertTrue(((ViewGroup) activity.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
		assertEquals(View.GONE, activity.findViewById(R.id.MediaPlayer).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.treeTxtView).getVisibility());

		// The search screen sits in the sliding menu, which the action bar's home button opens
		// and closes.
		View menu = activity.findViewById(R.id.menu_frame_two);
		assertTrue(menu.findViewById(R.id.editText1) != null);
		// isShown is false while any ancestor is hidden, so this checks the menu panel itself and
		// not just the inner frame.
		assertTrue(!menu.isShown());
		View home = activity.getWindow().getDecorView().findViewById(android.R.id.home);
		// performClick returns true only when a click listener ran, so the assert also proves this
		// container handles home clicks.
		View up = (View) home.getParent().getParent();
		assertTrue(up.performClick());
		assertTrue(menu.isShown());
		up.performClick();
		assertTrue(!menu.isShown());
	}
}
