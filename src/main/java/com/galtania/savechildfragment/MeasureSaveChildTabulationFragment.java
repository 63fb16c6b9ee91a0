/*
 * Shows the saved readings held in FileActivity.meterDates as a scrolling table. onCreateView
 * picks which header column to show from FileActivity.type, turns each reading into a map of
 * formatted strings, and binds those maps to row views through a SimpleAdapter. The table reflects
 * the static list as it stood when the view was built.
 */
package com.galtania.savechildfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galtania.domain.MeterDate;
import com.galtania.metermate.FileActivity;
import com.galtania.metermate.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tab interface 表格视图
 */
public class MeasureSaveChildTabulationFragment extends Fragment {

	private View rootView;
	private ListView save_data_list;
	private TextView tab_time;
	private TextView tab_seq;
	private SimpleAdapter save_adapter;
	private NumberFormat numberFormat;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.measure_save_tabulation_fragment,
				null);
		save_data_list = (ListView) rootView.findViewById(R.id.data_save_list);
		tab_time= (TextView) rootView.findViewById(R.id.tab_time);
		tab_seq= (TextView) rootView.findViewById(R.id.tab_seq);
		// Only "Storage" and "Real-Time" toggle the two header views; any other type leaves both
		// as the layout defines them.
		if (FileActivity.type.equals("Storage")) {
			tab_time.setVisibility(View.GONE);
			tab_seq.setVisibility(View.VISIBLE);
		} else {
			if (FileActivity.type.equals("Real-Time")) {

				tab_seq.setVisibility(View.GONE);
				tab_time.setVisibility(View.VISIBLE);
			}
		}
		// 初始化表格视图
		save_data_list.setVisibility(View.VISIBLE);
		ArrayList<HashMap<String, String>> save_arrayList = new ArrayList<HashMap<String, String>>();
		// One default-locale formatter serves every cell, so with at most one fraction digit 23.46
		// shows as "23.5" and 20.0 as "20".
		numberFormat = NumberFormat.getNumberInstance();
		// 设置要显示的小数位
		numberFormat.setMaximumFractionDigits(1);
		for (MeterDate meterDate : FileActivity.meterDates) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("TIME", meterDate.getTime());
			hashMap.put("TEM", numberFormat.format(meterDate.getTem()) + "℃");
			hashMap.put("HUM", numberFormat.format(meterDate.getHum()) + "%");
			hashMap.put("DEW", numberFormat.format(meterDate.getDew()) + "℃");
			hashMap.put("BOOL", numberFormat.format(meterDate.getBool()) + "℃");
			hashMap.put("OU", numberFormat.format(meterDate.getOu()) + "℉");
			save_arrayList.add(hashMap);
		}
		// Keys and view ids pair up by position, so the OU value lands in tvHua; reordering one
		// array without the other puts values in the wrong columns.
		save_adapter = new SimpleAdapter(rootView.getContext(), save_arrayList,
				R.layout.data_item, new String[] { "TIME", "TEM", "HUM", "DEW",
						"BOOL", "OU" }, new int[] { R.id.tvTime, R.id.tvTem,
						R.id.tvHum, R.id.tvDew, R.id.tvBool, R.id.tvHua });
		save_data_list.setAdapter(save_adapter);
		// When meterDates is empty, the list is hidden and this placeholder is shown instead.
		save_data_list.setEmptyView(rootView
				.findViewById(R.id.data_save_list_empty));
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
