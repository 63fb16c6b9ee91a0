/*
 * Lets the user pick a period from 1 to 180, shown in seconds. Confirming writes it to
 * MainActivity.period, to the "appperiod" preference and to MoreActivity's label.
 */
package com.galtania.metermate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.galtania.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class RateActivity extends AppCompatActivity {
    private PickerView pickerView;
    private List<String> mDatas = new ArrayList<String>();
    /**
     * Starts at the current period, so confirming without scrolling keeps the same value.
     */
    private int rate = MainActivity.period;
    private TextView rate_y;
    //定义全局对象
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        sp = getSharedPreferences("MeterMate", Context.MODE_PRIVATE);
        editor = sp.edit();
        pickerView = (PickerView) findViewById(R.id.pickerview);
        for (int i = 1; i <= 180; i++) {
            mDatas.add(i + "");
        }
        pickerView.setData(mDatas);
        // Item i holds the string i+1, so a period of 30 selects index 29.
        pickerView.setSelected(MainActivity.period - 1);
        pickerView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                rate = Integer.parseInt(text);
            }
        });
        rate_y = (TextView) findViewById(R.id.rate_y);
        rate_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static field, the preference and the label are all updated before closing.
                // Leaving any other way discards the choice.
                MainActivity.period = rate;
                editor.putString("appperiod", rate + "");
                editor.commit();
                MoreActivity.rate_tv.setText(MainActivity.period + "s");
                finish();

            }
        });
    }

}
