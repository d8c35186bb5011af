/*
 * Renders a leaderboard. Each row is a String array: index 0 is the avatar URI, 1 the name, 2 the
 * rank as text ("-1" means unranked), 3 the score and 4 the player uid. Rank and score digits are
 * drawn as image spans. The top three show a crown instead of a rank number. The row whose uid
 * matches the logged-in uid from DataCenter also shows the mBestRank change with an up or down
 * arrow. setLayoutInflater and setData must both run before binding, since getView inflates
 * through mInflater and reads the stored list.
 */
package com.valtaren.gk.adpter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.R;
import com.valtaren.gk.storage.DataCenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopBoardAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private JSONArray mArrayData;
    private ArrayList<String[]> mDataArray;
    private int mPlayerIndex;
    /**
     * The sign picks the arrow: positive means up, negative means down, and 0 hides the badge.
     */
    private int mBestRank;
    private int mCount;

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View rowView = convertView;
		if(rowView == null){
			// The inflater comes only from setLayoutInflater, so it must be set before the first
			// row is inflated.
			rowView = mInflater.inflate(R.layout.rkgk_topboard_item_layout, null);
            holder = new ViewHolder();
			holder.crown = (ImageView) rowView.findViewById(R.id.rkgk_topboard_item_crown_iv);
			holder.avatar = (ImageView) rowView.findViewById(R.id.rkgk_topboard_item_avatar_iv);
			holder.name = (TextView) rowView.findViewById(R.id.rkgk_topboard_item_name_tv);
			holder.score = (TextView) rowView.findViewById(R.id.rkgk_topboard_item_score_tv);
            holder.rank = (TextView) rowView.findViewById(R.id.rkgk_topboard_rank_tv);
			holder.bestRank = (TextView) rowView.findViewById(R.id.rkgk_topboard_item_updown_tv);
			rowView.setId(position);
			rowView.setTag(holder);
		}else{
			holder = (ViewHolder) rowView.getTag();
		}
        ImageLoader.getInstance().displayImage(mDataArray.get(position)[0], holder.avatar);
        holder.name.setText(mDataArray.get(position)[1]);
        // "-1" shows a plain text label. It later parses to -1, falls to the default branch and
        // stays visible with no crown.
        if(mDataArray.get(position)[2].equals("-1")){
        	holder.rank.setText("未入榜");
        }else{
        	// Each character is covered by an ImageSpan of its digit drawable. For example "42"
        	// gets rkgk_topboard_num_0 + 4 over index 0 and + 2 over index 1. Any non-digit makes
        	// parseInt throw.
        	SpannableStringBuilder spBuilder = new SpannableStringBuilder(String.valueOf(mDataArray.get(position)[2]));
        	for (int j = 0; j < String.valueOf(mDataArray.get(position)[2]).length(); j++) {
        		int num = Integer.parseInt(String.valueOf(String.valueOf(mDataArray.get(position)[2]).charAt(j)));
        		// digit images 0-9 have consecutive drawable ids
        		spBuilder.setSpan(new ImageSpan(rowView.getContext(), R.drawable.rkgk_topboard_num_0 + num), j, j+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
        	holder.rank.setText(spBuilder);
        }
        // The score must be digits only. "1200" becomes four digit images, while "-5" or "1,200"
        // throws NumberFormatException.
        String scoreText = String.valueOf(mDataArray.get(position)[3]);
		SpannableStringBuilder spBuilder = new SpannableStringBuilder(scoreText);
    	for (int j = 0; j< scoreText.length(); j++) {
    		int num = Integer.parseInt(String.valueOf(scoreText.charAt(j)));
    		spBuilder.setSpan(new ImageSpan(rowView.getContext(), R.drawable.rkgk_topboard_num_0 + num), j, j+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
    	holder.score.setText(spBuilder);
    	
        String uid = mDataArray.get(position)[4];
    	// The rank text, the badge and its arrow are hidden on every bind so recycled rows start out
    	// hidden. Only the default branch shows the rank text again, so the top three show a crown
    	// instead.
    	holder.rank.setVisibility(View.INVISIBLE);
    	holder.bestRank.setVisibility(View.INVISIBLE);
    	rowView.findViewById(R.id.rkgk_topboard_item_updown_iv).setVisibility(View.INVISIBLE);
        // The same rank text is parsed again as a whole number to choose the crown. Parsing fails
        // for anything that is not integer text.
        int rank = Integer.parseInt(mDataArray.get(position)[2]);
		switch(rank){
        	// Ranks 1 to 3 show a crown and keep the rank text hidden from the reset above.
        	case 1:
        		holder.crown.setVisibility(View.VISIBLE);
        		holder.crown.setImageResource(R.drawable.rkgk_topboard_first_img);
        		break;
        	case 2:
        		holder.crown.setVisibility(View.VISIBLE);
        		holder.crown.setImageResource(R.drawable.rkgk_topboard_second_img);
        		break;
        	case 3:
        		holder.crown.setVisibility(View.VISIBLE);
        		holder.crown.setImageResource(R.drawable.rkgk_topboard_third_img);
        		break;
        	default:
        		holder.crown.setVisibility(View.INVISIBLE);
        		holder.rank.setVisibility(View.VISIBLE);
        		break;
        }
		// Only the logged-in player's row reaches this block; every other row keeps the badge
		// hidden by the reset. For example, mBestRank 3 shows the up arrow and "+ 3" in green, -2
		// shows the down arrow and "- 2" in red, and 0 hides both again.
		if(mDataArray.get(position)[4].equals(DataCenter.getDataCenter().getRKUid())){
			ImageView updown = (ImageView) rowView.findViewById(R.id.rkgk_topboard_item_updown_iv);
        	holder.bestRank.setVisibility(View.VISIBLE);
        	updown.setVisibility(View.VISIBLE);
        	if(mBestRank == 0){
        		holder.bestRank.setVisibility(View.INVISIBLE);
        		updown.setVisibility(View.INVISIBLE);
        	}else if( mBestRank > 0){
        		updown.setImageResource(R.drawable.rkgk_rank_up_img);
        		holder.bestRank.setText("+ ".concat(String.valueOf(mBestRank)));
        		holder.bestRank.setTextColor(Color.GREEN);
        	}else{
        		updown.setImageResource(R.drawable.rkgk_rank_down_img);
        		holder.bestRank.setText("- " .concat(String.valueOf(Math.abs(mBestRank))));
        		holder.bestRank.setTextColor(Color.RED);
        	}
		}
		return rowView;
	}
	
	private class ViewHolder{
		ImageView crown;
		ImageView avatar;
		TextView name;
		TextView score;
		TextView rank;
		TextView bestRank;
		JSONObject json;
	}
	 
    /**
     * On the first call the list is only stored. Later calls replace the list and call
     * notifyDataSetChanged, so visible rows rebind with the new data and bestRank.
     */
    public void setData(ArrayList<String[]> dataArray, int bestRank) throws JSONException{
    	mBestRank = bestRank;
    	mCount = dataArray.size();
    	if(mDataArray == null){
    		mDataArray = dataArray;
    	}else{
    		mDataArray = dataArray;
    		this.notifyDataSetChanged();
    	}
    }

    /**
     * Returns index 4 of the row; a position outside the list throws IndexOutOfBoundsException.
     */
    public String getPlayerUID(int position){
    	return mDataArray.get(position)[4];
    }

    public void setPlayerIndex(int playerIndex){
    	mPlayerIndex = playerIndex;
    }
    
    public void setLayoutInflater(LayoutInflater inflater){
    	mInflater = inflater;
    }
}
