/*
 * Shows a prompt for an incoming video request, taking its text and a master id from the launching
 * intent, and plays a bundled sound while the prompt is up. onCreate builds the dialog, shows it
 * and starts the sound. Cancel, confirm and dismissal each call finish. Confirm may first switch
 * the current master to the intent's id, then opens the video screen. onStop releases the media
 * player, so the sound ends when the screen stops.
 */
package com.minonix.pudding.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;

import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.RequestVideoDialog;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;

import java.util.LinkedList;

public class RequestVideoActivity extends BaseActivity {

    private static final String TAG = "RequestVideoActivity";
    private String title ;
    private  String masterId ;
    /**
     * Set to null on dismissal, so the checks in onCreate treat a dismissed dialog as gone.
     */
    private RequestVideoDialog dialog;
    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read only when an intent exists; a missing extra leaves its field null.
        if(getIntent()!=null) {
            title =  getIntent().getStringExtra("EXTRA_TITLE");
            masterId = getIntent().getStringExtra("EXTRA_MASTER_ID");
        }
        // Without a title no dialog or sound is set up; this return does not call finish.
        if(TextUtils.isEmpty(title)){
            return;
        }
        if(dialog!=null && dialog.isShowing()){
            return ;
        }
        if(dialog!=null){
            dialog.cancel();
            dialog = null ;
        }
        dialog = new RequestVideoDialog(this);
        // With more than one tracked activity the fixed invite strings are used; otherwise the
        // intent's title is the message. With only this activity tracked, the count is 1, so
        // title_invite_video2 and the title text are shown.
        if(hasOtherActivities()){
            dialog.setTitle(R.string.title_invite_video) ;
            dialog.setMessage(R.string.msg_invite_video) ;
        }else{
            dialog.setTitle(R.string.title_invite_video2) ;
            dialog.setMessage(title) ;
        }
        dialog.setCancel(R.string.butn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventAgent.onEvent("182");
                finish();
            }
        });
        dialog.setConfirm(R.string.butn_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventAgent.onEvent("181");
                // The master is switched only when both ids are non-empty and differ: intent id
                // "B" with current "A" sets "B", while an empty current id leaves it unchanged.
                if(!TextUtils.isEmpty(masterId)
                        && !TextUtils.isEmpty(AccountUtil.getCurrentMasterId())
                        && !TextUtils.equals(masterId,AccountUtil.getCurrentMasterId())){
                    AccountUtil.setCurrentMasterId(masterId);
                }
                IntentUtil.startMinonixVideoActivity(RequestVideoActivity.this);
                finish();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // finish runs here too, so the activity closes whichever way the dialog goes away.
                RequestVideoActivity.this.dialog = null;
                finish();
            }
        });
        dialog.show();
        // Any failure to load or play the sound is only printed; the dialog stays up.
        playAssetSound("requestvideo.mp3");
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlayer();
    }

    /**
     * Plays the asset once on the music stream and keeps the player in mediaPlayer until
     * stopPlayer releases it. The descriptor is closed in finally whether or not playback started.
     */
    private void playAssetSound(String path) {
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = GlobalApplication.mApp.getAssets().openFd(path);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The offset and length locate the asset's bytes inside the descriptor that openFd
            // returns.
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * A second call does nothing, because the field is set to null after release.
     */
    private void stopPlayer(){
        if(mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer = null ;
        }
    }

    /**
     * A null helper or list counts as zero, and only a count above one returns true, so this
     * activity alone gives false.
     */
    private boolean hasOtherActivities(){
        LinkedList<Activity> runningActivities = null ;
        if(mBaseHelper!=null) {
            runningActivities = mBaseHelper.getRunningActivities();
        }
        int count = runningActivities==null? 0: runningActivities.size();
        MLog.logi(TAG,"runningActivities:"+count);
        return count > 1;
    }

}
