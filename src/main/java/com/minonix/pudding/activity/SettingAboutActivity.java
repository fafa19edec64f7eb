/*
 * Shows an about screen as key/value rows: the app version, the current master id, and each field
 * of a master version JSON string. onCreate first fills the list from the version stored through
 * AccountUtil, then asks the server for a fresh one. A non-empty reply is stored and the list is
 * rebuilt from it. Setup and request exceptions are printed and reported to the analytics service.
 * A failed response shows a toast and leaves the rows as they were.
 */
package com.minonix.pudding.activity;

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
import com.minonix.pudding.adapter.SimpleDataAdapter;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.Value;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于
 *
 */
public class SettingAboutActivity extends BaseActivity {

    /**
     * Found once in initListView, which must run before populateList sets its adapter.
     */
    private ListView listView;

    /**
     * Built on the first populateList call around the values list, and reused after that.
     */
    private SimpleDataAdapter adapter;

    /**
     * One list for the life of the screen; populateList clears and refills it rather than
     * replacing it.
     */
    private List<Value> values;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.act_setting_about);
            initListView();
            initTitleBar();
            // Showing the stored version first gives rows before the network reply; with nothing
            // stored, only the two fixed rows appear.
            populateList(AccountUtil.getCurrentMasterVersion());
            requestMasterVersion();
        } catch (Exception e){
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(),e);
        }

    }

    private void initListView(){
        listView = (ListView)findViewById(R.id.list);
    }

    /**
     * Each call builds the rows again from its argument: app version, master id, then one row per
     * JSON key. For example, {"rom":"1.2","hw":"A"} gives four rows.
     */
    private void populateList(String jsonVersion){
        if(values == null){
            values = new ArrayList<>();
        }
        // Clearing first keeps the second call, made after the server reply, from appending a
        // second copy of every row.
        values.clear();

        Value value = new Value();
        value.setKey(getString(R.string.app_version));
        value.setValue(Util.getVersionName(getApplicationContext()));
        values.add(value);

        Value value2 = new Value();
        value2.setKey(getString(R.string.rom_sn));
        value2.setValue(AccountUtil.getCurrentMasterId());
        values.add(value2);

        // A null or empty string skips parsing, leaving just the app version and master id rows.
        if(!TextUtils.isEmpty(jsonVersion)){
            try {
                JSONObject object = new JSONObject(jsonVersion);
                Value value1;
                Iterator<String> it = object.keys();
                while(it.hasNext()){
                    String key = it.next();
                    // getString turns non-string values into text, so {"build":5} gives a row with
                    // "5".
                    String valueStr = object.getString(key);
                    value1 = new Value();
                    value1.setKey(key);
                    value1.setValue(valueStr);
                    values.add(value1);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // After the first call the same adapter and list are kept, and setAdapter below binds the
        // list view to them again.
        if(adapter == null) {
           adapter = new SimpleDataAdapter(values, this);
        }

        listView.setAdapter(adapter);
    }

    /**
     * Sets the title text and makes the back button visible; pressing it finishes the activity.
     */
    private void initTitleBar(){
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.master_about);
        ImageView btnLeft = (ImageView) findViewById(R.id.butn_left);
        btnLeft.setImageResource(R.drawable.sel_butn_back);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void requestMasterVersion(){
        try {
            JuanReqData req = new JuanReqData();
            ApiHelper.getInstance().masterVersion(req, "SettingAboutActivity", new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    // The listener expects the response to be a JSONObject.
                    handleVersion((JSONObject) response);
                }

                public void handleVersion(JSONObject response) {
                    if (null == response) {
                        return;
                    }

                    // optString gives an empty string when "data" is absent, and the check below
                    // treats that as no update. A nested object under "data" comes back as its
                    // JSON text, which populateList can parse.
                    String version = response.optString("data");
                    MLog.logd("SettingAboutActivity", version);
                    if (TextUtils.isEmpty(version)) {
                        return;
                    }
                    // Stored before the rebuild, so the next visit shows this version at once.
                    AccountUtil.setMasterVersion(version);
                    populateList(version);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Only a toast; the rows built from the stored version stay on screen.
                    Toaster.show(R.string.get_data_fail);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(),e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
