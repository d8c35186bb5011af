/*
 * Shows one view as a floating system-alert window through WindowManager, placed from the top-left
 * corner and sized to wrap its content by default. The caller passes the view to addView, then
 * show attaches it, show(duration) also removes it after a delay, and hide detaches it. All layout
 * changes go into the shared params object: the update methods push them to the attached window at
 * once, while the set methods only take effect at the next show or updateView.
 */
package com.valtaren.gk.app.medal;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class GlobleDialog implements OnClickListener{
	private WindowManager wm;
	private LayoutParams params;
	private int locationX;
	private int locationY;
	private View globleDialogView;
	private GlobleDialogListener globleDialogListener;
	/**
	 * True from a show until the next hide, so show and hide never add or remove the same view
	 * twice.
	 */
	private boolean mark;
	
	public GlobleDialog(Context context){
		wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mark = false;
		init();
	}
	public GlobleDialog(Context context,GlobleDialogListener globleDialogListener){
		this.globleDialogListener = globleDialogListener;
		wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mark = false;
		init();
	}
	
	private void init() {
		// locationX and locationY are still 0 here, so a listener given to the second constructor
		// is told (0, 0).
		if(globleDialogListener!=null){
			globleDialogListener.globleDialogChanged(locationX,locationY);
		}
		params = new LayoutParams();
		params.gravity = Gravity.LEFT | Gravity.TOP;//调整悬浮窗显示的停靠位置为左侧置顶
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = LayoutParams.WRAP_CONTENT;
		// Must come after params is created, since it writes params.flags.
		setOnTouchable(true);
		params.format = PixelFormat.TRANSLUCENT;
		params.type = LayoutParams.TYPE_SYSTEM_ALERT;
		params.x = locationX;
		params.y = locationY;
	}
	public void setOnTouchable(boolean flag){
		// Assigns the flags outright, replacing any set before. True keeps the window touchable
		// but not focusable, so key input stays with the windows beneath; false also makes it
		// untouchable, so touches pass through. An attached window sees the change only after
		// updateView.
		if(flag){
			params.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		}else{
			params.flags = LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE;
		}
	}
	/**
	 * updateViewLayout needs the view attached, that is, after show and before hide.
	 */
	public void updateView(){
		wm.updateViewLayout(globleDialogView, params);
	}
	public void updateLocation(int x,int y){
		params.x = x;
		params.y = y;
		updateView();
	}
	public void updateWidthAndHeight(int width,int height){
		params.width = width;
		params.height = height;
		updateView();
	}
	/**
	 * Only stores the position; updateView or show applies it.
	 */
	public void setLocation(int x,int y){
		params.x = x;
		params.y = y;
	}
	public void setWidthAndHeight(int width,int height){
		params.width = width;
		params.height = height;
	}
	public void addView(View view) {
		globleDialogView = view;
	}
	public void show() {
		// Removing first lets show be called again while visible without adding the view twice.
		if(mark){
			wm.removeView(globleDialogView);
		}
		wm.addView(globleDialogView, params);
		mark = true;
	}
	public void show(final long duration){
		if(mark){
			wm.removeView(globleDialogView);
		}
		wm.addView(globleDialogView, params);
		mark = true;
		// The sleep runs off the UI thread and onPostExecute calls hide back on the UI thread, so
		// the window goes away about duration ms later; if hide already ran, mark is false and
		// that later hide does nothing.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				hide();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(duration);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}
	public void hide() {
		if(mark){
			wm.removeView(globleDialogView);
			mark = false;
		}
	}

	public int getLocationX() {
		return locationX;
	}

	public int getLocationY() {
		return locationY;
	}
	public void setGlobleDialogLocationListener(GlobleDialogListener globleDialogListener){
		this.globleDialogListener = globleDialogListener;
	}
	
	public interface GlobleDialogListener {
		void globleDialogChanged(int x,int y);
	}
	@Override
	public void onClick(View v) {
		
	}
	private class GlobleDialogOnTouchListener implements OnTouchListener{
		private float startX;
		private float startY;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				startY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float event_x = event.getX();
				float event_y = event.getY();
				float dpX = event_x - startX;
				float dpY = event_y - startY;
				locationX += dpX;
				locationY += dpY;
				if(globleDialogListener!=null){
					globleDialogListener.globleDialogChanged(locationX,locationY);
				}
				//更新悬浮窗位置
				setLocation(locationX, locationY);
				break;
			default:
				break;
			}
			return false;
		}
		
	};
}
