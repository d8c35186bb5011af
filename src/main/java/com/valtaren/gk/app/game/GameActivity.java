/*
 * Shows a grid of games fetched over HTTP, followed by one extra cell that opens the player's own
 * game collection as a dialog. onCreate inflates the layout, finds the grid and wires the back
 * button, then init attaches the adapter and starts the request. A successful response replaces
 * mGames and tells the adapter to redraw. The adapter reports one more position than there are
 * games and renders that last position as the collection cell. Tapping a game launches it if its
 * package is installed, and otherwise shows an introduction dialog for its app id.
 */
package com.valtaren.gk.app.game;

import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.R;
import com.valtaren.gk.callback.DefaultHttpRequestCallback;
import com.valtaren.gk.logic.GameModule;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.game.GameInfo;
import com.valtaren.gk.model.game.GamesResult;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.tools.ImageUtil;

public class GameActivity extends FatherFragmentActivity implements OnClickListener {

	private GridView mGridView;
	
	/**
	 * Created up front so the adapter can size a list before the first response arrives.
	 */
	private GacObjectList<GameInfo> mGames = GacObject.Factory.createList(GameInfo.class);
	
	private GameListAdapter mGameListAdapter;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_game_view);
		findViews();
		setListener();
		// Order matters: init reads mGridView, which findViews assigns.
		init();
	}

	private void findViews() {
		mGridView = (GridView) findViewById(R.id.game_gridview);
	}

	private void setListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	private void init() {
		mGameListAdapter = new GameListAdapter();
		mGridView.setAdapter(mGameListAdapter);
		// The adapter is set before loading starts, so onSuccess always has an adapter to notify.
		loadData();
	}

	private void loadData() {
		GameModule.getGames(new DefaultHttpRequestCallback<GamesResult>() {
			@Override
			public void onSuccess(GamesResult result) {
				// A null result or a null list keeps the current list, and with no failure handler
				// here nothing is retried.
				if (result != null && result.getGameList() != null) {
					mGames = result.getGameList();
					mGameListAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back_btn){
			finish();
		}
	}
	
	class GameListAdapter extends BaseAdapter {

		public static final int GAME_TYPE = 0;
		
		public static final int MYGAME_TYPE = 1;
		
		@Override
		public int getCount() {
			// The extra slot is the collection cell; for example, 5 games give 6 positions, and
			// position 5 is that cell.
			return mGames.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			if(position < mGames.size()){
				return mGames.get(position);
			}
			// The trailing collection position has no backing game.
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
			// Because of the two view types, a recycled convertView belongs to the same type as
			// the position, so the tag cast for GAME_TYPE finds a ViewHolder.
			if(null == convertView){
				switch (type) {
				case GAME_TYPE:
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(GameActivity.this).inflate(
							R.layout.rkgk_game_gridview_item, null);
					// Each cell gets a fixed 70 by 80 size, converted through AppUtils.getPixels.
					convertView.setLayoutParams(new AbsListView.LayoutParams(AppUtils.getPixels(70, GameActivity.this), AppUtils.getPixels(80, GameActivity.this)));
					viewHolder.gameNameTV = (TextView) convertView.findViewById(R.id.game_name_iv);
					viewHolder.gameIconIV = (ImageView) convertView.findViewById(R.id.game_icon_iv);
					convertView.setTag(viewHolder);
					break;
				case MYGAME_TYPE:
					convertView = myGameView();
					// The collection cell returns at once; when it is recycled, only the else
					// branch and the final return run, so it is handed back unchanged.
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
				// The bitmap is loaded rather than bound to the view, so the listener applies it
				// itself, with corners rounded by getPixels(5).
				ImageLoader.getInstance().loadImage(gameInfo.getIcon(), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						imageView.setImageBitmap(ImageUtil.toRoundCorner(loadedImage, AppUtils.getPixels(5, GameActivity.this)));
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
				viewHolder.gameNameTV.setText(gameInfo.getName());
				
				final String packageName = gameInfo.getPackageFileName();
				gameInfo.getAndroidUrl();
				final String appId = gameInfo.getAppid();
				// The listener is replaced on every bind, so a recycled cell captures the package
				// and app id of the game it shows now.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// An installed app is started by package name, and any exception is
						// printed and swallowed; otherwise an introduction dialog tagged
						// "game_introduce" opens for appId.
						if(AppUtils.isAppInstalled(GameActivity.this, packageName)){
							try {
								AppUtils.startAppByPackageName(GameActivity.this,packageName);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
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
			View convertView = LayoutInflater.from(GameActivity.this).inflate(
					R.layout.rkgk_my_game_collect, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AppUtils.getPixels(70, GameActivity.this), AppUtils.getPixels(80, GameActivity.this)));
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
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
			// With no games, getCount is 1 and position 0 equals mGames.size(), so either test
			// makes the only cell the collection cell.
			if(getCount() == 1 || position == mGames.size()){
				return MYGAME_TYPE;
			}
			return GAME_TYPE;
		}
		
		/**
		 * Kept in the cell's tag so rebinding a recycled cell skips findViewById.
		 */
		class ViewHolder {
			private TextView gameNameTV;
			private ImageView gameIconIV;
		}
	}
}
