/*
 * Provides a screen for writing a new question-and-answer pair, or for editing one that the caller
 * passes in through the intent extra. onCreate sets edit mode when that extra is present and
 * pre-fills both fields. The title bar's finish button runs submit, which checks the input, posts
 * the pair through ApiHelper and, on success, writes the cached response list for the current
 * master id back through AccountUtil before closing. Every way of leaving, whether by back press,
 * left arrow or successful save, goes through finishWithResult. Focus changes restyle both fields
 * so the focused one stands out.
 */
package com.minonix.pudding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.model.ResponseSaveReq;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.ResponseListData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueAndAnsActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private final static String TAG = "QueAndAnsActivity";
    private ApiHelper apiHelper;
    private EditText   questionEdit;
    private EditText   answerEdit;
    private ImageView avatarView;

    /**
     * Holds the record being edited, or null when creating; its id is sent with the request and
     * used to match entries in the cached list.
     */
    private ResponseListData responseData;
    /**
     * Set once in onCreate and read by the title, the analytics event, the request id, the success
     * handler and the result code.
     */
    private boolean          editMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is printed and reported to MobclickAgent, and the activity
        // stays open with whatever views were already set up.
        try{
            apiHelper = ApiHelper.getInstance();

            Intent intent = getIntent();
            responseData = (ResponseListData) intent.getSerializableExtra("EXTRA_RESPONSELIST_DATA");
            // True exactly when the caller supplied a record, so a missing or null extra means
            // create mode.
            editMode = responseData != null;

            setContentView(R.layout.act_que_and_ans);
            questionEdit = (EditText) findViewById(R.id.question);
            answerEdit = (EditText) findViewById(R.id.answer);
            avatarView = (ImageView) findViewById(R.id.im_avator);
            // Both fields share this activity as their focus listener, so onFocusChange restyles
            // the pair together.
            questionEdit.setOnFocusChangeListener(this);
            answerEdit.setOnFocusChangeListener(this);

            Util.setInputFilters(questionEdit, 60);
            Util.setInputFilters(answerEdit, 60);

            if (editMode) {
                String question = responseData.getQuestion();
                String response = responseData.getResponse();

                if (!TextUtils.isEmpty(question)) {
                    questionEdit.setText(question);
                    // Places the cursor after the pre-filled text; a 5-character question leaves
                    // it at index 5.
                    questionEdit.setSelection(question.length());
                }

                if (!TextUtils.isEmpty(response)) {
                    answerEdit.setText(response);
                    answerEdit.setSelection(response.length());
                }
            }

            // Must follow setContentView because it looks up title-bar views in the inflated
            // layout.
            setupTitleBar();
        }catch (Exception ignored){
            ignored.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(), ignored);
        }
    }

    private void setupTitleBar() {
        TextView titleText = (TextView) findViewById(R.id.title);

        if (editMode) {
            titleText.setText(R.string.title_response_edit);
        } else {
            titleText.setText(R.string.title_response);
        }

        titleText.setVisibility(View.VISIBLE);

        TextView rightView = (TextView) findViewById(R.id.butn_right);
        rightView.setText(R.string.butn_finish);
        rightView.setTextColor(getResources().getColor(R.color.blue_theme));
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);

        ImageView leftView = (ImageView) findViewById(R.id.butn_left);
        leftView.setImageResource(R.drawable.sel_butn_back);
        leftView.setVisibility(View.VISIBLE);

        // The left arrow leaves the same way as the back button, with no save.
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();

            if (id == R.id.butn_right) {
                submit();
            }
        }catch (Exception ignored){
            ignored.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(), ignored);
        }
    }

    private void submit() {
        try{
            // Different analytics event ids separate edits from new entries; the event fires on
            // every tap, before validation.
            if (editMode) {
                EventAgent.onEvent("36");
            } else {
                EventAgent.onEvent("35");
            }

            // Trimming makes whitespace-only input count as empty in the check below.
            final String question = questionEdit.getText().toString().trim();
            final String answer = answerEdit.getText().toString().trim();

            if (TextUtils.isEmpty(question) || TextUtils.isEmpty(answer)) {
                Toaster.show(R.string.content_can_not_null);
                return;
            }

            // Only the question has a minimum length, read from the diy_que_min_len resource; the
            // answer just has to be non-empty.
            if (question.length() < getResources().getInteger(R.integer.diy_que_min_len)) {
                Toaster.show(R.string.question_must_two_len);
                return;
            }

            ResponseSaveReq reqData = new ResponseSaveReq();
            reqData.setQuestion(question);
            reqData.setResponse(answer);
            // In create mode no id is put on the request.
            if (editMode) {
                reqData.setId(responseData.getId());
            }

            // The dialog stays up until either callback below hides it.
            final ProgressView progressView = new ProgressView(this, R.string.posting_answer);
            progressView.show();

            // question and answer are final so the callbacks, which run after submit returns, can
            // write them into cached entries.
            apiHelper.responseSave(reqData, TAG, new Response.Listener<JuanRspData>() {
                @Override
                public void onResponse(JuanRspData response) {
                    onSaveSuccess(response);
                }

                public void onSaveSuccess(JuanRspData response) {
                    Toaster.show(R.string.post_answer_success);

                    List<ResponseListData> responseList = getCurrentResponseList();

                    if (editMode) {
                        // With nothing cached there is nothing to patch, so the screen closes
                        // without writing the cache.
                        if (responseList == null || responseList.isEmpty()) {
                            finishWithResult();
                            progressView.hide();
                            return;
                        }

                        // Every cached entry whose id equals the edited record's id takes the new
                        // text.
                        for (ResponseListData data : responseList) {
                            if (data.getId() == responseData.getId()) {
                                data.setQuestion(question);
                                data.setResponse(answer);
                            }
                        }
                    }

                    // Also reached in create mode, where the list is written back exactly as it
                    // was read.
                    saveResponseList(responseList);

                    finishWithResult();
                    progressView.hide();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On failure the dialog is hidden but the screen stays open, so the user can
                    // correct the input and submit again.
                    progressView.hide();

                    ApiException exception = Util.getApiException(volleyError);

                    // With no ApiException a generic failure message is shown; otherwise a local
                    // message for the error code is preferred and the server's description is used
                    // when that lookup is empty.
                    if (exception == null) {
                        Toaster.show(R.string.post_answer_fail);
                    } else {
                        String errorMsg = ErrorCodeData.getErrorMsg(exception.getErrorCode());

                        if (TextUtils.isEmpty(errorMsg)) {
                            Toaster.show(exception.getErrorDesc());
                        } else {
                            Toaster.show(errorMsg);
                        }
                    }
                }
            });
        }catch (Exception ignored){
            ignored.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(), ignored);
        }
    }

    /**
     * Returns null when there is no stored map, when the current master id has no entry, or when
     * reading throws; exceptions are reported, not rethrown.
     */
    private List<ResponseListData> getCurrentResponseList() {
        List<ResponseListData> responseList = null;

        try {
            Map<String, List<ResponseListData>> responseMap = AccountUtil.getResponseMap();

            if (responseMap == null) {
                return responseList;
            }

            String masterId = AccountUtil.getCurrentMasterId();
            responseList = responseMap.get(masterId);
        } catch (Exception e) {
            MobclickAgent.reportError(this.getApplicationContext(), e);
        }

        return responseList;
    }

    /**
     * Creates the map if none is stored, replaces only the current master id's entry, then stores
     * the whole map again.
     */
    private void saveResponseList(List<ResponseListData> responseList) {
        try {
            Map<String, List<ResponseListData>> responseMap = AccountUtil.getResponseMap();

            if (responseMap == null) {
                responseMap = new HashMap<String, List<ResponseListData>>();
            }

            String masterId = AccountUtil.getCurrentMasterId();
            responseMap.put(masterId, responseList);

            AccountUtil.setResponseMap(responseMap);
        }catch (Exception ignored){
            ignored.printStackTrace();
            MobclickAgent.reportError(this.getApplicationContext(), ignored);
        }
    }

    /**
     * The caller can tell the mode by the result code, 200 for edit and 201 for create; the same
     * code is set even when nothing was saved, as on back press.
     */
    private void finishWithResult() {
        if (editMode) {
            setResult(200);
        } else {
            setResult(201);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Ignores v and hasFocus and checks which field holds focus now, so both fields are restyled
     * together; if neither is focused nothing changes.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The focused question field gets the input colors and background, while the answer
        // switches to white text on its own background.
        if (questionEdit.isFocused()) {
            MLog.logd(TAG, "--- question editText focused ---");
            questionEdit.setHintTextColor(getResources().getColor(R.color.input_hint_color));
            questionEdit.setTextColor(getResources().getColor(R.color.input_color));
            questionEdit.setBackgroundResource(R.drawable.bg_diy_input);
            answerEdit.setHintTextColor(getResources().getColor(R.color.white));
            answerEdit.setTextColor(getResources().getColor(R.color.white));
            answerEdit.setBackgroundResource(R.drawable.bg_diy_a);
        } else if (answerEdit.isFocused()) {
            // Mirror of the branch above, with the answer field highlighted and the question
            // dimmed.
            MLog.logd(TAG, "*** answer editText focused ***");
            questionEdit.setHintTextColor(getResources().getColor(R.color.white));
            questionEdit.setTextColor(getResources().getColor(R.color.white));
            questionEdit.setBackgroundResource(R.drawable.bg_diy_q);
            answerEdit.setHintTextColor(getResources().getColor(R.color.input_hint_color));
            answerEdit.setTextColor(getResources().getColor(R.color.input_color));
            answerEdit.setBackgroundResource(R.drawable.bg_diy_input_r);
        }
    }
}
