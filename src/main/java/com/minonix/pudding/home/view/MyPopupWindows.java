package com.minonix.pudding.home.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出窗口的基类：子类填好 mRootView 并调用 setContentView，显示前调用 preShow。
 * 点在窗口外面会关闭窗口。
 */
public class MyPopupWindows {

    protected Context mContext;
    protected PopupWindow mWindow;
    protected View mRootView;
    protected OnWindowItemClickListener mOnWindowItemClickListener;

    public interface OnWindowItemClickListener {
        /** id：被点的 view 的 id；value：附带的数值（如音量），没有时为 -1 */
        void onItemClick(int id, double value);
    }

    public MyPopupWindows(Context context) {
        mContext = context;
        mWindow = new PopupWindow(context);
    }

    public void setContentView(View root) {
        mRootView = root;
        mWindow.setContentView(root);
    }

    /**
     * 显示前设置窗口：大小取 mRootView 的 LayoutParams（没有时包裹内容），透明背景，点外面关闭。
     *
     * @param focusable 窗口是否获取焦点
     */
    protected void preShow(boolean focusable) {
        if (mRootView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        ViewGroup.LayoutParams params = mRootView.getLayoutParams();
        mWindow.setWidth(params != null ? params.width : ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        // 没有背景时点窗口外面不会关闭窗口
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        mWindow.setTouchable(true);
        mWindow.setFocusable(focusable);
        mWindow.setOutsideTouchable(true);
        mWindow.setContentView(mRootView);
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    public void setOnWindowItemClickListener(OnWindowItemClickListener listener) {
        mOnWindowItemClickListener = listener;
    }
}
