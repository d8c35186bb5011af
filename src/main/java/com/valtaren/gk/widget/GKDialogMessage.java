/*
 * Holds the description of one toast or dialog for GKDialog.popUpMessageDialog; which fields
 * matter depends on the type. The text-only dialog uses content, buttons and the DialogInterface
 * listeners, while the in-content and custom-view dialogs use the View listeners. Nothing is
 * checked or copied; arrays are stored and returned as given.
 */
package com.valtaren.gk.widget;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class GKDialogMessage {
	/**
	 * One of the GKDialog type constants; the default 0 is GK_TOAST.
	 */
	private int mMessageType;

	private String mTitle;

	private String mContent;

	/**
	 * One row per button; GKDialog reads only element 0 of each row as the label.
	 */
	private String[][] mButtons;

	private Drawable mImage;

	/**
	 * Used only by the text-only dialog; index i goes with mButtons row i.
	 */
	private DialogInterface.OnClickListener mDialogButtonListeners[];

	/**
	 * Indexed in step with mButtons, so it needs at least as many entries.
	 */
	private View.OnClickListener mViewButtonListeners[];

	private View mContentView;
	
	private DialogInterface.OnDismissListener mDismissListner;

	/**
	 * @return the mDismissListner
	 */
	public DialogInterface.OnDismissListener getOnDismissListener() {
		return mDismissListner;
	}

	/**
	 * @param dismissListner
	 *            the mDismissListner to set
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListner) {
		this.mDismissListner = dismissListner;
	}

	/**
	 * @return the messageType
	 */
	public int getMessageType() {
		return mMessageType;
	}

	/**
	 * @param _MessageType
	 *            the messageType to set
	 */
	public void setMessageType(int _MessageType) {
		this.mMessageType = _MessageType;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * @param _Title
	 *            the title to set
	 */
	public void setTitle(String _Title) {
		this.mTitle = _Title;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return mContent;
	}

	/**
	 * @param _Content
	 *            the content to set
	 */
	public void setContent(String _Content) {
		this.mContent = _Content;
	}

	/**
	 * @return the buttons
	 */
	public String[][] getButtons() {
		return mButtons;
	}

	/**
	 * @param _Buttons
	 *            the buttons to set
	 */
	public void setButtons(String[][] _Buttons) {
		this.mButtons = _Buttons;
	}

	/**
	 * @return the image
	 */
	public Drawable getImage() {
		return mImage;
	}

	/**
	 * @param _Image
	 *            the image to set
	 */
	public void setImage(Drawable _Image) {
		this.mImage = _Image;
	}

	public DialogInterface.OnClickListener[] getDialogButtonListeners() {
		return mDialogButtonListeners;
	}

	public View.OnClickListener[] getViewButtonListeners() {
		return mViewButtonListeners;
	}

	/**
	 * @param mDialogButtonListeners
	 *            the buttonListeners to set
	 */
	public void setButtonListeners(DialogInterface.OnClickListener[] mDialogButtonListeners) {
		this.mDialogButtonListeners = mDialogButtonListeners;
	}

	/**
	 * The two overloads are picked by array type, so a bare null argument needs a cast to compile.
	 */
	public void setButtonListeners(View.OnClickListener[] mViewButtonListeners) {
		this.mViewButtonListeners = mViewButtonListeners;
	}

	/**
	 * @return the mContentView
	 */
	public View getContentView() {
		return mContentView;
	}

	/**
	 * @param contentView
	 *            the mContentView to set
	 */
	public void setContentView(View contentView) {
		this.mContentView = contentView;
	}
}
