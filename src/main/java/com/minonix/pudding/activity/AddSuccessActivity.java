/*
 * Plays a bundled raw video full screen; when playback completes, it reports a ceremony command to
 * the server and opens the next configuration screen through IntentUtil. Playback starts in
 * onCreate. onStop stops it, and onResume reopens and restarts it whenever the video is not
 * playing.
 */
package com.minonix.pudding.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.model.data.JuanHttpMasterCmd;
import com.minonix.pudding.model.data.NearHeartReqData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 添加成功后播放视频的页面
 */
public class AddSuccessActivity extends BaseActivity {
    private VideoView videoView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_success);
        setupVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(videoView!=null&&!videoView.isPlaying()){
            // After stopPlayback in onStop, resume() reopens the video so that start() can play it
            // again.
            videoView.resume();
            videoView.start();
        }
    }

    private void setupVideo(){
        videoView = (VideoView) findViewById(R.id.videoView);
        String uri = "android.resource://" + this.getPackageName()+"/raw/"+R.raw.add_success_plant;
        videoView.setVideoPath(uri);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // Matching the parent and aligning to all four edges stretch the view over the whole
        // RelativeLayout.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        videoView.setLayoutParams(layoutParams);
        videoView.canPause();
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //report ceremony happen
                reportCeremony();
                MLog.logd("-------------video play complete-----------");
                IntentUtil.showConfigAfterActivity(AddSuccessActivity.this);
            }
        });
    }

    private void reportCeremony(){
        try {
            NearHeartReqData data = new NearHeartReqData();
            // The request data holds the current master id as mainctl and the user id as uid; it
            // is sent under the action "VoiceServer/ceremony", with "ceremony" as the second
            // argument.
            data.setMainctl(AccountUtil.getCurrentMasterId());
            data.setUid(AccountUtil.getUserId());
            JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
            cmd.setAction("VoiceServer/ceremony");
            cmd.setData(data);
            ApiHelper.getInstance().sendMasterCmd(cmd, "ceremony", null, null);
        }catch (Exception e){
            // Failures are reported to the analytics agent and swallowed, so completed playback
            // still leads to the next screen.
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(),e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(videoView != null) {
            videoView.stopPlayback();
        }
    }
}
