/*
 * Drives the breadcrumb directly through pushTree and popTree. Labels join with a right arrow,
 * each pop rebuilds the trail from the labels that remain, and an empty trail hides the bar, which
 * breadcrumb reports as null.
 */
package com.calteto.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BreadcrumbTest {

	@Test
	public void pushJoinsWithArrowsAndPopRebuildsThenHides() {
		RadioSearchMainActivity activity = AppTestSupport.startActivity();
		activity.pushTree("Music");
		activity.pushTree("Rock");
		activity.pushTree("Classic Rock");
		assertEquals("Music\u2192Rock\u2192Classic Rock", AppTestSupport.breadcrumb(activity));
		activity.popTree();
		assertEquals("Music\u2192Rock", AppTestSupport.breadcrumb(activity));
		activity.popTree();
		activity.popTree();
		assertNull(AppTestSupport.breadcrumb(activity));
		// A pop on an already empty trail must not throw and must keep the bar hidden.
		activity.popTree();
		assertNull(AppTestSupport.breadcrumb(activity));
	}
}
