/*
 * Shows a waiting screen once networking is set up. onCreate inflates the layout and then starts
 * fade animations on a light, a pudding image and four stars. It also wires a completion button
 * that opens the home page; nothing else happens on this screen.
 */
package com.minonix.pudding.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.util.IntentUtil;

/**<p/>
 * 功能描述：联网后的等待界面
 */
public class ConfigAfterActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_config_after);
        // Must run after setContentView, because every view it looks up comes from that layout and
        // findViewById would return null before it.
        initAnimations();
    }

    private void initAnimations() {
        ImageView lightImageView = (ImageView) findViewById(R.id.light);
        ImageView puddingImageView = (ImageView) findViewById(R.id.pudding);

        ImageView star1 = (ImageView) findViewById(R.id.star1);
        ImageView star2 = (ImageView) findViewById(R.id.star2);
        ImageView star3 = (ImageView) findViewById(R.id.star3);
        ImageView star4 = (ImageView) findViewById(R.id.star4);

        // One Animation instance drives both the light and the pudding, so those two fade in step;
        // each star loads its own resource and can differ from the others.
        Animation alphaAnim = AnimationUtils.loadAnimation(this, R.anim.common_alpha);

        Animation alphaAnim1 = AnimationUtils.loadAnimation(this, R.anim.star_alpha_1);
        Animation alphaAnim2 = AnimationUtils.loadAnimation(this, R.anim.star_alpha_2);
        Animation alphaAnim3 = AnimationUtils.loadAnimation(this, R.anim.star_alpha_3);
        Animation alphaAnim4 = AnimationUtils.loadAnimation(this, R.anim.star_alpha_4);

        lightImageView.startAnimation(alphaAnim);
        puddingImageView.startAnimation(alphaAnim);

        star1.startAnimation(alphaAnim1);
        star2.startAnimation(alphaAnim2);
        star3.startAnimation(alphaAnim3);
        star4.startAnimation(alphaAnim4);

        // The completion button is the screen's only exit that this class wires itself.
        View configComp = findViewById(R.id.btn_config_comp);
        configComp.setOnClickListener(homeClickListener);
    }

    /**
     * Opens the home page, passing the current activity and the flag true straight through to
     * IntentUtil.
     */
    private View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IntentUtil.showHomePageActivity(ConfigAfterActivity.this, true);
        }
    };

}
