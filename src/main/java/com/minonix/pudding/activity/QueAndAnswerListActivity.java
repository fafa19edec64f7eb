package com.minonix.pudding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.adapter.QueAndAnsAdapter;
import com.minonix.pudding.model.ResponseDeleteReq;
import com.minonix.pudding.model.ResponseListRsp;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.ResponseListData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The family's own questions with the robot's answers. A row opens QueAndAnsActivity to edit it
 * (the adapter does that), the title button opens it for a new pair; either way the list is
 * loaded again when it comes back.
 */
public class QueAndAnswerListActivity extends BaseActivity {

    private static final String TAG = "QueAndAnswerListActivity";

    /** IntentUtil.startQueAndAnsActivity starts it with request code 0. */
    private static final int REQUEST_QUE_AND_ANS = 0;

    private QueAndAnsAdapter adapter;
    private ApiHelper apiHelper;
    private TextView editButton;
    private View deleteButton;
    private boolean editMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            apiHelper = ApiHelper.getInstance();
            setContentView(R.layout.act_que_and_answer_list);
            initTitleBar();

            // The cached list of the current master shows until the server answers.
            List<ResponseListData> dataList = getCurrentResponseList();
            if (dataList == null) {
                dataList = new ArrayList<ResponseListData>();
            }
            adapter = new QueAndAnsAdapter(this, dataList);
            ListView listView = (ListView) findViewById(R.id.list);
            listView.setAdapter(adapter);
            initEditBar();

            loadResponseList();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_que_and_answer_list);
        title.setVisibility(View.VISIBLE);

        TextView addButton = (TextView) findViewById(R.id.butn_right);
        addButton.setText(R.string.butn_add);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.startQueAndAnsActivity(QueAndAnswerListActivity.this, null);
            }
        });

        ImageView backButton = (ImageView) findViewById(R.id.butn_left);
        backButton.setImageResource(R.drawable.sel_butn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * "Edit" shows a check box on each row and the delete button, which stays disabled until a row
     * is checked; "Done" leaves edit mode.
     */
    private void initEditBar() {
        editButton = (TextView) findViewById(R.id.butn_edit);
        deleteButton = findViewById(R.id.btn_del);
        adapter.setOnCheckChangeListener(new QueAndAnsAdapter.OnCheckChangeListener() {
            @Override
            public void onChang(boolean isSelected) {
                deleteButton.setEnabled(isSelected);
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(!editMode);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChecked();
            }
        });
        setEditMode(false);
    }

    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        adapter.clearCheckList();
        adapter.setEditModle(editMode);
        editButton.setText(editMode ? R.string.butn_done : R.string.edit);
        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        deleteButton.setEnabled(false);
    }

    private void deleteChecked() {
        List<Integer> ids = new ArrayList<Integer>();
        for (ResponseListData data : adapter.getMsgDataList()) {
            ids.add(data.getId());
        }
        if (ids.isEmpty()) {
            return;
        }
        ResponseDeleteReq req = new ResponseDeleteReq();
        req.setIds(ids);
        apiHelper.responseDelete(req, TAG, new Response.Listener<JuanRspData>() {
            @Override
            public void onResponse(JuanRspData response) {
                Toaster.show(R.string.delete_success);
                setEditMode(false);
                loadResponseList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.show(R.string.delete_failed);
            }
        });
    }

    private void loadResponseList() {
        JuanReqData req = new JuanReqData();
        req.setMainctl(AccountUtil.getCurrentMasterId());
        apiHelper.responseList(req, TAG, new Response.Listener<ResponseListRsp>() {
            @Override
            public void onResponse(ResponseListRsp response) {
                List<ResponseListData> dataList = response.getResponseList();
                if (dataList == null) {
                    dataList = new ArrayList<ResponseListData>();
                }
                saveResponseList(dataList);
                adapter.setShowDatas(dataList);
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ApiException exception = Util.getApiException(error);
                if (exception != null) {
                    String errText = ErrorCodeData.getErrorMsg(exception.getErrorCode());
                    if (TextUtils.isEmpty(errText)) {
                        Toaster.show(R.string.loading_failed);
                    } else {
                        Toaster.show(errText);
                    }
                } else {
                    Toaster.show(R.string.loading_failed);
                }
            }
        });
    }

    /**
     * QueAndAnsActivity answers 200 after an edit and 201 after a new pair, also when left by back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_QUE_AND_ANS && (resultCode == 200 || resultCode == 201)) {
            loadResponseList();
        }
    }

    /**
     * The list cached for the current master id (QueAndAnsActivity updates it after an edit), or
     * null.
     */
    private List<ResponseListData> getCurrentResponseList() {
        Map<String, List<ResponseListData>> responseMap = AccountUtil.getResponseMap();
        if (responseMap == null) {
            return null;
        }
        return responseMap.get(AccountUtil.getCurrentMasterId());
    }

    private void saveResponseList(List<ResponseListData> responseList) {
        Map<String, List<ResponseListData>> responseMap = AccountUtil.getResponseMap();
        if (responseMap == null) {
            responseMap = new HashMap<String, List<ResponseListData>>();
        }
        responseMap.put(AccountUtil.getCurrentMasterId(), responseList);
        AccountUtil.setResponseMap(responseMap);
    }
}
