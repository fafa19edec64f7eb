package com.minonix.pudding;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 页面基类: 登记运行中的页面, 注册公共广播, 统计使用时长
 */
public class BaseActivity extends FragmentActivity {

    protected String O_TAG = getClass().getSimpleName();

    protected BaseHelper mBaseHelper = new BaseHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseHelper.addRunningActivity(this);
        mBaseHelper.registerBaseReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBaseHelper.registerDialogReceiver(this);
        mBaseHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBaseHelper.unregisterDialogReceiver(this);
        mBaseHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBaseHelper.unRegisterBaseReceiver(this);
        mBaseHelper.removeRunningActivity(this);
    }

    /**
     * 网络变化, 由BaseHelper通知
     */
    public void networkChanged(String netMode) {
    }

    /**
     * 网络断开, 由BaseHelper通知
     */
    public void networkOffline() {
    }
}
