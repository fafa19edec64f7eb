/*
 * Application class that runs when each process starts. It reads the build's log flag, marks
 * whether this is the main UI process and fills AppConfig with version and channel data. It then
 * picks a server environment from the channel name and sets up the shared Volley request queue,
 * image loaders, network receiver and helper modules. attachBaseContext runs before onCreate, so
 * the IPC flag it sets is already known when onCreate decides whether to start EventAgent. Static
 * helpers let other code tag, enqueue and cancel Volley requests, read cached responses, and share
 * one lazily built Volley image loader and bitmap cache.
 */
package com.minonix.pudding;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.nordatra.app.DebugConstants;
import com.nordatra.logservice.Log4jApplication;
import com.nordatra.logservice.log.Log4jHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.minonix.pudding.common.ChannelUtil;
import com.minonix.pudding.network.others.LruBitmapCache;
import com.minonix.pudding.newstructure.helper.PDHelper;
import com.minonix.pudding.newstructure.helper.PDModulesManage;
import com.minonix.pudding.service.NetworkChangeReceiver;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Util;

import java.lang.reflect.Field;

import jc.sky.modules.SKYModulesManage;
import jc.sky.modules.methodProxy.SKYMethods;

import retrofit2.Retrofit;

/**
 * 项目的Application
 *
 */
public class GlobalApplication extends Log4jApplication {

    public static final String TAG = GlobalApplication.class.getSimpleName();

    /**
     * Set at the start of onCreate and null before that, so static helpers that read it, such as
     * getVolleyImageCache, need onCreate to have run.
     */
    public static GlobalApplication mApp;

    /**
     * Created in onCreate in every process, but it stays null if an exception is thrown before
     * that line; enqueueRequest then drops requests without any error.
     */
    private static RequestQueue requestQueue;

    private static LruBitmapCache volleyImageCache;

    private static ImageLoader volleyImageLoader;

    // 全局常量 明天

    public static String NEXT_DAY;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before MultiDex.install and before onCreate, so DebugConstants.DEBUG and
        // AppConfig.DEBUGGABLE are already set for any logging done in onCreate.
        loadDebugFlag();
        String currentProcName = Util.getCurrentProcessName();
        String pkgName = getPackageName();
        // The process whose name equals the package name, ignoring case, counts as the UI process;
        // processes with a suffix such as ":remote" leave the flag false.
        if (currentProcName.equalsIgnoreCase(pkgName)) {
            IPC.sIsUiProcess = true;
        }

        MultiDex.install(base);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            mApp = this;
            // Version code and name come from the installed package info; if the lookup throws,
            // the catch below skips every remaining step.
            AppConfig.CLIENT_VERSION_CODE = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            AppConfig.CLIENT_VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            AppConfig.APP_CHANNEL_NAME = ChannelUtil.getChannelName(this);
            AppConfig.APP_CHANNEL_NUMBER = ChannelUtil.getChannelNumber(this);
            // Must run after the channel name is read, because the environment is chosen from it.
            chooseServerEnv();

            if (IPC.sIsUiProcess) {
                // in UI process
                EventAgent.init(this);
            }

            // The queue is built before the process check below, so even the excluded service
            // processes get one.
            requestQueue = Volley.newRequestQueue(mApp);

            // 主动加载AsyncTask类
            try {
                // Class.forName initializes AsyncTask, so its static setup runs on the thread that
                // calls onCreate.
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            String procName = Util.getCurProcessName(this);
            if (!TextUtils.isEmpty(procName)) {
                // In the ":bdservice_v1" and ":remote" processes startup stops here: no wake-up
                // broadcast, network receiver, image loader, HTTP helper or NEXT_DAY.
                if (procName.equals(getPackageName() + ":bdservice_v1")
                        || procName.equals(getPackageName() + ":remote"))
                    return;
            }
            Intent intent = new Intent("com.minonix.pudding.action.WakeMeUp");
            mApp.sendBroadcast(intent);
            // Registering at runtime delivers connectivity-change broadcasts to
            // NetworkChangeReceiver for as long as this process lives.
            registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            initImageLoader();

            PDHelper.initPDHttp();

            NEXT_DAY = getString(R.string.the_next_day);
        } catch (Exception e) {
            MLog.loge(TAG, e.getMessage(), e);
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Configures the global Universal Image Loader singleton: thread priority 5 - 2 = 3, a disk
     * cache of 50 * 1024 * 1024 = 52,428,800 bytes, and LIFO order so the most recently queued
     * image loads first.
     */
    public void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mApp);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();//去除相同地址的缓存
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());//将保存的时候的URI名称用MD5加密
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
    }

    @Override
    public void configureLog4j() {
        // Creates a log4j logger named "pudding1s" that writes to "pudding1s.log". Each line holds
        // the date and time to milliseconds, the level padded to five characters, the caller's
        // location and the message; failures are printed and ignored.
        try {
            org.apache.log4j.Logger logger = Log4jHelper.getLogger("pudding1s",
                    "pudding1s.log", "%d{yyyy-MM-dd HH:mm:ss,SSS} %-5p %l - %m");
            logger.info("Logger init success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static RequestQueue getVolleyRequestQueue() {
        return requestQueue;
    }

    /**
     * Drops the request without error while the queue is null, which is the case before onCreate
     * creates it.
     */
    private static void enqueueRequest(Request<?> request) {
        if (requestQueue == null) {
            return;
        }
        requestQueue.add(request);

    }
    public static void addRequest(Request<?> request, String tag) {
        if (request == null) {
            return;
        }
        // A null or empty tag becomes "REQUEST_DEFAULT_TAG", the same mapping cancelAllRequests
        // uses, so a request added without a tag is cancelled by cancelAllRequests(null).
        request.setTag(TextUtils.isEmpty(tag) ? "REQUEST_DEFAULT_TAG" : tag);
        // A 20000 ms timeout, zero retries and a 0.0 backoff multiplier mean the request is tried
        // once and fails after 20 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 0.0f));
        enqueueRequest(request);
    }

    /**
     * Same as the two-argument form but uses the caller's retry settings; for example, (10000, 2,
     * 1.0f) allows up to three attempts.
     */
    public static void addRequest(Request<?> request, String tag,
                                  int timeoutMS, int maxRequestRetry, float backoffMultiplier) {
        if (request == null) {
            return;
        }
        request.setTag(TextUtils.isEmpty(tag) ? "REQUEST_DEFAULT_TAG" : tag);
        request.setRetryPolicy(new DefaultRetryPolicy(
                timeoutMS, maxRequestRetry, backoffMultiplier));
        enqueueRequest(request);
    }


    public static void cancelAllRequests(String tag) {
        MLog.logi(TAG, "cancelAllRequests tag:" + tag);
        if (requestQueue != null) {
            MLog.logd(TAG, "cancel all request by tag:" + tag);
            // Volley cancels every queued or running request whose tag equals this one.
            requestQueue.cancelAll(TextUtils.isEmpty(tag) ? "REQUEST_DEFAULT_TAG" : tag);
        }
    }


    public static ImageLoader getVolleyImageLoader() {
        // Built on the first call made after the request queue exists and returns null before
        // that; later calls reuse the same loader and cache.
        if (volleyImageLoader == null && getVolleyRequestQueue() != null) {
            volleyImageLoader = new ImageLoader(getVolleyRequestQueue(), getVolleyImageCache());
        }
        return volleyImageLoader;
    }


    public static LruBitmapCache getVolleyImageCache() {
        if (volleyImageCache == null) {
            // Created lazily with mApp, so the first call must come after onCreate has set it.
            volleyImageCache = new LruBitmapCache(mApp);
        }
        return volleyImageCache;
    }



    public String getCacheData(String key) {
        String data = null;
        if (requestQueue != null) {
            // A missing cache entry or a missing queue gives null.
            Cache.Entry entry = requestQueue.getCache().get(key);
            if (entry != null && entry.data != null) {
                // The cached bytes are turned into text with the platform's default charset.
                data = new String(entry.data);
            }
        }
        return data;
    }

    private void chooseServerEnv() {
        MLog.logi(TAG, "AppConfig.APP_CHANNEL_NAME:"+AppConfig.APP_CHANNEL_NAME);
        MLog.logi(TAG, "AppConfig.APP_CHANNEL_NUMBER:"+AppConfig.APP_CHANNEL_NUMBER);
        // Starts at 1 and changes only when a channel name exists, matched in lower case. Traced:
        // "devbuild" gives 0; "alpha_dev" keeps 1 because "alpha" blocks the dev choice; "online"
        // or "dev_online" gives 2 because the online check runs last; an empty name keeps 1.
        int usingEnv = 1;
        if (!TextUtils.isEmpty(AppConfig.APP_CHANNEL_NAME)) {
            int channelEnv = AppConfig.APP_CHANNEL_NAME.toLowerCase().contains("dev") ? 0 : 1;
            if (!AppConfig.APP_CHANNEL_NAME.toLowerCase().contains("alpha")) {
                usingEnv = channelEnv;
            }
            if (AppConfig.APP_CHANNEL_NAME.toLowerCase().contains("online")) {
                usingEnv = 2;
            }

        }
        MLog.logi(TAG, "chooseEnvByReadBuildConfig  final usingEnv:"+usingEnv);
        AppConfig.chooseNethubCfg(usingEnv);
    }

    /**
     * Reads the static boolean LOG_ENABLED from the package's BuildConfig by reflection and falls
     * back to its DEBUG field when LOG_ENABLED is absent. If the class or both fields are missing,
     * or a read fails, the outer catch turns logging off.
     */
    private void loadDebugFlag() {
        Class cls;
        try {
            cls = Class.forName(getPackageName() + ".BuildConfig");
            Field field;
            try {
                field = cls.getField("LOG_ENABLED");
                // For a static field getBoolean ignores its argument, so passing the class works.
                DebugConstants.DEBUG = field.getBoolean(cls);
                AppConfig.DEBUGGABLE = DebugConstants.DEBUG;
                MLog.logi(TAG, "setLogEnableByReadBuildConfig  log is open:" + DebugConstants.DEBUG);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                field = cls.getField("DEBUG");
                DebugConstants.DEBUG = field.getBoolean(cls);
                AppConfig.DEBUGGABLE = DebugConstants.DEBUG;
                MLog.logi(TAG, "setLogEnableByReadBuildConfig   Exception one log is open:" + DebugConstants.DEBUG);
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugConstants.DEBUG = false;
            AppConfig.DEBUGGABLE = DebugConstants.DEBUG;
            MLog.logi(TAG, "setLogEnableByReadBuildConfig  Exception two log is open:" + DebugConstants.DEBUG);
        }

    }


    @Override
    public SKYModulesManage getModulesManage() {
        // Returns a new PDModulesManage on each call; initHelper hands whichever manager it
        // receives to PDHelper.
        return new PDModulesManage(this);
    }

    @Override
    public void initHelper(SKYModulesManage modulesManage) {
        PDHelper.with(modulesManage);
    }

    @Override
    public SKYMethods getMethodInterceptor(SKYMethods.Builder builder) {

        return builder.build();
    }

    @Override
    public boolean isLogOpen() {
        // Always reports logging as open, whatever flag loadDebugFlag read from BuildConfig.
        return true;
    }

    @Override
    public Retrofit getRestAdapter(Retrofit.Builder builder) {
        return null;
    }

    @Override
    public int layoutLoading() {
        // All four layout hooks return 0, so no layout resource id is given for the loading,
        // empty, HTTP-error or business-error states.
        return 0;
    }

    @Override
    public int layoutEmpty() {
        return 0;
    }

    @Override
    public int layoutHttpError() {
        return 0;
    }

    @Override
    public int layoutBizError() {
        return 0;
    }
}
