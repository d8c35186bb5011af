/*
 * Binds ranking entries to list rows for a match-rank window, and reuses inflated rows through a
 * view holder. getView fills in the rank, nickname and score text. dealRankBg then picks the row's
 * colours by its rank and by comparing the entry's uid with the logged-in uid from DataCenter.
 */
package com.valtaren.gk.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.model.battle.MatchRankItem;
import com.valtaren.gk.storage.DataCenter;

import java.util.ArrayList;

public class MatchRankWindowAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list, so a null constructor argument still gives a count of zero. A
	 * non-null argument replaces it with the caller's own list, not a copy.
	 */
	private ArrayList<MatchRankItem> result = new ArrayList<MatchRankItem>();
	private final class ViewHolder {
		TextView rank;
		TextView nickname;
		TextView bargain;
		LinearLayout content;
	}
	private Context context;
	public MatchRankWindowAdapter(Context context, ArrayList<MatchRankItem> result) {
		if (result != null) {
			this.result = result;
		}
		this.context = context;
	}

	@Override
	public int getCount() {
		return result.size();
	}

	@Override
	public Object getItem(int position) {
		return result.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// Child views are inflated and looked up only for a new row; a recycled row already
		// carries its holder as its tag.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.rkgk_match_rank_window_item,
					null);
			viewholder.nickname = (TextView) convertView
					.findViewById(R.id.nickname);
			viewholder.bargain = (TextView) convertView
					.findViewById(R.id.bargain);
			viewholder.rank = (TextView) convertView.findViewById(R.id.rank);
			viewholder.content = (LinearLayout) convertView.findViewById(R.id.content);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		// Styling runs on every bind, recycled or not, so a row reused for another entry does not
		// keep the previous entry's colours.
		dealRankBg(viewholder, result.get(position));
		viewholder.rank.setText("" + result.get(position).getRank());
		viewholder.nickname.setText(result.get(position).getNickname());
		// The score text is the bargain value followed by the localized unit string.
		viewholder.bargain.setText(result.get(position).getBargain() + context.getResources().getString(R.string.rkgk_window_score));
		return convertView;
	}
	
	// The current user's row keeps the yellow style; others are blue, with the top 3 highlighted
	private void dealRankBg(ViewHolder viewholder, MatchRankItem m){
		int textColor = Color.parseColor("#925900");
		int textBg = R.drawable.rkgk_yellow_bg;
		// Rows for other players: rank 3 or lower, which includes any zero or negative rank, gets
		// the blue drawable, and every higher rank gets the frame background with a lighter blue
		// text.
		if(!m.getRkUid().equals(DataCenter.getDataCenter().getRKUid())){
			if(m.getRank() <=3){
				textColor = Color.parseColor("#9CD4FF");
				textBg = R.drawable.rkgk_blue_bg;
			}else{
				textColor = Color.parseColor("#6ABEFA");
				textBg = R.drawable.match_list_inner_frame_background_3;
			}
		}
		// The same drawable goes on both the rank cell and the whole content layout.
		viewholder.rank.setBackgroundResource(textBg);
		viewholder.nickname.setTextColor(textColor);
		viewholder.bargain.setTextColor(textColor);
		viewholder.rank.setTextColor(textColor);
		viewholder.content.setBackgroundResource(textBg);
	}
	
}
