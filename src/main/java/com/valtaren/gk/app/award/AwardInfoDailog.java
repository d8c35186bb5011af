/*
 * Shows an award's title and a grid of its level entries in a themed dialog sized from the screen.
 * The constructor sets the layout, resizes the window, wires the close button and title, and hands
 * the award data to an inner adapter. The adapter builds each grid cell from one level entry and
 * dims the entries that are not finished.
 */
package com.valtaren.gk.app.award;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.app.SoundClickListener;
import com.valtaren.gk.model.award.AwardInfo;
import com.valtaren.gk.model.award.AwardInfoItem;

public class AwardInfoDailog extends Dialog {

	public AwardInfoDailog(Context context, AwardInfo info) {
		super(context, R.style.RkGacMainMenuTheme);
		
		setContentView(R.layout.rkgk_award_info_dailog);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Height is two thirds of the display. Width depends on the orientation stored statically
		// in FatherFragmentActivity: a 1080-pixel-wide portrait display gives 1080 * 7 / 8 = 945,
		// and a 1920-wide landscape one gives 1280. Integer division truncates.
		lp.height = getWindow().getWindowManager().getDefaultDisplay().getHeight() * 2 / 3;
		if (FatherFragmentActivity.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			lp.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 8;
		} else {
			lp.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
		}	
		// The new sizes only take effect once the changed attributes are written back to the
		// window.
		getWindow().setAttributes(lp);
		
		((ImageView) findViewById(R.id.close)).setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(View v) {
				dismiss();
			}
		});
		
		((TextView) findViewById(R.id.title)).setText(info.getTitle());
		
		((GridView) findViewById(R.id.award_info)).setAdapter(new AwardInfoAdapter(context, info));
		
	}

	/**
	 * Reads level entries straight from the AwardInfo on every call, so the count and the rows
	 * follow that list as it is at call time.
	 */
	private class AwardInfoAdapter extends BaseAdapter {
		
		private LayoutInflater layoutInflater;
		private Context context;
		private AwardInfo awardInfo;
		
		public AwardInfoAdapter(Context context, AwardInfo info) {
			this.context = context;
			this.awardInfo = info;
			layoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return awardInfo.getLevelInfo().size();
		}

		@Override
		public Object getItem(int position) {
			return awardInfo.getLevelInfo().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new cell is inflated once and its child views are cached in a ViewHolder tag; a
			// recycled cell reuses the tag and skips the lookups.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.rkgk_award_info_item, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.award = (TextView) convertView.findViewById(R.id.award);
				viewHolder.requirement = (TextView) convertView.findViewById(R.id.requirement);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			AwardInfoItem item = awardInfo.getLevelInfo().get(position);
			ImageLoader.getInstance().displayImage(item.getIcon(), viewHolder.icon);
			viewHolder.award.setText(item.getAward());
			// Requirement text is parsed as HTML, so any markup in it is rendered rather than
			// shown literally.
			viewHolder.requirement.setText(Html.fromHtml(item.getRequirement()));
			// Both branches set the alpha and both colors because a recycled cell still carries
			// the look of the entry it showed before. A finish value of 1 gives full opacity (255
			// and ff-prefixed colors); any other value gives alpha 100 and 55-prefixed colors.
			if (item.getFinish() == 1) {
				viewHolder.icon.setAlpha(255);
				viewHolder.award.setTextColor(Color.parseColor("#ff9EA5CF"));
				viewHolder.requirement.setTextColor(Color.parseColor("#ffffffff"));
			} else {
				viewHolder.icon.setAlpha(100);
				viewHolder.award.setTextColor(Color.parseColor("#559EA5CF"));
				viewHolder.requirement.setTextColor(Color.parseColor("#55ffffff"));
			}
			return convertView;
		}
		
		class ViewHolder {
			ImageView icon;
			TextView award;
			TextView requirement;
		}
	}
	
}
