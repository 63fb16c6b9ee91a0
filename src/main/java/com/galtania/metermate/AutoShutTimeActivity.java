/*
 * Lets the user choose an auto-shut time from 1 to 60 on a PickerView and returns the choice to
 * the caller. The starting value comes from the autoshuttime intent extra, with a default of 1.
 * Each picker selection updates the field, and the confirm button sends the field back with result
 * code 101, then finishes.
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

public class AutoShutTimeActivity extends AppCompatActivity{
    private SharedPreferences sp;//UI偏好设置
    private SharedPreferences.Editor editor;//偏好设置编辑器
    private List<String> mDatas = new ArrayList<String>();
    private PickerView pickerView_autoshuttime;
    private TextView tv_autoshuttime_yes;
    private int autoshuttime;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_shut_time);
        sp = getSharedPreferences("MeterMate", Context.MODE_PRIVATE);
        editor = sp.edit();//创建偏好设置编辑器
        pickerView_autoshuttime = (PickerView) findViewById(R.id.pickerview_autoshuttime);
        intent=getIntent();
        autoshuttime= intent.getIntExtra("autoshuttime",1);
        for (int i = 1; i <= 60; i++) {
            mDatas.add("" + i);
        }
        pickerView_autoshuttime.setData(mDatas);
        // Items run from 1 to 60, so an item's index is its value minus one; for example, an extra
        // of 60 selects index 59.
        pickerView_autoshuttime.setSelected(autoshuttime-1);
        pickerView_autoshuttime.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Every item is a decimal string built by the loop above, so parseInt always
                // receives a number.
                autoshuttime= Integer.parseInt(text);
            }
        });

        tv_autoshuttime_yes=(TextView)findViewById(R.id.tv_autoshuttime_yes);

        tv_autoshuttime_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("autoshuttime",autoshuttime);
                // Leaving by Back skips this handler, so no 101 result and no extra are set.
                setResult(101,intent);
                finish();
            }
        });

    }

}
