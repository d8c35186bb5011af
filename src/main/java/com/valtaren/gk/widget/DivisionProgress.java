/*
 * Draws a horizontal bar with one segment per step, each as wide as its share of the summed
 * innings. It then repaints the background over the part beyond the progress percentage. Last, it
 * draws dark separators between segments and each step's name centred in its segment. Nothing
 * appears until setDivision has run, because onDraw returns at once while steps is null.
 * setProgress only stores the percentage and redraws.
 */
package com.valtaren.gk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.valtaren.gk.R;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.battle.Step;

/**
 * 分段进度条
 * 
 */
public class DivisionProgress extends View {
	private Paint paint;

	private Drawable[] forgound = new Drawable[3];
	private Drawable bg;
	private int percentage;
	private GacObjectList<Step> steps;
	private int totleInnings;

	public DivisionProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DivisionProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DivisionProgress(Context context) {
		super(context);
		init();
	}

	private void init() {
		bg = getResources().getDrawable(R.drawable.rkgk_progress_bg);
		forgound[0] = getResources().getDrawable(R.drawable.rkgk_progress_blue);
		forgound[1] = getResources().getDrawable(
				R.drawable.rkgk_progress_green);
		forgound[2] = getResources().getDrawable(R.drawable.rkgk_progress_red);
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(20);
		paint.setAntiAlias(true);

	}

	public void setProgress(int percentage) {
		this.percentage = percentage;
		invalidate();
	}

	/**
	 * totleInnings is counted afresh here and is the divisor for segment widths in onDraw.
	 */
	public void setDivision(GacObjectList<Step> steps) {
		this.steps = steps;
		totleInnings = 0;
		for (Step step : steps) {
			totleInnings += step.getInning();
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (null == steps) {
			return;
		}

		int width = getWidth();
		int height = getHeight();
		Rect rectBg = new Rect(0, 0, width, height);
		bg.setBounds(rectBg);

		// All three foreground drawables span the whole view; the clip set for each segment
		// decides which slice of one of them shows.
		Rect rectForground = new Rect(0, 0, width, height);
		forgound[0].setBounds(rectForground);
		forgound[1].setBounds(rectForground);
		forgound[2].setBounds(rectForground);
		bg.draw(canvas);

		int left = 0;
		// Separators sit only between segments, so there is one fewer than there are steps, and
		// none for an empty list.
		Rect[] divisions = new Rect[Math.max(steps.size() - 1, 0)];
		int[][] divisionTextParam = new int[steps.size()][2];
		Rect rect = new Rect(0, 0, 0, 0);
		for (int i = 0; i < steps.size(); i++) {
			// save and restore bracket each segment's clip, so one segment's clip never narrows
			// the next.
			canvas.save();
			paint.setColor(Color.BLACK);
			left = rect.right;
			// Each segment starts where the previous one ended. With width 300 and innings 1 and
			// 2, the total is 3 and the edges fall at 100 and 300. Integer division can leave the
			// last edge short of the width: 100 px split 1:1:1 gives edges at 33, 66 and 99.
			int right = rect.right + steps.get(i).getInning() * width
					/ totleInnings;
			rect = new Rect(left, 0, right, height);
			canvas.clipRect(rect);
			// The last step always uses the red drawable. Earlier steps pick a drawable by their
			// index, taking the three in turn.
			if (i >= steps.size() - 1) {
				forgound[2].draw(canvas);
			} else {
				forgound[i % forgound.length].draw(canvas);
			}
			// draw text
			int width1 = (int) paint.measureText(steps.get(i).getName());
			int height1 = getFontHeight();
			// x centres the measured name in the segment; y is the baseline, at half of the height
			// plus the font height.
			divisionTextParam[i][0] = rect.left + (rect.right - rect.left - width1) / 2;
			divisionTextParam[i][1] = (height + height1) / 2;

			if (i != steps.size() - 1) {
				// Each inner boundary gets a 4 px separator centred on it; the last segment has
				// none.
				int divisionLeft = rect.right - 2;
				int divisionRight = rect.right + 2;
				divisions[i] = new Rect(divisionLeft, 0, divisionRight, height);
			}
			canvas.restore();
		}
		canvas.save();
		// With percentage 40 on a 300 px bar, the background is redrawn over 120..300, so the
		// segments show only on the left.
		left = percentage * width / 100;
		Rect m = new Rect(left, 0, getWidth(), height);
		canvas.clipRect(m);
		bg.draw(canvas);
		canvas.restore();
		
		paint.setColor(Color.parseColor("#002744"));
		// Separators and names are drawn after that overlay, so they show along the whole bar, all
		// in this dark colour.
		for (int i = 0; i < divisions.length; i++) {
			canvas.drawRect(divisions[i], paint);
		}
		
		for (int i = 0; i < divisionTextParam.length; i++) {
			canvas.drawText(steps.get(i).getName(), divisionTextParam[i][0], divisionTextParam[i][1], paint);
		}
	}

	public int getFontHeight() {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so descent minus ascent is the full text height; twice bottom is
		// taken off and the result rounded up.
		return (int) Math.ceil(fm.descent - fm.ascent - 2 * fm.bottom);
	}

}
