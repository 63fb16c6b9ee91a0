/*
 * Runs the measuring screen: six tabs drive a pager of six child views, and the shared start
 * button switches live sampling on and off. Starting builds a Timer whose task writes a read
 * request to the device characteristic every MainActivity.period seconds. Stopping, saving, or any
 * MoreActivity handler cancels that task and timer through the static fields here. Reset blanks
 * the four readouts and clears the list and every chart series, without touching the timer.
 * initPager must run after the layout is inflated, because every widget lookup goes through the
 * root view.
 */
package com.galtania.metermate;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galtania.adapter.MyViewPagerAdapter;
import com.galtania.childfragment.MeasureChildBoolFragment;
import com.galtania.childfragment.MeasureChildDewFragment;
import com.galtania.childfragment.MeasureChildHuaFragment;
import com.galtania.childfragment.MeasureChildHumFragment;
import com.galtania.childfragment.MeasureChildTabulationFragment;
import com.galtania.childfragment.MeasureChildTemFragment;
import com.galtania.service.BluetoothLEService;
import com.galtania.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MeasureFragment extends Fragment implements TabLayout.OnTabSelectedListener{

    /**
     * Root of the inflated layout; assigned in onCreateView before initPager runs.
     */
    private View v;
    private List<Fragment> fragments = null;
    private MyViewPagerAdapter pagerAdapter;
    /**
     * Static list of readings shown by the tabulation page; replaced with a new empty list each
     * time initPager runs, and emptied by reset.
     */
    public static ArrayList<HashMap<String, String>> arrayList;
    /**
     * Set true when sampling starts and on every tick; MoreActivity sets it false before storage
     * and clear commands.
     */
    public static boolean style = false;
    public BluetoothLEService service;
    /**
     * Shared with MoreActivity, whose handlers force it back to true whenever they halt sampling.
     */
    public static boolean start_or_stop = true;//处于停止状态时为true
    /**
     * Static so other screens can cancel it; null whenever sampling is stopped through any of the
     * shown stop paths.
     */
    public static TimerTask task;
    private TabLayout tabLayout;
    private MyViewPager pager;
    /**
     * Created anew on each start and cancelled and nulled on stop, because a cancelled Timer
     * cannot schedule again.
     */
    public static Timer timer;
    /**
     * Static readout views, so code outside this fragment can update them; reset writes
     * placeholders into all four.
     */
    public static TextView now_tem;
    public static TextView now_hum;
    public static TextView now_dew;
    public static TextView now_shi;
    private Button save;
    private Button  resu;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No parent is passed, so the view is created without being attached here.
        v = inflater.inflate(R.layout.measure_fragment, null);

        initPager();
        return v;
    }

    private void initPager() {
        // Tab order must match the order pages are added below, since onTabSelected uses the tab
        // position directly as the page index.
        String[] meterTabs = {getResources().getString(R.string.tem).toString(),
                getResources().getString(R.string.therm).toString(),
                getResources().getString(R.string.hum).toString(),
                getResources().getString(R.string.dew).toString(),
                getResources().getString(R.string.wetbulb).toString(),
                getResources().getString(R.string.list).toString()};
        arrayList = new ArrayList<>();
        tabLayout = (TabLayout) v.findViewById(R.id.date_tab);
        // Scrollable mode lets all six labels fit on narrow screens.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (String meterTab : meterTabs) {
            tabLayout.addTab(tabLayout.newTab().setText(meterTab));
        }
        tabLayout.setOnTabSelectedListener(this);
        now_tem = (TextView)v.findViewById(R.id.now_tem);
        now_hum = (TextView)v.findViewById(R.id.now_hum);
        now_dew = (TextView)v.findViewById(R.id.now_dew);
        now_shi = (TextView)v.findViewById(R.id.now_shi);
        save = (Button)v.findViewById(R.id.save);
        resu = (Button) v.findViewById(R.id.resu);
        fragments = new ArrayList<>();
        pager = (MyViewPager) v.findViewById(R.id.smallPager);
        // A limit of six keeps all six pages alive once created, rather than rebuilding them as
        // the user switches tabs.
        pager.setOffscreenPageLimit(6);
        // Pages are added after the adapter is attached; the notifyDataSetChanged call after the
        // last addition prompts the pager to refresh.
        pagerAdapter = new MyViewPagerAdapter(getChildFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        fragments.add(new MeasureChildTemFragment());
        fragments.add(new MeasureChildHuaFragment());
        fragments.add(new MeasureChildHumFragment());
        fragments.add(new MeasureChildDewFragment());
        fragments.add(new MeasureChildBoolFragment());
        fragments.add(new MeasureChildTabulationFragment());
        pagerAdapter.notifyDataSetChanged();
        // Writes below go through MainActivity.mBluetoothLEService, not this instance.
        service = new BluetoothLEService();
        // The start button belongs to MainActivity and is static, so MoreActivity also resets its
        // label when it halts sampling.
        MainActivity.start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection the click only opens BluetoothActivity, and sampling state
                // is left unchanged.
                if(MainActivity.connect){
                    style = true;
                    MoreActivity.GET = true;
                    if(start_or_stop) {//判断是否处于停止状态可以开始
                        MainActivity.start.setText(getResources().getString(R.string.Stop));;
                        start_or_stop = false;
                        // A fresh Timer and task per start; the stop branch cancels and nulls
                        // both.
                        timer = new Timer();
                        task = new TimerTask() {
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                            @Override
                            public void run() {
                                // Runs on the Timer's background thread; startTime is overwritten
                                // on each tick, so it holds the time of the latest request.
                                MoreActivity.GET = true;
                                style = true;
                                MainActivity.startTime = System.currentTimeMillis();

                                Log.e("TAG", "run:888888 ");

                                byte[] value;
                                // Chooses a four-byte request for the new protocol or a ten-byte
                                // one otherwise.
                                if(MainActivity.isNewAgreement==1){//新版指令
                                    value=new byte[]{0x54,0x35, 0x04, 0x52};
                                }else{
                                    value = new byte[]{0x3A,0x69,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30};
                                }
                                // Until a writable characteristic exists, ticks still update the
                                // flags but send nothing.
                                if (MainActivity.mWriteChatacteristic != null) {
                                    MainActivity.mWriteChatacteristic.setValue(value);
                                    // No-response writes do not wait for the device to acknowledge
                                    // each request.
                                    MainActivity.mWriteChatacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                    MainActivity.mBluetoothLEService.writeCharacteristic(MainActivity.mWriteChatacteristic);
                                }
                            }
                        };
                        // Both protocol values schedule the same way: the first run comes at 500
                        // ms, then one every period seconds. For example, period 2 gives runs at
                        // 500, 2500 and 4500 ms. Timer rejects a non-positive period, and any
                        // other new_or_old value leaves the task unscheduled.
                        if(MainActivity.new_or_old==1){
                            timer.schedule(task,500,MainActivity.period*1000);
                        }
                        if(MainActivity.new_or_old==2){
                            timer.schedule(task,500,MainActivity.period*1000);
                        }
                    }
                    else{//当处于开始过程中点击时
                        // The stop path also zeroes startTime and endTime; the task is cancelled
                        // before its timer, and both are nulled so the next start rebuilds them.
                        MainActivity.start.setText(getResources().getString(R.string.Start));;
                        start_or_stop = true;
                        MainActivity.startTime = 0;
                        MainActivity.endTime = 0;
                        if(task!=null){
                            task.cancel();
                            task = null;
                        }
                        if(timer!=null){
                            timer.cancel();
                            timer = null;
                        }
                    }
                }
                else{
                    Intent intent = new Intent(v.getContext(),BluetoothActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Reset clears only what is displayed and held in memory; if sampling is running, its
        // timer keeps going.
        resu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Placeholder text replaces the last readings.
                now_tem.setText("——/——");
                now_hum.setText("——");
                now_dew.setText("——");
                now_shi.setText("——");
                // The shared list in SaveFileActivity is cleared together with this fragment's
                // list.
                SaveFileActivity.meterDates.clear();
                arrayList.clear();
                // The table adapter is notified after its backing list is emptied, so the page
                // redraws with no rows.
                MeasureChildTabulationFragment.adapter.notifyDataSetChanged();
                // The temperature counter returns to 0 along with the series clears, and each
                // chart is repainted after its series is emptied.
                MeasureChildTemFragment.counter = 0;
                MeasureChildTemFragment.seriestem.clear();
                MeasureChildTemFragment.mChartView.repaint();
                MeasureChildHumFragment.serieshum.clear();
                MeasureChildHumFragment.mChartView.repaint();
                MeasureChildDewFragment.seriesdew.clear();
                MeasureChildDewFragment.mChartView.repaint();
                MeasureChildBoolFragment.seriesbool.clear();
                MeasureChildBoolFragment.mChartView.repaint();
                MeasureChildHuaFragment.seriesou.clear();
                MeasureChildHuaFragment.mChartView.repaint();


            }
        });
        // Saving stops sampling the same way the stop branch does, but leaves startTime and
        // endTime as they are, then opens SaveFileActivity.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //任务测试完毕，点击保存
                MainActivity.start.setText(getResources().getString(R.string.Start));;
                    start_or_stop = true;
                if(task!=null){
                    task.cancel();
                    task = null;
                }
                if(timer!=null){
                    timer.cancel();
                    timer = null;
                }
                Intent intent = new Intent(v.getContext(), SaveFileActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The index comes straight from a tab position, 0 to 5.
     */
    public void setCurrentPage(int pageIndex) {
        pager.setCurrentItem(pageIndex);
    }

    /**
     * Only calls the superclass; no extra setup happens here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Connects tab selection to the pager, one tab per page.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int postion = tab.getPosition();
        setCurrentPage(postion);
    }
    /**
     * Unselect and reselect need no action, since only the newly selected tab moves the pager.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    @Override
    public void onTabReselected(TabLayout.Tab tab) {}
}
