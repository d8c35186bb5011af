/*
 * Shows game items as icon tiles with a number badge. Each item is a String array: index 4 is the
 * image URI and index 1 is the badge text. setData must run before the list binds, because
 * getCount returns the stored count and getView indexes the stored list. Every icon carries its
 * position as its tag and shares the single listener from setOnClickListener, so that listener can
 * read the tag to tell which item was tapped.
 */
package com.valtaren.gk.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.R;

import java.util.ArrayList;

public class GameItemAdapter extends BaseAdapter {
    private int mCount;
    private ArrayList<String[]> mDataArray;
    private View.OnClickListener mListener;

    @Override
    public int getCount() {
        return mCount;
    }
    
    /**
     * Count is taken from the list at call time and notifyDataSetChanged is not called here, so an
     * attached list refreshes only when the caller notifies it.
     */
    public void setData(ArrayList<String[]> dataArray){
    	mDataArray = dataArray;
    	mCount = dataArray.size();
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
    public View getView(int position, View view, ViewGroup parent) {
    	String[] oneData = mDataArray.get(position);
        // convertView is ignored, so each bind inflates a new tile.
        View myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rkgk_game_item_one_layout, null);
        
        ImageView imageView = (ImageView) myView.findViewById(R.id.rkgk_game_item_one_icon_iv);
        imageView.setTag(position);
        //图片使用universal图片加载组件加载
        ImageLoader.getInstance().displayImage(oneData[4], imageView);
        // The listener is attached at bind time, so setOnClickListener must be called before rows
        // bind. Rows that are already shown keep the listener they were bound with.
        imageView.setOnClickListener(mListener);

        TextView textView = (TextView) myView.findViewById(R.id.rkgk_game_item_one_num_tv);
        // Code-built params replace those from the layout file and pin the badge to the icon's
        // bottom-right corner with a 5-pixel margin.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.rkgk_game_item_one_icon_iv);
        lp.rightMargin = 5;
        lp.bottomMargin = 5;
        textView.setLayoutParams(lp);
        textView.setText(oneData[1]);

        return myView;
    }

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
		
	}
}
