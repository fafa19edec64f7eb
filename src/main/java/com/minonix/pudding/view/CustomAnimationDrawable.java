/*
 * AnimationDrawable copy that reports when a run should have ended: start schedules a one-shot
 * Timer for the summed frame durations, whose task posts message 50 to a Handler that calls the
 * abstract onAnimationFinish on the thread that created the drawable.
 */
package com.minonix.pudding.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public abstract class CustomAnimationDrawable extends AnimationDrawable {

	private Timer timer;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(50 == msg.what){
				onAnimationFinish();
			}
		}
	};
	
	
	public CustomAnimationDrawable(AnimationDrawable aniDrawable) {
		// Copies each frame with its own duration.
		for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
			this.addFrame(aniDrawable.getFrame(i), aniDrawable.getDuration(i));
		}
	}

	@Override
	public void start() {
		super.start();

		startTimer();
	}
	
	private void startTimer() {
		// An earlier timer is cancelled first so only one finish is pending per start.
		cancelTimer();
		
		final Timer t = new Timer();
		timer = t;
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(50);
				// Cancels through the local copy, since the field may already hold a newer timer.
				t.cancel();
				
			}
		}, getTotalDuration_2());
	}
	
	private void cancelTimer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}

	/**取消动画播放配监听
	 */
	public void cancelOnAnimationFinishListen() {
		cancelTimer();
	}

	public int getTotalDuration_2(){
		// Sum of frame durations in milliseconds: three frames of 100 give 300.
		int iDuration = 0;    
		int iFrameNum = this.getNumberOfFrames(); 
		for (int i = 0; i < iFrameNum; i++) {
			iDuration += this.getDuration(i);
		}
		
		return iDuration;
	}
	
	/**
	  * 动画结束
	  */
	public abstract void onAnimationFinish();
}
