/*
 * Turns Volley errors into user-facing text and toasts. getMessage picks a string from the error's
 * type and, for ApiException, its code; errorTip calls it and then overrides the text for a few
 * playback codes before showing a toast. getErrorCode and hasNetWorkProborm read codes from
 * ApiException, giving -1 for any other error type.
 */
package com.minonix.pudding.network.api;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.util.Toaster;

/**
 * Returns appropriate message which is to be displayed to the user against the
 * specified error object.
 *
 */
public class VolleyErrorHelper {

    /**
     * 获取当前的错误数据.
     *
     * @param context Application context
     * @param error   The error from which to extract the message.
     * @return appropriate message based on the type of error
     */
    public static String getMessage(Context context, Object error, String defaultMsg) {
        // Checks run in order: null, network error types, then ApiException codes; the first match
        // wins, and anything unmatched, timeouts included, returns defaultMsg.
        if (null == error) {
            return defaultMsg;
        }

        if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.network_disable);
        }

        if (isApiException(error)) {
            ApiException volleyError = (ApiException) error;

            // -502 is the code ApiBase sets when offline, so it shows the same network_disable
            // string as Volley's network errors.
            if (hasNetWorkProborm(volleyError)) {
                return context.getResources().getString(R.string.network_disable);
            }

            // These codes return the text from ErrorCodeData instead of the server's own
            // description.
            if (-321 == volleyError.getErrorCode()) {
                return ErrorCodeData.getErrorMsg(-321);
            }
            if (-502 == volleyError.getErrorCode()) {
                return ErrorCodeData.getErrorMsg(-502);
            }
            if (-10001 == volleyError.getErrorCode()) {
                return ErrorCodeData.getErrorMsg(-10001);
            }
            // -9999 and -10000 give an empty string; GsonPostRequest already sends broadcasts for
            // these codes.
            if (-9999 == volleyError.getErrorCode()) {
                return "";
            }
            if (-10000 == volleyError.getErrorCode()) {
                return "";
            }

        }

        return defaultMsg;
    }

    /**
     * Determines whether the error is related to network
     */
    public static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     */
    public static boolean isApiException(Object error) {
        return error instanceof ApiException;
    }

    /**
     * Determines whether the error is related timeout
     */
    public static boolean isTimerOutError(Object error) {
        return error instanceof TimeoutError;
    }

    public static void errorTip(final VolleyError volleyError, String defaultMsg) {
        // Passing -1 matches no skipSwitch case, so a -535 error keeps the message from
        // getMessage.
        errorTip(-1, volleyError, defaultMsg);
    }

    /**
     * 提示,并针对不同的errorCode显示相应的提示文字.
     *
     * @param skipSwitch 播放切换方式(1、3为上一首,2、4为下一首).
     * @param volleyError
     * @param defaultMsg
     */
    public static void errorTip(int skipSwitch, final VolleyError volleyError, String defaultMsg) {
        // A null volleyError yields defaultMsg here, and the instanceof check below is false, so
        // defaultMsg is toasted.
        String toastMsg = VolleyErrorHelper.getMessage(GlobalApplication.mApp, volleyError,
                defaultMsg);

        if (volleyError instanceof ApiException) {
            ApiException dfsErr = (ApiException) volleyError;
            switch (dfsErr.getErrorCode()) {
                case -535:
                    // 当前错误码认为是 已经是最后一首或者第一首.
                    if (1 == skipSwitch || 3 == skipSwitch) {
                        toastMsg = GlobalApplication.mApp
                                .getString(R.string.play_error_code_master_is_pre);
                    } else if (2 == skipSwitch || 4 == skipSwitch) {
                        toastMsg = GlobalApplication.mApp
                                .getString(R.string.play_error_code_master_is_next);
                    }
                    break;

                case -392:
                    // -392 replaces the message whatever skipSwitch is.
                    toastMsg = GlobalApplication.mApp
                            .getString(R.string.master_play_pause_status_is_released);
                    break;

                default:
                    break;
            }
        }

        // Toaster.show is called even when getMessage returned an empty string.
        Toaster.show(toastMsg);
    }

    public static int getErrorCode(final VolleyError volleyError) {
        // -1 is returned for null and for any error that is not an ApiException.
        int errorCode = -1;
        if (volleyError instanceof ApiException) {
            ApiException dfsErr = (ApiException) volleyError;
            errorCode = dfsErr.getErrorCode();
        }

        return errorCode;
    }

    public static boolean hasNetWorkProborm(final VolleyError volleyError) {
        int errorCode = getErrorCode(volleyError);
        // True only for the -502 code that ApiBase sets when there is no network.
        return -502 == errorCode;
    }
}
