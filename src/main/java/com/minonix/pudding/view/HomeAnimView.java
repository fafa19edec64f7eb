/*
 * Builds a panel that hangs mostly above the top edge and bobs up and down. It can be dragged down
 * to open or pushed up to close. While dragging, the panel's top margin follows the finger's
 * screen Y; on release it snaps to the open or hidden margin according to the last direction. The
 * bob animation is stopped on touch down and restarted after release. Touch-down, open and close
 * events go to a HomeView.OpenOtherAnimListener.
 */
package com.minonix.pudding.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.minonix.pudding.R;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Util;

/**
 * 这个不是通用的,主要是用在主页面进行动画效果而已
 */
public class HomeAnimView extends FrameLayout {
    private final View otherAnimView;
    private HomeView.OpenOtherAnimListener openListener;
    private int dragThreshold = 130;
    private int dragLimit;
    private int viewHeight;
    private int hiddenMarginTop;
    private int shownMarginTop;
    private boolean viewOpening;//标识当前view 是否在打开状态
    private boolean hasOpened;//标识当前View是否打开过
    private FrameLayout.LayoutParams layoutParams;
    private ObjectAnimator animator;
    /**
     * Direction is judged against the down point, not the previous move, so a finger that reverses
     * while still below its start still counts as moving down.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public float downY;
        public float rawY;
        public int lastMarginTop;
        private boolean movingUp;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    stopAnim();
                    downY = event.getRawY();
                    if (openListener != null) {
                        openListener.handle();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawY = event.getRawY();
                    if (rawY - downY > 0) {//下滑
                        movingUp = false;
                        // A blocked move is still consumed and has already set the direction, so
                        // releasing there snaps as usual.
                        if (!canTranslateDown((int) rawY)) {
                            MLog.logd("can not translation down");
                            return true;
                        }
                    } else {//上拉
                        movingUp = true;
                        if (!canTranslateUp((int) rawY)) {
                            MLog.logd("can not translation up");
                            return true;
                        }
                    }
                    // The panel follows the finger, offset by the hidden margin and a quarter of
                    // its height. With height 600 and threshold 130 the hidden margin is -470, so
                    // rawY 400 gives 400 - 470 - 150 = -220.
                    lastMarginTop = (int) (rawY + hiddenMarginTop - viewHeight / 4);
                    setMarginTop(lastMarginTop);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A tap with no MOVE keeps the previous gesture's direction; before any move
                    // that direction is down, so the panel expands.
                    if (movingUp) {
                        collapse();
                    } else {
                        expand();
                    }
                    // Restarts the bob after the snap; translationY is separate from the top
                    // margin, so the two add up.
                    translationAnim();
                    break;

            }
            return true;
        }
    };

    public HomeAnimView(Context context) {
        super(context);
        inflate(context, R.layout.item_home_anim, this);
        otherAnimView = findViewById(R.id.other_anim_view);
        otherAnimView.setOnTouchListener(touchListener);
        // Replaces the field default of 130 before initLayout, which derives the margins from it.
        this.dragThreshold = getResources().getDimensionPixelOffset(R.dimen.home_anim_margin_len);
        initLayout();
    }

    private void initLayout() {
        viewHeight = Util.getViewHeight(otherAnimView);
        layoutParams = (FrameLayout.LayoutParams) otherAnimView.getLayoutParams();
        shownMarginTop = this.getResources().getDimensionPixelOffset(R.dimen.home_anim_margin_top);
        // When hidden, only the bottom dragThreshold pixels show: height 600 and threshold 130
        // give -470.
        hiddenMarginTop = -viewHeight + dragThreshold;
        // The screen Y at which downward drags stop.
        dragLimit = viewHeight + shownMarginTop;
        MLog.logd("view height:" + viewHeight + ";margin top:" + hiddenMarginTop);
        setMarginTop(hiddenMarginTop);
        translationAnim();
    }

    /**
     * Upward drags stop once the finger's screen Y is at or above dragThreshold.
     */
    private boolean canTranslateUp(int rawY) {
        return rawY > dragThreshold;
    }

    private boolean canTranslateDown(int rawY) {
        return rawY < dragLimit;
    }

    public void translationAnim() {
        if (animator == null) {
            // A 20 px bob down and back each second, after a 100 ms delay, repeating practically
            // without end; the animator is built once and restarted by later calls.
            animator = ObjectAnimator.ofFloat(otherAnimView, "translationY", new float[]{0, 20, 0});
            animator.setDuration(1000);
            animator.setStartDelay(100);
            animator.setRepeatCount(Integer.MAX_VALUE);
        }
        animator.start();
    }

    public void stopAnim() {
        if (animator == null) {
            return;
        }
        // end() jumps to the last keyframe, 0, so the panel is not shifted when a drag begins.
        animator.end();
    }

    private void collapse() {//收起来
        setMarginTop(hiddenMarginTop);
        viewOpening = false;
        // Closing reports only after the panel has been opened once, while expand reports every
        // time.
        if (hasOpened && openListener != null) {
            openListener.noHandle(otherAnimView);
        }
    }

    private void expand() {//打开显示其他动画
        setMarginTop(shownMarginTop);
        viewOpening = true;
        hasOpened = true;
        if (openListener != null) {
            openListener.noHandle(otherAnimView);
        }
    }

    private void setMarginTop(int marginTop) {
        // The same params object is reused; setLayoutParams triggers the relayout.
        layoutParams.topMargin = marginTop;
        otherAnimView.setLayoutParams(layoutParams);
    }

    public boolean isViewOpening() {
        return viewOpening;
    }

    public void setOpenOtherAnimListener(HomeView.OpenOtherAnimListener listener) {
        this.openListener = listener;
    }
}
