/*
 * Runs the matchmaking screen for a battle. It connects to the battle socket using the shared
 * sign-up data, and after login it requests a room and shows an animated placeholder until an
 * opponent appears. Room events arrive through the NotificationCenter observer, and update routes
 * them to the join, leave, create-failure and disconnect handlers. A join schedules prepaireGame
 * after one second, which locks cancelling, plays the face-off and ready-go animations and asks
 * the server to start the battle. The canStartBattle flag lets start() run only once both the
 * animation and the server reply have finished.
 */
package com.valtaren.gk.app.battle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.valtaren.gk.BiBiApplication;
import com.valtaren.gk.FatherFragmentActivity;
import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.R;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.battle.BattleCenter;
import com.valtaren.gk.battle.BattleClient;
import com.valtaren.gk.battle.BattleConnectionListener;
import com.valtaren.gk.battle.BattleData;
import com.valtaren.gk.battle.RoomListener;
import com.valtaren.gk.battle.listener.OnLoginListener;
import com.valtaren.gk.battle.model.Participant;
import com.valtaren.gk.battle.model.Room;
import com.valtaren.gk.battle.model.RoomConfig;
import com.valtaren.gk.callback.BattleHttpRequestCallback;
import com.valtaren.gk.defanimation.AnimationView;
import com.valtaren.gk.defanimation.DefAnimationListener;
import com.valtaren.gk.logic.BattleModule;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.battle.RecordIQ;
import com.valtaren.gk.model.battle.SignUp;
import com.valtaren.gk.model.battle.StartBattle;
import com.valtaren.gk.storage.DataCenter;
import com.valtaren.gk.tools.AppUtils;
import com.valtaren.gk.tools.ImageUtil;
import com.valtaren.gk.widget.ToastUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MatchingActivity extends FatherFragmentActivity implements OnLoginListener, Observer {

	/**
	 * Replaced in onCreate by the shared sign-up from BattleData; its socket address, match id and
	 * player count drive the connection and room config.
	 */
	private SignUp mSignUp = GacObject.Factory.create(SignUp.class);
	private TextView mMyNicknameTv, mOponentNicknameTv, mMyRecordTv, mOponentRecordTv, mMyIQTv, mOponentIQTv, mMatchingTips, mMyBargainTv, mOponentBargainTv;
	private ImageView mMyAvatarIv, mOponentAvatarIv;
	private AnimationDrawable animationDrawable;

	private RelativeLayout root;

	/**
	 * readyGo is created only in showAnimation, so it stays null if the screen closes before a
	 * match is prepared.
	 */
	private AnimationView mMyAvatarBg, mOpponentBg, readyGo;

	private Handler handler = new Handler();
	/**
	 * Posted by onPeerJoined with a 1000 ms delay and removed again by onPeerLeft or a socket
	 * disconnect.
	 */
	private Runnable mStartGameRunnable;

	/**
	 * Gate shared by the ready-go onFinish and the start-battle server reply: whichever arrives
	 * first only sets it to true, and the second sees true and calls start. If the animation ends
	 * first, the flag goes false to true, and the later server reply then launches the game.
	 */
	private boolean canStartBattle = false;
	/**
	 * True until prepaireGame runs; while true the back key returns to the hall and a leaving peer
	 * triggers a new room request.
	 */
	private boolean canCancel = true;

	/**
	 * Stays empty unless the server sends a task description, and an empty value means start shows
	 * no toast.
	 */
	private String taskDesc = "";

	private Drawable[] taskDescDrawable;
	/**
	 * Index i here must match index i of taskDescDrawable, because imageGetter looks up a name and
	 * returns the drawable at the same position.
	 */
	private String[] taskDescIcon = new String[]{"bcoin","gold","master_score"};


	/**
	 * Shared by both avatar ImageViews: a loaded bitmap gets 12 dp rounded corners, and a failed
	 * load falls back to the rounded default avatar.
	 */
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String s, View view) {

		}

		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason) {
			Bitmap defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.rkgk_default_avatar);
			defaultAvatar = ImageUtil.toRoundCorner(defaultAvatar, AppUtils.getPixels(12, MatchingActivity.this));
			ImageView imageView = (ImageView) view;
			imageView.setImageBitmap(defaultAvatar);
		}

		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			ImageView imageView = (ImageView) view;
			imageView.setImageBitmap(ImageUtil.toRoundCorner(bitmap, AppUtils.getPixels(12, MatchingActivity.this)));
		}

		@Override
		public void onLoadingCancelled(String s, View view) {

		}
	};

	/**
	 * Resolves img sources in the task description HTML by exact name against taskDescIcon and
	 * returns null for any other name. taskDescDrawable is filled by initTaskDrawable during
	 * onCreate, before any toast uses this getter.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			for(int i = 0; i < taskDescIcon.length; i++){
				if(source.equals(taskDescIcon[i])){
					return taskDescDrawable[i];
				}
			}
			return null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rkgk_matching);
		findViews();
		// Registered before startBattle connects, so room notifications reach update; removed in
		// onDestroy.
		NotificationCenter.defaultCenter().addObserver(this);

		mSignUp = BattleData.getInstance().getSignUp();
		// Resets the opponent to an empty participant until a peer actually joins.
		BattleData.getInstance().setOponent(new Participant());

		mStartGameRunnable = new Runnable() {

			@Override
			public void run() {
				prepaireGame();
			}
		};

		initUI();
		// Runs last, after the views, the runnable and the UI are ready, because the login and
		// room callbacks use them.
		startBattle();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of the back key is consumed; once canCancel is false the press is
		// swallowed and nothing happens.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if(canCancel){
				BattleCenter.backToGameHall(MatchingActivity.this, getResources().getString(R.string.rkgk_back_to_game_hall), true);
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onDestroy() {
		NotificationCenter.defaultCenter().deleteObserver(this);
		mMyAvatarBg.recycleBitmap();
		mOpponentBg.recycleBitmap();
		// Null check needed because readyGo exists only after showAnimation.
		if (readyGo != null){
			readyGo.recycleBitmap();
		}
		super.onDestroy();
	}

	private void findViews() {
		root = (RelativeLayout) findViewById(R.id.root);
		mMyNicknameTv = (TextView) findViewById(R.id.my_nickname);
		mOponentNicknameTv = (TextView) findViewById(R.id.oponent_nickname);
		mMyRecordTv = (TextView) findViewById(R.id.my_record);
		mOponentRecordTv = (TextView) findViewById(R.id.oponent_record);
		mMyIQTv = (TextView) findViewById(R.id.my_iq);
		mOponentIQTv = (TextView) findViewById(R.id.oponent_iq);
		mMatchingTips = (TextView) findViewById(R.id.matching_tips);
		mMyBargainTv = (TextView) findViewById(R.id.my_bargain);
		mOponentBargainTv = (TextView) findViewById(R.id.oponent_bargain);
		mMyAvatarIv = (ImageView) findViewById(R.id.my_avatar);
		mOponentAvatarIv = (ImageView) findViewById(R.id.oponent_avatar);
		mMyAvatarBg = (AnimationView) findViewById(R.id.my_avatar_bg);
		mOpponentBg = (AnimationView) findViewById(R.id.oponent_avatar_bg);
	}

	private void initUI() {
		mMatchingTips.setVisibility(View.GONE);
		// One rounded bitmap is shared by both avatar views until the real images load.
		Bitmap defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.rkgk_default_avatar);
		defaultAvatar = ImageUtil.toRoundCorner(defaultAvatar, AppUtils.getPixels(12, this));
		mMyAvatarIv.setImageBitmap(defaultAvatar);
		mOponentAvatarIv.setImageBitmap(defaultAvatar);

		mMyNicknameTv.setText(DataCenter.getDataCenter().getNickname());

		ImageLoader.getInstance().displayImage(DataCenter.getDataCenter().getAvatar(), mMyAvatarIv, mImageLoadingListener);

		// Shows the locally cached coin count first; a successful record request overwrites it
		// with the server's bargain value, and a failure leaves the cached values.
		mMyBargainTv.setText(DataCenter.getDataCenter().getbCoin() + "");
		BattleModule.getRecordIQ(new BattleHttpRequestCallback<RecordIQ>() {
			@Override
			public void onSuccess(RecordIQ result) {
				mMyRecordTv.setText(String.format(getResources().getString(R.string.rkgk_battle_record), result.getChampionNum(), result.getNonChampionNum()));
				mMyIQTv.setText(result.getGameIq() + "");
				mMyBargainTv.setText(result.getBargain() + "");
			}

			@Override
			public void onFailure(int restCode, Throwable error) {

			}
		}, BattleClient.getInstance().getPlayer().getRkUid());

		initTaskDrawable();
	}

	private void startBattle() {
		BattleClient battleClient = BattleClient.getInstance();
		// The login listener is registered before connect, so the login result comes back to
		// onLoginSuccess or onLoginFailed.
		battleClient.registerOnLoginListener(this);
		battleClient.registerOnConnectChangedListener(new BattleConnectionListener(this));
		battleClient.connect(mSignUp.getSocketIp(), mSignUp.getSocketPort(), mSignUp.getMatchId());
	}

	@Override
	public void onLoginFailed(String cause) {
		BattleCenter.backToGameHall(MatchingActivity.this, getResources().getString(R.string.rkgk_connect_socket_server_failed), true);
		// Clears the login listener after sending the player back to the hall.
		BattleClient.getInstance().registerOnLoginListener(null);
	}

	@Override
	public void onLoginSuccess() {
		// Clears the login listener; onPeerLeft calls this method again directly to request a
		// fresh room, without a new login.
		BattleClient.getInstance().registerOnLoginListener(null);
		RoomListener roomListener = new RoomListener();

		// The room id is left null; only the seat count from the sign-up is set.
		String roomId = null;
		int roomSeatNum = mSignUp.getBattlePlayerNum();
		RoomConfig config = new RoomConfig.Builder()
				.setRoomUpdateListener(roomListener)
				.setRoomStatusUpdateListener(roomListener)
				.setRoomId(roomId)
				.setRoomSeatNum(roomSeatNum).build();

		// Room results come back as notifications handled in update.
		BattleClient.getInstance().startBattle(config);

		mMatchingTips.setVisibility(View.VISIBLE);
		mMatchingTips.setText(getResources().getString(R.string.rkgk_matching_tips));
		mOponentNicknameTv.setText("");
		// The opponent avatar becomes a frame animation; the cast below needs that resource to
		// produce an AnimationDrawable.
		mOponentAvatarIv.setImageResource(R.anim.rkgk_matching_avatar);
		animationDrawable = (AnimationDrawable) mOponentAvatarIv.getDrawable();
		animationDrawable.start();
	}

	private void onRoomCreateFailed(String cause) {
		// 房间创建失败
		ToastUtils.showToast(cause, MatchingActivity.this);
		finish();
	}

	/*
	 * 对手进入房间
	 */
	private void onPeerJoined(Room room, List<Participant> participants) {
		// Schedules prepaireGame one second after the join; a leave or disconnect within that
		// second cancels it.
		handler.postDelayed(mStartGameRunnable, 1000);

		// Only the first participant is used as the opponent.
		if (participants != null &&  participants.size() != 0){
			// 更新对手信息
			mOponentNicknameTv.setText(participants.get(0).getNickname());
			ImageLoader.getInstance().displayImage(participants.get(0).getAvatar().toString(), mOponentAvatarIv, mImageLoadingListener);
			BattleData.getInstance().setOponent(participants.get(0));

			mMatchingTips.setText(getResources().getString(R.string.rkgk_matching_success_tips));

			// Fetches the opponent's record by uid and stores its coins and IQ in BattleData;
			// prepaireGame later subtracts the demand from those coins.
			BattleModule.getRecordIQ(new BattleHttpRequestCallback<RecordIQ>() {
				@Override
				public void onSuccess(RecordIQ result) {
					mMatchingTips.setText(getResources().getString(R.string.rkgk_matching_success_final_tips_2));

					mOponentRecordTv.setText(String.format(getResources().getString(R.string.rkgk_battle_record), result.getChampionNum(), result.getNonChampionNum()));
					mOponentIQTv.setText(result.getGameIq() + "");
					mOponentBargainTv.setText(result.getBargain() + "");
					BattleData.getInstance().setOpponentBcoin(result.getBargain());
					BattleData.getInstance().setOpponentIq(result.getGameIq());
				}

				@Override
				public void onFailure(int restCode, Throwable error) {

				}
			}, participants.get(0).getRkUid());
		}
	}

	/*
	 * 对手离开房间
	 */
	private void onPeerLeft(Room room, List<Participant> participants) {
		// Acts only before prepaireGame locks the match: it clears the opponent's stats, cancels
		// the pending start, resets the opponent and reruns onLoginSuccess to request a new room
		// and restart the placeholder animation.
		if(canCancel){
			mOponentRecordTv.setText("");
			mOponentIQTv.setText("");
			mOponentBargainTv.setText("");
			handler.removeCallbacks(mStartGameRunnable);
			BattleData.getInstance().setOponent(new Participant());
			onLoginSuccess();
		}
	}

	/**
	 * 启动比赛
	 */
	private void prepaireGame() {
		// From here the back key and a leaving peer no longer cancel the match.
		canCancel = false;

		showAnimation();

		BattleModule.startBattle(new BattleHttpRequestCallback<StartBattle>() {
			@Override
			public void onSuccess(StartBattle result) {
				// The demand is deducted only when a coin value was stored; for example, 500 coins
				// with a demand of 100 leaves 400.
				if (BattleData.getInstance().getOpponentBcoin() != 0 ) {
					BattleData.getInstance().setOpponentBcoin(BattleData.getInstance().getOpponentBcoin() - result.getDemandNum());
				}

				// Set before start(), which shows it.
				if(result.getGameTaskDesc() != null && !result.getGameTaskDesc().equals("")){
					taskDesc = result.getGameTaskDesc();
				}

				// Second half of the canStartBattle gate: starts now if the ready-go animation has
				// already finished, otherwise onFinish will start.
				if (canStartBattle) {
					MatchingActivity.this.start();
				}

				canStartBattle = true;
			}
		}, BattleData.getInstance().getCurrentRoom().getRoomId());
	}

	/**
	 * 屏幕中间从两边推出的动画和后面的readygo动画
	 */
	private void showAnimation() {
		// Both avatar backgrounds play their push-in animations from these asset files.
		mMyAvatarBg.setAnimationFilePath("animation/fight_me.anu");
		mOpponentBg.setAnimationFilePath("animation/fight_opponent.anu");

		int height = getWindowManager().getDefaultDisplay().getHeight();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// The ready-go view is positioned at half the screen width and half the screen height.
		readyGo = new AnimationView(this, width / 2, height / 2, -1, "animation/readygo.anu");
		readyGo.setAnimationListener(new DefAnimationListener() {
			@Override
			public void onFinish() {
				// Same gate as in the server reply: the later of the two events calls start.
				if (canStartBattle) {
					MatchingActivity.this.start();
				}

				canStartBattle = true;
			}
		});
		root.addView(readyGo);

		((BiBiApplication) getApplication()).soundPlayer.playSound("ready go");
	}


	/**
	 * 启动游戏，传入游戏难度参数
	 */
	private void start() {
		// Marks the battle as started globally before the game is launched.
		BattleCenter.isBattleStarted = true;
		Bundle bundle = new Bundle();
		// The match demand is passed as the battle level, and the package and activity names come
		// from slots 0 and 1 of MainActivity.mCurrentGameInfo.
		bundle.putString("rkgk_flag_battle_level", BattleData.getInstance().getCurrentMatch().getMatchDemand());
		bundle.putInt("flag", 1);
		bundle.putString("packagename", MainActivity.mCurrentGameInfo[0]);
		bundle.putString("activityname", MainActivity.mCurrentGameInfo[1]);
		BattleClient.getInstance().startGame(bundle);
		// finish is called before the task toast, which is posted on this activity's handler one
		// second later, rendered from HTML with imageGetter icons and shown for 3000.
		finish();

		if(!taskDesc.equals("")){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ToastUtils.showToast(Html.fromHtml(taskDesc, imageGetter, null), MatchingActivity.this, 3000);
				}
			}, 1000);
		}
	}

	/**
	 * Builds the icons in taskDescIcon order; each gets 16 dp square bounds, because a drawable in
	 * an HTML image span is drawn at its bounds.
	 */
	private void initTaskDrawable(){
		Drawable bCoin = getResources().getDrawable(R.drawable.rkgk_bcoin_icon);
		Drawable gold = getResources().getDrawable(R.drawable.rkgk_ingot_icon_nowith_bg);
		Drawable masterScore = getResources().getDrawable(R.drawable.rkgk_master_score_icon);

		int pixels = AppUtils.getPixels(16,MatchingActivity.this);
		bCoin.setBounds(0, 0, pixels, pixels);
		gold.setBounds(0, 0, AppUtils.getPixels(16,MatchingActivity.this), AppUtils.getPixels(16,MatchingActivity.this));
		masterScore.setBounds(0, 0, pixels, pixels);

		taskDescDrawable = new Drawable[]{bCoin,gold,masterScore};
	}

	@Override
	public void update(Observable observable, Object data) {
		// Message payloads are cast by type: a String for create failure, a RoomUpdate for join
		// and leave; other types are ignored.
		if (data != null && data instanceof NotificationItem) {
			NotificationItem item = (NotificationItem) data;
			switch (item.getType()) {
			case NotificationItem.TYPE_ROOM_ONROOMCREATEFAILED:
				onRoomCreateFailed((String) item.getMessage());
				break;
			case NotificationItem.TYPE_ROOM_ONPEERJOINED:
				RoomListener.RoomUpdate update1 = (RoomListener.RoomUpdate) item.getMessage();
				onPeerJoined(update1.getRoom(), update1.getParticipants());
				break;
			case NotificationItem.TYPE_ROOM_ONPEERLEFT:
				RoomListener.RoomUpdate update2 = (RoomListener.RoomUpdate) item.getMessage();
				onPeerLeft(update2.getRoom(), update2.getParticipants());
				break;
			// A disconnect cancels any pending prepaireGame and closes the screen.
			case NotificationItem.TYPE_SOCKET_DISCONNECT:
				handler.removeCallbacks(mStartGameRunnable);
				finish();
				break;
			}
		}

	}
}
