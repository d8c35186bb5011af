/*
 * Shows each match demand's description as a single text row. The row count comes from the
 * GacObjectList given to the constructor. getItem and getItemId return fixed values (null and 0),
 * so callers cannot look items up through the adapter.
 */
package com.valtaren.gk.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.match.MatchDemand;

public class DivisionListFragmentMatchDemandAdapter extends BaseAdapter {
    private GacObjectList<MatchDemand> mMatchDemands;
    private LayoutInflater mInflater;

    public DivisionListFragmentMatchDemandAdapter(LayoutInflater inflater, GacObjectList<MatchDemand> demands) {
        mMatchDemands = demands;
        mInflater = inflater;
    }

    @Override
    public int getCount() {
        return mMatchDemands.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every bind inflates a new row and looks up its TextView
        // again.
        View v = mInflater.inflate(R.layout.rkgk_match_demand_listview_item, null);
        TextView tv = (TextView) v.findViewById(R.id.content_tv);
        MatchDemand md = mMatchDemands.get(position);

        tv.setText(md.getDemandDesc());

        return v;
    }
}
