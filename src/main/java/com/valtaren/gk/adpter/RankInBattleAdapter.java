/*
 * Lists players during a battle. Each row is a String array: index 0 is the avatar URI, index 1
 * the name and index 2 a state code written as integer text. getView recycles rows through a
 * ViewHolder and picks the row background and state icon from the state code. setData must run
 * before binding, because getCount returns the stored count and getView reads the stored list.
 */
package com.valtaren.gk.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RankInBattleAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private JSONArray mArrayData;
    private ArrayList<String[]> mDataArray;
    private int mPlayerIndex;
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
			rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rkgk_in_battle_rank_item_layout, null);
            holder = new ViewHolder();
			holder.avatar = (ImageView) rowView.findViewById(R.id.rkgk_in_battle_rank_item_avatar_iv);
			holder.name = (TextView) rowView.findViewById(R.id.rkgk_in_battle_rank_item_name_tv);
			holder.state = (ImageView) rowView.findViewById(R.id.rkgk_in_battle_rank_item_state_iv);
			// The id is set only when a row is inflated, so a recycled row keeps the id of the
			// position it was first created for.
			rowView.setId(position);
			rowView.setTag(holder);
		}else{
			holder = (RankInBattleAdapter.ViewHolder) rowView.getTag();
		}

        ImageLoader.getInstance().displayImage(mDataArray.get(position)[0], holder.avatar);
        holder.name.setText(mDataArray.get(position)[1]);

        // Integer.parseInt throws NumberFormatException if index 2 is not integer text, for
        // example "" or "1.0".
        int nState = Integer.parseInt(mDataArray.get(position)[2]);
        // Codes 1, 2 and 3 map to the win, in-progress and loss images. Any other code sets
        // neither background nor icon, so the row keeps whatever a recycled view last showed, or
        // the layout defaults if the row is fresh.
        switch (nState){
            case 1:
                rowView.setBackgroundResource(R.drawable.rkgk_in_battle_rank_bg_1_img);
                holder.state.setImageResource(R.drawable.rkgk_in_battle_rank_win_img);
                break;
            case 2:
                rowView.setBackgroundResource(R.drawable.rkgk_in_battle_rank_bg_2_img);
                holder.state.setImageResource(R.drawable.rkgk_in_battle_rank_process_img);
                break;
            case 3:
                rowView.setBackgroundResource(R.drawable.rkgk_in_battle_rank_bg_3_img);
                holder.state.setImageResource(R.drawable.rkgk_in_battle_rank_loss_img);
                break;
        }

		return rowView;
	}
	
	private class ViewHolder{
		ImageView avatar;
		TextView name;
		ImageView state;
	}
	 
    /**
     * The count is captured here and notifyDataSetChanged is not called, so the caller must
     * refresh an attached list itself.
     */
    public void setData(ArrayList<String[]> dataArray) throws JSONException{
    	mCount = dataArray.size();
    	this.mDataArray = dataArray;
    }

    public void setPlayerIndex(int playerIndex){
    	mPlayerIndex = playerIndex;
    }
    
    public void setLayoutInflater(LayoutInflater inflater){
    	mInflater = inflater;
    }

}
