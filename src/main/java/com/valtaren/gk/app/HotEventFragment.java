/*
 * A full-screen dialog fragment that shows up to four "hot events" as WebView pages in a
 * ViewPager, with a row of four tab buttons kept in step with the pager. The event list comes
 * either from setHotEvent, called before the view is created, or, when none was given, from
 * EventModule.getHotEvent once the view is built. Both paths feed the same HotEvent to
 * initViewPager and initTabs. Those two share currentTab so that page swipes and tab taps
 * highlight the same button. Each page exposes a JavaScript bridge whose close callback dismisses
 * the whole fragment.
 */
package com.valtaren.gk.app;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtaren.gk.R;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.EventModule;
import com.valtaren.gk.model.event.HotEvent;
import com.valtaren.gk.model.event.HotEventItem;
import com.valtaren.gk.webviewinterface.WebViewInterface;

public class HotEventFragment extends DialogFragment{
	/**
	 * Set only through setHotEvent. When it is still null at view creation, the data is fetched
	 * instead.
	 */
	private HotEvent mHotEvent;
	private ViewPager mEventContent;
	private Button mBackBtn;
	private RelativeLayout progress;
	/**
	 * There are exactly four tab slots, and the adapter's page count is capped to match, so pager
	 * positions always index into this array.
	 */
	private Button[] btns = new Button[4];
	private LinearLayout mTabs;
	/**
	 * Pager position of the highlighted tab. onPageSelected reads it to un-highlight the old
	 * button before recording the new one.
	 */
	private int currentTab = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_hot_event, container, false);
		mBackBtn = (Button) view.findViewById(R.id.back_btn);
		mEventContent = (ViewPager) view.findViewById(R.id.event_content);
		progress = (RelativeLayout) view.findViewById(R.id.progress_layout);
		
		btns[0] = (Button) view.findViewById(R.id.btn1);
		btns[1] = (Button) view.findViewById(R.id.btn2);
		btns[2] = (Button) view.findViewById(R.id.btn3);
		btns[3] = (Button) view.findViewById(R.id.btn4);
		
		mTabs = (LinearLayout) view.findViewById(R.id.tabs);
		
		initUI();
		return view;
	}
	
	public void setHotEvent (HotEvent result) {
		this.mHotEvent = result;
	}
	
	private void initUI () {
		// INVISIBLE rather than GONE keeps the tab row's space in the layout while labels are not
		// yet set; initTabs reveals it.
		mTabs.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.GONE);
		if(mHotEvent == null) {
			EventModule.getHotEvent(new DefaultHttpRequestCallback<HotEvent>(){
	
				@Override
				public void onSuccess(HotEvent result) {
					// Both the pager and the tabs are built only once the fetched list arrives, so
					// neither exists before this callback runs.
					initViewPager(result);
					initTabs(result);
					progress.setVisibility(View.GONE);
				}
				
				public void onFailure(int restCode, Throwable throwable) {
					super.onFailure(restCode, throwable);
					progress.setVisibility(View.GONE);
				};
				
			});	
		} else {
			initViewPager(mHotEvent);
			initTabs(mHotEvent);
		}
		mBackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();				
			}
		});
	}
	
	
	private void initViewPager (HotEvent result) {
		mEventContent.setAdapter(new ContentAdapter(result));
		mEventContent.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Restores the normal background on the previously selected button, then marks the
				// new one. For example, swiping from page 0 to page 2 resets btns[0] and
				// highlights btns[2].
				btns[currentTab].setBackgroundResource(R.drawable.rkgk_recharge_pay_btn_normal);
				btns[position].setBackgroundResource(R.drawable.rkgk_hot_rkgk_blue_btn_press);
				currentTab = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	private void initTabs (HotEvent result) {
		int i = 0;
		// Only the first four events get a label and a click listener. Extra events are ignored,
		// matching the adapter's cap.
		for (i=0; i<result.getEventList().size(); i++) {
			if (i<4) {
				final int index = i;
				btns[i].setText(result.getEventList().get(i).getEventLabel());
				btns[i].setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mEventContent.setCurrentItem(index, true);
					}
				});
			}
		}
		// Unused slots get the waiting text but no listener. For example, with two events, btns[2]
		// and btns[3] show that text and tapping them does nothing.
		if (result.getEventList().size()<4) {
			for (i=result.getEventList().size(); i<4; i++) {
				btns[i].setText(R.string.rkgk_hot_event_wait);
			}
		}
		mTabs.setVisibility(View.VISIBLE);
	}
	
	private class ContentAdapter extends PagerAdapter {
		private HotEvent hotEvent;
		
		public ContentAdapter (HotEvent hotEvent) {
			this.hotEvent = hotEvent;
		}

		@Override
		public int getCount() {
			// Caps the page count at four, so a list of six events yields four pages and a list of
			// two yields two.
			return hotEvent.getEventList().size()<=4?hotEvent.getEventList().size():4;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so identity is the
			// right match here.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.rkgk_hot_event_content, null);
			final WebView webView = (WebView) view.findViewById(R.id.webview);
			final LinearLayout webViewLL = (LinearLayout) view.findViewById(R.id.webview_ll);
			final RelativeLayout mLoadingLayout = (RelativeLayout) view
					.findViewById(R.id.progress_layout);
			
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("UTF-8");
			// With caching off, every instantiation reloads the event page from the network.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.setWebViewClient(new WebViewClient() {
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The content container is revealed and the spinner hidden only after the page
					// has finished loading.
					webViewLL.setVisibility(View.VISIBLE);
					mLoadingLayout.setVisibility(View.GONE);
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
					return super.onJsAlert(view, url, message, result);
				}
			});

			// The bridge is registered under the JavaScript name "Android". When the page calls
			// its close hook, the whole fragment is dismissed, not just this page.
			WebViewInterface webViewInterface = new WebViewInterface(webView.getContext());
			webViewInterface.addListener(new WebViewInterface.CloseListener() {
				
				@Override
				public void close() {
					HotEventFragment.this.dismiss();
				}
			});
			webView.addJavascriptInterface(webViewInterface,
					"Android");
			final HotEventItem item = hotEvent.getEventList().get(position);
			webView.loadUrl(item.getEventUrl());
			container.addView(view);
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The pager may destroy off-screen pages and later instantiate them again, which
			// rebuilds the WebView and reloads its URL.
			container.removeView((View) object);
		}
	}
	
}
