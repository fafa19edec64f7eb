/*
 * View helpers shared across screens: storing screen size in AppConfig, spinning views as loading
 * indicators, reading the window's visible frame, highlighting substrings in a TextView, and
 * inflating master rows. Each row's tag carries its MasterDetail, so later updates can match the
 * row by id. No state is kept apart from the AppConfig fields.
 */
package com.minonix.pudding.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.model.data.MasterDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewUtil {

	public static void initSize() {
		DisplayMetrics dm = GlobalApplication.mApp.getResources().getDisplayMetrics();
		// Only fills sizes that are not yet set, so a positive value already in AppConfig is kept
		// and repeat calls change nothing.
		if(AppConfig.WINDOW_WIDTH <= 0) {
			AppConfig.WINDOW_WIDTH = dm.widthPixels;
		}
		if(AppConfig.WINDOW_HEIGHT <= 0) {
			AppConfig.WINDOW_HEIGHT = dm.heightPixels;
		}
		MLog.loge("AppConfig.WINDOW_WIDTH" +AppConfig.WINDOW_WIDTH + ";AppConfig.WINDOW_HEIGHT:"+ AppConfig.WINDOW_HEIGHT);
	}
	
	//设置padding right为0
	public static void setPaddingRightZero(View view) {
		int left = view.getPaddingLeft();
		int top = view.getPaddingTop();
		int bottom = view.getPaddingBottom();
		view.setPadding(left, top, 0, bottom);
	}
	
	
	public static void startLoadingAnimation(View v)
	{
		startLoadingAnimation(v, true);
	}

	/**
	 * 开始旋转动画
	 * @param v
	 * @param isForward 方向 true,正方向转();false,往回转
	 */
	public static void startLoadingAnimation(View v, boolean isForward)
	{
		if (v == null)
		{
			return;
		}

		LinearInterpolator lin = new LinearInterpolator(); // 动画时间旋转不变
		RotateAnimation mRotateAnimation;
		if (isForward)
		{
			// Two full turns over 1200 ms at constant speed (600 degrees per second) around the
			// view's center; reverse mode runs from 720 back to 0, and INFINITE with RESTART loops
			// it until stopLoadingAnimation clears it.
			mRotateAnimation = new RotateAnimation(0, 720,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); // 围绕自身中心旋转
		}
		else
		{
			mRotateAnimation = new RotateAnimation(720, 0,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); // 围绕自身中心旋转
		}
		mRotateAnimation.setInterpolator(lin);
		mRotateAnimation.setDuration(1200); // 动画周期
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);

		v.startAnimation(mRotateAnimation);
	}

	/**
	 * 停止旋转动画
	 * @param v
	 */
	public static void stopLoadingAnimation(View v) {
		if (v == null) {
			return;
		}
		v.clearAnimation();

	}
	
	/**
	 * 
	 * 功能说明：获取状态栏高度
	 * 
	 * 输入参数：@return
	 * 
	 * 返回参数：int
	 */
	public static int getStatusBarHeight(View v) {
		Rect r = new Rect();
		v.getWindowVisibleDisplayFrame(r);
		// The top of the visible frame sits just below the status bar, so it gives that bar's
		// height.
		return r.top;
	}
	
	/**
	 * 
	 * 功能说明：获取窗口可见区域
	 * 
	 * 输入参数：@return
	 * 
	 * 返回参数：Rect
	 */
	public static Rect getWindowRect(View v) {
		Rect r = new Rect();
		v.getWindowVisibleDisplayFrame(r);
		return r;
	}
	
	/**
	 * 
	 * 功能说明：设置字符串中颜色显示
	 * 
	 * 输入参数：@param tv
	 * 输入参数：@param s
	 * 输入参数：@param color
	 * 
	 * 返回参数：void
	 */
	public static void setColor(TextView tv, String s, int color) {
		List<String> ss = new ArrayList<String>();
		ss.add(s);
		// Wraps the single string and passes no drawable, so only coloring takes place.
		setColor(tv, ss, color, null, null);
	}
	
	/**
	 * 
	 * 功能说明：设置字符串中颜色显示
	 * 
	 * 输入参数：@param tv
	 * 输入参数：@param ss
	 * 输入参数：@param color
	 * 输入参数：@param drawable
	 * 输入参数：@param dTag
	 * 
	 * 返回参数：void
	 */
	public static void setColor(TextView tv, List<String> ss, int color, Drawable drawable, String dTag) {
		if (tv == null || ss == null || ss.isEmpty())
			return;
		String value = tv.getText().toString();
		Spannable span = new SpannableString(value);
		for (String s : ss) {
			// Each search string is quoted so it matches literally, and every occurrence gets its
			// own span; coloring "a.b" in "a.b xa.b" covers 0 to 3 and 5 to 8.
			Matcher m = ViewUtil.literalPattern(s).matcher(value);
			while (m.find()) {
				span.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		if (drawable != null && !TextUtils.isEmpty(dTag)) {
			// An ImageSpan needs bounds before it can draw, and the intrinsic size keeps the
			// drawable unscaled; only the first occurrence of dTag is replaced by the image.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			int index = value.indexOf(dTag);
			if (index >= 0) {
				ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				span.setSpan(imageSpan, index, index + dTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// Spans are built on a copy of the current text, so the TextView must already hold its
		// final text before this call.
		tv.setText(span);
	}
	
	private static Pattern literalPattern(String string) {
        return Pattern.compile(Pattern.quote(string));
    }
	
	/**
	 * 
	 * 功能说明：创建master item
	 * 
	 * 输入参数：@param md
	 * 
	 * 返回参数：View
	 */
	public static View buildMasterItem(MasterDetail md) {
		LayoutInflater mInflater = (LayoutInflater) GlobalApplication.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's layout params are not applied until the row is
		// added to a container; the tag keeps md for updateMasterItem.
		View v = mInflater.inflate(R.layout.item_master, null);
		v.setTag(md);
		TextView tv = (TextView) v.findViewById(R.id.name);
		tv.setText(md.getName());
		// Color priority: blue for a master in use, then the title color if enabled, otherwise
		// gray.
		if(md.isUsed()) {
			tv.setTextColor(GlobalApplication.mApp.getResources().getColor(R.color.blue));
		} else if(md.isEnabled()) { //有权限
			tv.setTextColor(GlobalApplication.mApp.getResources().getColor(R.color.title_color));
		} else {
			tv.setTextColor(GlobalApplication.mApp.getResources().getColor(R.color.gray));
		}
		return v;
	}
	
	/**
	 * 
	 * 功能说明：更新master view 信息
	 * 
	 * 输入参数：@param view
	 * 输入参数：@param md
	 * 
	 * 返回参数：View
	 */
	public static View updateMasterItem(View view, MasterDetail md) {
		MasterDetail md2 = (MasterDetail) view.getTag();
		
		// Rows without a MasterDetail tag, or tagged with another id, come back untouched; a match
		// changes only the name text, while the color and the tag object stay as they were built.
		if(md2 == null) return view;
		
		if(!md2.getId().equals(md.getId())) {
			return view;
		}
		
		TextView tv = (TextView) view.findViewById(R.id.name);
		tv.setText(md.getName());
		return view;
	}
	
}
