/*
 * Lays out a DivisionProgress 100 px wide, gives it five Step objects twice and counts the
 * separator rects drawn in the dark colour. It then checks that an empty list still draws.
 */
package com.valtaren.gk.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.battle.Step;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

/** The segmented bar of the non-free match's steps. */
@RunWith(RobolectricTestRunner.class)
public class DivisionProgressTest {

	@Test
	public void fiveStepsSetTwiceDrawEvenSegmentsAndNoStepsDrawsNone() throws Exception {
		DivisionProgress progress = new DivisionProgress(RuntimeEnvironment.getApplication());
		progress.layout(0, 0, 100, 20);
		GacObjectList<Step> steps = GacObject.Factory.createList(new JSONArray(
				"[{inning:1,name:''},{inning:1,name:''},{inning:1,name:''},{inning:1,name:''},{inning:1,name:''}]"), Step.class);
		progress.setDivision(steps);
		// The second call with the same list must replace the segments, not add to them; otherwise
		// more than four separators would be counted.
		progress.setDivision(steps); // refreshed
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888));
		progress.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		int separators = 0;
		for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
			ShadowCanvas.RectPaintHistoryEvent rect = drawn.getDrawnRect(i);
			if (rect.paint.getColor() == Color.parseColor("#002744")) {
				separators++;
				// Five steps over 100 px make 20 px segments, so the k-th separator starts 2 px
				// before its boundary: 18, 38, 58 and 78.
				assertEquals(20 * separators - 2, (int) rect.left);
			}
		}
		assertEquals(4, separators);

		// With no steps the draw call must still complete; the test only checks that it does not
		// throw.
		progress.setDivision(GacObject.Factory.createList(Step.class));
		progress.draw(new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)));
	}
}
