package com.minonix.pudding.home.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 带左侧菜单的 Activity：setContentView 的布局是内容页，setBehindContentView 的布局是菜单页，
 * 两者都放在一个 SlidingMenu 里作为窗口内容。
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
        super.setContentView(mSlidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setBehind(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        if (mSlidingMenu.isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        mSlidingMenu.showMenu(true);
    }

    public void showContent() {
        mSlidingMenu.showContent(true);
    }
}
