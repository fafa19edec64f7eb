/*
 * Shows a grid of twelve expressions and sends the tapped one to the current master as a
 * "LedControl/showExpression" command through ApiHelper. The expression list is built once per
 * fragment instance and kept in the adapter, so recreating the view reuses it. Before each send,
 * an analytics event is logged. Its id depends on whether the host was a NearTTSActivity when the
 * fragment was created. The server reply only decides which toast is shown: success, a mapped
 * server error message, or a generic failure.
 */
package com.minonix.pudding.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseFragment;
import com.minonix.pudding.R;
import com.minonix.pudding.activity.NearTTSActivity;
import com.minonix.pudding.adapter.EmoticonsGridAdapter;
import com.minonix.pudding.model.MasterExpression;
import com.minonix.pudding.model.data.EmotionData;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanHttpMasterCmd;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmotionFragment extends BaseFragment implements View.OnClickListener {

    private ApiHelper apiHelper;
    private EmoticonsGridAdapter adapter;

    /**
     * Set once in onCreate and read only by sendExpression to pick the analytics event id.
     */
    private boolean fromNearTTS;//是否来自NearTTS界面

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed once here, so it reflects the hosting activity at creation time; it is false if
        // the fragment is not attached.
        fromNearTTS = isNearTTSActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        apiHelper = ApiHelper.getInstance();
        // Inflating with a null parent means the layout root's own layout params are not resolved
        // against the container.
        return inflater.inflate(R.layout.item_expression_grid, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridView grid = (GridView) view.findViewById(R.id.expression_grid);
        // The adapter survives view recreation, such as returning from the back stack, so
        // buildEmotionList runs only for the first view.
        if (adapter == null) {
            adapter = new EmoticonsGridAdapter(getActivity().getApplicationContext(), buildEmotionList());
        }

        // The listener is set again on every view creation; a null item from the adapter is
        // ignored, so nothing is logged or sent.
        adapter.setOnEmotionClickListener(new EmoticonsGridAdapter.OnEmotionClickListener() {
            @Override
            public void clickItem(EmotionData data) {
                if (data != null){
                    sendExpression(data.getType());
                }
            }
        });
        grid.setAdapter(adapter);
    }

    /**
     * Reads labels through getString, so the fragment must be attached to a context when this
     * runs.
     */
    private List<EmotionData> buildEmotionList() {
        List<EmotionData> list = new ArrayList<>();
        String desEmo1 = getString(R.string.emoji_amazed);
        list.add(new EmotionData(desEmo1, 7, R.drawable.emoji_amazed));
        String desEmo2 = getString(R.string.emoji_love);
        list.add(new EmotionData(desEmo2, 13, R.drawable.emoji_love));
        String desEmo3 = getString(R.string.emoji_query);
        list.add(new EmotionData(desEmo3, 14, R.drawable.emoji_query));
        String desEmo4 = getString(R.string.emoji_cry);
        list.add(new EmotionData(desEmo4, 10, R.drawable.emoji_cry));
        String desEmo5 = getString(R.string.emoji_wink);
        list.add(new EmotionData(desEmo5, 6, R.drawable.emoji_wink));
        String desEmo6 = getString(R.string.emoji_yun);
        list.add(new EmotionData(desEmo6, 15, R.drawable.emoji_yun));
        String desEmo7 = getString(R.string.emoji_meng);
        list.add(new EmotionData(desEmo7, 2, R.drawable.emoji_meng));
        String desEmo8 = getString(R.string.emoji_angry);
        list.add(new EmotionData(desEmo8, 3, R.drawable.emoji_angry));
        String desEmo9 = getString(R.string.emoji_fear);
        list.add(new EmotionData(desEmo9, 9, R.drawable.emoji_fear));
        String desEmo10 = getString(R.string.emoji_happy);
        list.add(new EmotionData(desEmo10, 8, R.drawable.emoji_happy));
        String desEmo11 = getString(R.string.emoji_sleep);
        list.add(new EmotionData(desEmo11, 12, R.drawable.emoji_sleep));
        String desEmo12 = getString(R.string.emoji_sweat);
        list.add(new EmotionData(desEmo12, 5, R.drawable.emoji_sweat));
        return list;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            default:
                break;
        }
    }

    /**
     * Logs the event first, then builds a command whose data carries the current master id and the
     * given type, and sends it asynchronously.
     */
    private void sendExpression(final int type) {
        Map<String, String> params = new HashMap<>();
        // The type is sent as its decimal text, e.g. 7 becomes "7".
        params.put("index", type + "");
        if (fromNearTTS){
            EventAgent.onEvent("15", params);
        }else{
            EventAgent.onEvent("30", params);
        }
        MasterExpression exp = new MasterExpression();
        exp.setMainctl(AccountUtil.getCurrentMasterId());
        exp.setType(type);
        JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
        cmd.setAction("LedControl/showExpression");
        cmd.setData(exp);
        // The response body is not inspected; any successful reply shows the success toast.
        apiHelper.sendMasterCmd(cmd, "EmotionFragment", new Response.Listener<JuanRspData>() {
            @Override
            public void onResponse(JuanRspData response) {
                onExpressionSent(response);
            }

            private void onExpressionSent(JuanRspData response) {
                Toaster.show(R.string.send_exp_succ);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The server error code is mapped to a message; if there is no ApiException or the
                // code has no message, the generic failure text is shown instead.
                ApiException exception = Util.getApiException(error);
                if (exception != null) {
                    String errText = ErrorCodeData.getErrorMsg(exception.getErrorCode());
                    if (!TextUtils.isEmpty(errText)) {
                        Toaster.show(errText);
                    } else {
                        Toaster.show(R.string.send_exp_failed);
                    }
                } else {
                    Toaster.show(R.string.send_exp_failed);
                }
            }
        });
    }

    private boolean isNearTTSActivity() {
        // Returns false when the fragment is detached, because getActivity is then null.
        return getActivity() != null && getActivity() instanceof NearTTSActivity;
    }

}
