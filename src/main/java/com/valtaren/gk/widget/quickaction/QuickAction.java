package com.valtaren.gk.widget.quickaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valtaren.gk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen dimmed popup with a track of image buttons. A snapshot of the anchor's parent is
 * drawn at its screen position so it shows above the dim.
 */
public class QuickAction extends PopupWindows implements PopupWindow.OnDismissListener {

    public final static int VERTICAL = 1;
    public final static int HORIZONTAL = 0;

    private List<ActionItem> actionItems = new ArrayList<ActionItem>();
    private RelativeLayout mRootView;
    private ViewGroup mTrack;
    private OnActionItemClickListener mItemClickListener;
    private OnDismissListener mDismissListener;
    /**
     * Position passed to the next item's click callback; equals the number of items added so far.
     */
    private int mChildPos;
    // 插入位置
    private int mInsertPos;
    private int mOrientation;
    private boolean mDidAction;
    // The snapshot of the last showing, replaced by the next one
    private ImageView mSnapshot;

    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_REFLECT = 4;
    public static final int ANIM_AUTO = 5;

    /**
     * Constructor for default vertical layout
     *
     * @param context Context
     */
    public QuickAction(Context context) {
        this(context, VERTICAL);
    }

    /**
     * Constructor allowing orientation override
     *
     * @param context     Context
     * @param orientation Layout orientation, can be vertical or horizontal
     */
    public QuickAction(Context context, int orientation) {
        super(context);

        mOrientation = orientation;

        // Both orientations share the root view; a VERTICAL track stacks its items.
        setRootViewId(R.layout.popup_horizontal);
        if (mOrientation == VERTICAL) {
            ((LinearLayout) mTrack).setOrientation(LinearLayout.VERTICAL);
        }

        mChildPos = 0;
    }

    /**
     * Get action item at an index
     *
     * @param index Index of item (position from callback)
     * @return Action Item at the position
     */
    public ActionItem getActionItem(int index) {
        return actionItems.get(index);
    }

    /**
     * Set root view.
     *
     * @param id Layout resource id
     */
    public void setRootViewId(int id) {
        mRootView = new RelativeLayout(mContext);
        // Fills the window with translucent black to dim what is behind it. A tap outside an item
        // dismisses.
        mRootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        mRootView.setBackgroundColor(Color.parseColor("#77000000"));

        mTrack = new LinearLayout(mContext);
        mTrack.setBackgroundResource(R.drawable.rkgk_quickaction_pop1);
        // 添加popup背景
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Track pinned bottom-right so show() can place it with right and bottom margins counted
        // from the screen edges.
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mRootView.addView(mTrack, rlParams);
        setContentView(mRootView);

        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Set listener for action item clicked.
     *
     * @param listener Listener
     */
    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Add action item
     *
     * @param action {@link ActionItem}
     */
    public void addActionItem(ActionItem action, int btnResId) {
        actionItems.add(action);

        ImageView item = new ImageView(mContext);
        item.setImageResource(btnResId);

        // Captured per item so each click reports its own position. pos also indexes actionItems,
        // which grows in step with the track.
        final int pos = mChildPos;
        final int actionId = action.getActionId();

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
                }

                // Sticky items keep the popup open. Non-sticky items set mDidAction first so
                // onDismiss skips the dismiss listener.
                if (!getActionItem(pos).isSticky()) {
                    mDidAction = true;
                    dismiss();
                }
            }
        });

        item.setFocusable(true);
        item.setClickable(true);

        // Inserting at mInsertPos keeps items in the order added.
        mTrack.addView(item, mInsertPos);

        mChildPos++;
        mInsertPos++;
    }

    /**
     * Show quickaction popup over the whole screen, with the item track placed above the anchor's parent
     * and a snapshot of the anchor's parent drawn at its on-screen position.
     */
    public void show(View anchor) {
        preShow();
        // Reset on every show so the dismiss listener fires unless an item closes this showing.
        mDidAction = false;

        int[] location = new int[2];

        anchor.getLocationOnScreen(location);
        Display display = mWindowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        ViewGroup anchorViewGroup = (ViewGroup) anchor.getParent();
        // mTrack位置设置
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) mTrack.getLayoutParams();
        float marginRight = mContext.getResources().getDimension(R.dimen.match_quickaction_pop_bg_marginRight);
        // Puts the track's right edge at anchor x plus half the parent's width plus marginRight.
        // For a 720 screen, x 600, width 100 and margin 10, the right margin is 60, so the edge is
        // at 660.
        // The bottom margin puts the track's bottom at the top of the anchor's parent.
        ll.setMargins(0, 0, screenWidth - location[0] - anchorViewGroup.getWidth() / 2 - (int) marginRight, screenHeight - location[1] + anchor.getTop());

        // 菜单
        anchorViewGroup.setDrawingCacheEnabled(true);
        Bitmap cb = Bitmap.createBitmap(anchorViewGroup.getDrawingCache());
        anchorViewGroup.setDrawingCacheEnabled(false);
        mRootView.removeView(mSnapshot);
        ImageView imageView = mSnapshot = new ImageView(mContext);

        imageView.setImageBitmap(cb);
        // 背景图片
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // Puts the snapshot's bottom-right at anchor x plus parent width, anchor y plus parent
        // height. Screen 720x1280, anchor (600,1180), parent 100x100 gives margins 20 and 0.
        rlParams.setMargins(0, 0, screenWidth - location[0] - anchorViewGroup.getWidth(), screenHeight - location[1] - anchorViewGroup.getHeight());
        mRootView.addView(imageView, rlParams);

        // NO_GRAVITY at 0,0 keeps the full-screen root at the screen origin, so the screen-based
        // margins line up.
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Set listener for window dismissed. This listener will only be fired if the dismissal was not caused by clicking a non-sticky item.
     */
    public void setOnDismissListener(QuickAction.OnDismissListener listener) {
        // Passes this as a PopupWindow listener so onDismiss can drop dismissals caused by item
        // clicks.
        setOnDismissListener(this);

        mDismissListener = listener;
    }

    @Override
    public void onDismiss() {
        if (!mDidAction && mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    /**
     * Listener for item click
     */
    public interface OnActionItemClickListener {
        public abstract void onItemClick(QuickAction source, int pos, int actionId);
    }

    /**
     * Listener for window dismiss
     */
    public interface OnDismissListener {
        public abstract void onDismiss();
    }
}
