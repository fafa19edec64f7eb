package com.minonix.pudding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;

/**
 * Country code picker. Callers start it for result (request 100); a tapped row "+7 Russia" comes
 * back as RESULT_OK with "show" = "+7" (the pcode), "code" = "7" and "name" = "Russia".
 */
public class AreaCodeActivity extends BaseActivity {

    private String[] areaCodes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_area_code);
        initTitleBar();
        initList();
    }

    private void initTitleBar() {
        ImageView backButton = (ImageView) findViewById(R.id.butn_left);
        backButton.setImageResource(R.drawable.sel_butn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_area_code);
    }

    private void initList() {
        areaCodes = getResources().getStringArray(R.array.area_code);
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_area_code, areaCodes));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnAreaCode(areaCodes[position]);
            }
        });
    }

    private void returnAreaCode(String entry) {
        int space = entry.indexOf(' ');
        String show = entry.substring(0, space);
        Intent data = new Intent();
        data.putExtra("show", show);
        data.putExtra("code", show.substring(1));
        data.putExtra("name", entry.substring(space + 1));
        setResult(RESULT_OK, data);
        finish();
    }
}
