/*
 * Watches the SMS provider and, on each change, reads only the newest unread inbox message. If
 * that message's body contains the keyword, the first match of the captcha regex goes to the
 * callback. lastSmsId keeps a message from being reported again when later change notifications
 * arrive. The Handler-only constructor leaves context, keyword, pattern and callback null, so
 * onChange returns at once for such instances.
 */
package com.minonix.pudding.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自动读取短信验证码
 */
public class AutoGetCaptchaObserver extends ContentObserver {
    public final static String SMS_URI = "content://sms/";
    private Context context = null;
    private String keyword = null;
    private String captchaPattern = null;
    private AutoCaptchaCallback callback = null;
    /**
     * Starts at -1 so the first message seen passes the newer-than check.
     */
    private int lastSmsId = -1;

    public AutoGetCaptchaObserver(Context context, String keyword, String captchaPattern,
            AutoCaptchaCallback callback) {
        // new Handler() binds to the constructing thread's Looper, so this must be built on a
        // thread that has one, and onChange runs there.
        super(new Handler());
        this.context = context;
        this.keyword = keyword;
        this.captchaPattern = captchaPattern;
        this.callback = callback;
    }

    public AutoGetCaptchaObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        if (context == null || TextUtils.isEmpty(keyword) || TextUtils.isEmpty(captchaPattern)
                || callback == null) {
            return;
        }

        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(Uri.parse(SMS_URI + "inbox"), new String[] {
                    "_id", "body", "read", "date", "address"
            }, "read=?", new String[] {
                "0"
            }, "date desc");
            if (null == cursor) {
                return;
            }

            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                // Only a strictly larger id is processed: with lastSmsId 10, id 10 returns early
                // and id 11 is read. The id is recorded before the body is checked, so a
                // non-matching message is also not re-read.
                if (lastSmsId < id) {
                    // read current sms
                    lastSmsId = id;
                } else {
                    return;
                }

                String body = cursor.getString(cursor.getColumnIndex("body"));
                String address = cursor.getString(cursor.getColumnIndex("address"));
                if (!TextUtils.isEmpty(body)) {
                    if (body.contains(keyword)) {
                        // read content
                        String str = null;
                        // Compiled on every call; an invalid pattern throws, and the catch below
                        // logs it.
                        Pattern pattern = Pattern.compile(captchaPattern);
                        Matcher matcher = pattern.matcher(body);
                        if (matcher.find()) {
                            str = matcher.group();
                        }
                        if (str != null) {
                            callback.onReturnCaptcha(str);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.loge("AutoGetCaptchaObserver", "AutoGetCaptchaObserver Exception:" + e);
        } finally {
            // The finally block also runs for the early returns inside try, so the cursor is
            // closed on every path after the query.
            Util.closeCursor(cursor);
        }

    }

    public interface AutoCaptchaCallback {
        void onReturnCaptcha(String captcha);
    }
}
