package com.smile.android.wristbanddemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.smssdk.SMSSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家/地区选择: lists the countries the SMS service serves; the one tapped goes back as the result,
 * extras "name" (country name) and "code" (dialing code with "+", as the callers show it).
 */
public class AreaCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_code);

        final List<String[]> countries = SMSSDK.getCountryList();
        List<String> items = new ArrayList<>();
        for (String[] country : countries) {
            items.add(country[0] + "  +" + country[1]);
        }
        ListView lvAreaCode = (ListView) findViewById(R.id.lvAreaCode);
        lvAreaCode.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        lvAreaCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("name", countries.get(position)[0]);
                data.putExtra("code", "+" + countries.get(position)[1]);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
