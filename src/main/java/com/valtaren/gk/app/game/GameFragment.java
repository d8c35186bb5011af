/*
 * Fragment form of the game grid, which also retries a failed load when a tab-change notification
 * arrives. onCreate registers with NotificationCenter and onDestroy unregisters. onCreateView
 * builds the layout, and onActivityCreated attaches the adapter and starts the request. A failed
 * request sets dataLoadFail, and update reloads when that flag is set and the notified tab index
 * is 4. The adapter matches GameActivity's, with one trailing collection cell, but here the icon
 * views are cleared and tagged with their URL so that late image loads are discarded.
 */
package com.valtaren.gk.app.game;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.R;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.GameModule;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.game.GameInfo;
import com.valtaren.gk.model.game.GamesResult;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.tools.ImageUtil;

import java.util.Observable;
import java.util.Observer;

public class GameFragment extends Fragment implements Observer,OnClickListener {

	private GridView mGridView;
	
	private GacObjectList<GameInfo> mGames = GacObject.Factory.createList(GameInfo.class);
	
	private GameListAdapter mGameListAdapter;
	
	/**
	 * Set by onFailure and cleared by update once a retry has started.
	 */
	private boolean dataLoadFail = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with deleteObserver in onDestroy; without that pairing the center would keep
		// calling update on a destroyed fragment.
		NotificationCenter.defaultCenter().addObserver(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_game_view, container, false);
		mGridView = (GridView) view.findViewById(R.id.game_gridview);
		view.findViewById(R.id.back_btn).setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back_btn){
			// Ends the whole host activity, not just this fragment.
			getActivity().finish();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has assigned mGridView, and before loadData, so onSuccess has an
		// adapter to notify.
		mGameListAdapter = new GameListAdapter();
		mGridView.setAdapter(mGameListAdapter);
		loadData();
	}

	private void loadData() {
		GameModule.getGames(new DefaultHttpRequestCallback<GamesResult>() {
			@Override
			public void onSuccess(GamesResult result) {
				if (result != null && result.getGameList() != null) {
					mGames = result.getGameList();
					mGameListAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onFailure(int code, Throwable e) {
				// The default handling still runs, and the flag is what lets update retry later.
				super.onFailure(code, e);
				dataLoadFail = true;
			}
		});
	}
	
	@Override
	public void onDestroy() {
		NotificationCenter.defaultCenter().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof NotificationItem){
			NotificationItem item = (NotificationItem) data;
			// Retry a failed load when the notification for tab index 4 arrives
			if(item.getType() == NotificationItem.TYPE_CHANGE_TAB){
				// The message carries the tab index as an Integer.
				int index = (Integer) item.getMessage();
				if(dataLoadFail){
					if (index == 4) {
						loadData();
						// Clearing the flag right after starting the async retry is safe: if that
						// retry fails, onFailure sets the flag again later, so the next switch to
						// tab 4 retries once more.
						dataLoadFail = false;
					}
				}
			}
		}
	}

	class GameListAdapter extends BaseAdapter {

		public static final int GAME_TYPE = 0;
		
		public static final int MYGAME_TYPE = 1;
		
		@Override
		public int getCount() {
			// One position beyond the games holds the collection cell; an empty list still shows
			// that single cell.
			return mGames.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			if(position < mGames.size()){
				return mGames.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			ViewHolder viewHolder = null;
			// With two view types, a recycled convertView matches the position's type, so the tag
			// cast below finds a ViewHolder.
			if(null == convertView){
				switch (type) {
				case GAME_TYPE:
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.rkgk_game_gridview_item, null);
					convertView.setLayoutParams(new AbsListView.LayoutParams(AppUtils.getPixels(70, getActivity()), AppUtils.getPixels(80, getActivity())));
					viewHolder.gameNameTV = (TextView) convertView.findViewById(R.id.game_name_iv);
					viewHolder.gameIconIV = (ImageView) convertView.findViewById(R.id.game_icon_iv);
					convertView.setTag(viewHolder);
					break;
				case MYGAME_TYPE:
					convertView = myGameView();
					// The collection cell needs no rebinding, and a recycled one is returned
					// unchanged at the end.
					return convertView;
				default:
					break;
				}
			}else{
				switch (type) {
				case GAME_TYPE:
					viewHolder = (ViewHolder) convertView.getTag();
					break;
				default:
					break;
				}
			}
			
			switch (type) {
			case GAME_TYPE:
				GameInfo gameInfo = mGames.get(position);
				final ImageView imageView = viewHolder.gameIconIV;
				// A recycled cell drops the icon it showed; the tag keeps a late load of the game it
				// showed before from replacing the icon of the game it shows now.
				imageView.setImageDrawable(null);
				imageView.setTag(gameInfo.getIcon());
				ImageLoader.getInstance().loadImage(gameInfo.getIcon(), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// A fragment that is no longer attached has no activity to convert the
						// corner radius with, and a mismatched tag means the cell now shows a
						// different game.
						if (getActivity() == null || !imageUri.equals(imageView.getTag())) {
							return;
						}
						imageView.setImageBitmap(ImageUtil.toRoundCorner(loadedImage, AppUtils.getPixels(5, getActivity())));
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
				viewHolder.gameNameTV.setText(gameInfo.getName());
				
				final String packageName = gameInfo.getPackageFileName();
				gameInfo.getAndroidUrl();
				final String appId = gameInfo.getAppid();
				// Replaced on every bind so the captured package and app id follow the game
				// currently in the cell.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The activity is read at click time; an installed game is launched, and
						// any error is printed, while a missing one opens the introduction dialog.
						if(AppUtils.isAppInstalled(getActivity(), packageName)){
							try {
								AppUtils.startAppByPackageName(getActivity(), packageName);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
							GameIntroduceFragment.newInstance(appId).show(ft, "game_introduce");
						}
					}
				});
				break;
			default:
				break;
			}
			return convertView;
		}
		
		private View myGameView(){
			View convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.rkgk_my_game_collect, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AppUtils.getPixels(70, getActivity()), AppUtils.getPixels(80, getActivity())));
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the collection dialog through the host activity's support fragment
					// manager under the tag "my_game".
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					MyGameFragment.newInstance().show(ft, "my_game");
				}
			});
			return convertView;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// When mGames is empty, position 0 equals size 0, so both tests pick the collection
			// cell for the only position.
			if(getCount() == 1 || position == mGames.size()){
				return MYGAME_TYPE;
			}
			return GAME_TYPE;
		}
		
		class ViewHolder {
			private TextView gameNameTV;
			private ImageView gameIconIV;
		}
	}
}
