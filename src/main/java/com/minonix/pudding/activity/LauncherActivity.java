package com.minonix.pudding.activity;

import android.app.Activity;
import android.os.Bundle;

import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;

/**
 * 启动页: 按登录状态进入对应的页面
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AccountUtil.isLogin()) {
            IntentUtil.showPreLoginActivity(this);
        } else if (AccountUtil.getMasterCount() == 0) {
            IntentUtil.showPreAddPuddingActivity(this);
        } else {
            IntentUtil.showHomePageActivity(this);
        }
        finish();
    }
}
