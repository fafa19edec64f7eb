/*
 * Lets the user pick one of two voice timbres for the current master and preview each with a
 * bundled mp3. The selected card follows the master stored in AccountUtil. Choosing the other card
 * sends the timbre to the server behind a progress dialog, and on success starts the network
 * service. When the activity later receives an updateMasterDetail broadcast, it hides the progress
 * and redraws the cards. Previews share one MediaPlayer field that is replaced for each clip, with
 * two flags and icons tracking which preview plays. onPause stops playback, and onDestroy
 * unregisters the receiver and releases the player.
 */
package com.minonix.pudding.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.model.SettingSoundReq;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.api.VolleyErrorHelper;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Toaster;
import com.umeng.analytics.MobclickAgent;

/**
 * 多音色
 * 
 * 
 */
public class SettingSoundActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Card 1 selects the MINONIX_BOY timbre and card 2 selects NANNAN. Each listener area previews a
     * bundled mp3.
     */
    private View card1Layout;
    private View card2Layout;
    private View listener1Layout;
    private View listener2Layout;
    private ImageView background1Image;
    private ImageView background2Image;
    private ImageView enableIcon1;
    private ImageView enableIcon2;
    private ImageView listenerIcon1;
    private ImageView listenerIcon2;
    /**
     * Fetched on the first preview and kept for later volume checks.
     */
    private AudioManager audioManager;

    /**
     * At most one of the two flags is true at a time, naming the preview that is playing; both are
     * false when idle.
     */
    private boolean isPlayingFirst = false;
    private boolean isPlayingSecond = false;

    /**
     * Created in initData so the first preview and stopPlayback find a player; each preview swaps
     * in a new one, and onDestroy releases the last.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The master last read from AccountUtil; setTimbre compares the chosen timbre against it.
     */
    private MasterDetail masterDetail;
    private ApiHelper apiHelper;
    /**
     * Kept so it can be unregistered in onDestroy or before a new registration.
     */
    private MasterDetailReceiver receiver ;

    /**
     * Replaced on every showProgress call; hideProgress acts on the latest one.
     */
    private ProgressView progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.act_setting_sound);
            // Registered for the whole life of the activity and unregistered in onDestroy.
            registerMasterDetailReceiver();
            apiHelper = ApiHelper.getInstance();
            initTitleBar();
            initViews();
            // Runs before setClickListeners, so the player exists before any card or preview can
            // be tapped.
            initData();
            setClickListeners();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    private void initTitleBar() {
        ImageView btnLeft = (ImageView) findViewById(R.id.butn_left);
        btnLeft.setImageResource(R.drawable.sel_butn_back);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_sound_setting);
    }

    private void initViews() {
        card1Layout = findViewById(R.id.layout_card1);
        card2Layout = findViewById(R.id.layout_card2);
        listener1Layout = findViewById(R.id.layout_listener1);
        listener2Layout = findViewById(R.id.layout_listener2);
        background1Image = (ImageView) findViewById(R.id.sound_background_iv1);
        enableIcon1 = (ImageView) findViewById(R.id.sound_enable_iv1);
        background2Image = (ImageView) findViewById(R.id.sound_background_iv2);
        enableIcon2 = (ImageView) findViewById(R.id.sound_enable_iv2);
        listenerIcon1 = (ImageView) findViewById(R.id.iv_listener1);
        listenerIcon2 = (ImageView) findViewById(R.id.iv_listener2);
    }

    private void setClickListeners() {
        card1Layout.setOnClickListener(this);
        card2Layout.setOnClickListener(this);
        listener1Layout.setOnClickListener(this);
        listener2Layout.setOnClickListener(this);
    }

    private void initData() {
        mediaPlayer = new MediaPlayer();
        updateTimbreSelection();
        IntentUtil.startNetworkService(getApplicationContext());
    }

    /**
     * Re-reads the master on every call, so the cards follow the latest stored timbre. "nannan"
     * matches case-insensitively and marks card 2. Any other value, including null, marks card 1.
     * A null master leaves the cards unchanged.
     */
    private void updateTimbreSelection(){
        masterDetail = AccountUtil.getCurrentMaster();
        if (null != masterDetail) {
            if ("NANNAN".equalsIgnoreCase(masterDetail.getTimbre())) {
                background1Image.setImageResource(R.drawable.setting_buddingvoice_cardunenable);
                enableIcon1.setVisibility(View.GONE);
                background2Image.setImageResource(R.drawable.setting_buddingvoice_card_enable);
                enableIcon2.setVisibility(View.VISIBLE);
            } else {
                background1Image
                        .setImageResource(R.drawable.setting_buddingvoice_card_enable);
                enableIcon1.setVisibility(View.VISIBLE);
                background2Image.setImageResource(R.drawable.setting_buddingvoice_cardunenable);
                enableIcon2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plays one bundled clip on the music stream in a fresh player. When the clip ends, the
     * completion listener restores both icons and flags. Any failure is printed and also restores
     * them, so the UI never stays in the playing state after an error.
     */
    private void playAssetSound(final String assetPath) {
        AssetFileDescriptor fileDescriptor = null;
        try {
            if(null == audioManager) {
                audioManager = (AudioManager) GlobalApplication.mApp.getSystemService(Context.AUDIO_SERVICE);
            }
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // A zero music volume only adds a toast asking for more volume; playback still goes
            // ahead.
            if (0 == currentVolume) {
                Toaster.show(R.string.sound_setting_increase_volum);
            }
            // The previous player is reset and released before a new one is made, so tapping the
            // other preview ends the clip that was playing.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            fileDescriptor = GlobalApplication.mApp.getAssets().openFd(
                    assetPath);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    MLog.logi("SettingSoundActivity", "onCompletion assetVoicePath:" + assetPath);
                    resetListenerIcons();
                }
            });

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The offset and length locate the asset's bytes inside the descriptor that openFd
            // returns.
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            resetListenerIcons();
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
     * reset returns the player to idle without releasing it, so a later playAssetSound or
     * onDestroy can still release it.
     */
    private void stopPlayback() {
        if (null != mediaPlayer) {
            mediaPlayer.reset();
            resetListenerIcons();
        }
    }

    private void resetListenerIcons() {
        isPlayingFirst = false;
        isPlayingSecond = false;
        listenerIcon1.setImageResource(R.drawable.setting_buddingvoice_icon_broadcast);
        listenerIcon2.setImageResource(R.drawable.setting_buddingvoice_icon_broadcast);
    }

    /**
     * Unregistering first means a repeated call leaves only the new receiver registered.
     */
    private void registerMasterDetailReceiver(){
        unregisterMasterDetailReceiver();
        receiver = new MasterDetailReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.minonix.pudding.action.receiver.updateMasterDetail");
        registerReceiver(receiver,intentFilter);
    }

    /**
     * Exceptions are swallowed, such as the IllegalArgumentException thrown when the receiver is
     * not registered.
     */
    private void unregisterMasterDetailReceiver(){
        try{
            if(receiver!=null) {
                unregisterReceiver(receiver);
                receiver = null ;
            }
        }catch (Exception e)
        {}
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any preview when the screen leaves the foreground and returns the icons to idle.
        stopPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMasterDetailReceiver();
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The card taps request a timbre change, and the listener taps start or stop previews.
        switch (v.getId()) {
            case R.id.layout_card1:
                setTimbre("MINONIX_BOY");
                break;
            case R.id.layout_card2:
                setTimbre("NANNAN");
                break;
            case R.id.layout_listener1:
                // Tapping the playing preview stops it. While the first clip plays, a tap on
                // listener2 instead swaps the flags and icons and starts normalsound.mp3 in a new
                // player.
                if (isPlayingFirst) {
                    stopPlayback();
                } else {
                    isPlayingFirst = true;
                    isPlayingSecond = false;
                    listenerIcon1.setImageResource(R.drawable.setting_buddingvoice_icon_stop);
                    listenerIcon2.setImageResource(R.drawable.setting_buddingvoice_icon_broadcast);
                    playAssetSound("smartsound.mp3");
                }
                break;
            case R.id.layout_listener2:
                if (isPlayingSecond) {
                    stopPlayback();
                } else {
                    isPlayingSecond = true;
                    isPlayingFirst = false;
                    listenerIcon1.setImageResource(R.drawable.setting_buddingvoice_icon_broadcast);
                    listenerIcon2.setImageResource(R.drawable.setting_buddingvoice_icon_stop);
                    playAssetSound("normalsound.mp3");
                }
                break;
        }
    }

    /**
     * Builds a new progress view on each call and shows it, so only the newest one is held for
     * hideProgress.
     */
    private void showProgress(){
        progressView = null ;
        progressView = new ProgressView(this,getString(R.string.pudding_sound_arrangement));
        if(progressView!=null && !progressView.isShowing()){
            progressView.show();
        }
    }

    private void hideProgress(){
        // Returns when nothing has been shown yet.
        if(progressView==null) return ;
        progressView.hide();
    }

    /**
     * 设置音色
     */
    private void setTimbre(final String timbre) {
        // Choosing the timbre already stored does nothing, comparing without case. With no master
        // loaded, the request is always sent.
        if(masterDetail!=null) {
            if(timbre.equalsIgnoreCase(masterDetail.getTimbre())){
                return ;
            }
        }
        showProgress();
        SettingSoundReq req = new SettingSoundReq();
        req.setRole(timbre);
        // On success the progress stays up; it is hidden by the updateMasterDetail broadcast or by
        // the error listener below.
        apiHelper.setPuddingSound(req, "SettingSoundActivity", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleSuccess((JuanRspData)response);
            }
            public void handleSuccess(JuanRspData response){
                IntentUtil.startNetworkService(SettingSoundActivity.this);
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // The sound_setting_error text goes to VolleyErrorHelper as the default message,
                // and its result is shown as a toast.
                String errorMsg = getString(R.string.sound_setting_error);
                errorMsg = VolleyErrorHelper.getMessage(getApplicationContext(), error, errorMsg);
                Toaster.show(errorMsg);
                hideProgress();
            }
        });
    }

    /**
     * An inner class, so onReceive can call the activity's hideProgress and updateTimbreSelection.
     */
    class MasterDetailReceiver extends BroadcastReceiver {

        private MasterDetailReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only the update action is handled, and any exception is printed and reported to
                // the analytics service.
                if ("com.minonix.pudding.action.receiver.updateMasterDetail".equals(intent.getAction())) {
                    hideProgress();
                    updateTimbreSelection();
                }
            }catch (Exception e){
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(),e);
            }
        }
    }
}
