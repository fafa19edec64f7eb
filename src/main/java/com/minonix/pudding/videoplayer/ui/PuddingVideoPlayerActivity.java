/*
 * Plays one video whose location comes from the EXTRA_PATH string extra, using a SuperVideoPlayer
 * from the layout. playVideo loads the current uri from mCurrentPosition and shows a loading
 * dialog for http and https until the player reports onPrepared. onPause saves the position and
 * onResume reloads from it, while a new intent swaps the uri and starts again from zero. The
 * player callback, the close action and back handling change the requested orientation and page
 * type together, and onConfigurationChanged then sets the window flags and sizes the player to the
 * screen.
 */
package com.minonix.pudding.videoplayer.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.videoplayer.util.DensityUtil;
import com.minonix.pudding.videoplayer.view.MediaController;
import com.minonix.pudding.videoplayer.view.SuperVideoPlayer;

public class PuddingVideoPlayerActivity extends BaseActivity {
    private SuperVideoPlayer mSuperVideoPlayer;
    private int mCurrentPosition = 0;//视频当前位置
    private ProgressView mProgressView;
    private String mVideoPath;
    private Uri uri;

    private SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {
        @Override
        public void onPrepared() {
            dismissLoadingDialog();
            // Zero marks a fresh start; a position saved by a pause leads to pausePlay(true) right
            // after the video is prepared.
            if (mCurrentPosition > 0) {
                mSuperVideoPlayer.pausePlay(true);
            }
        }

        @Override
        public void onCloseVideo() {
            mSuperVideoPlayer.close();
            mSuperVideoPlayer.setVisibility(View.GONE);
            switchToPortrait();
        }

        @Override
        public void onSwitchPageType() {
            // Any requested orientation other than landscape, including an unspecified one,
            // switches to landscape with EXPAND.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切换竖屏,横屏全屏 竖屏不全屏
                mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//切换横屏.横屏全屏,竖屏不全屏
                mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);

            }
        }

        @Override
        public void onPlayFinish() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pudding_videoplayer);
        readIntentExtras();
        initTitleBar();
        mSuperVideoPlayer = (SuperVideoPlayer) findViewById(R.id.video_player_item_1);
        mSuperVideoPlayer.setVideoPlayCallback(mVideoPlayCallback);
        mSuperVideoPlayer.setAutoHideController(false);
        uri = Uri.parse(mVideoPath);
        playVideo();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            mVideoPath = intent.getStringExtra("EXTRA_PATH");
        }
    }

    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.video_play));
        title.setVisibility(View.INVISIBLE);
        ImageView btnLeft = (ImageView) findViewById(R.id.butn_left);
        btnLeft.setImageResource(R.drawable.sel_butn_back);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new video plays from its start.
        setIntent(intent);
        // Depends on the setIntent call above, because it reads getIntent(); without it the
        // previous path would be parsed again.
        readIntentExtras();
        uri = Uri.parse(mVideoPath);
        mCurrentPosition = 0;
        playVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate and onNewIntent already load with position 0, so only a position saved by
        // onPause causes a reload here, and the first resume does not load twice.
        MLog.logi(
                "PuddingVideoPlayerActivity", "onResume  mCurrentPosition:" + mCurrentPosition);
        //        有记录的位置时从该位置继续播放
        if (mCurrentPosition > 0) {
            //            播放
            playVideo();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // While the loading dialog is up, the saved position stays as it was, so a network video
        // still loading from the start keeps 0 and onResume does not load it again; a null dialog
        // counts as not loading.
        if (mProgressView == null || !mProgressView.isShowing()) {
            //            记录位置
            mCurrentPosition = mSuperVideoPlayer.getCurrentPosition();
        }
    }

    //加载视频
    private void playVideo() {
        //        如果是网络地址显示进度条,本地视频不需要显示
        String scheme = uri.getScheme();
        // A null scheme fails both checks, so a path without a scheme loads without the dialog,
        // the same as any non-http scheme.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            showLoadingDialog();
        }
        mSuperVideoPlayer.loadAndPlay(uri, mCurrentPosition);
    }

    private void showLoadingDialog() {
        // Only one dialog is created; another playVideo call while it is showing reuses it.
        if (mProgressView == null) {
            mProgressView = new ProgressView(this, getString(R.string.loading_videoing));
            mProgressView.show();
        }
    }

    private void dismissLoadingDialog() {
        if (mProgressView != null) {
            mProgressView.hide();
            // Clearing the field lets the next network load create a new dialog, and tells onPause
            // that loading has finished.
            mProgressView = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mSuperVideoPlayer == null) {
            return;
        }
        // Both branches size the player to the full screen width and height in pixels; landscape
        // also sets the fullscreen flag, while portrait clears it along with
        // FLAG_LAYOUT_NO_LIMITS.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 当前为横屏，
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().invalidate();// 通知系统刷新系统顶栏
            float screenWidth = DensityUtil.getWidthInPx(this);
            float screenHeight = DensityUtil.getHeightInPx(this);

            mSuperVideoPlayer.getLayoutParams().height = (int) screenHeight;
            mSuperVideoPlayer.getLayoutParams().width = (int) screenWidth;
        } else if (this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {// 当前为竖屏
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            // Clearing the bit on the attributes and writing them back removes fullscreen and
            // keeps the other window flags.
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            float screenWidth = DensityUtil.getWidthInPx(this);
            float screenHeight = DensityUtil.getHeightInPx(this);

            mSuperVideoPlayer.getLayoutParams().height = (int) screenHeight;
            mSuperVideoPlayer.getLayoutParams().width = (int) screenWidth;
        }
    }

    private void switchToPortrait() {
        // Does nothing unless landscape is requested, so closing in portrait leaves the
        // orientation and page type unchanged.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切换竖屏,横屏全屏 竖屏不全屏
            mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
        }
    }

    private void handleBack() {
        // A first back in landscape only returns to portrait with SHRINK; the next one, with
        // portrait requested, finishes the activity.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切换竖屏,横屏全屏 竖屏不全屏
            mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through handleBack, so it behaves like the title-bar button.
        handleBack();
    }
}
