package com.minonix.pudding.home.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 首页左侧菜单：内容页(above)盖在菜单页(behind)上。
 * 打开菜单时内容页向右滑开，只留 behind offset 宽的一条在屏幕上；关闭时滑回原位盖住菜单。
 */
public class SlidingMenu extends ViewGroup {

    private static final int TOUCHMODE_MARGIN = 0;
    private static final int TOUCHMODE_NONE = 2;
    private static final int MARGIN_DP = 48;
    private static final int DURATION = 250;

    private View mBehind;
    private View mContent;
    private int mBehindOffset;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    private int mTouchMode = TOUCHMODE_MARGIN;
    private OnOpenedListener mOnOpenedListener;

    private boolean mMenuShowing;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private final int mTouchMargin;
    private float mDownX;
    private float mDownY;
    private boolean mCanOpen;
    private boolean mDragging;

    public interface OnOpenedListener {
        void onOpened();
    }

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTouchMargin = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
    }

    void setBehind(View view) {
        if (mBehind != null) {
            removeView(mBehind);
        }
        mBehind = view;
        mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
        // 菜单页在内容页之下
        addView(mBehind, 0);
    }

    void setContent(View view) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = view;
        addView(mContent);
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /** 菜单打开时内容页仍露在屏幕上的宽度 */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** 0：只能从内容页左边缘拖开菜单；1：内容页任意位置；2：不能拖开 */
    public void setTouchModeAbove(int mode) {
        mTouchMode = mode;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOnOpenedListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu(boolean animate) {
        mMenuShowing = true;
        if (mBehind != null) {
            mBehind.setVisibility(View.VISIBLE);
        }
        moveContent(getOpenX(), animate);
    }

    public void showContent(boolean animate) {
        mMenuShowing = false;
        moveContent(0, animate);
    }

    private int getOpenX() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private float getContentX() {
        return mContent == null ? 0 : mContent.getTranslationX();
    }

    private void moveContent(float x, boolean animate) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (mContent == null || !animate || getContentX() == x) {
            if (mContent != null) {
                mContent.setTranslationX(x);
            }
            onMoveEnd();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(getContentX(), x);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mContent.setTranslationX((Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled) {
                    mAnimator = null;
                    onMoveEnd();
                }
            }
        });
        mAnimator.start();
    }

    private void onMoveEnd() {
        invalidate();
        if (mMenuShowing) {
            if (mOnOpenedListener != null) {
                mOnOpenedListener.onOpened();
            }
        } else if (mBehind != null) {
            mBehind.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (mBehind != null) {
            int behindWidth = Math.max(0, width - mBehindOffset);
            mBehind.measure(MeasureSpec.makeMeasureSpec(behindWidth, MeasureSpec.EXACTLY), heightSpec);
        }
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        if (mBehind != null) {
            mBehind.layout(0, 0, mBehind.getMeasuredWidth(), height);
        }
        if (mContent != null) {
            mContent.layout(0, 0, r - l, height);
            // 尺寸变化（如旋转）后让内容页停在新的打开/关闭位置
            if (mAnimator == null && !mDragging) {
                mContent.setTranslationX(mMenuShowing ? getOpenX() : 0);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int x = (int) getContentX();
        if (mShadowDrawable != null && mShadowWidth > 0 && x > 0) {
            mShadowDrawable.setBounds(x - mShadowWidth, 0, x, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mCanOpen = !mMenuShowing && (mTouchMode == TOUCHMODE_MARGIN ? mDownX < mTouchMargin
                        : mTouchMode != TOUCHMODE_NONE);
                // 菜单打开时点在露出的内容页上：关闭菜单
                return mMenuShowing && mDownX >= getContentX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (mCanOpen && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return (mMenuShowing && mDownX >= getContentX()) || mCanOpen;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && mCanOpen && ev.getX() - mDownX > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging && mContent != null) {
                    if (mBehind != null) {
                        mBehind.setVisibility(View.VISIBLE);
                    }
                    float x = Math.max(0, Math.min(getOpenX(), ev.getX() - mDownX));
                    mContent.setTranslationX(x);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (getContentX() > getOpenX() / 2) {
                        showMenu(true);
                    } else {
                        showContent(true);
                    }
                } else if (mMenuShowing) {
                    showContent(true);
                }
                return true;
            default:
                return true;
        }
    }
}
