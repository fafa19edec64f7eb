/*
 * Shows short centered toasts through one reused Toast, so a new message replaces the current text
 * instead of queuing behind it. Resource ids are resolved to strings first, and null or empty text
 * is ignored.
 */
package com.minonix.pudding.util;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.minonix.pudding.GlobalApplication;

/**
 * 
 * 功能说明： 统一管理、定制toast提示
 * 
 */
public class Toaster {

	private static Toast toast;
	
	/**
	 * 
	 * 功能说明：弹出toast
	 * 
	 * 输入参数：@param msgId
	 * 
	 * 返回参数：void
	 */
	public static void show(int msgId) {
		String msg = GlobalApplication.mApp.getString(msgId);
		show(msg);
	}


	/**
	 * 
	 * 功能说明：提示toast
	 * 
	 * 输入参数：@param msg
	 * 
	 * 返回参数：void
	 */
	public static void show(CharSequence msg) {
		if (TextUtils.isEmpty(msg))
			return;

		showToast(msg);
	}

	private static void showToast(CharSequence msg) {
		if (null == toast) {
			toast = Toast.makeText(GlobalApplication.mApp, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setText(msg);
		}
		toast.show();
	} 
}
