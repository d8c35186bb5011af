/*
 * Pull-to-refresh container: the header inflated in initViews is added first and becomes child 0,
 * and child 1, the content, is cast to AdapterView. mPading holds the pull distance as zero or a
 * negative pixel count, and onLayout and updateView place the header just above the content, both
 * moved down by -mPading. Touches go through dispatchTouchEvent to a GestureDetector, whose
 * onScroll calls move. On finger up, release either slides back with moveToClose or settles at
 * full header height with moveToUpdate, which leads move to call the RefreshListener if one is
 * set. mState tracks these phases, and endUpdate closes the header again.
 */
package com.valtaren.gk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtaren.gk.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * PullToRefresh view
 * 
 */
public class PullView extends FrameLayout implements GestureDetector.OnGestureListener,
		Animation.AnimationListener {

	/**
	 * The arrow image
	 */
	private ImageView arrowImageView;

	/**
	 * The progress bar
	 */
	private ProgressBar progressBar;

	/**
	 * The tips for different conditions
	 */
	private TextView tipsTextview;

	/**
	 * The last update time
	 */
	private TextView lastUpdatedTextView;

	/**
	 * Animation of arrow up->down
	 */
	private Animation animation;

	/**
	 * Animation of arrow down->up
	 */
	private Animation reverseAnimation;

	/**
	 * One of the STATE_ constants below; move changes it, and release and updateView branch on it.
	 */
	private int mState;

	/**
	 * Static, so every instance shares the value each constructor reads: the header height in
	 * pixels and the pull distance that arms a refresh.
	 */
	public static int MAX_LENGHT;

	public static final int STATE_CLOSE = 1;// 关闭状态
	public static final int STATE_OPEN = 2;
	public static final int STATE_OPEN_RELEASE = 3;
	public static final int STATE_OPEN_MAX = 4;
	public static final int STATE_OPEN_MAX_RELEASE = 5;
	public static final int STATE_UPDATE = 6;
	public static final int STATE_UPDATE_SCROLL = 7;

	/**
	 * Pull offset in pixels: 0 when closed and negative when pulled down; move clamps it so it
	 * never goes above 0.
	 */
	private int mPading;

	private GestureDetector mDetector;

	private boolean mIsAutoScroller;

	private String mDate;// format like 07/21  13:00

	/**
	 * Used to call when refresh
	 * 
	 */
	public interface RefreshListener {
		void onRefresh();
	}

	private RefreshListener mListener;

	public PullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawingCacheEnabled(true);
		// This view is its own OnGestureListener, and only onScroll does any work.
		mDetector = new GestureDetector(this);
		mDetector.setIsLongpressEnabled(true);
		mState = STATE_CLOSE;
		MAX_LENGHT = getResources().getDimensionPixelSize(
				R.dimen.updatebar_height);
		initViews();
	}

	/**
	 * Init views and animation
	 */
	private void initViews() {
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(250);
		reverseAnimation.setFillAfter(true);

		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.head, null);
		view.setVisibility(VISIBLE);
		addView(view);

		arrowImageView = (ImageView) findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(50);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) findViewById(R.id.head_lastUpdatedTextView);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean onTouchEvent = false;
		// While mIsAutoScroller is true, every event is consumed without reaching the children.
		if (mIsAutoScroller) {
			return true;
		}

		// The detector runs first so that onScroll can move the header before the state checks
		// below.
		onTouchEvent = mDetector.onTouchEvent(ev);

		int action = ev.getAction();

		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			// On up or cancel, the result of release replaces the detector's result.
			onTouchEvent = release();
		}

		if (mState == STATE_UPDATE || mState == STATE_UPDATE_SCROLL) {
			// 如果不调用updateView,View不在刷新锁住的状态.
			updateView();
			// During a refresh the children get every event as usual, and the header is
			// repositioned for the current offset.
			return super.dispatchTouchEvent(ev);
		}
		// 列表滚动禁止下拉
		if ((!onTouchEvent && mState == STATE_CLOSE)
				|| getChildAt(1).getTop() != 0) {
			// When nothing handled the event in the closed state, or the content's top is not 0,
			// the event goes to the children unchanged.
			updateView();
			return super.dispatchTouchEvent(ev);
		}
		// 如果事件被处理掉,那么listview不会收到UP,ACTION_CANCEL事件，就要通知listview
		ev.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(ev);
		updateView();
		return true;
	}

	/**
	 * The user finished touch
	 * 
	 * @return whether the release was handled
	 */
	private boolean release() {
		// An offset of 0 means nothing was pulled, so the release is left to the content.
		if (mPading >= 0) { // 下拉到最上面
			return false;
		}

		switch (mState) {
		case STATE_CLOSE:
			break;
		case STATE_OPEN:
		case STATE_OPEN_RELEASE: {
			// A pull short of MAX_LENGHT is marked released. Either way the header then slides
			// back to 0, and move switches to STATE_CLOSE when it gets there.
			if (Math.abs(mPading) < MAX_LENGHT) {
				mState = STATE_OPEN_RELEASE;
			}
			moveToClose();

		}
			break;
		case STATE_OPEN_MAX:
		case STATE_OPEN_MAX_RELEASE: {
			// 开始更新操作
			mState = STATE_OPEN_MAX_RELEASE;
			moveToUpdate();
		}
			break;
		}
		return true;
	}

	/**
	 * move to open max pading
	 */
	private void moveToUpdate() {
		post(new Runnable() {

			@Override
			public void run() {
				// Moves mPading to exactly -MAX_LENGHT: with mPading -150 and MAX_LENGHT 100, the
				// step is 150 - 100 = 50, giving -100. As a non-scroll move from
				// STATE_OPEN_MAX_RELEASE, it switches to STATE_UPDATE and calls onRefresh.
				move(-mPading - MAX_LENGHT, false);
				updateView();
			}
		});
	}

	/**
	 * move to start pading
	 */
	private void moveToClose() {
		// Posted, so it runs after the current touch dispatch; the step -mPading brings the offset
		// back to 0, for example -60 plus 60.
		post(new Runnable() {

			@Override
			public void run() {
				move(-mPading, false);
				updateView();
			}
		});
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		AdapterView mAdapterView = (AdapterView) getChildAt(1);
		// The header is pulled only for a non-empty list, and only when it is already open or when
		// the finger moves down while the first item sits flush at the top. distanceY is the
		// previous position minus the current one, so a negative value means downward.
		if (mAdapterView.getCount() != 0
				&& (mPading < 0
						|| (distanceY < 0
								&& mAdapterView.getFirstVisiblePosition() == 0
								&& mAdapterView.getChildAt(0).getTop() == 0))) {
			// Half the finger travel: a 40 px drag down gives distanceY -40 and moves mPading by
			// -20.
			return move(distanceY * 0.5f, true);
		}

		return false;
	}

	/**
	 * 手动移动mPading,手或者程序
	 * 
	 * @param distanceY
	 * @param isScroll
	 * @return
	 */
	private boolean move(float distanceY, boolean isScroll) {

		// While refreshing, further downward pulls are ignored, and an upward drag by the user
		// switches to STATE_UPDATE_SCROLL.
		if (mState == STATE_UPDATE) {
			if (distanceY < 0) {
				return true;
			}
			// 处于正在更新状态只能向下移动不能向上移动
			if (isScroll) {
				mState = STATE_UPDATE_SCROLL;
			}
		}
		// In STATE_UPDATE_SCROLL, a downward pull stops once the header is fully shown.
		if (mState == STATE_UPDATE_SCROLL && distanceY < 0
				&& -mPading >= MAX_LENGHT) {
			return true;
		}
		// The compound assignment truncates the sum toward zero: mPading 0 plus -0.7 stays 0, and
		// -10 plus 0.7 becomes -9.
		mPading += distanceY;

		if (mPading > 0) {
			mPading = 0;
		}
		// Posted non-scroll moves finish an animation. Reaching full height after a release starts
		// the refresh, and reaching 0 after a release or a refresh closes the header.
		if (!isScroll) {// 做移动操作
			if (mState == STATE_OPEN_MAX_RELEASE) {// 移动完毕了
				mState = STATE_UPDATE;
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if(mPading == 0
				&& (mState == STATE_OPEN_RELEASE || mState == STATE_UPDATE
						|| mState == STATE_UPDATE_SCROLL)) {// 移动完成
				mState = STATE_CLOSE;
			}
			invalidate();
		} else {// 做手动操作
			// User drags switch between open and max at the MAX_LENGHT threshold, turning the
			// arrow with animation or reverseAnimation.
			switch (mState) {
			case STATE_CLOSE:
				if (mPading < 0) { // 打开状态
					mState = STATE_OPEN;
					progressBar.setVisibility(View.INVISIBLE);
					tipsTextview.setVisibility(View.VISIBLE);
				}
				break;
			case STATE_OPEN:
				if (Math.abs(mPading) >= MAX_LENGHT) {// 最大状态
					mState = STATE_OPEN_MAX;
					progressBar.setVisibility(View.INVISIBLE);
					tipsTextview.setVisibility(View.VISIBLE);
					arrowImageView.startAnimation(animation);
				} else if (mPading == 0) {
					mState = STATE_CLOSE;
				}
				break;
			case STATE_OPEN_RELEASE:
			case STATE_OPEN_MAX_RELEASE:
				if (isScroll) {
					if (Math.abs(mPading) >= MAX_LENGHT) {// 最大状态
						mState = STATE_OPEN_MAX;
						progressBar.setVisibility(View.INVISIBLE);
						arrowImageView.setVisibility(View.VISIBLE);
						arrowImageView.startAnimation(animation);
					} else if (Math.abs(mPading) < MAX_LENGHT) { // 打开状态
						mState = STATE_OPEN;
						progressBar.setVisibility(View.INVISIBLE);
						arrowImageView.setVisibility(View.VISIBLE);
						arrowImageView.startAnimation(reverseAnimation);
					} else if (mPading == 0) { // 归位
						mState = STATE_CLOSE;
					}
				} else {
					if (mPading == 0) { // 归位
						mState = STATE_CLOSE;
					}
				}
				invalidate();
				break;
			case STATE_OPEN_MAX:
				if (Math.abs(mPading) < MAX_LENGHT) {
					mState = STATE_OPEN;
					progressBar.setVisibility(View.INVISIBLE);
					arrowImageView.setVisibility(View.VISIBLE);
					arrowImageView.startAnimation(reverseAnimation);
				}
				break;
			case STATE_UPDATE:
				if (mPading == 0) {
					mState = STATE_CLOSE;
				}
				invalidate();
				break;
			}
		}

		return true;

	}

	/**
	 * 改变视图
	 */
	public void updateView() {
		String pullToRefreshText = getResources().getString(
				R.string.release_update);
		String updateText = getResources().getString(R.string.last_updated);
		View updateBar = getChildAt(0);
		View content = getChildAt(1);
		// An unset date becomes an empty string, so the label text never contains null.
		if (mDate == null) {
			mDate = "";
		}
		switch (mState) {
		case STATE_CLOSE:
			progressBar.setVisibility(GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			updateBar.setVisibility(View.INVISIBLE);
			// Closed: the content returns to top 0 and the header is hidden, whatever the offset.
			content.offsetTopAndBottom(-content.getTop());
			break;
		case STATE_OPEN:
		case STATE_OPEN_RELEASE:
			// The content and the bar follow the pull, as in the states below.
			content.offsetTopAndBottom(-mPading - content.getTop());
			updateBar.setVisibility(View.VISIBLE);
			// offsetTopAndBottom(x - getTop()) puts a view's top at x. With mPading -40 and
			// MAX_LENGHT 100, the content top lands at 40 and the header top at -60, so the
			// header's bottom meets the content.
			updateBar.offsetTopAndBottom(-MAX_LENGHT - mPading
					- updateBar.getTop());
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(reverseAnimation);
			tipsTextview.setText(pullToRefreshText);
			lastUpdatedTextView.setText(updateText + " " + mDate);
			break;
		case STATE_OPEN_MAX:
		case STATE_OPEN_MAX_RELEASE:
			content.offsetTopAndBottom(-mPading - content.getTop());
			updateBar.setVisibility(View.VISIBLE);
			updateBar.offsetTopAndBottom(-MAX_LENGHT - mPading
					- updateBar.getTop());

			tipsTextview.setText(getResources().getString(
					R.string.release_update));
			lastUpdatedTextView.setText(updateText + " " + mDate);
			break;
		case STATE_UPDATE:
		case STATE_UPDATE_SCROLL:
			content.offsetTopAndBottom(-mPading - content.getTop());
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText(getResources()
					.getString(R.string.doing_update));
			lastUpdatedTextView.setText(updateText + " " + mDate);
			updateBar.offsetTopAndBottom(-MAX_LENGHT - mPading
					- updateBar.getTop());
			updateBar.setVisibility(View.VISIBLE);
			break;
		}
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		View updateBar = getChildAt(0);
		// Uses the same positions as updateView, so a layout pass keeps the current pull instead
		// of resetting it.
		updateBar.layout(0, -MAX_LENGHT - mPading, getMeasuredWidth(), -mPading);
		View content = getChildAt(1);
		content.layout(0, -mPading, getMeasuredWidth(), getMeasuredHeight()
				- mPading);
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void setUpdateDate(String updateDate) {
		mDate = updateDate;
	}

	public void endUpdate() {
		// Device-local time, as month/day and hours:minutes.
		SimpleDateFormat format = new SimpleDateFormat("MM/dd  HH:mm");
		String updateTime = format.format(new Date());
		endUpdate(updateTime);
	}

	/**
	 * 刷新结束
	 */
	public void endUpdate(String updateTime) {
		mDate = updateTime;
		// If the header is still pulled, it slides back and move closes the state when the offset
		// reaches 0; otherwise the state is set to closed at once.
		if (mPading != 0) {
			moveToClose();
		} else {
			mState = STATE_CLOSE;
		}
	}

	public void update() {
		// Shows the header at full height in the refreshing state without calling the
		// RefreshListener; updateView runs 10 ms later on the UI thread.
		mPading = -MAX_LENGHT;
		mState = STATE_UPDATE_SCROLL;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				updateView();
			}
		}, 10);
	}

	public void updateWithoutOffset() {
		// Enters the refreshing state but leaves mPading unchanged, and so also the header
		// position.
		mState = STATE_UPDATE_SCROLL;
		invalidate();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.animation.Animation.AnimationListener#onAnimationStart(android
	 * .view.animation.Animation)
	 */
	@Override
	public void onAnimationStart(Animation animation) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.animation.Animation.AnimationListener#onAnimationEnd(android
	 * .view.animation.Animation)
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// Down arrow for the open states, up arrow for all other states.
		if (mState == STATE_OPEN_RELEASE || mState == STATE_OPEN) {
			arrowImageView.setImageResource(R.drawable.arrow_down);
		} else {
			arrowImageView.setImageResource(R.drawable.arrow_up);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.animation.Animation.AnimationListener#onAnimationRepeat(
	 * android.view.animation.Animation)
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * 设置刷新监听
	 * 
	 * @param updateHandle
	 */
	public void setRefreshListener(RefreshListener updateHandle) {
		this.mListener = updateHandle;
	}

}
