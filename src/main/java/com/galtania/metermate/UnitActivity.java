/*
 * Lets the user pick a display unit from a wheel and returns the pick to the caller. The starting
 * index comes from the "unit" extra (1 if it is absent). onSelect maps each label back to its
 * position in mDatas (0 for °C through 3 for °C/WB). Confirming returns result code 103 with the
 * chosen index.
 */
package com.galtania.metermate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.galtania.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class UnitActivity extends AppCompatActivity {
	private PickerView pickerView_unit;
	private List<String> mDatas = new ArrayList<String>();
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private int unit;
    private TextView tv_unit_yes;

    private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);
        sp = getSharedPreferences("MeterMate",MODE_PRIVATE);
		editor = sp.edit();

		pickerView_unit = (PickerView) findViewById(R.id.pickerview_unit);
		
		intent = getIntent();
		// The index has to match the order in which mDatas is filled below, because setSelected
		// uses it as the initial position.
		unit = intent.getIntExtra("unit", 1);
		
		mDatas.add("\u2103");
		mDatas.add("\u2109");
		mDatas.add("\u2103/DP");
		mDatas.add("\u2103/WB");

		pickerView_unit.setData(mDatas);
		pickerView_unit.setSelected(unit);
		pickerView_unit.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				// A label that matches none of the four cases leaves unit unchanged.
				if (text.equals("\u2103")) {
					unit = 0;
				} else if (text.equals("\u2109")) {
					unit = 1;
				}else  if (text.equals("\u2103/DP")){
					unit = 2;
				}else if (text.equals("\u2103/WB")){
					unit = 3;
				}
			}
		
		});

        tv_unit_yes = (TextView) findViewById(R.id.tv_unit_yes);
        tv_unit_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回所选单位
                Intent intent = new Intent();
                intent.putExtra("unit",unit);
                // Result code 103 is what the calling activity has to check for to read the "unit"
                // extra.
                UnitActivity.this.setResult(103, intent);
                finish();
            }
        });

	}
}
