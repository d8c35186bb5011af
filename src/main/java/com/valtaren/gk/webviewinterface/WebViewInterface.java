/*
 * Bridges a page's script to the app: the script's close call is handed to the main thread, where
 * the registered listener runs.
 */
package com.valtaren.gk.webviewinterface;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * Added to an event page's WebView as "Android": the page's script calls Android.close() to close
 * it. The WebView calls in on its own thread, so the listener runs on the main thread.
 */
public class WebViewInterface {

	public interface CloseListener {
		void close();
	}

	private Handler mHandler;

	private CloseListener mCloseListener;

	public WebViewInterface(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	public void addListener(CloseListener listener) {
		mCloseListener = listener;
	}

	/**
	 * Without this annotation, newer Android versions hide the method from the page's script.
	 */
	@JavascriptInterface
	public void close() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the posted task runs, so a listener set after the
				// script's call still receives it. addListener keeps only the most recent
				// listener.
				if (mCloseListener != null) {
					mCloseListener.close();
				}
			}
		});
	}
}
