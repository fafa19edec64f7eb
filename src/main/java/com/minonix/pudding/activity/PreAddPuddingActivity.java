/*
 * Entry screen that links to a guide video, an agreement page and a Wi-Fi configuration flow. On
 * resume it jumps to the home page once AccountUtil reports a master count above zero. Both the
 * title-bar back button and the system back key log the user out: they clear cached account data
 * and shared preferences, then open login.
 */
package com.minonix.pudding.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.FileUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.NetworkUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.ViewUtil;

public class PreAddPuddingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pre_add_pudding);
        initViews();

        initTitleBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver is active only while this
        // screen is in the foreground.
        mBaseHelper.registInvatedReceiver(this);
        // Checked on each resume, not only on create, so a count that rose while another screen
        // was open moves on to the home page.
        if (AccountUtil.getMasterCount() > 0) {
            IntentUtil.showHomePageActivity(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mBaseHelper.unRegistInvatedReceiver(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	private void initViews() {
		findViewById(R.id.guide_video_rl).setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
		findViewById(R.id.how_invite).setOnClickListener(this);
		View guide_pudding_iv = findViewById(R.id.guide_pudding_iv);
		// 初始化布局占比
		if (AppConfig.WINDOW_HEIGHT == 0) {
			// A height of zero is treated as not yet measured, so ViewUtil.initSize runs before
			// the height test below.
			ViewUtil.initSize();
		}

		// Example: a window height of 1280 shows the guide image, while 960 hides it; exactly 1000
		// also hides it.
		if (AppConfig.WINDOW_HEIGHT > 1000) {
			guide_pudding_iv.setVisibility(View.VISIBLE);
		} else {
			guide_pudding_iv.setVisibility(View.GONE);
		}
	}

	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.butn_left);
		leftButton.setImageResource(R.drawable.sel_butn_back);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logoutAndGoToLogin();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_pudding);
	}
	  
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.how_invite:
			IntentUtil.showAgreementActivity(this, 304, false);
			break;
		case R.id.guide_video_rl:
			// Video playback is offered only when a network is available; otherwise a toast is
			// shown.
			if(NetworkUtil.isNetworkAvailable(PreAddPuddingActivity.this)){
				String videoUrl = "http://media.example/videos/configwifi/pudding_configwifi.mp4";
				IntentUtil.showPuddingVideoPlayerActivity(this, videoUrl);
			}else {
				Toaster.show(R.string.network_disable);
			}
			
			break;
		case R.id.btn_add:
			IntentUtil.startConfigWifiFirstActivity(PreAddPuddingActivity.this, 1);
			break;
		}
	}
		
	@Override
	public void onBackPressed() {
	    logoutAndGoToLogin();
	}
	
	/**
     * 注销当前用户登陆态，并且返回登陆界面
     */
    private void logoutAndGoToLogin() {
        AccountUtil.clearCache();
        FileUtil.cleanSharedPreference();
        IntentUtil.showLoginActivity(this, true);
    }
}
