/*
 * Binds a list of non-free battle result entries to ListView rows, one row per list element.
 * getView reuses a recycled row through a ViewHolder kept in the view's tag. It gives every row
 * the same text color and blue background, then fills in the rank, nickname and two numeric
 * fields. handleRankDrawable then puts a crown icon to the left of the nickname. The constructor
 * stores the list as given without copying it, so each bind reads whatever the list holds at that
 * moment.
 */
package com.valtaren.gk.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.model.battle.NonFreeBattleResultItem;

import java.util.ArrayList;

public class BattleResultAdapter extends BaseAdapter {

    private ArrayList<NonFreeBattleResultItem> result;
    private Context context;

    public BattleResultAdapter(Context context,
                               ArrayList<NonFreeBattleResultItem> result) {
        super();

        this.result = result;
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
        // The row id is just the position, so ids are 0 to getCount() - 1.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A fresh row is inflated once and its child views are cached in a ViewHolder, so later
        // binds of the recycled view skip every findViewById lookup.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.rkgk_battle_result_item, null);

            viewHolder.nickname = (TextView) convertView.findViewById(R.id.nick_name);

            viewHolder.bargain = (TextView) convertView.findViewById(R.id.bargain);
            viewHolder.rank = (TextView) convertView.findViewById(R.id.rank);
            viewHolder.exp = (TextView) convertView.findViewById(R.id.exp);

            viewHolder.content = (LinearLayout) convertView.findViewById(R.id.content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Color and background do not depend on rank, so every row, first place included, is
        // styled the same.
        int textColor = context.getResources().getColor(R.color.rkgk_BattleResultAdapter_Tv_not_in_three);
        int textBg = R.drawable.rkgk_blue_bg;

        viewHolder.content.setBackgroundResource(textBg);
        viewHolder.rank.setBackgroundResource(textBg);

        // 设置文本颜色
        viewHolder.nickname.setTextColor(textColor);
        viewHolder.bargain.setTextColor(textColor);
        viewHolder.rank.setTextColor(textColor);
        viewHolder.exp.setTextColor(textColor);

        // Appending "" turns the int rank into text, so a rank of 3 shows as "3"; passing the raw
        // int to setText would be read as a string resource id instead.
        viewHolder.rank.setText(result.get(position).getRank() + "");
        //判断显示的图标
        handleRankDrawable(result.get(position).getRank(), viewHolder.nickname);

        viewHolder.nickname.setText(result.get(position).getNickname());
        // The exp view shows getBargain and the bargain view shows getAccuBargain, so changing
        // either line changes which column shows which value.
        viewHolder.exp.setText(result.get(position).getBargain() + "");
        viewHolder.bargain.setText(result.get(position).getAccuBargain() + "");

        return convertView;
    }

    private final class ViewHolder {
        LinearLayout content;
        TextView nickname;
        TextView bargain;
        TextView rank;
        TextView exp;
    }

    /**
     * Ranks 1, 2 and 3 pick the golden, silver and copper crown. Any other rank, such as 0 or 7,
     * keeps the golden default, so every row gets a crown. Bounds are set to the drawable's
     * intrinsic size because setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws
     * nothing for a drawable without bounds.
     */
    private void handleRankDrawable(int rank, TextView tv) {
        int resourceID = R.drawable.rkgk_imperial_crown_golden;
        switch (rank) {
            case 1:
                resourceID = R.drawable.rkgk_imperial_crown_golden;
                break;
            case 2:
                resourceID = R.drawable.rkgk_imperial_crown_silver;
                break;
            case 3:
                resourceID = R.drawable.rkgk_imperial_crown_copper;
                break;
            default:
                break;
        }

        Drawable drawable = context.getResources().getDrawable(resourceID);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        tv.setCompoundDrawables(drawable, null, null, null);
    }
}
