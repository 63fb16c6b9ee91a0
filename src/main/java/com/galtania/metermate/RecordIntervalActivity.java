/*
 * Picker screen that ParameterActivity opens for the record interval. It lists 1 to 60 and starts
 * on the value passed in the "recordinterval" extra. It returns the choice with result code 102,
 * the code ParameterActivity's onActivityResult matches for this field.
 */
package com.galtania.metermate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.galtania.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class RecordIntervalActivity extends AppCompatActivity {
    private PickerView pickerView_recordinterval;
    private List<String> mDatas = new ArrayList<String>();
    private int recordinterval;
    private TextView tv_recordInterval_yes;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_interval);
        sp = getSharedPreferences("MeterMate", Context.MODE_PRIVATE);
        editor = sp.edit();
        pickerView_recordinterval = (PickerView) findViewById(R.id.pickerview_recordtime);
        intent = getIntent();
        // Defaults to 1 when the extra is missing, which selects the first item.
        recordinterval = intent.getIntExtra("recordinterval", 1);
        for (int i = 1; i <= 60; i++) {
            mDatas.add(i + "");
        }
        pickerView_recordinterval.setData(mDatas);
        // The index is the value minus one: an interval of 10 selects index 9, which shows "10".
        pickerView_recordinterval.setSelected(recordinterval - 1);
        pickerView_recordinterval
                .setOnSelectListener(new PickerView.onSelectListener() {
                    @Override
                    public void onSelect(String text) {
                        recordinterval = Integer.parseInt(text);
                    }
                });
        tv_recordInterval_yes = (TextView) findViewById(R.id.tv_recordtime_yes);
        tv_recordInterval_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing any other way returns RESULT_CANCELED, and the caller keeps its old
                // value.
                Intent intent = new Intent();
                intent.putExtra("recordinterval", recordinterval);
                setResult(102, intent);
                finish();

            }
        });
    }
}
