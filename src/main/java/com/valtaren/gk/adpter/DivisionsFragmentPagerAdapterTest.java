/*
 * Feeds a ViewPager four fixed pages, each a plain TextView built in code. instantiateItem adds
 * the view to the container and returns that same view as the page key. That is why
 * isViewFromObject compares by identity and destroyItem casts the key back to a View to remove it.
 */
package com.valtaren.gk.adpter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DivisionsFragmentPagerAdapterTest extends PagerAdapter {
	private Context context;
	
	public DivisionsFragmentPagerAdapterTest(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		TextView tv = new TextView(context);
		// Page 0 gets id and tag 1 and page 3 gets 4, so no page uses id 0.
		int id = position + 1;
		
		tv.setId(id);
		tv.setTag(id);
		tv.setText("welcom to android "  + position);
		
		container.addView(tv);
		
		return tv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
