/*
 * Shows a full-screen dialog of match rankings, with the current user's entry moved to the top and
 * drawn with its own colors over a tiled, rounded background. newInstance keeps the rank model in
 * a field and also stores its JSON in the arguments. onCreate rebuilds the model from that JSON
 * only when the field is empty, as happens after the system recreates the fragment. onCreateView
 * inflates the layout and finds the views. It then calls initUI, which reorders the entries into
 * data and binds RankAdapter, whose rows all come from data.
 */
package com.valtaren.gk.app.battle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.R;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.battle.MatchRank;
import com.valtaren.gk.model.battle.MatchRankItem;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class MatchRankFragment extends DialogFragment {

	private LayoutInflater inflater;

	private View view;
	private TextView mMyRank;
	private TextView mMatchPlayerNum;
	private LinearLayout mClose;

	private ListView mRank;

	private MatchRank mMatchRank;
	/**
	 * Entries in display order, appended by rearrangeData; the adapter's position i is index i
	 * here, so row 0 is whatever entry was put first.
	 */
	private ArrayList<MatchRankItem> data = new ArrayList<MatchRankItem>();

	/**
	 * The rank data must be non-null, because initUI reads it right away. Its JSON also goes into
	 * the arguments, from which a fragment the system recreates reads it again.
	 */
	public static MatchRankFragment newInstance(MatchRank mMatchRank) {
		MatchRankFragment matchRankFragment = new MatchRankFragment();
		matchRankFragment.mMatchRank = mMatchRank;
		Bundle args = new Bundle();
		args.putString("matchRank", mMatchRank.getInnerJSONObject().toString());
		matchRankFragment.setArguments(args);
		return matchRankFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field is empty only for an instance not built through newInstance; a JSONException
		// is printed and leaves it null, which initUI then dereferences.
		if (mMatchRank == null) {
			try {
				mMatchRank = GacObject.Factory.create(new JSONObject(getArguments().getString("matchRank")), MatchRank.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// setStyle is called in onCreate because DialogFragment applies the style when it creates
		// its dialog, which happens after onCreate.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.rkgk_match_rank, null);
		findView();
		initUI();
		return view;
	}

	private void findView() {
		mMyRank = (TextView) view.findViewById(R.id.my_rank);
		mMatchPlayerNum = (TextView) view.findViewById(R.id.match_player_num);
		mClose = (LinearLayout) view.findViewById(R.id.close);
		mRank = (ListView) view.findViewById(R.id.rank);
	}

	private void initUI() {

		rearrangeData();
		// The inflater field must be set before the adapter is attached, since RankAdapter.getView
		// inflates every new row with it.
		inflater = LayoutInflater.from(getActivity());
		mMyRank.setText(mMatchRank.getMatchRank() + "");
		mMatchPlayerNum.setText(mMatchRank.getMatchPlayerNum() + "");
		// A cache color hint of 0 (transparent) stops the list from painting a solid color behind
		// rows while scrolling, and a null divider removes the lines between rows.
		mRank.setCacheColorHint(0);
		mRank.setDivider(null);
		mRank.setAdapter(new RankAdapter());

		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * 将玩家排在列表前面
	 */
	private void rearrangeData() {
		// Each entry whose uid equals the current user's is inserted at index 0, and all others
		// keep their order: [A, B, Me, C] becomes [Me, A, B, C]. If no entry matches, the order is
		// unchanged, yet getView still styles row 0 as the user's own.
		for (MatchRankItem item : mMatchRank.getMatchRankList()) {
			if (item.getRkUid().equals(DataCenter.getDataCenter().getRKUid())) {
				data.add(0, item);
			} else {
				data.add(item);
			}
		}
	}

	private class RankAdapter extends BaseAdapter {

		class ViewHolder {
			TextView rank;
			TextView name;
			TextView score;
			ImageView avatar;
			ImageView rankIcon;
			LinearLayout layout;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the entry; getView reads the entry straight from
			// data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled with their holder kept in the tag, so each branch below resets the
			// visibility, colors and backgrounds that another branch may have changed on the same
			// view.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.rkgk_match_rank_item, null);
				viewHolder = new ViewHolder();
				viewHolder.rank = (TextView) convertView
						.findViewById(R.id.rank);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.nickname);
				viewHolder.score = (TextView) convertView
						.findViewById(R.id.bargain);
				viewHolder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				viewHolder.rankIcon = (ImageView) convertView
						.findViewById(R.id.rank_icon);
				viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MatchRankItem item = data.get(position);
			// Row 0 gets the user's styling whatever its rank, because rearrangeData put the
			// user's entry there; its rank is always shown as text, never as an icon.
			if (position == 0) {
				viewHolder.rank
						.setBackgroundResource(R.drawable.rkgk_match_rank_item_my_rank_bg);
				// getMyBg draws a new bitmap each time row 0 is bound.
				viewHolder.layout.setBackgroundDrawable(new BitmapDrawable(getMyBg()));
				
				viewHolder.rank.setTextColor(Color.parseColor("#995B0E"));
				viewHolder.name.setTextColor(Color.parseColor("#995B0E"));
				viewHolder.score.setTextColor(Color.parseColor("#995B0E"));
				
				viewHolder.rank.setVisibility(View.VISIBLE);
				viewHolder.rankIcon.setVisibility(View.GONE);

			} else {
				// Ranks 1 to 3 show a medal icon instead of the number. A rank of 0 or below also
				// enters this branch and falls to the default case, so the icon view keeps
				// whatever image the recycled row last had.
				if (item.getRank() <= 3) {
					viewHolder.layout
							.setBackgroundResource(R.drawable.rkgk_match_rank_item_3_bg);
					viewHolder.rank.setVisibility(View.GONE);
					viewHolder.rankIcon.setVisibility(View.VISIBLE);
					
					viewHolder.rank.setTextColor(Color.WHITE);
					viewHolder.name.setTextColor(Color.parseColor("#D8FFFF"));
					viewHolder.score.setTextColor(Color.parseColor("#CFDE5F"));
					
					switch (item.getRank()) {
					case 1:
						viewHolder.rankIcon
								.setImageResource(R.drawable.rkgk_match_rank_1);
						break;

					case 2:
						viewHolder.rankIcon
								.setImageResource(R.drawable.rkgk_match_rank_2);
						break;

					case 3:
						viewHolder.rankIcon
								.setImageResource(R.drawable.rkgk_match_rank_3);
						break;

					default:
						break;
					}
				} else {
					viewHolder.layout
							.setBackgroundResource(R.drawable.rkgk_match_rank_item_out3_bg);
					viewHolder.rank.setVisibility(View.VISIBLE);
					viewHolder.rankIcon.setVisibility(View.GONE);
					viewHolder.rank
							.setBackgroundResource(R.drawable.rkgk_match_rank_item_out3_rank_bg);
					
					viewHolder.rank.setTextColor(Color.WHITE);
					viewHolder.name.setTextColor(Color.parseColor("#D8FFFF"));
					viewHolder.score.setTextColor(Color.WHITE);
				}
			}
			viewHolder.rank.setText(item.getRank() + "");
			viewHolder.name.setText(item.getNickname());
			// The score is the bargain value with a fixed suffix character appended.
			viewHolder.score.setText(item.getBargain() + "分");
			// ImageLoader loads the avatar from the item's address into the view without blocking
			// getView.
			ImageLoader.getInstance().displayImage(item.getAvatar(),
					viewHolder.avatar);
			return convertView;
		}

	}

	/**
	 * Builds the own-row background: a bitmap sized from 300 by 50 through AppUtils.getPixels, on
	 * which the rank rect drawable, tiled with REPEAT on both axes, fills a rounded rectangle with
	 * 10-pixel corner radii. The corners outside that rectangle are not painted.
	 */
	private Bitmap getMyBg() {
		int width = AppUtils.getPixels(300, getActivity());
		int heght = AppUtils.getPixels(50, getActivity());
		Bitmap myBitmap = Bitmap.createBitmap(width, heght,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(myBitmap);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.rkgk_match_rank_rect);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
		RectF rect = new RectF(0, 0, width, heght);
		canvas.drawRoundRect(rect, 10, 10, paint);
		return myBitmap;
	}

}
