/*
 * Posts status-bar notifications for incoming Msg objects and for a progress bar. Each kind uses
 * its own fixed id, so a new notification of that kind replaces the old one. The Msg notifiers
 * build an Intent to a target activity carrying the message's master id, and wrap it in a
 * PendingIntent whose request code equals the notification id. Everything is posted through the
 * shared NotificationManager. That manager is fetched from GlobalApplication.mApp when the class
 * loads, so mApp must be set before anything here is first used. Every exception is caught and
 * printed.
 */
package com.minonix.pudding.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.activity.MsgCenterActivity;
import com.minonix.pudding.activity.MinonixVideoActivity;
import com.minonix.pudding.dynamics.ui.FamilyDynamicsActivity;
import com.minonix.pudding.home.ui.HomePageActivity;
import com.minonix.pudding.model.data.Msg;

public class NotifyUtil {
    /**
     * Each id serves as both the notification id and the PendingIntent request code. Keeping them
     * distinct stops one kind from replacing another's notification or reusing its intent.
     */
    public static final int NOTIFIER_NOMAL_ID = 100;
    public static final int NOTIFIER_SENSOR_MOVE_ID = 101;
    public static final int NOTIFIER_REQ_BIND_ID = 102;
    public static final int NOTIFIER_SOS_ID = 103;
    public static final int NOTIFIER_VIDEO_ID = 104;
    public static final int NOTIFIER_PROGRESS_ID = 105;
    public static final int NOTIFIER_FAMILY_DYNAMICS_ID = 106;
    private static final int NOTIFIER_ONLY_ID = 107;
    
    public static final NotificationManager mNotificationManager = (NotificationManager) GlobalApplication .mApp.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Returns the builder so the caller can call setProgress again and repost under
     * NOTIFIER_PROGRESS_ID to move the bar; returns null on failure. The bar starts determinate at
     * 0 of 100. When autoCancel is false the notification is also ongoing, so the user cannot
     * swipe it away.
     */
    public static NotificationCompat.Builder showProgressNotifier(String title, String content, boolean autoCancel){
	try {
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(
			GlobalApplication.mApp);
		builder.setContentTitle(title).setContentText(content)
		.setWhen(System.currentTimeMillis()).setAutoCancel(autoCancel)
			.setOngoing(!autoCancel)
		.setSmallIcon(getNotifyIconRes())
			.setProgress(100, 0, false);
	    
		Notification notification = builder.build();
		mNotificationManager.notify(NOTIFIER_PROGRESS_ID, notification);
		
		return builder;
	} catch (Exception e) {
	    e.printStackTrace();
	}   
	return null;
    }
    
    public static void showBaseNotifier(Msg msg) {
	try {
	    //跳转
	    Intent	intent = new Intent(GlobalApplication.mApp, HomePageActivity.class);
	    intent.putExtra("EXTRA_MASTER_ID", msg.getMasterId());
	    intent.putExtra("EXTRA_NEED_REFRESH", true);
	    // FLAG_UPDATE_CURRENT with a fixed request code reuses one PendingIntent and replaces its
	    // extras. Tapping an older notification therefore opens the activity with the latest
	    // master id.
	    PendingIntent contentIntent = PendingIntent.getActivity(GlobalApplication.mApp, NOTIFIER_NOMAL_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(
			GlobalApplication.mApp);
		builder.setContentTitle(GlobalApplication.mApp.getString(R.string.title_notify_t)).setContentText(msg.getContent())
		.setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setAutoCancel(false)
		.setDefaults(Notification.DEFAULT_ALL)
		.setSmallIcon(getNotifyIconRes());
	    
	    Notification notification = builder.build();
	    // Assigning flags replaces every flag the builder set, so this notification is cancelled
	    // when tapped even though setAutoCancel(false) was passed above.
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    mNotificationManager.notify(NOTIFIER_NOMAL_ID, notification);
	} catch (Exception e) {
	    e.printStackTrace();
	}   
    }
    /**
     * Throttle switch for message-centre notifications; it stays false for 3 seconds after each
     * post.
     */
    private static boolean msgCenterNotifyEnabled = true;
    private static Handler mainHandler  = new Handler(Looper.getMainLooper());
    public static void showBaseNotifierToMsgCenter(Msg msg){
	try {
	    // Messages that arrive while the switch is off are dropped, not queued.
	    if(!msgCenterNotifyEnabled)
		return;
	    
	    //跳转
	    Intent	intent = new Intent(GlobalApplication.mApp, MsgCenterActivity.class);
	    intent.putExtra("EXTRA_NOTIFY_TO_MSGCENTER", true);
	    intent.putExtra("EXTRA_MASTER_ID", msg.getMasterId());
	    // Uses NOTIFIER_SOS_ID for both request code and notification id, so it replaces, and is
	    // replaced by, any other post under that id.
	    PendingIntent contentIntent = PendingIntent.getActivity(GlobalApplication.mApp, NOTIFIER_SOS_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(
			GlobalApplication.mApp);
		builder.setContentTitle(GlobalApplication.mApp.getString(R.string.title_notify_t)).setContentText(msg.getContent())
		.setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setAutoCancel(true)
		.setOngoing(false)
		.setDefaults(Notification.DEFAULT_ALL)
		.setSmallIcon(getNotifyIconRes());
	    
	    Notification notification = builder.build();
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    mNotificationManager.notify(NOTIFIER_SOS_ID, notification);
	    
	    msgCenterNotifyEnabled = false;
	    // Turns the switch back on through the main looper after 3 * 1000 = 3000 ms, whichever
	    // thread made the post.
	    mainHandler.postDelayed(new Runnable() {
		
		@Override
		public void run() {
		    msgCenterNotifyEnabled = true;
		}
	    }, 3 * 1000);
	} catch (Exception e) {
	    e.printStackTrace();
	}  
    }

    public static void showBaseNotifierToVideo(Msg msg){
	try {
	    //跳转
	    Intent	intent = new Intent(GlobalApplication.mApp, MinonixVideoActivity.class);
	    // The extra lets the video activity tell that it was opened from this notification.
	    intent.putExtra("EXTRA_NOTIFY_TO_VIDEO", true);
	    intent.putExtra("EXTRA_MASTER_ID", msg.getMasterId());
	    PendingIntent contentIntent = PendingIntent.getActivity(GlobalApplication.mApp, NOTIFIER_VIDEO_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(
			GlobalApplication.mApp);
		builder.setContentTitle(GlobalApplication.mApp.getString(R.string.title_notify_t)).setContentText(msg.getContent())
		.setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setAutoCancel(true)
		.setOngoing(false)
		.setDefaults(Notification.DEFAULT_ALL)
		.setSmallIcon(getNotifyIconRes());
	    
	    Notification notification = builder.build();
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    mNotificationManager.notify(NOTIFIER_VIDEO_ID, notification);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

	/**
	 * Same pattern as the video notifier, but opens the family dynamics screen under
	 * NOTIFIER_FAMILY_DYNAMICS_ID.
	 */
	public static void showBaseNotifierToFalimyDynamics(Msg msg) {
		try {
			Intent intent = new Intent(GlobalApplication.mApp,
					FamilyDynamicsActivity.class);
			intent.putExtra(
					"EXTRA_NOTIFY_TO_FAMILY_DYNAMICS",
					true);
			intent.putExtra("EXTRA_MASTER_ID",
					msg.getMasterId());
			PendingIntent contentIntent = PendingIntent.getActivity(
					GlobalApplication.mApp, NOTIFIER_FAMILY_DYNAMICS_ID,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					GlobalApplication.mApp);
			builder.setContentTitle(
					GlobalApplication.mApp
							.getString(R.string.title_notify_t))
					.setContentText(msg.getContent())
					.setWhen(System.currentTimeMillis())
					.setContentIntent(contentIntent).setAutoCancel(true)
					.setOngoing(false).setDefaults(Notification.DEFAULT_ALL)
					.setSmallIcon(getNotifyIconRes());
			Notification notification = builder.build();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(NOTIFIER_FAMILY_DYNAMICS_ID,
					notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * No content intent is set, so tapping only dismisses it. Each call replaces the previous post
     * under NOTIFIER_ONLY_ID.
     */
    public static void showOnlyNotifier(String content) {
	try {
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(
			GlobalApplication.mApp);
		builder.setContentTitle(GlobalApplication.mApp.getString(R.string.title_notify_t)).setContentText(content)
		.setWhen(System.currentTimeMillis()).setAutoCancel(true)
		.setOngoing(false)
		.setDefaults(Notification.DEFAULT_ALL)
		.setSmallIcon(getNotifyIconRes());
	    
	    Notification notification = builder.build();
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    mNotificationManager.notify(NOTIFIER_ONLY_ID, notification);
	} catch (Exception e) {
	    e.printStackTrace();
	}   
    }

    private static int getNotifyIconRes(){    	
    	// SDK 21 is Lollipop. From that version small icons are drawn from their alpha channel
    	// only, so a separate notification logo is used there.
    	boolean hasLollipop = Build.VERSION.SDK_INT >= 21;
	if(hasLollipop){
		return R.drawable.logo_notification;
	}else{
		return R.drawable.ic_launcher;
	}
    }
    
    /**
     * Cancels every notification this app has posted, including an ongoing progress notification.
     */
    public static void clearAllNotify() {
        mNotificationManager.cancelAll();
    }
}
