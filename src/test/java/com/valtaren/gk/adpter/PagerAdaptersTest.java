/*
 * Uses Robolectric to check that a ViewPager jumped straight to its last page lays that page out
 * at full width and destroys pages far from it.
 */
package com.valtaren.gk.adpter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A pager over the four text pages, swiped to its last page. */
@RunWith(RobolectricTestRunner.class)
public class PagerAdaptersTest {

	@Test
	public void theLastPageShowsAndThePagesFarBehindAreDropped() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		activity.setContentView(pager);
		pager.setAdapter(new DivisionsFragmentPagerAdapterTest(activity));
		layout(pager);
		// No smooth scroll is used, so the second layout fills in the pages around item 3 at once.
		pager.setCurrentItem(3, false);
		layout(pager);
		// Tag 1 is on the first page, which is more than the default one offscreen page away from
		// item 3.
		assertNull(pager.findViewWithTag(1));
		// The last page is laid out at the exact 720-pixel width that layout gives the pager.
		assertEquals(720, pager.findViewWithTag(4).getWidth());
	}

	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 720, 1000);
	}
}
