/*
 * Shows the rows of MeasureFragment.arrayList in a list, one row layout per map, and exposes the
 * adapter and list through static fields. Each row's TIME, TEM, OU, HUM, DEW and BOOL values go by
 * position to the six TextViews listed in the adapter.
 */
package com.galtania.childfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galtania.metermate.MeasureFragment;
import com.galtania.metermate.R;

public class MeasureChildTabulationFragment extends Fragment
{
    private View v;
    /**
     * Static, so each new view overwrites these; the adapter keeps the list it was given, and
     * later changes to it appear once the adapter is notified.
     */
    public static SimpleAdapter adapter;
    public static ListView data_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        v = inflater.inflate(R.layout.measure_child_tabulation_fragment, null);

        data_list = (ListView)v.findViewById(R.id.data_list);
        data_list.setSelection(130);
        data_list.setVisibility(View.VISIBLE);
        /*创建adapter对象*/
        adapter = new SimpleAdapter(v.getContext(), MeasureFragment.arrayList, R.layout.data_item,
                new String[]{"TIME", "TEM", "OU", "HUM","DEW","BOOL"}, new int[]{R.id.tvTime, R.id.tvTem, R.id.tvHua, R.id.tvHum, R.id.tvDew,R.id.tvBool});
        /*添加并且显示*/
        data_list.setAdapter(adapter);
        // While the adapter has no rows, the list shows this view in its place.
        data_list.setEmptyView(v.findViewById(R.id.data_list_empty));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
}
