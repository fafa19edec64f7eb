/*
 * Shows a skill panel that slides in from above when its views are set up and slides out downward
 * before the dialog is dismissed. initViews binds the views, fills a grid with skills through the
 * inner SkillAdapter, and wires the close button, the surrounding window view and the back key to
 * hideWithAnimation. The dismissed flag is shared by all three close paths, so only the first of
 * them starts the exit animation. The dialog is dismissed only when that animation ends.
 */
package com.minonix.pudding.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.R;
import com.minonix.pudding.model.Skill;
import com.minonix.pudding.util.Util;

import java.util.ArrayList;
import java.util.List;

public class HomeSkillDialog extends BaseDialog {

    private View windowView;
    private View layoutView;
    private View closeButton;
    private ImageView avatarView;
    private TextView nameView;
    private TextView levelView;
    private ProgressBar progressBar;
    private GridView skillGrid;
    private SkillAdapter adapter;
    /**
     * Set on the first close request and never cleared here, so one instance runs its exit
     * animation at most once.
     */
    private boolean dismissed = false;

    public HomeSkillDialog(Context context) {
        super(context);
    }

    @Override
    public int getContentResourceId() {
        return R.layout.dialog_home_skill;
    }

    @Override
    public void initViews() {
        windowView = this.findViewById(R.id.window);
        layoutView = this.findViewById(R.id.layout);
        closeButton = this.findViewById(R.id.butn_close);
        avatarView = (ImageView) this.findViewById(R.id.avatar);
        nameView = (TextView) this.findViewById(R.id.name);
        levelView = (TextView) this.findViewById(R.id.level);
        progressBar = (ProgressBar) this.findViewById(R.id.progress);
        skillGrid = (GridView) this.findViewById(R.id.layout_skill);
        adapter = new SkillAdapter();
        // Indexes 0 to 8 from Skill.fromTest produce the nine entries shown in the grid.
        List<Skill> skills = new ArrayList<Skill>();
        for (int i = 0; i < 9; i++) {
            skills.add(Skill.fromTest(i));
        }
        adapter.setSkills(skills);
        skillGrid.setAdapter(adapter);

        progressBar.setProgress(60);

        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideWithAnimation(3);
            }
        });

        windowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation(3);
            }
        });

        // The empty listener makes the panel clickable, so a tap on it is taken here. If the panel
        // lies inside the window view, the tap does not reach the window's close handler.
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Starts the panel one window height above its resting place (translationY =
        // -WINDOW_HEIGHT) and moves it to 0 over 500 ms. The overshoot interpolator with tension 1
        // lets it pass 0 slightly and settle back.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layoutView, "translationY", -AppConfig.WINDOW_HEIGHT, 0);
        objectAnimator.setInterpolator(new OvershootInterpolator(1f));
        objectAnimator.setDuration(500);
        objectAnimator.start();

    }

    @Override
    public void onBackPressed() {
        hideWithAnimation(3);
    }

    /**
     * Moves the panel from 0 down by one window height over 500 ms, and the anticipate
     * interpolator first pulls it slightly upward. dismiss is called only from onAnimationEnd, so
     * the dialog stays on screen until the slide finishes.
     */
    private void hideWithAnimation(int which) {
        // Repeated taps or back presses during the 500 ms slide return here instead of starting a
        // second animation and dismissing again.
        if (dismissed) {
            return;
        }
        dismissed = true;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layoutView, "translationY", 0, AppConfig.WINDOW_HEIGHT);
        objectAnimator.setInterpolator(new AnticipateInterpolator(1f));
        objectAnimator.setDuration(500);
        objectAnimator.start();
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                HomeSkillDialog.this.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Supplies grid cells from the list handed in by setSkills. With no list set, getCount reports
     * 0 and the grid shows nothing.
     */
    class SkillAdapter extends BaseAdapter {

        private List<Skill> skills;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // An exception while inflating or binding is printed, and the view is returned as far
            // as it got, so one bad item does not stop the grid from drawing.
            try {
                convertView = LayoutInflater.from(HomeSkillDialog.this.mContext)
                        .inflate(R.layout.item_skill, null);
                View layoutItem = convertView.findViewById(R.id.layout_item);
                ImageView image = (ImageView) convertView.findViewById(R.id.image);
                TextView name = (TextView) convertView.findViewById(R.id.name);

                // Positions 2, 5, 8 and so on get only bottom padding, and every other position
                // gets 10 dp right and bottom padding. For example, position 4 gives 4 % 3 = 1 and
                // keeps the right gap, while position 5 gives 2 and does not.
                if (position % 3 != 2) {
                    layoutItem.setPadding(0, 0, Util.dip2pxInt(10), Util.dip2pxInt(10));
                } else {
                    layoutItem.setPadding(0, 0, 0, Util.dip2pxInt(10));
                }

                Skill skill = skills.get(position);
                // A locked skill shows the lock drawable in place of its own image, but its name
                // is still set.
                if (skill.isLocked()) {
                    image.setImageResource(R.drawable.btn_lock);
                } else {
                    image.setImageResource(skill.getResId());
                }
                name.setText(skill.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public int getCount() {
            if (skills == null) {
                return 0;
            }
            return skills.size();
        }

        @Override
        public Object getItem(int position) {
            if (skills == null) {
                return null;
            }
            return skills.get(position);
        }

        /**
         * Returns the skill's own id rather than the position, or 0 when no list is set.
         */
        @Override
        public long getItemId(int position) {
            if (skills == null) {
                return 0;
            }
            return skills.get(position).getId();
        }

        public void setSkills(List<Skill> skills) {
            this.skills = skills;
        }

    }

}
