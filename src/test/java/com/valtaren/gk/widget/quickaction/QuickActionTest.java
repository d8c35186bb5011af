/*
 * Shows a QuickAction popup twice over an ImageView inside a 200×100 bar at the top of the screen.
 * It then checks the popup window's content: one track plus one snapshot, the track placed above
 * the bar, and the bar's drawing cache turned off afterwards.
 */
package com.valtaren.gk.widget.quickaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtaren.gk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dimmed popup with a track of buttons over the anchor's parent. */
@RunWith(RobolectricTestRunner.class)
public class QuickActionTest {

	@Test
	public void aVerticalPopupShownTwiceSitsAboveTheAnchorsParentWithOneSnapshot() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		LinearLayout screen = new LinearLayout(activity);
		FrameLayout bar = new FrameLayout(activity); // the anchor's parent, at the top of the screen
		ImageView anchor = new ImageView(activity);
		bar.addView(anchor, new FrameLayout.LayoutParams(50, 50));
		screen.addView(bar, new LinearLayout.LayoutParams(200, 100));
		activity.setContentView(screen);
		// Runs the pending layout so that getLocationOnScreen gives the bar's real position.
		shadowOf(Looper.getMainLooper()).idle();

		QuickAction popup = new QuickAction(activity);
		popup.addActionItem(new ActionItem(0), R.drawable.rkgk_quickaction_game_item_btn_selector);
		popup.show(anchor);
		popup.dismiss();
		// Showing again after dismiss must not add a second snapshot to the root.
		popup.show(anchor);
		ViewGroup root = (ViewGroup) popup.mWindow.getContentView();
		assertEquals(2, root.getChildCount()); // the track and one snapshot
		int[] barOnScreen = new int[2];
		bar.getLocationOnScreen(barOnScreen);
		int screenHeight = popup.mWindowManager.getDefaultDisplay().getHeight();
		// A bottom margin of the screen height minus the bar's top puts the track's bottom edge on
		// the bar's top edge; for example, a bar at y 50 on a 470 px screen gives 420.
		assertEquals(screenHeight - barOnScreen[1],
				((RelativeLayout.LayoutParams) root.getChildAt(0).getLayoutParams()).bottomMargin);
		assertFalse(bar.isDrawingCacheEnabled());
		popup.dismiss();
	}
}
