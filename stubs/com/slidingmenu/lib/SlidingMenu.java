/*
 * Stand-in for the SlidingMenu library, which no package registry serves: a small working
 * replacement with only the members this app calls. The secondary (right-hand) menu is a panel
 * laid over the activity's content; toggle() shows and hides it. No swipe gestures.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu {

	/** Mode 0 has a left menu only; 1 (right) and 2 (both sides) have the secondary menu. */
	public static final int LEFT = 0;

	private final Activity activity;
	private int mode = LEFT;
	private LinearLayout secondaryPanel;
	private View secondaryShadow;

	public SlidingMenu(Activity activity) {
		this.activity = activity;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** This stand-in opens menus only through toggle(), never by a swipe, whatever the mode. */
	public void setTouchModeAbove(int touchModeAbove) {
	}

	/** Inflates the layout into a hidden panel on the right of the activity's content. */
	public void setSecondaryMenu(int layoutResId) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		secondaryPanel = new LinearLayout(activity);
		secondaryPanel.setOrientation(LinearLayout.HORIZONTAL);
		secondaryPanel.setClickable(true);
		secondaryShadow = new View(activity);
		int shadowWidth = (int) (8 * activity.getResources().getDisplayMetrics().density);
		secondaryPanel.addView(secondaryShadow,
				new LinearLayout.LayoutParams(shadowWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		View menu = activity.getLayoutInflater().inflate(layoutResId, secondaryPanel, false);
		secondaryPanel.addView(menu, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		int width = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
		content.addView(secondaryPanel, new FrameLayout.LayoutParams(width,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		secondaryPanel.setVisibility(View.GONE);
	}

	public void setSecondaryShadowDrawable(int drawableResId) {
		secondaryShadow.setBackgroundResource(drawableResId);
	}

	public boolean isSecondaryMenuShowing() {
		return secondaryPanel != null && secondaryPanel.getVisibility() == View.VISIBLE;
	}

	/**
	 * Toggles only the secondary menu, and does nothing in LEFT mode, unlike the library, whose
	 * toggle() opens the primary menu.
	 */
	public void toggle() {
		if (secondaryPanel != null && mode != LEFT) {
			secondaryPanel.setVisibility(isSecondaryMenuShowing() ? View.GONE : View.VISIBLE);
		}
	}
}
