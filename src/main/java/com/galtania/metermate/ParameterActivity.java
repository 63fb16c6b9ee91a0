/*
 * Shows and edits four meter settings: unit, auto-shutoff, alarm and record interval. On creation
 * it loads the last saved values from the MeterMate preferences, registers a receiver for
 * BROADCAST_ACTION that overwrites the fields from byte extras, and sends a 4-byte request frame
 * through the write characteristic held statically by MainActivity. Each value row opens a child
 * screen, and the result code that screen returns tells which field its value belongs to. Save
 * sends all four values in one 8-byte frame and stores them in preferences in the same step. Along
 * the way it sets static flags in MainActivity, MoreActivity and MeasureFragment.
 */
package com.galtania.metermate;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class ParameterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Action the receiver registered in init listens for; its byte extras unit, autoshuttime, beep
     * and recordinterval refresh the fields and views.
     */
    public static final String BROADCAST_ACTION = "com.example.corn";
    public ImageView iv_parameter_back;
    public TextView tv_parameter_save;
    public TextView tv_parameter_unitvalue;
    public RelativeLayout rl_parameter_unit;
    public RelativeLayout rl_parameter_autoshuttime;
    public TextView tv_parameter_autoshuttime;
    public RelativeLayout rl_parameter_recordinterval;
    public TextView tv_parameter_recordinterval;
    public Switch switch_parameter_autoshut;
    public Switch switch_parameter_alarm;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Unit code: 0 shows ℃, 1 shows ℉, 2 shows ℃/DP and 3 shows ℃/WB; any other value leaves the
     * label as it was. It is sent as byte 4 of the save frame and stored as "unit".
     */
    public int unitvalue;

    /**
     * Auto-shutoff minutes; sent as byte 5 of the save frame only while isAuto is true, and stored
     * as "autoshuttime" either way.
     */
    public int autoshuttime;
    /**
     * String read from preferences in init; the display and the frame use the int autoshuttime
     * instead.
     */
    public String autoShuttime;

    /**
     * Record interval in seconds, sent as byte 7 of the save frame and stored as "period".
     */
    public int recordtime;
    public String recordInterval;

    private BroadcastReceiver mBroadcastReceiver;


    public String unitValue;
    public String beep;
    /**
     * Mirrors the auto-shutoff switch through its listener, including when the receiver calls
     * setChecked.
     */
    public Boolean isAuto;
    /**
     * 1 for on and 0 for off once the alarm switch listener has run; sent as byte 6 of the save
     * frame.
     */
    public int alarm;

    /**
     * init runs before synchronization so the receiver is registered, and the views and stored
     * values are in place, before the request frame goes out.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parameter);
        init();
        synchronization();
    }

    private void init() {
        iv_parameter_back = (ImageView) findViewById(R.id.iv_parameter_back);
        tv_parameter_save = (TextView) findViewById(R.id.tv_parameter_save);
        iv_parameter_back.setOnClickListener(this);
        tv_parameter_save.setOnClickListener(this);
        switch_parameter_alarm = (Switch) findViewById(R.id.switch_parameter_alarm);
        rl_parameter_autoshuttime = (RelativeLayout) findViewById(R.id.rl_parameter_autoshuttime);
        rl_parameter_recordinterval = (RelativeLayout) findViewById(R.id.rl_parameter_recordinterval);
        tv_parameter_autoshuttime = (TextView) findViewById(R.id.tv_parameter_autoshuttime);
        tv_parameter_recordinterval = (TextView) findViewById(R.id.tv_parameter_recordinterval);
        rl_parameter_unit = (RelativeLayout) findViewById(R.id.rl_parameter_unit);
        tv_parameter_unitvalue = (TextView) findViewById(R.id.tv_parameter_unitvalue);
        rl_parameter_unit.setOnClickListener(this);
        rl_parameter_autoshuttime.setOnClickListener(this);
        rl_parameter_recordinterval.setOnClickListener(this);
        switch_parameter_autoshut = (Switch) findViewById(R.id.switch_parameter_autoshut);

        // Same preferences file that RateActivity and RecordIntervalActivity open; the editor is
        // kept for save.
        sp = getSharedPreferences("MeterMate", Context.MODE_PRIVATE);
        editor = sp.edit();
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION);
        registerReceiver(mBroadcastReceiver, intentFilter);
        // The defaults are the int fields, which are still 0 at this point, so a missing key
        // yields "0".
        recordInterval = sp.getString("period", recordtime + "");
        autoShuttime = sp.getString("autoshuttime", autoshuttime + "");
        beep = sp.getString("alarm", alarm + "");
        unitValue = sp.getString("unit", unitValue + "");
        isAuto = sp.getBoolean("autoswitch", false);
        // The switch is set before its listener is attached, so this does not fire the listener;
        // isAuto already holds the stored value.
        if (isAuto) {
            switch_parameter_autoshut.setChecked(true);
            rl_parameter_autoshuttime.setVisibility(View.VISIBLE);
        } else {
            switch_parameter_autoshut.setChecked(false);
            rl_parameter_autoshuttime.setVisibility(View.GONE);
        }
        // Needs all four keys already stored as decimal strings, which is the form save writes
        // them in.
        recordtime = Integer.parseInt(sp.getString("period", null));
        autoshuttime = Integer.parseInt(sp.getString("autoshuttime", null));
        alarm = Integer.parseInt(sp.getString("alarm", null));
        unitvalue = Integer.parseInt(sp.getString("unit", null));

        tv_parameter_autoshuttime.setText(autoshuttime + " min");
        tv_parameter_recordinterval.setText(recordtime + " s");

        //设置开关状态改变监听器
        switch_parameter_autoshut
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean ischeaked) {
                        // Only shows or hides the minutes row and records the choice; the device
                        // learns it on save.
                        if (ischeaked) {
                            isAuto = true;
                            rl_parameter_autoshuttime.setVisibility(View.VISIBLE);
                        } else {
                            rl_parameter_autoshuttime.setVisibility(View.GONE);

                            isAuto = false;

                        }
                    }
                });



        // Example: a stored "2" parses to 2, and the label reads ℃/DP.
        switch (unitvalue) {
            case 0:
                tv_parameter_unitvalue.setText("℃");

                break;
            case 1:
                tv_parameter_unitvalue.setText("℉");

                break;

            case 2:
                tv_parameter_unitvalue.setText("℃/DP");

                break;
            case 3:
                tv_parameter_unitvalue.setText("℃/WB");
                break;
            default:
                break;
        }


        // Any non-zero alarm code shows the switch on. The listener is attached afterwards, so
        // this initial state does not rewrite alarm.
        if (alarm == 0) {
            switch_parameter_alarm.setChecked(false);
        } else {
            switch_parameter_alarm.setChecked(true);
        }
        switch_parameter_alarm
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean ischeaked) {
                        // Brings alarm back to 0 or 1 whatever code was loaded.
                        if (ischeaked) {
                            alarm = 1;
                        } else {
                            alarm = 0;
                        }
                    }
                });
    }

    /**
     * The flags are set even when no characteristic exists, in which case nothing is sent. The
     * write uses WRITE_TYPE_NO_RESPONSE, so no reply is awaited here. onPause clears
     * isSynchronizationParameter again.
     */
    public void synchronization() {
        MeasureFragment.style = false;
        MoreActivity.GET = true;
        MainActivity.isSynchronizationParameter = true;
        byte[] param = new byte[]{0x54, 0x31, 0x04, 0x52};

        if (MainActivity.mWriteChatacteristic != null) {
            MainActivity.mWriteChatacteristic.setValue(param);
            MainActivity.mWriteChatacteristic
                    .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            MainActivity.mBluetoothLEService.writeCharacteristic(MainActivity.mWriteChatacteristic);
        }
    }

    /**
     * 按键监听函数
     *
     */
    public void onClick(View v) {
        // Each value row passes its current value to the child screen so the picker opens on it.
        // Request codes 101 to 103 match the result codes that onActivityResult checks.
        switch (v.getId()) {
            case R.id.iv_parameter_back:
                finish();
                break;
            case R.id.rl_parameter_autoshuttime:

                Intent durationIntent = new Intent(this,
                        AutoShutTimeActivity.class);
                durationIntent.putExtra("autoshuttime", autoshuttime);
                startActivityForResult(durationIntent, 101);

                break;
            case R.id.rl_parameter_recordinterval:

                Intent recordtimeIntent = new Intent(this,
                        RecordIntervalActivity.class);
                recordtimeIntent.putExtra("recordinterval", recordtime);
                startActivityForResult(recordtimeIntent, 102);

                break;
            case R.id.rl_parameter_unit:

                Intent unitIntent = new Intent(this, UnitActivity.class);
                unitIntent.putExtra("unit", unitvalue);
                startActivityForResult(unitIntent, 103);

                break;
            case R.id.tv_parameter_save:
                // Saving needs a live connection; otherwise only a toast appears and nothing
                // changes.
                if (MainActivity.connect) {
                    save();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.Pleaseconnectthedevice), Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }
    }

    /**
     * 使用startActivityForResult方法启动一个activity 处理从activity退回来的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode: each child screen finishes with its own code,
        // as RecordIntervalActivity does with 102. Leaving a child with back gives RESULT_CANCELED
        // (0), which matches no branch, so the values stay unchanged. Example: picking 15 in the
        // interval screen returns code 102, which sets recordtime to 15 and the label to "15 s".
        if (resultCode == 101) {
            autoshuttime = data.getIntExtra("autoshuttime", 1);

            tv_parameter_autoshuttime.setText(autoshuttime + " min");
        } else if (resultCode == 102) {
            recordtime = data.getIntExtra("recordinterval", 1);

            tv_parameter_recordinterval.setText(recordtime + " s");
        } else if (resultCode == 103) {
            // Falls back to 1 (℉) when the extra is missing.
            unitvalue = data.getIntExtra("unit", 1);

            switch (unitvalue) {
                case 0:
                    tv_parameter_unitvalue.setText("℃");

                    break;
                case 1:
                    tv_parameter_unitvalue.setText("℉");

                    break;

                case 2:
                    tv_parameter_unitvalue.setText("℃/DP");

                    break;
                case 3:
                    tv_parameter_unitvalue.setText("℃/WB");

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops any running measurement first: it restores the Start label and cancels and nulls
     * MeasureFragment's task and timer, so a later start creates fresh ones. Then it sends the
     * frame and persists the values.
     */
    public void save() {
        MainActivity.start.setText(getResources().getString(R.string.Start));
        MeasureFragment.start_or_stop = true;
        if (MeasureFragment.task != null) {
            MeasureFragment.task.cancel(); // 将原任务从队列中移除
            MeasureFragment.task = null;
        }
        if (MeasureFragment.timer != null) {
            MeasureFragment.timer.cancel(); // 将原任务从队列中移除
            MeasureFragment.timer = null;
        }

        if (MainActivity.connect && MainActivity.mWriteChatacteristic != null) {
            MeasureFragment.style = false;
            // Four fixed header bytes, then unit, auto-shutoff, alarm and interval. The (byte)
            // casts keep only the low 8 bits, so a value of 200 would go out as -56.
            byte[] param = new byte[8];
            param[0] = 0x54;
            param[1] = 0x31;
            param[2] = 0x08;
            param[3] = 0x57;
            Log.e("TAG", "save:=========== " + isAuto);
            param[4] = (byte) unitvalue;
            // With auto-shutoff off the device gets 0, but the minutes are still stored below, so
            // turning the switch back on restores them.
            if (isAuto) {
                param[5] = (byte) autoshuttime;
            } else {
                param[5] = 0x00;
            }

            param[6] = (byte) alarm;
            param[7] = (byte) recordtime;

            MainActivity.mWriteChatacteristic.setValue(param);
            MainActivity.mWriteChatacteristic
                    .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            MainActivity.mBluetoothLEService.writeCharacteristic(MainActivity.mWriteChatacteristic);
            // The toast appears once writeCharacteristic returns; a no-response write gives no
            // reply to wait for.
            Toast.makeText(this, getResources().getString(R.string.Setsuccess), Toast.LENGTH_SHORT)
                    .show();
            // Stored as strings because init reads them back with getString and Integer.parseInt.
            editor.putString("period", recordtime + "");
            editor.putString("autoshuttime", autoshuttime + "");
            editor.putString("alarm", alarm + "");
            editor.putString("unit", unitvalue + "");
            editor.putBoolean("autoswitch", isAuto);
            // commit writes synchronously, so the values are on disk before save returns.
            editor.commit();

        }
    }

    /**
     * 接收广播，更新界面参数
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * Copies the device's values into the fields and views. Whatever a later save sends is
         * built from these fields.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any missing extra reads as 0.
            byte syunit = intent.getByteExtra("unit", (byte) 0x00);
            byte syauotoshuottime = intent.getByteExtra("autoshuttime", (byte) 0x00);
            byte sybeep = intent.getByteExtra("beep", (byte) 0x00);
            byte syrecordinterval = intent.getByteExtra("recordinterval", (byte) 0x00);

            unitvalue = syunit;
            // A byte ranges from -128 to 127, so only 1 to 127 replaces autoshuttime; 0 or a
            // negative value keeps the previous int.
            if (syauotoshuottime == 0 || syauotoshuottime < 0) {
                autoShuttime = sp.getString("autoshuttime", autoshuttime + "");
            } else {

                autoshuttime = syauotoshuottime;
            }

            alarm = sybeep;
            // A negative interval falls back to the saved "period", or to the current recordtime
            // if that key is missing; 0 is accepted as is.
            if (syrecordinterval < 0) {

                recordtime = Integer.parseInt(sp.getString("period", recordtime + ""));
            } else {

                recordtime = syrecordinterval;
            }

            switch (syunit) {
                case 0x00:
                    tv_parameter_unitvalue.setText("℃");

                    break;
                case 0x01:
                    tv_parameter_unitvalue.setText("℉");

                    break;

                case 0x02:
                    tv_parameter_unitvalue.setText("℃/DP");

                    break;
                case 0x03:
                    tv_parameter_unitvalue.setText("℃/WB");
                    break;

                default:
                    break;
            }

            // setChecked fires the listener above only when the state actually changes, and that
            // listener updates isAuto and the row's visibility. The minutes label is refreshed
            // only for a non-zero value.
            if (syauotoshuottime == 0x00) {
                switch_parameter_autoshut.setChecked(false);
            } else {
                switch_parameter_autoshut.setChecked(true);
                tv_parameter_autoshuttime.setText(autoshuttime + " min");
            }

            // Only 0x01 turns the switch on. If the state changes, the listener then sets alarm to
            // 1 or 0.
            if (sybeep == 0x01) {
                switch_parameter_alarm.setChecked(true);
            } else {
                switch_parameter_alarm.setChecked(false);
            }
            tv_parameter_recordinterval.setText(recordtime + "s");

        }
    }

    /**
     * 销毁 广播对象
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in init.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the flag that synchronization set once this screen leaves the foreground.
        MainActivity.isSynchronizationParameter = false;
    }
}
