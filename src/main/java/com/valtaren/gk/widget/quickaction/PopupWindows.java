/*
 * Wraps a PopupWindow made on the given context and keeps the window manager for subclasses. The
 * settings in preShow make it a focusable full-screen window that the back key or an outside touch
 * dismisses. Dismissal is reported to any listener set through setOnDismissListener.
 */
package com.valtaren.gk.widget.quickaction;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of {@link QuickAction}: holds the PopupWindow that shows the content view. The window
 * covers the whole screen, so subclasses place their content with screen coordinates.
 */
public class PopupWindows {

    protected Context mContext;
    protected PopupWindow mWindow;
    protected WindowManager mWindowManager;

    public PopupWindows(Context context) {
        mContext = context;
        mWindow = new PopupWindow(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Runs before every showing, after setContentView.
     */
    protected void preShow() {
        // A background is needed for the window to get outside touches and the back key.
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mWindow.setTouchable(true);
        // Focusable, so the popup takes key events, including the back key, instead of the window
        // below it.
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
    }

    public void setContentView(View root) {
        mWindow.setContentView(root);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
