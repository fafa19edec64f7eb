/*
 * Lets the user write a habit's text and save it to the server. When the intent carries a
 * HabitData under EXTRA_HABIT_EDIT_CONTENT, the screen opens in edit mode with that content
 * prefilled. The title bar's right button runs saveHabit, which rejects empty text and sends the
 * content through ApiHelper.customSave. On success it toggles the input method, toasts and
 * finishes; on failure it only toasts. A local "habit_db" database is opened on create and closed
 * on destroy.
 */
package com.minonix.pudding.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.dao.DaoMaster;
import com.minonix.pudding.dao.DaoSession;
import com.minonix.pudding.dao.HabitDataDao;
import com.minonix.pudding.model.HabitSaveReq;
import com.minonix.pudding.model.data.HabitData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;

public class HabitEditActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentInput;
    private ApiHelper apiHelper;
    /**
     * True only when a habit was passed in; initInput depends on it, so it is set before initInput
     * runs.
     */
    private boolean editMode;
    private HabitData habit;
    private LocalBroadcastManager broadcastManager;
    private SQLiteDatabase database;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private HabitDataDao habitDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_habit_edit);
        apiHelper = ApiHelper.getInstance();
        habit = (HabitData) getIntent().getSerializableExtra("EXTRA_HABIT_EDIT_CONTENT");
        if (habit != null) {
            editMode = true;
        }
        initInput();
        initTitleBar();
        initDatabase();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        if (database != null) {
            // database stays null if opening failed in initDatabase, hence the check.
            database.close();
        }
        super.onDestroy();
    }

    private void initDatabase() {
        try {
            // Opens or creates the "habit_db" database and derives the session and habit DAO from
            // it; any failure is printed and leaves these fields unset.
            database = new DaoMaster.DevOpenHelper(getApplicationContext(), "habit_db", null).getWritableDatabase();
            daoMaster = new DaoMaster(database);
            daoSession = daoMaster.newSession();
            habitDao = daoSession.getHabitDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_response_list);
        title.setVisibility(android.view.View.VISIBLE);

        TextView rightButton = (TextView) findViewById(R.id.butn_right);
        rightButton.setText(R.string.butn_finish);
        rightButton.setVisibility(android.view.View.VISIBLE);
        rightButton.setOnClickListener(this);

        ImageView leftButton = (ImageView) findViewById(R.id.butn_left);
        leftButton.setImageResource(R.drawable.sel_butn_back);
        leftButton.setVisibility(android.view.View.VISIBLE);
        leftButton.setOnClickListener(this);
    }

    private void initInput() {
        contentInput = (EditText) findViewById(R.id.habit_edit_input);
        if (editMode) {
            String habitContent = habit.getContent();
            contentInput.setText(habitContent);
            // Places the cursor after the existing text so typing continues at the end.
            contentInput.setSelection(habitContent.length());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.butn_left:
                finish();
                break;
            // The right title button shows the finish label and triggers the save.
            case R.id.butn_right:
                saveHabit();
                break;
        }
    }

    private void saveHabit() {
        // content is final so the success listener can use the same text that was sent.
        final String content = contentInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toaster.show(R.string.content_can_not_null);
            return;
        }
        // The request carries only the content text.
        HabitSaveReq req = new HabitSaveReq();
        req.setContent(content);
        apiHelper.customSave(req, "HabitEditActivity", new Response.Listener<JuanRspData>() {
            @Override
            public void onResponse(JuanRspData juanRspData) {
                handleSaveSucceed(juanRspData);
            }

            public void handleSaveSucceed(JuanRspData juanRspData) {
                Util.toggleInputMethod(getApplicationContext());
                onHabitSaved(content);
                Toaster.show(R.string.msg_save_success);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed save keeps the screen and the typed text, so the user can retry.
                Toaster.show(R.string.msg_save_failed);
            }
        });
    }

    private void onHabitSaved(String content) {
    }
}
