package com.nordatra.logservice;

import android.app.Application;
import android.content.Context;

import jc.sky.modules.SKYModulesManage;
import jc.sky.modules.methodProxy.SKYMethods;

import retrofit2.Retrofit;

/**
 * Application基类: 配置log4j, 初始化模块管理
 */
public abstract class Log4jApplication extends Application {

    public static Log4jApplication mLogApp;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mLogApp = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isLogOpen()) {
            configureLog4j();
        }
        SKYModulesManage modulesManage = getModulesManage();
        initHelper(modulesManage);
        getMethodInterceptor(new SKYMethods.Builder());
        getRestAdapter(new Retrofit.Builder());
    }

    public abstract void configureLog4j();

    public abstract boolean isLogOpen();

    public abstract SKYModulesManage getModulesManage();

    public abstract void initHelper(SKYModulesManage modulesManage);

    public abstract SKYMethods getMethodInterceptor(SKYMethods.Builder builder);

    public abstract Retrofit getRestAdapter(Retrofit.Builder builder);

    public abstract int layoutLoading();

    public abstract int layoutEmpty();

    public abstract int layoutHttpError();

    public abstract int layoutBizError();
}
