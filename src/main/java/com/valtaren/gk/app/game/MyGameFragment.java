package com.valtaren.gk.app.game;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.R;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.GameModule;
import com.valtaren.gk.model.game.GameInfo;
import com.valtaren.gk.model.game.GamesResult;
import com.valtaren.gk.tools.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的游戏：游戏列表中本机已安装的游戏，点击启动
 */
public class MyGameFragment extends DialogFragment implements View.OnClickListener {

	private GridView mGridView;

	private List<GameInfo> mMyGames = new ArrayList<GameInfo>();

	private MyGameAdapter mAdapter;

	public static MyGameFragment newInstance() {
		return new MyGameFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_game_view, container, false);
		mGridView = (GridView) view.findViewById(R.id.game_gridview);
		view.findViewById(R.id.back_btn).setOnClickListener(this);
		mAdapter = new MyGameAdapter();
		mGridView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GameModule.getGames(new DefaultHttpRequestCallback<GamesResult>() {
			@Override
			public void onSuccess(GamesResult result) {
				if (getActivity() == null || result.getGameList() == null) {
					return;
				}
				mMyGames.clear();
				for (GameInfo gameInfo : result.getGameList()) {
					if (AppUtils.isAppInstalled(getActivity(), gameInfo.getPackageFileName())) {
						mMyGames.add(gameInfo);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			dismiss();
		}
	}

	class MyGameAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMyGames.size();
		}

		@Override
		public Object getItem(int position) {
			return mMyGames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.rkgk_game_gridview_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AppUtils.getPixels(70, getActivity()), AppUtils.getPixels(80, getActivity())));
			}
			final GameInfo gameInfo = mMyGames.get(position);
			ImageLoader.getInstance().displayImage(gameInfo.getIcon(), (ImageView) convertView.findViewById(R.id.game_icon_iv));
			((TextView) convertView.findViewById(R.id.game_name_iv)).setText(gameInfo.getName());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						AppUtils.startAppByPackageName(getActivity(), gameInfo.getPackageFileName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
	}
}
