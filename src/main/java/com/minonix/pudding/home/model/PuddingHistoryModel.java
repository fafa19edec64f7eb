/*
 * Fetches and deletes history records through the ApiHelper singleton, tagging each request with
 * TAG. Each Volley result or error is forwarded to the OnPuddingHistoryListener given at
 * construction. Every callback is guarded by a null check, so with no listener the results are
 * simply dropped. A failed delete also shows a toast whether or not a listener is set. Only the
 * listener constructor assigns api, so the request methods need an instance built with it.
 */
package com.minonix.pudding.home.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.model.PuddingHistoryDeleteReq;
import com.minonix.pudding.model.PuddingHistoryReq;
import com.minonix.pudding.model.PuddingHistoryRsp;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.Toaster;

import java.util.ArrayList;
import java.util.List;

public class PuddingHistoryModel {

    private OnPuddingHistoryListener listener;
    private ApiHelper api;
    public static final String TAG = "PuddingHistoryModel";

    public PuddingHistoryModel(final OnPuddingHistoryListener listener) {
        this.listener = listener;
        api = ApiHelper.getInstance();
    }

    public PuddingHistoryModel() {

    }

    public void getPuddingHistory(PuddingHistoryReq req) {
        api.getPuddingHistory(req, TAG, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleHistoryResponse((PuddingHistoryRsp) response);
            }

            private void handleHistoryResponse(PuddingHistoryRsp response) {
                if (listener != null) {
                    listener.onHistorySuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onHistoryFailed(error);
                }
            }
        });

    }

    /**
     * Sends a one-element id list. A null history sends id 0 in its place, and the same history
     * reference, possibly null, is handed back to onDeleteHistorySuccess.
     */
    public void deletePuddingHistory(final PuddingHistoryRsp.PuddingHistory history) {
        PuddingHistoryDeleteReq req = new PuddingHistoryDeleteReq();
        List<Integer> ids = new ArrayList<>();
        if (history == null) {
            ids.add(0);
        } else {
            // The cast narrows the record id to int because the request list holds Integer values.
            ids.add((int) history.getId());
        }
        req.setIds(ids);
        api.deletePuddingHistory(req, TAG, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleDeleteResponse((JuanRspData) response);
            }

            private void handleDeleteResponse(JuanRspData response) {
                if (listener != null) {
                    listener.onDeleteHistorySuccess(response, history);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onDeleteHistoryFailed(error);
                }
                // The toast is shown on every delete failure, independent of the listener above;
                // its text comes from the application context's string resources.
                Toaster.show(GlobalApplication.mApp.getString(R.string.delete_pudding_history_failed));
            }
        });
    }

    public interface OnPuddingHistoryListener {
        void onHistorySuccess(PuddingHistoryRsp response);

        void onHistoryFailed(VolleyError error);

        void onDeleteHistorySuccess(JuanRspData response, PuddingHistoryRsp.PuddingHistory history);

        void onDeleteHistoryFailed(VolleyError error);
    }
}
