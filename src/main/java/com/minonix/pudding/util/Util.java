package com.minonix.pudding.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.home.model.OnUpdateSimpleLister;
import com.minonix.pudding.home.model.UpdateModel;
import com.minonix.pudding.model.GetMasterMaxVersionRsp;
import com.minonix.pudding.network.exception.ApiException;
import com.nordatra.logservice.exception.CrashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 通用工具类
 */
public class Util {

    /**
     * 主控升级开始后, 超过这个时间还没有收到升级结果就不再算作升级中
     */
    private static final long MASTER_UPDATE_TIMEOUT_MS = 10 * 60 * 1000L;

    /**
     * 当前进程名
     */
    public static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        return CrashUtils.getCurrentProcessName();
    }

    /**
     * 通过ActivityManager取当前进程名, 找不到时返回null
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static boolean isDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * 请求的一次性id
     */
    public static String getOnceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static int dip2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static float dip2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                GlobalApplication.mApp.getResources().getDisplayMetrics());
    }

    public static int dip2pxInt(float dp) {
        return (int) dip2px(dp);
    }

    /**
     * 手机号只保留数字, 例如 "138 0013-8000" 变成 "13800138000"
     */
    public static String getPhone(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    /**
     * 星期位图转成星期列表: 第n位(从0起)为1表示星期n+1, 例如 5 (二进制101) 得到 [1, 3]
     */
    public static List<Integer> getWeekArrayFromInteger(int week) {
        List<Integer> weeks = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            if ((week & (1 << i)) != 0) {
                weeks.add(i + 1);
            }
        }
        return weeks;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 服务器返回的错误, 其他错误(超时, 无网络等)返回null
     */
    public static ApiException getApiException(Throwable error) {
        return error instanceof ApiException ? (ApiException) error : null;
    }

    public static void disableBtn(View button) {
        button.setEnabled(false);
    }

    public static void enableBtn(View button, int bgRes) {
        button.setEnabled(true);
        button.setBackgroundResource(bgRes);
    }

    public static void toggleInputMethod(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showInputMethod(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void setInputFilters(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * 打开短信, 收件人为phone, 内容为textRes的文字
     */
    public static void openSms(String phone, int textRes, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", activity.getString(textRes));
        activity.startActivity(intent);
    }

    /**
     * 通知系统图库扫描新文件
     */
    public static boolean updateGallery(String path, Context context) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    public static boolean copyFile(String fromPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromPath);
            out = new FileOutputStream(toPath);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            MLog.loge("Util", "copyFile", e);
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * 同名的wifi只保留第一个, 空名字的去掉
     */
    public static List<ScanResult> removeDuplicate(List<ScanResult> list) {
        List<ScanResult> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        Set<String> ssids = new HashSet<>();
        for (ScanResult scanResult : list) {
            if (scanResult != null && !TextUtils.isEmpty(scanResult.SSID) && ssids.add(scanResult.SSID)) {
                result.add(scanResult);
            }
        }
        return result;
    }

    /**
     * now是否在时间段[start, end)内, 时间格式"HH:mm"; end不大于start时时间段跨过零点
     */
    public static boolean isCurrentTimeSection(String now, String start, String end) {
        if (end.compareTo(start) > 0) {
            return now.compareTo(start) >= 0 && now.compareTo(end) < 0;
        }
        return now.compareTo(start) >= 0 || now.compareTo(end) < 0;
    }

    /**
     * 登录后开始接收推送
     */
    public static void startPush(Context context) {
        PushManager.resumeWork(context);
    }

    /**
     * 从通知进入时, 切换到通知所属的主控
     */
    public static void changeCurrMaster(String masterId) {
        AccountUtil.setCurrentMasterId(masterId);
    }

    public static boolean isTopActivity(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }

    public static int getViewHeight(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }

    public static int getViewWidth(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }

    /**
     * 当前主控是否正在升级: 记录了升级开始时间且未超时
     */
    public static boolean isMasterUpdateing() {
        long startTime = SharedPreferencesUtil.getMasterUpdingStartTime();
        return startTime > 0 && System.currentTimeMillis() - startTime < MASTER_UPDATE_TIMEOUT_MS;
    }

    /**
     * 主控升级完成后, 重新查询是否还有可升级的模块, and announces the finished update with the
     * features of any module still to come (none: the robot is up to date).
     */
    public static void getMasterUpdateFeature(final Context context) {
        new UpdateModel(new OnUpdateSimpleLister() {
            @Override
            public void onCheckMasterMaxVersionSuccess(GetMasterMaxVersionRsp rsp) {
                GetMasterMaxVersionRsp.MasterMaxData data = rsp.getData();
                StringBuilder feature = new StringBuilder();
                if (data != null) {
                    if (!TextUtils.isEmpty(data.getVersion())) {
                        SharedPreferencesUtil.setMasterVersion(data.getVersion());
                    }
                    SharedPreferencesUtil.setMasterVersionHasNew(data.getModules() != null && !data.getModules().isEmpty());
                    if (data.getModules() != null) {
                        for (GetMasterMaxVersionRsp.UpdateModules module : data.getModules()) {
                            feature.append(feature.length() > 0 ? "\n" : "").append(module.getFeature());
                        }
                    }
                }
                IntentUtil.sendMasterUpdateSuccessBroadCast(context, feature.toString());
            }
        }).getMasterMaxVersion();
    }

    /**
     * 配网声波是否需要降低音量; 目前没有已知需要降低的机型
     */
    public static boolean isNeedReducedVoice() {
        return false;
    }

    /**
     * 应用是否在前台
     */
    public static boolean isOpen() {
        ActivityManager am = (ActivityManager) GlobalApplication.mApp.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (GlobalApplication.mApp.getPackageName().equals(info.processName)) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * 安装下载好的apk
     */
    public static void installFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
