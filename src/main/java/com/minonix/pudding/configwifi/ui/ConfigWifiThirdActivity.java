/*
 * Guides the step where the phone passes the Wi-Fi settings to the device by sound, sequenced
 * through messages on stepHandler. About 800 ms after creation, message 0 plays nearpudding.mp3
 * and enables the Ready button when playback ends. Ready or "don't know" sends message 1, which
 * plays opensoudwave.mp3, and in reconfigure mode also calls openMasterSoundWaveMode. When that
 * audio completes, message 2 follows 3 s later and shows the light step with the know and
 * don't-know buttons. "Know" opens the fourth screen with the flag, SSID and password. A local
 * broadcast receiver closes the screen, and onDestroy releases the voice player.
 */
package com.minonix.pudding.configwifi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.configwifi.helper.ConfigWifiHelper;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.DialogUtil;
import com.minonix.pudding.util.IntentUtil;

public class ConfigWifiThirdActivity extends BaseActivity implements View.OnClickListener {

    private String userId;
    private ThirdFinishReceiver finishReceiver = null;

    private String wifiSsid;
    private String wifiPwd;
    private int initFlag = 1; // 1 配网 2 重新配网

    private View animRootLayout;
    private View firstAnimView;
    private ImageView secondAnimImage;
    private View thirdAnimView;
    private ImageView fourthAnimImage;
    private View slideView;

    private TextView tipsTextFirst;
    private TextView tipsTextSecond;
    private TextView readyButton;
    private TextView knowButton;
    private TextView dontKnowButton;
    /**
     * Incremented by each don't-know tap and reset in onResume and by the resend-fail dialog's
     * second button. Two don't-know taps bring it to 2, and the second retry then shows the
     * resend-fail dialog.
     */
    private int resendFailCount = 0;

    /**
     * Message 0 plays the first prompt and enables Ready on completion. Message 1 plays the
     * sound-wave prompt and queues message 2 after it finishes. Message 2 switches the screen to
     * the light step.
     */
    private Handler stepHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                ConfigWifiHelper.getInstance().playConfigWifiVoice("nearpudding.mp3",
                        new com.minonix.pudding.configwifi.helper.ConfigWifiHelper.MyOnCompletionListener() {

                            @Override
                            public void onCompletion() {
                                readyButton.setVisibility(View.VISIBLE);
                                readyButton.setBackgroundResource(R.drawable.sel_btn_solid);
                                readyButton.setTextColor(getResources().getColor(R.color.white));
                                readyButton.setEnabled(true);
                            }
                        });
                break;
            case 1:
                ConfigWifiHelper.getInstance().playConfigWifiVoice("opensoudwave.mp3",
                        new com.minonix.pudding.configwifi.helper.ConfigWifiHelper.MyOnCompletionListener() {

                            @Override
                            public void onCompletion() {
                                // The light question appears 3000 ms after the sound-wave audio
                                // finishes, not when it starts.
                                stepHandler.sendMessageDelayed(stepHandler.obtainMessage(2), 3000);
                            }
                        });
                // Only in reconfigure mode (flag 2) is the device also switched into sound-wave
                // mode, right after playback starts.
                if (initFlag == 2) {
                    ConfigWifiHelper.getInstance().openMasterSoundWaveMode();
                }
                break;
            case 2:
                showLightStep();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews runs before scheduleNearPuddingStep because message 0's completion callback
        // changes readyButton.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_configwifi_third);
        readIntentExtras();
        initViews();
        initTitleBar();
        loadUserId();
        scheduleNearPuddingStep();
        startSlideAnimation();
        registerFinishReceiver();
    }

    private void scheduleNearPuddingStep() {
        stepHandler.sendMessageDelayed(stepHandler.obtainMessage(0), 800);
    }

    private void startSoundWaveStep() {
        // The dialog does not stop the step. The buttons below are still reset and message 1 is
        // still sent at once. Its first button opens the agreement screen; its second resets the
        // counter.
        if (resendFailCount >= 2) {
            DialogUtil.showResendFailDialog(ConfigWifiThirdActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    IntentUtil.showAgreementActivity(ConfigWifiThirdActivity.this, 306, false);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resendFailCount = 0;
                }
            });
        }
        // All answer buttons are hidden and disabled while the prompt plays. showLightStep enables
        // them again.
        readyButton.setVisibility(View.GONE);
        knowButton.setVisibility(View.GONE);
        dontKnowButton.setVisibility(View.GONE);
        knowButton.setEnabled(false);
        dontKnowButton.setEnabled(false);
        knowButton.setBackgroundResource(R.drawable.sel_btn_disable);
        knowButton.setTextColor(getResources().getColor(R.color.gray_disable));
        dontKnowButton.setBackgroundResource(R.drawable.common_btn_disable);
        dontKnowButton.setTextColor(getResources().getColor(R.color.gray_disable));
        tipsTextFirst.setVisibility(View.VISIBLE);
        tipsTextSecond.setVisibility(View.GONE);
        tipsTextFirst.setText(getString(R.string.notifying_pudding_prepere));
        stepHandler.sendMessage(stepHandler.obtainMessage(1));
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            this.initFlag = intent.getIntExtra("EXTRA_INIT_FLAG", 1);
            this.wifiSsid = intent.getStringExtra("EXTRA_WIFI_SSID");
            this.wifiPwd = intent.getStringExtra("EXTRA_WIFI_PWD");
        }
    }

    /**
     * The Ready button starts hidden and disabled; it becomes usable only after the first prompt
     * finishes. The fourth animation image stays hidden until the light step.
     */
    private void initViews() {
        this.animRootLayout = findViewById(R.id.anim_rl1);
        this.firstAnimView = findViewById(R.id.anim1);
        this.secondAnimImage = (ImageView) findViewById(R.id.anim2);
        this.thirdAnimView = findViewById(R.id.anim3);
        fourthAnimImage = (ImageView) findViewById(R.id.anim4);
        this.slideView = findViewById(R.id.anim5);
        this.fourthAnimImage.setVisibility(View.GONE);
        this.tipsTextFirst = (TextView) findViewById(R.id.tips_tv1);
        this.tipsTextSecond = (TextView) findViewById(R.id.tips_tv2);
        this.tipsTextFirst.setVisibility(View.VISIBLE);
        this.tipsTextSecond.setVisibility(View.VISIBLE);
        this.tipsTextFirst.setText(getString(R.string.please_make_phone_close_pudding));
        this.tipsTextSecond.setText(getString(R.string.send_comment_to_pudding));
        this.readyButton = (TextView) findViewById(R.id.btn_ready);
        this.readyButton.setVisibility(View.GONE);
        this.readyButton.setBackgroundResource(R.drawable.sel_btn_disable);
        this.readyButton.setTextColor(getResources().getColor(R.color.gray_disable));
        this.readyButton.setEnabled(false);
        knowButton = (TextView) findViewById(R.id.btn_know);
        knowButton.setVisibility(View.GONE);
        dontKnowButton = (TextView) findViewById(R.id.btn_dont_know);
        dontKnowButton.setVisibility(View.GONE);
        readyButton.setOnClickListener(this);
        knowButton.setOnClickListener(this);
        dontKnowButton.setOnClickListener(this);
    }

    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.notify_pudding);
        title.setVisibility(View.VISIBLE);

        ImageView btnLeft = (ImageView) findViewById(R.id.butn_left);
        btnLeft.setImageResource(R.drawable.sel_butn_back);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
    }

    private void loadUserId() {
        this.userId = AccountUtil.getUserId();
    }

    private void startSlideAnimation() {
        // thirdAnimView blinks while slideView slides down from 150 px above its place over 1.5 s.
        // setFillAfter keeps it at its final position.
        startBlinkAnimation(this.thirdAnimView);

        TranslateAnimation slideAnimation = new TranslateAnimation(0, 0, -150, 0);
        slideAnimation.setDuration(1500);
        slideAnimation.setFillAfter(true);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        this.slideView.startAnimation(slideAnimation);
    }

    /**
     * Replaces the blinking view with the fourth image and starts its frame animation in a loop.
     * The image's drawable must be an AnimationDrawable, or the cast fails.
     */
    private void showLightStep() {
        readyButton.setVisibility(View.GONE);
        knowButton.setVisibility(View.VISIBLE);
        dontKnowButton.setVisibility(View.VISIBLE);
        knowButton.setEnabled(true);
        dontKnowButton.setEnabled(true);
        knowButton.setBackgroundResource(R.drawable.sel_btn_solid);
        knowButton.setTextColor(getResources().getColor(R.color.white));
        dontKnowButton.setBackgroundResource(R.drawable.common_btn_enable);
        dontKnowButton.setTextColor(getResources().getColor(R.color.blue));
        tipsTextFirst.setVisibility(View.VISIBLE);
        tipsTextSecond.setVisibility(View.GONE);
        tipsTextFirst.setText(getString(R.string.receive_command_show_light));

        stopAnimation(thirdAnimView);
        thirdAnimView.setVisibility(View.GONE);
        fourthAnimImage.setVisibility(View.VISIBLE);
        AnimationDrawable animDrawable = (AnimationDrawable) fourthAnimImage.getDrawable();
        animDrawable.setOneShot(false);
        animDrawable.start();
    }

    private void startBlinkAnimation(View anim) {
        if (anim == null) {
            return;
        }
        // Fades from opaque to transparent in 500 ms, then reverses without end, giving one full
        // blink every second.
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator()); // 整个动画过程中匀速
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        anim.startAnimation(animation);
    }

    private void stopAnimation(View animView) {
        if (animView == null) {
            return;
        }
        animView.clearAnimation();
    }

    private void finishPage() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finishPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_ready:
            startSoundWaveStep();
            break;
        case R.id.btn_know:
            IntentUtil.startConfigWifiFourthActivity(this, this.initFlag, this.wifiSsid, this.wifiPwd);
            break;
        case R.id.btn_dont_know:
            // Each don't-know tap counts as a failed attempt and replays the sound-wave step.
            resendFailCount++;
            startSoundWaveStep();
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mBaseHelper.registInvatedReceiver(this); // 允许接收邀请消息
        // Returning to this screen restarts the failure count, so the dialog needs two new
        // don't-know taps.
        resendFailCount = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        mBaseHelper.unRegistInvatedReceiver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued messages 0 and 1 are removed before the voice player is released, so their
        // playback does not start after destruction.
        if (stepHandler.hasMessages(0)) {
            stepHandler.removeMessages(0);
        }
        if (stepHandler.hasMessages(1)) {
            stepHandler.removeMessages(1);
        }
        ConfigWifiHelper.getInstance().releaseConfigWifiVoice();
        unregisterFinishReceiver();
    }

    private void registerFinishReceiver() {
        this.finishReceiver = new ThirdFinishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.minonix.pudding.action.finish.all.configwork");
        intentFilter.addAction("com.minonix.pudding.action.go.to.first_config_page");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.finishReceiver, intentFilter);
    }

    private void unregisterFinishReceiver() {
        if (this.finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.finishReceiver);
            this.finishReceiver = null;
        }
    }

    /**
     * Unlike the second screen's receiver, this one closes the page on either action, whatever the
     * flag.
     */
    class ThirdFinishReceiver extends BroadcastReceiver {
        private ThirdFinishReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.minonix.pudding.action.finish.all.configwork".equals(intent.getAction())
                    || "com.minonix.pudding.action.go.to.first_config_page".equals(intent.getAction())) {
                finishPage();
            }
        }
    }
}
