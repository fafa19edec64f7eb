/*
 * Shows a drop-down menu window whose root view is inflated from a layout. Clicks and volume
 * changes are passed to the inherited mOnWindowItemClickListener as an id plus a double value. A
 * tap on the name or one of the four menu entries reports the view id with -1.0 and then dismisses
 * the window. Releasing the volume seek bar reports its progress without dismissing. show() fills
 * the name and volume from a MasterDetail before displaying the window under an anchor view.
 */
package com.minonix.pudding.home.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.model.data.MasterDetail;

/**
 * 首页弹出的一些功能菜单的窗口
 */
public class HomePageTopPopupWindow extends MyPopupWindows
		implements View.OnClickListener {
	
	private TextView puddingNameView;
	private SeekBar volumeSeekBar;
	
	public LayoutInflater mInflater = null;

	/**
	 * The inflater is fetched before inflateContent because inflateContent uses mInflater right
	 * away.
	 */
	public HomePageTopPopupWindow(Context context) {
		super(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflateContent(R.layout.homepage_top_popup);
	}

	/**
	 * The view is inflated with a null parent, so it gets no layout params from a container;
	 * full-size params are set by hand before it becomes the content view. mRootView must be set
	 * before bindViews, which looks up every child through it.
	 */
	private void inflateContent(int id) {
		mRootView = mInflater.inflate(id, null);
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mRootView);
		bindViews();
	}
	
	private void bindViews() {
		puddingNameView = (TextView) mRootView.findViewById(R.id.homepage_top_pudding_name);
		puddingNameView.setOnClickListener(this);
		mRootView.findViewById(R.id.homepage_top_more).setOnClickListener(this);
		mRootView.findViewById(R.id.homepage_top_rl_msgs).setOnClickListener(this);
		mRootView.findViewById(R.id.homepage_top_rl_member).setOnClickListener(this);
		mRootView.findViewById(R.id.homepage_top_rl_setting).setOnClickListener(this);
		volumeSeekBar = (SeekBar) mRootView.findViewById(R.id.homepage_top_volume);
		setVolumeSeekBarEnable(true);
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mOnWindowItemClickListener != null) {
					double progress = seekBar.getProgress();
					progress = progress / (double) 1;
					mOnWindowItemClickListener.onItemClick(R.id.homepage_top_volume, progress);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}
	
	/**
	 * Always returns true, so show never returns at its first check.
	 */
	public boolean create() {
		Animation mAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.top_window_in);
		new AlphaAnimation(0.1f, 1.0f).setDuration(mAnimation.getDuration());
		return true;
	}

	/**
	 * Show quickaction popup.
	 * 
	 * @param anchor
	 *            Anchor view
	 * @param slaveMsg
	 */
	public void show(View anchor, MasterDetail slaveMsg) {
		if (create() == false) {
			return;
		}
		// A null slaveMsg leaves the name and seek position from the last show.
		if (slaveMsg != null) {
			puddingNameView.setText(slaveMsg.getName());
			double volume = slaveMsg.getVolume();
			volume = volume * (double) 1;
			// The cast truncates, so a volume of 42.7 shows as progress 42.
			int progress = (int) volume;
			volumeSeekBar.setProgress(progress);
		}
		mWindow.setContentView(mRootView);
		mWindow.update();
		preShow(true);
		mWindow.setAnimationStyle(0);
		// The -1 y offset places the window one pixel higher than directly under the anchor.
		mWindow.showAsDropDown(anchor, 0, -1);
	}

	public boolean isShowing() {
		return mWindow.isShowing();
	}

	@Override
	public void dismiss() {
		// If mContext is not an Activity, super.dismiss() is not reached.
		if (mContext instanceof Activity) {
			if (!((Activity) mContext).isFinishing()) {
				// 只有当当前窗口所在的Activity不是销毁状态时才需要dismiss窗口
				// 否则继续dismiss，会出现android.view.WindowLeaked异常的报错崩溃
				super.dismiss();
			}
		}
		Animation animation = new AlphaAnimation(1.0f, 0.1f);
		animation.setDuration(animation.getDuration());
	}

	@Override
	public void onClick(View v) {
		if (mOnWindowItemClickListener != null) {
			mOnWindowItemClickListener.onItemClick(v.getId(), -1.0);
		}
		dismiss();
	}
	
	/**
	 * The null check allows calls before bindViews has found the seek bar. All four states switch
	 * together, so a disabled bar can neither be touched nor focused.
	 */
	public void setVolumeSeekBarEnable(boolean isEnabled) {
		if (volumeSeekBar != null) {
			volumeSeekBar.setEnabled(isEnabled);
			volumeSeekBar.setClickable(isEnabled);
			volumeSeekBar.setSelected(isEnabled);
			volumeSeekBar.setFocusable(isEnabled);
		}
	}
	
	/**
	 * Calling setProgress here does not fire onStopTrackingTouch, so the listener is not told
	 * about volumes set this way.
	 */
	public void setVolume(int volume) {
		if (volumeSeekBar != null) {
			volumeSeekBar.setProgress(volume);
		}
	}
}
