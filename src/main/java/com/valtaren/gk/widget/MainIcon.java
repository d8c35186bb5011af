/*
 * Wraps an inflated layout that holds a main icon button, a toggle button and a menu bar with four
 * buttons. Tapping either the icon or the toggle expands or collapses the bar through a 500 ms
 * ToggleExpandingAnimation sized by getMenuBarWidth, and the button backgrounds are swapped to
 * match. Each of the four menu buttons uses a MenuClickListener, which checks the network and then
 * asks the GKClient singleton to open the screen for its flag. The context must be an Activity,
 * because init casts it and reads the screen width from its window manager.
 */
package com.valtaren.gk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtaren.gk.GKClient;
import com.valtaren.gk.R;
import com.valtaren.gk.animation.ToggleExpandingAnimation;
import com.valtaren.gk.tools.GKTools;

/**
 * 主界面的悬浮窗体中间的菜单项
 * 
 */
public class MainIcon extends RelativeLayout {
	private View mView;
	private Button mMainIconButton;
	private Button mToggleMenuBarButton;
	private Button mMatchButton;
	private Button mMallButton;
	private Button mMyButton;
	private Button mMessageButton;
	private Activity mActivity;
	private LinearLayout mMainMenuBar;
	private boolean mMenuBarExpanded = false;
	private int screenWidth = 0;

	public MainIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MainIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MainIcon(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Any context that is not an Activity makes this cast throw ClassCastException.
		mActivity = (Activity) context;
		mView = LayoutInflater.from(context).inflate(R.layout.rkgk_main_icon,
				this, true);
		mMainIconButton = (Button) mView.findViewById(R.id.main_icon_button);
		mMainIconButton.setOnClickListener(mMainIconListener);

		mToggleMenuBarButton = (Button) mView.findViewById(R.id.toggle_menu_bar_button);
		mToggleMenuBarButton.setOnClickListener(mToggleMenuBarListener);
		
		// 勇者竞技场
		mMatchButton = (Button) mView.findViewById(R.id.top_match_button);
		mMatchButton.setOnClickListener(mMatchListener);

		// 道具商店
		mMallButton = (Button) mView.findViewById(R.id.top_mall_button);
		mMallButton.setOnClickListener(mMallListener);

		// 我的
		mMyButton = (Button) mView.findViewById(R.id.top_my_button);
		mMyButton.setOnClickListener(mMyListener);

		// 收件箱
		mMessageButton = (Button) mView.findViewById(R.id.top_message_button);
		mMessageButton.setOnClickListener(mMessageListener);

		// 菜单栏
		mMainMenuBar = (LinearLayout) mView.findViewById(R.id.main_menu_bar);
		// Starting at zero width keeps the bar collapsed, in step with mMenuBarExpanded being
		// false.
		mMainMenuBar.getLayoutParams().width = 0;
		mMainMenuBar.requestLayout();
		mMenuBarExpanded = false;
		// Read once here and used by every later getMenuBarWidth call.
		screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
	}
	
	/**
	 * Screen width minus both button widths, the icon's on-screen left and 2 px. With a 720 px
	 * screen, the icon at x 20 and 80 px wide, and a 40 px toggle: 720 - 80 - 40 - 20 - 2 = 578.
	 */
	private int getMenuBarWidth(){
		Rect rect = new Rect();
		mMainIconButton.getGlobalVisibleRect(rect);
		return screenWidth - mMainIconButton.getWidth() - mToggleMenuBarButton.getWidth() - rect.left - 2;
	}
	
	private void toggleMenuBar(){
		// The flag and the icon background change at once, but the toggle button's background
		// changes only when the animation ends. A second tap during the 500 ms therefore starts
		// the opposite animation, based on the already flipped flag.
		if (mMenuBarExpanded) {// 关闭菜单栏
			ToggleExpandingAnimation anim = new ToggleExpandingAnimation(mMainMenuBar, false, getMenuBarWidth());
			anim.setDuration(500);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					mToggleMenuBarButton.setBackgroundResource(R.drawable.rkgk_toggle_menu_bar_closed);
				}
			});
			mMainMenuBar.startAnimation(anim);
			mMenuBarExpanded = false;
			mMainIconButton.setBackgroundResource(R.drawable.rkgk_main_icon_normal);
		} else {
			ToggleExpandingAnimation anim = new ToggleExpandingAnimation(mMainMenuBar, true, getMenuBarWidth());
			anim.setDuration(500);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					mToggleMenuBarButton.setBackgroundResource(R.drawable.rkgk_toggle_menu_bar_opened);
				}
			});
			mMainMenuBar.startAnimation(anim);
			mMenuBarExpanded = true;
			mMainIconButton.setBackgroundResource(R.drawable.rkgk_main_icon_open);
		}
	}

	View.OnClickListener mMainIconListener = new View.OnClickListener() {
		public void onClick(View v) {
			toggleMenuBar();
		}
	};
	
	View.OnClickListener mToggleMenuBarListener = new View.OnClickListener() {
		public void onClick(View v) {
			toggleMenuBar();
		}
	};
	

	/**
	 * Holds one GKClient activity flag; a click does nothing while GKTools.checkNetWork returns
	 * false.
	 */
	private class MenuClickListener implements View.OnClickListener {
		private int index = 0;

		public MenuClickListener(int index) {
			this.index = index;
		}

		public void onClick(View v) {
			if (!GKTools.checkNetWork(mActivity)) {
				return;
			}
			GKClient.getInstance().startGKActivity(index);
		}
	}

	/**
	 * Field initializers run after super() but before the constructor body, so these listeners
	 * already exist when init attaches them.
	 */
	private View.OnClickListener mMatchListener = new MenuClickListener(GKClient.GK_ACTIVITY_MATCH_FLAG);
	private View.OnClickListener mMallListener = new MenuClickListener(GKClient.GK_ACTIVITY_STORE_FLAG);
	private View.OnClickListener mMyListener = new MenuClickListener(GKClient.GK_ACTIVITY_USER_CENTER_FLAG);
	private View.OnClickListener mMessageListener = new MenuClickListener(GKClient.GK_ACTIVITY_MESSAGE_FLAG);
}
