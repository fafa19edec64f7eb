/*
 * Makes a JPEG thumbnail file for a recorded video, builds the shrink-and-slide animation played
 * on a snapshot, and creates the three cache directories. The slide offsets are worked out once
 * from two views' screen positions and the window size, then kept in a static array. Its four ints
 * feed getSnapshotAnimationSet. createRecordDir should run before createVideoThumbnail, because
 * the thumbnail write does not create its own directory; without it the write throws and null is
 * returned.
 */
package com.minonix.pudding.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.Base;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 录像工具类
 */
public class MinonixVideoUtil {
	public static final String TAG = "MinonixVideoUtil";

	/**
	 * 根据视频地址生成缩略图
	 */
	public static String createVideoThumbnail(String videoUrl) {
		// Stays null for a missing video, a frame that could not be read, or any failure, so
		// callers get either the path of a written file or null.
		String newFilePath = null;
		try {
			File videoFile = new File(videoUrl);
			if (!videoFile.exists()) {
				return null;
			}
			
			String name = videoFile.getName();
			// Swaps the extension for .jpg, e.g. clip_01.mp4 becomes clip_01.jpg. With no dot in
			// the name, lastIndexOf gives -1, substring throws, and the catch returns null.
			name = name.substring(0, name.lastIndexOf("."));
			name += ".jpg";

			Bitmap bitmap = BitmapUtil.getVideoThumbnail(videoUrl);

			if (bitmap != null) {
				newFilePath = Base.VIDEO_RECORD_THUM_CACHE_DIR + name;
				MLog.logi(TAG, "createVideoThumbnail thumbnail newFilePath:" + newFilePath);
				
				File file = new File(newFilePath);
				// An existing thumbnail with the same name is not an error: createNewFile just
				// returns false and the stream below overwrites it.
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				// JPEG quality is 50 of 100. compress returns false when the bitmap cannot be
				// encoded, and then the path is dropped.
				boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG,50 , fos);
				fos.flush();
				fos.close();
				if (!written) {
					newFilePath = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			newFilePath = null;
		}
		return newFilePath;
	}

	/**
	 * Cached {fromX, toX, fromY, toY} from the first call of getSnapshotAnimationSetParams;
	 * nothing here resets it.
	 */
	private static int[] snapshotParams;

	/**
	 * 获取动画参数
	 * 
	 * @param view1
	 * @param view2
	 */
	public static int[] getSnapshotAnimationSetParams(View view1, View view2, boolean isFullScreen) {
		// Once cached, the array is returned as is, so later calls ignore their views and the
		// isFullScreen flag.
		if (snapshotParams != null && snapshotParams.length == 4) {
			return snapshotParams;
		}
		ViewUtil.initSize();
		MLog.logi(TAG, "showShotAnim  AppConfig.WINDOW_WIDTH:" + AppConfig.WINDOW_WIDTH + "  AppConfig.WINDOW_HEIGHT:" + AppConfig.WINDOW_HEIGHT);
		int fromXDelta = 0;
		// Slides left by half the window width less 100 px; e.g. a 1080 px wide window gives -540
		// + 100 = -440.
		int toXDelta = -AppConfig.WINDOW_WIDTH / 2 + 100;
		int fromYDelta = 0;
		int toYDelta = 0;
		int[] params = new int[4];
		int[] location1 = new int[2];
		view1.getLocationOnScreen(location1);
		int[] location2 = new int[2];
		view2.getLocationOnScreen(location2);
		int location1_0 = location1[0];
		int location1_1 = location1[1];
		
		int location2_0 = location2[0];
		int location2_1 = location2[1];
		
		MLog.logi(TAG, "showShotAnim  location1:" + location1_0 + "  location2:" + location1_1
				+ "  location3:" + location2_0 + "  location4:" + location2_1);
		// Vertical travel is the gap between the two views' top edges less 100 px; e.g. view1 at y
		// 300 and view2 at y 1500 gives 1100.
		toYDelta = (location2_1 - location1_1) - 100;

		if (isFullScreen) {
			// Full screen takes half the window height for the X travel and a 150 px margin for Y;
			// e.g. a height of 1920 gives -960 + 100 = -860.
			toXDelta = -AppConfig.WINDOW_HEIGHT / 2 + 100;
			toYDelta = (location2_1 - location1_1) - 150;
		}

		params[0] = fromXDelta;
		params[1] = toXDelta;
		params[2] = fromYDelta;
		params[3] = toYDelta;
		MLog.logi(TAG, "showShotAnim  fromXDelta:" + fromXDelta + "  fromYDelta:" + fromYDelta
				+ "  toXDelta:" + toXDelta + "  toYDelta:" + toYDelta);

		snapshotParams = params;
		return snapshotParams;
	}

	/**
	 * 截图缩小并平移的动画
	 * 
	 * @param fromXDelta
	 * @param toXDelta
	 * @param fromYDelta
	 * @param toYDelta
	 */
	public static AnimationSet getSnapshotAnimationSet(int fromXDelta, int toXDelta,
			int fromYDelta, int toYDelta) {
		// First half: scales from full size to 70% about the view's centre over 500 ms and holds
		// that size.
		Animation animation1 = new ScaleAnimation(1, 0.7f, 1, 0.7f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation1.setDuration(500);
		animation1.setFillAfter(true);

		// The 500 ms offset starts this scale from 0.7 to 0 once the first one ends.
		final Animation animation = new ScaleAnimation(0.7f, 0, 0.7f, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.setStartOffset(500);
		animation.setInterpolator(new DecelerateInterpolator());

		// Moves by the given pixel offsets in the same second half, so the snapshot slides while
		// it shrinks.
		Animation animation2 = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		animation2.setDuration(500);
		animation2.setStartOffset(500);
		animation2.setInterpolator(new DecelerateInterpolator());

		// false lets each child keep its own interpolator instead of sharing the set's.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(animation1);
		animationSet.addAnimation(animation);
		animationSet.addAnimation(animation2);
		return animationSet;
	}

	/**
	 * 横屏缩小动画
	 */
	public static AnimationSet getLandSnapshotAnimationSet() {
		// Landscape version: halves the size about the centre over one second and holds it, with
		// no slide.
		final Animation animation = new ScaleAnimation(1, 0.5f, 1, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setFillAfter(true);

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(animation);
		return animationSet;
	}

	/**
	 * 创建目录
	 */
	public static void createRecordDir() {
		// mkdirs also creates missing parents; directories that already exist are left alone.
		File recordDir = new File(Base.VIDEO_SNAPSHOT_CACHE_DIR);
		if (!recordDir.exists()) {
			recordDir.mkdirs();
		}
		recordDir = new File(Base.VIDEO_RECORD_CACHE_DIR);
		if (!recordDir.exists()) {
			recordDir.mkdirs();
		}
		recordDir = new File(Base.VIDEO_RECORD_THUM_CACHE_DIR);
		if (!recordDir.exists()) {
			recordDir.mkdirs();
		}
	}

}
