/*
 * When type is 1, draws a rounded rectangle with 10 px corner radii, filled by a bitmap tiled in
 * both directions. Type 0 falls back to View's own drawing, and any other type draws nothing.
 * setType only stores the value and does not redraw.
 */
package com.valtaren.gk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.valtaren.gk.R;

/**
 * type 为 1 时绘制平铺图片的圆角背景
 * 
 */
public class TopBoardBgView extends View{
	Paint paint;
	BitmapShader shader;
	Bitmap bitmap;
	int type;
	RectF rect;
	
	public TopBoardBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public TopBoardBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopBoardBgView(Context context) {
		super(context);
	}
	
	private void init(Context context){
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rkgk_topboard_item_bg_img);
		shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		paint = new Paint();
	}

	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (type == 0) {
			super.onDraw(canvas);
		}else if (type == 1) {
			// The bitmap, shader and rect are made on the first type 1 draw only, so the rect
			// keeps the view size from that first draw.
			if (rect == null) {
				init(getContext());
				rect = new RectF(0.0f, 0.0f, getWidth(), getHeight());
			}
			paint.setAntiAlias(true);
			paint.setShader(shader);
			canvas.drawRoundRect(rect, 10, 10, paint);
		}
	}

}
