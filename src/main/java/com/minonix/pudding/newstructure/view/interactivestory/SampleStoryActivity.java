/*
 * Shows one sample interactive story: two questions with answers, a demo image, the story image,
 * name, interaction types, degree, duration and a play or stop button. initData sets the title,
 * asks the biz to load the sample and registers a receiver that starts master state polling on
 * push broadcasts. The biz answers through setData or showErrorHttp and through successPlay or
 * successStop, which swap the play icon and hide the progress dialog. showDialog and hideDialog
 * share one ProgressView field. detach releases that dialog and the receiver.
 */
package com.minonix.pudding.newstructure.view.interactivestory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.newstructure.http.resultmodel.SampleStoryModel;
import com.minonix.pudding.playlist.util.PlayUtil;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.DateUtil;

import jc.sky.SKYHelper;
import jc.sky.display.SKYIDisplay;
import jc.sky.view.SKYActivity;
import jc.sky.view.SKYBuilder;

import unnamed.ISampleStoryView;

public class SampleStoryActivity extends SKYActivity<ISampleStoryBiz> implements ISampleStoryView {

    ProgressView progressDialog;

    ScrollView scrollContent;

    TextView title;
    TextView tvTitle;
    TextView tvContent;
    ImageView ivPlayStop;
    TextView tvTime;
    LinearLayout llHttpError;
    TextView tvDegree;
    TextView tvTitleOne;
    TextView tvContentOne;
    TextView tvTitleTwo;
    TextView tvContentTwo;
    ImageView ivContent;
    ImageView ivStoryContent;


    /**
     * Opens the screen with no bundle, so it depends only on what the biz loads.
     */
    public final static void intent() {
        SKYHelper.display(SKYIDisplay.class).
                intent(SampleStoryActivity.class);
    }

    @Override
    public SKYBuilder build(SKYBuilder builder) {
        builder.layoutId(R.layout.activity_sample_story);
        return builder;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        title.setText(getString(R.string.title_sample_story_title));
        biz().loadSampleData();
        registerStateReceiver();
    }

    @Override
    public void showDialog() {
        // Each call cancels any earlier dialog, then creates a new one and replaces the field.
        // hideDialog and detach act only on the latest one.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new ProgressView(SampleStoryActivity.this, R.string.loading_tts_response);

        if (progressDialog != null) {
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void hideDialog() {
        // hide keeps the dialog object; it is cancelled on the next showDialog call or in detach.
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    @Override
    public void setData(SampleStoryModel.Data data) {

        scrollContent.setVisibility(View.VISIBLE);
        llHttpError.setVisibility(View.GONE);

        // questions needs at least two entries, since get would throw for a shorter list. A null
        // entry leaves that question's two text fields as they were.
        if (data.questions.get(0) != null) {
            tvTitleOne.setText(data.questions.get(0).question);
            tvContentOne.setText(data.questions.get(0).answer);
        }

        if (data.questions.get(1) != null) {
            tvTitleTwo.setText(data.questions.get(1).question);
            tvContentTwo.setText(data.questions.get(1).answer);
        }

        // The demo image is loaded as a bitmap with a placeholder. The story image below caches
        // its source data on disk.
        Glide.with(this)
                .load(data.demo.story_img)
                .asBitmap()
                .placeholder(R.mipmap.bg_story_placeholder)
                .centerCrop()
                .into(ivContent);


        Glide.with(this)
                .load(data.story)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(ivStoryContent);


        tvTitle.setText(data.demo.name);
        // Joins the interaction types with "、". For example, ["a", "b"] builds "a、b、", and
        // deleting the last character leaves "a、b". An empty list leaves the text empty.
        StringBuilder builder = new StringBuilder();
        for (String inter_type : data.demo.inter_type) {
            builder.append(inter_type);
            builder.append("、");
        }

        if (builder.length() > 0) {
            builder.deleteCharAt(builder.toString().length() - 1);
        }
        tvContent.setText(builder.toString());


        int inter_degree = data.demo.inter_degree;
        // The degree is shown as a percentage, so 80 becomes "80%".
        tvDegree.setText(inter_degree + "%");
        tvTime.setText(DateUtil.formatPlayTotalTime(data.demo.duration));
        // The initial icon follows whether the demo's id is currently playing. successPlay and
        // successStop then keep it in step.
        if (PlayUtil.isPlaying(0, data.demo.id)) {
            ivPlayStop.setImageResource(R.mipmap.icon_story_sample_stop);
        } else {
            ivPlayStop.setImageResource(R.mipmap.icon_story_sample_play);
        }

        // The dialog is hidden only after every field has been filled, so an exception above
        // leaves it showing.
        hideDialog();
    }

    @Override
    public void showErrorHttp() {
        hideDialog();
        scrollContent.setVisibility(View.GONE);
        llHttpError.setVisibility(View.VISIBLE);
    }

    @Override
    public void successPlay() {
        EventAgent.onEvent("178");
        ivPlayStop.setImageResource(R.mipmap.icon_story_sample_stop);
        hideDialog();
    }

    @Override
    public void successStop() {
        ivPlayStop.setImageResource(R.mipmap.icon_story_sample_play);
        hideDialog();
    }

    /**
     * The dialog is hidden and cancelled and the field is cleared, so no dialog outlives the
     * activity. The receiver is released here rather than in onDestroy.
     */
    @Override
    public void detach() {
        super.detach();
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.cancel();
            progressDialog = null;
        }

        unregisterStateReceiver();
    }

    public void onHttpErrorReload() {
        biz().loadSampleData();
    }

    public void onBack() {
        onKeyBack();
    }

    /**
     * The biz's resource id decides the toggle: stop when it is playing, play otherwise.
     */
    public void play() {
        if (PlayUtil.isPlaying(0, biz().getResId())) {
            biz().stopRes();
        } else {
            biz().playRes();
        }

    }

    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_STATE_CHANGE_PUSH_INCOMING");
        registerReceiver(stateReceiver, filter);
    }

    private void unregisterStateReceiver() {
        unregisterReceiver(stateReceiver);
    }

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action must match exactly, including case, before polling starts.
            if (intent != null &&
                    "BROADCAST_STATE_CHANGE_PUSH_INCOMING".equals(intent.getAction())) {
                biz().readMasterState();

            }

        }
    };
}
