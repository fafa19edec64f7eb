/*
 * Holds what one guide page shows: drawable, text and title resource ids, whether its button is
 * visible, the button's resource id and click listener, and an int init flag. An instance is
 * filled either at once through the seven-argument constructor or field by field through the
 * setters; only getters and setters touch the fields, and nothing is checked or derived.
 */
package com.minonix.pudding.model.data;

import android.view.View;

import java.io.Serializable;

/**
 * 引导.
 *
 */
public class Guide implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 图片id.
	 */
	private int showDrawId;

	/**
	 * 文字id.
	 */
	private int showStrId;

	/**
	 * show title.
	 */
	private int showTitle;

	/**
	 * 按钮是否显示.
	 */
	private boolean isShowBtn;

	/**
	 * init flag.
	 */
	private  int initFlag;


	/**
	 * btn Res id;
	 */
	private   int btnResId;


	private View.OnClickListener clickListener;


	public Guide() {

	}

	/**
	 * Parameters arrive title first, and showId is stored as showDrawId, so callers must pass the
	 * title resource before the image resource.
	 */
	public Guide(int showTitle, int showId, int showStrId, boolean showBtn, int initFlag,
	             int btnResId, View.OnClickListener clickListener) {
		this.showTitle = showTitle;
		this.showDrawId = showId;
		this.showStrId = showStrId;
		this.isShowBtn = showBtn;
		this.initFlag = initFlag;
		this.btnResId = btnResId;
		this.clickListener = clickListener;
	}

	public int getShowDrawId() {
		return showDrawId;
	}

	public void setShowDrawId(int showDrawId) {
		this.showDrawId = showDrawId;
	}

	public int getShowStrId() {
		return showStrId;
	}

	public void setShowStrId(int showStrId) {
		this.showStrId = showStrId;
	}

	public boolean isShowBtn() {
		return isShowBtn;
	}

	/**
	 * Named setIsShowBtn while the getter is isShowBtn; both use the single isShowBtn field.
	 */
	public void setIsShowBtn(boolean showBtn) {
		this.isShowBtn = showBtn;
	}

	public int getInitFlag() {
		return initFlag;
	}

	public void setInitFlag(int initFlag) {
		this.initFlag = initFlag;
	}

	public int getShowTitle() {
		return showTitle;
	}

	public void setShowTitle(int showTitle) {
		this.showTitle = showTitle;
	}

	public int getBtnResId() {
		return btnResId;
	}

	public void setBtnResId(int btnResId) {
		this.btnResId = btnResId;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
