package com.calteto.search;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow is a fake that neither selects the first tab when it is added
 * nor ignores a negative tab index; these empty shadows let the framework's real TabHost and
 * TabSpec run, as on a device.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

	/**
	 * Left empty like the outer shadow, so the framework's own TabSpec code runs as well.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {
	}
}
