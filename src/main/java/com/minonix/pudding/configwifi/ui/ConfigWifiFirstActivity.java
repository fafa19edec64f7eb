/*
 * Plays a timed chain of view animations showing how to prepare the device, then enables a button
 * that opens the next setup step. Each stage's animation listener posts the next handler message
 * after a short delay, so the stages run in the order 0, 1, 2, 3, 4, 100, and only the last one
 * enables the button. initFlag is read from the intent and passed on unchanged. A local broadcast
 * receiver lets the finish-all action close this page.
 */
package com.minonix.pudding.configwifi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.ViewUtil;

/**
 * Acts as the click listener for readyButton only.
 */
public class ConfigWifiFirstActivity extends BaseActivity implements View.OnClickListener {

    private View animRl1;
    private View anim1;
    private View anim2;
    private View anim21;
    private View anim22;
    private View animRl2;
    private View anim3;
    private ImageView anim4;
    private ImageView anim5;
    private View anim6;
    private ImageView anim7;

    private TextView tipsText1;

    private View tipsLayout;
    private View tipsLayout2;

    private TextView readyButton;

    /**
     * Defaults to 1 when the intent lacks the extra; this page only forwards it.
     */
    private int initFlag = 1;

    private ConfigWifiFirstFinishReceiver finishReceiver;

    /**
     * Timeline from onCreate: 1 s slide, 0.8 s wait, 2 s set, 0.4 s wait, 0.7 s fade, 0.8 s wait,
     * scene swap, 0.8 s wait, 1 s hand rise, 0.8 s wait, 1 s move, 0.2 s wait. At nominal speed
     * the ready button therefore appears about 9.5 s in.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showSecondStage();
                    break;
                case 1:
                    showThirdStage();
                    break;
                case 2:
                    switchToPhoneStage();
                    break;
                case 3:
                    animateHandAppear();
                    break;
                case 4:
                    animateHandMove();
                    break;
                case 100:
                    showReadyButton();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_configwifi_first);

        readIntentExtras();
        initViews();
        initTitleBar();
        placeholder();

        registerFinishReceiver();

        startFirstAnimation();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            initFlag = intent.getIntExtra("EXTRA_INIT_FLAG", 1);

        }
    }

    private void initViews() {
        tipsText1 = (TextView) findViewById(R.id.tips_tv1);

        tipsLayout = findViewById(R.id.tips_ll);
        tipsLayout2 = findViewById(R.id.tips_ll2);

        animRl1 = findViewById(R.id.anim_rl1);
        animRl2 = findViewById(R.id.anim_rl2);

        anim1 = findViewById(R.id.anim1);
        anim2 = findViewById(R.id.anim2);
        anim21 = findViewById(R.id.anim21);
        anim22 = findViewById(R.id.anim22);
        anim3 = findViewById(R.id.anim3);
        anim4 = (ImageView) findViewById(R.id.anim4);
        anim5 = (ImageView) findViewById(R.id.anim5);
        anim6 = findViewById(R.id.anim6);
        anim7 = (ImageView) findViewById(R.id.anim7);

        // The button stays hidden and disabled until showReadyButton, so the user cannot move on
        // before the animation chain ends.
        readyButton = (TextView) findViewById(R.id.btn_ready);
        readyButton.setBackgroundResource(R.drawable.sel_btn_disable);
        readyButton.setTextColor(getResources().getColor(R.color.gray_disable));
        readyButton.setEnabled(false);
        readyButton.setOnClickListener(this);

        animRl1.setVisibility(View.VISIBLE);
        animRl2.setVisibility(View.GONE);
        tipsLayout.setVisibility(View.VISIBLE);
        tipsLayout2.setVisibility(View.GONE);
        readyButton.setVisibility(View.GONE);

        anim21.setVisibility(View.GONE);
        anim22.setVisibility(View.GONE);
        anim5.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps anim6 laid out, so animateHandMove can read its screen
        // location before anim6 is shown.
        anim6.setVisibility(View.INVISIBLE);
        anim7.setVisibility(View.GONE);
        setTipText();
    }
    /**
     * 设置提示文字，其中"[power]"显示为电源线的图片
     */
    private void setTipText(){
    	String textFront=getString(R.string.connect_power_line);
    	String textMiddle="[power]";
    	String textPosturface=getString(R.string.connect_power_line2);
    	StringBuilder myTempText=new StringBuilder();
    	myTempText.append(textFront);
    	myTempText.append(" ");
    	myTempText.append(textMiddle);
    	myTempText.append(" ");
    	myTempText.append(textPosturface);
    	Drawable amplifyLogo = getResources().getDrawable(R.drawable.power_icon);  
    	// ImageSpan draws the drawable within its bounds, so the bounds are set to its intrinsic
    	// size; with empty bounds the icon would not show.
    	amplifyLogo.setBounds(0, 0, amplifyLogo.getIntrinsicWidth(), amplifyLogo.getIntrinsicHeight());  
        SpannableString temp = new SpannableString(myTempText.toString()); 
        Log.i("test", "builder.lengt = " + myTempText.toString().length());
        // The text is "front [power] back". With a 10-character front, the span covers indexes 11
        // to 18, exactly the seven characters of "[power]", and the image replaces them.
        temp.setSpan(new ImageSpan(amplifyLogo, ImageSpan.ALIGN_BASELINE), 
        		(textFront.length() + 1),
        		textFront.length() + 1 + textMiddle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
        tipsText1.setText(temp);
    }
    private void initTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.prepere_pudding));
        titleView.setVisibility(View.VISIBLE);

        ImageView backImg = (ImageView) findViewById(R.id.butn_left);
        backImg.setImageResource(R.drawable.sel_butn_back);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeActivity();
            }
        });
    }

    private void startFirstAnimation() {
        // Plain float arguments are pixel deltas: anim1 starts 100 px below its place and slides
        // up over 1 s, and fillAfter keeps the end position.
        TranslateAnimation outAnimation = new TranslateAnimation(0, 0, 100, 0);
        outAnimation.setDuration(1000);
        outAnimation.setFillAfter(true);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                handler.sendMessageDelayed(handler.obtainMessage(0), 800);
            }
        });
        anim1.startAnimation(outAnimation);
    }

    private void showSecondStage() {
        // For the first second, moveRightAnim holds anim22 100 px to the right while alphaAnim
        // fades it in. moveLeftAnim, offset to start at 1000 ms, then eases it 100 px left, so it
        // ends at its layout position about 2 s in.
        TranslateAnimation moveRightAnim = new TranslateAnimation(100, 100, 0, 0);
        moveRightAnim.setDuration(1000);
        moveRightAnim.setFillAfter(true);
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(1000);
        alphaAnim.setFillAfter(true);

        TranslateAnimation moveLeftAnim = new TranslateAnimation(0, -100, 0, 0);
        moveLeftAnim.setDuration(1000);
        moveLeftAnim.setFillAfter(true);
        moveLeftAnim.setStartOffset(1000);
        moveLeftAnim.setInterpolator(new DecelerateInterpolator());

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(moveRightAnim);
        animSet.addAnimation(alphaAnim);
        animSet.addAnimation(moveLeftAnim);

        // The chain continues from moveLeftAnim, the last animation in the set to end.
        moveLeftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                handler.sendMessageDelayed(handler.obtainMessage(1), 400);
            }
        });

        anim22.setVisibility(View.VISIBLE);
        anim22.startAnimation(animSet);
    }

    private void showThirdStage() {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(700);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                handler.sendMessageDelayed(handler.obtainMessage(2), 800);
            }
        });
        anim21.setVisibility(View.VISIBLE);
        anim21.startAnimation(animation);
    }

    private void switchToPhoneStage() {
        animRl1.setVisibility(View.GONE);
        animRl2.setVisibility(View.VISIBLE);

        if (AppConfig.WINDOW_HEIGHT == 0) {
            ViewUtil.initSize();
        }
        // The second tips block shows only when WINDOW_HEIGHT is above 1000: a height of 1920
        // shows it and 800 hides it.
        if (AppConfig.WINDOW_HEIGHT > 1000) {
            tipsLayout2.setVisibility(View.VISIBLE);
        } else{
        	tipsLayout2.setVisibility(View.GONE);
        }
        // Waits 800 ms after the scene swap before the hand appears.
        handler.sendMessageDelayed(handler.obtainMessage(3), 800);
    }

    private void animateHandAppear() {
        TranslateAnimation outAnimation = new TranslateAnimation(0, 0, 100, 0);
        outAnimation.setDuration(1000);
        outAnimation.setFillAfter(true);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Switches to the hand_hide image once the hand has risen, 800 ms before it moves.
                anim5.setImageResource(R.drawable.hand_hide);
                handler.sendMessageDelayed(handler.obtainMessage(4), 800);
            }
        });
        anim5.setImageResource(R.drawable.hand);
        anim5.setVisibility(View.VISIBLE);
        anim5.startAnimation(outAnimation);
    }

    private void animateHandMove() {
        // The screen coordinates of all three views are read when the move starts, so the offsets
        // follow the actual layout on each device.
        int[] anim4Location = new int[2];
        anim4.getLocationOnScreen(anim4Location);
        int[] anim5Location = new int[2];
        anim5.getLocationOnScreen(anim5Location);

        int[] anim6Location = new int[2];
        anim6.getLocationOnScreen(anim6Location);

        // Moves anim4 toward anim6, stopping 100 px short horizontally and 70 px vertically. For
        // example, anim6 at (500, 300) and anim4 at (200, 900) give a move of 200 px right and 670
        // px up.
        TranslateAnimation handOneAnim = new TranslateAnimation(0, anim6Location[0] - anim4Location[0] - 100, 0,
                anim6Location[1] - anim4Location[1] - 70);
        handOneAnim.setDuration(1000);
        // With fillAfter false the view would snap back, so the end listener hides it instead.
        handOneAnim.setFillAfter(false);
        handOneAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                anim4.setVisibility(View.GONE);
            }
        });
        anim4.startAnimation(handOneAnim);

        // Targets the same point for anim5 but with an 85 px vertical margin; only this
        // animation's end moves the chain on, 200 ms later.
        TranslateAnimation animation = new TranslateAnimation(0, anim6Location[0] - anim5Location[0]
                - 100, 0, anim6Location[1] - anim5Location[1] - 85);
        animation.setDuration(1000);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                anim5.setVisibility(View.GONE);
                handler.sendMessageDelayed(handler.obtainMessage(100), 200);
            }
        });
        anim5.startAnimation(animation);

    }

    private void showReadyButton() {
        anim6.setVisibility(View.VISIBLE);
    	anim7.setVisibility(View.VISIBLE);
    	// anim7 fades from opaque to transparent and back, 500 ms each way, and repeats until its
    	// animation is cleared or replaced.
    	Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		alphaAnim.setDuration(500);
		alphaAnim.setInterpolator(new LinearInterpolator());
		alphaAnim.setRepeatCount(Animation.INFINITE);
		alphaAnim.setRepeatMode(Animation.REVERSE);
		anim7.startAnimation(alphaAnim);
    	
        blinkView(anim7);
        readyButton.setVisibility(View.VISIBLE);
        readyButton.setBackgroundResource(R.drawable.sel_btn_solid);
        readyButton.setTextColor(getResources().getColor(R.color.white));
        readyButton.setEnabled(true);
    }

    /**
     * Does nothing for a null view; otherwise it starts the same endless 500 ms reversing fade.
     */
    private void blinkView(View targetView) {
        if (targetView == null) {
            return;
        }
        Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(500);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setRepeatCount(Animation.INFINITE);
        alphaAnim.setRepeatMode(Animation.REVERSE);

        targetView.startAnimation(alphaAnim);
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        // Only btn_ready is handled, and initFlag is passed on unchanged.
        switch (v.getId()) {
            case R.id.btn_ready:
                IntentUtil.startConfigWifiSecondActivity(this, initFlag);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only while the page is in front, paired with onPause.
        mBaseHelper.registInvatedReceiver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBaseHelper.unRegistInvatedReceiver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerFinishReceiver in onCreate.
        unregisterFinishReceiver();
    }

    private void registerFinishReceiver() {
        finishReceiver = new ConfigWifiFirstFinishReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.minonix.pudding.action.finish.all.configwork");
        filter.addAction("com.minonix.pudding.action.go.to.first_config_page");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
    }

    private void unregisterFinishReceiver() {
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    /**
     * Only the finish-all action closes this page; go.to.first_config_page passes the filter but
     * is ignored, so it leaves this page open.
     */
    class ConfigWifiFirstFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.minonix.pudding.action.finish.all.configwork".equals(intent.getAction())) {
                closeActivity();
            }
        }
    }

    private void placeholder() {

    }
}
