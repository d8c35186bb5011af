/*
 * Full-screen dialog listing level descriptions that arrive as a JSON string in the fragment
 * arguments. newInstance stores the string under "data", and onCreate parses its level_desc array
 * into mLevelDescList. onCreateView finds the ListView, and onActivityCreated attaches
 * LevelDescAdapter, which reads rows straight from that list. No network call is made; the dialog
 * only shows what the caller passed in.
 */
package com.valtaren.gk.app.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.personalcenter.LevelDesc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelDescDialogFragment extends DialogFragment implements View.OnClickListener{
	
	private ListView mListView;
    
    private LevelDescAdapter mLevelDescAdapter;
    
    /**
     * Starts as an empty list so the adapter has something to count before onCreate replaces it
     * with the parsed rows.
     */
    private GacObjectList<LevelDesc> mLevelDescList = GacObject.Factory.createList(LevelDesc.class);
    
    /**
     * The JSON text is kept unparsed in the arguments bundle and only read in onCreate, so it is
     * available again whenever the fragment is recreated with its arguments.
     */
    public static LevelDescDialogFragment newInstance(String data) {
        LevelDescDialogFragment fragment = new LevelDescDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		String data = getArguments().getString("data");
        JSONArray jsonArray = null;
        try {
            // Expects an object holding a level_desc array; if parsing fails the exception is
            // printed and jsonArray is still null when it is handed to the factory.
            jsonArray = new JSONObject(data).getJSONArray("level_desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLevelDescList = GacObject.Factory.createList(jsonArray, LevelDesc.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_level_desc_layout, container, false);
		view.findViewById(R.id.back_btn).setOnClickListener(this);
        mListView = (ListView) view.findViewById(R.id.level_lv);
        return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			dismiss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so mListView is already assigned here; the adapter needs no
		// data passed in because it reads mLevelDescList directly.
		super.onActivityCreated(savedInstanceState);
		mLevelDescAdapter = new LevelDescAdapter();
        mListView.setAdapter(mLevelDescAdapter);
	}

	/**
	 * This and the following lifecycle overrides only delegate to DialogFragment.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	class LevelDescAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mLevelDescList.size();
        }

        @Override
        public Object getItem(int position) {
            return mLevelDescList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled row keeps its ViewHolder in its tag, so the four findViewById lookups
            // happen only when a new row is inflated.
            if (convertView == null) {
            	viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.rkgk_level_desc_item, null);
                viewHolder.levelTV = (TextView) convertView.findViewById(R.id.level_tv);
                viewHolder.levelTitleTV = (TextView) convertView.findViewById(R.id.level_title_tv);
                viewHolder.expTV = (TextView) convertView.findViewById(R.id.exp_tv);
                viewHolder.masterScoreTV = (TextView) convertView.findViewById(R.id.master_score_tv);
                convertView.setTag(viewHolder);
            } else {
            	viewHolder = (ViewHolder) convertView.getTag();
            }
            
            LevelDesc levelDesc = mLevelDescList.get(position);
            viewHolder.levelTV.setText(levelDesc.getLevel());
            viewHolder.levelTitleTV.setText(levelDesc.getLevelTitle());
            // String.valueOf turns exp and master score into text; passing an int to setText
            // instead would make TextView look it up as a string resource id.
            viewHolder.expTV.setText(String.valueOf(levelDesc.getExp()));
            viewHolder.masterScoreTV.setText(String.valueOf(levelDesc.getMasterScore()));
            
            return convertView;
        }
        
        class ViewHolder {
        	TextView levelTV;
        	TextView levelTitleTV;
        	TextView expTV;
        	TextView masterScoreTV;
        }
        
    }
	
}
