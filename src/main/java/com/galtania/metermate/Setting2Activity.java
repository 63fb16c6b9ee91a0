/*
 * Lets the user edit the meter's temperature (-10 to 70) and humidity (5 to 100) alarm limits, and
 * shows the derived Fahrenheit, dew point and wet bulb values next to them. On open, initBut loads
 * the limits from the "MeterMate" preferences, registers a receiver and sends a 4-byte read
 * request over BLE. The device's answer arrives as a broadcast whose values are written into the
 * edit boxes, and the text watchers set up by initEditOnclick then recompute the derived labels.
 * Save checks the boxes through notEmpty, sends a 12-byte write frame and stores the same values
 * back into the preferences.
 */
package com.galtania.metermate;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class Setting2Activity extends AppCompatActivity implements View.OnClickListener {
    public ImageView iv_setting2_back;
    public TextView tv_setting2_save;
    public EditText et_setting2_temmax;
    public EditText et_setting2_temmin;
    public EditText et_setting2_hummax;
    public EditText et_setting2_hummin;
    /**
     * The huamin/huamax labels show the temperature limits converted by DewBoolUnit.cToF, the dew
     * labels show the dew point and the wet labels show the wet bulb value, each for the matching
     * min or max pair.
     */
    public TextView tv_setting2_huamin;
    public TextView tv_setting2_huamax;
    public TextView tv_setting2_dewmax;
    public TextView tv_setting2_dewmin;
    public TextView tv_setting2_wetmax;
    public TextView tv_setting2_wetmin;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Intent action that the receiver registered in initBut listens for; its extras carry the
     * limits read from the device.
     */
    public static final String BROADCAST_ACTION_setttingalarm = "com.example.setttingalarm";
    private BroadcastReceiver mBroadcastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting2);
        initBut();
        initEditOnclick();
    }

    /**
     * Must run before initEditOnclick, because the watchers use the edit boxes and labels that are
     * looked up here.
     */
    public void initBut() {
        iv_setting2_back = (ImageView) findViewById(R.id.iv_setting2_back);
        tv_setting2_save = (TextView) findViewById(R.id.tv_setting2_save);

        et_setting2_temmax = (EditText) findViewById(R.id.et_setting2_temmax);
        et_setting2_temmin = (EditText) findViewById(R.id.et_setting2_temmin);
        et_setting2_hummax = (EditText) findViewById(R.id.et_setting2_hummax);
        et_setting2_hummin = (EditText) findViewById(R.id.et_setting2_hummin);

        tv_setting2_huamin = (TextView) findViewById(R.id.tv_setting2_huamin);
        tv_setting2_huamax = (TextView) findViewById(R.id.tv_setting2_huamax);
        tv_setting2_dewmax = (TextView) findViewById(R.id.tv_setting2_dewmax);
        tv_setting2_dewmin = (TextView) findViewById(R.id.tv_setting2_dewmin);
        tv_setting2_wetmax = (TextView) findViewById(R.id.tv_setting2_wetmax);
        tv_setting2_wetmin = (TextView) findViewById(R.id.tv_setting2_wetmin);

        iv_setting2_back.setOnClickListener(this);
        tv_setting2_save.setOnClickListener(this);
        sp = getSharedPreferences("MeterMate", Context.MODE_PRIVATE);
        editor = sp.edit();

        // Defaults are written only for keys that are missing, so values saved earlier are kept;
        // they match the receiver's fallback extras (-10, 70, 5, 100).
        if (sp.getString("sheMax", null) == null) {
            editor.putString("sheMax", "70");
        }
        if (sp.getString("sheMin", null) == null) {
            editor.putString("sheMin", "-10");
        }
        if (sp.getString("humMax", null) == null) {
            editor.putString("humMax", "100");
        }
        if (sp.getString("humMin", null) == null) {
            editor.putString("humMin", "5");
        }

        // The commit has to happen before the reads below, otherwise a first run would pass null
        // to Integer.parseInt.
        editor.commit();

        int temmax = Integer.parseInt(sp.getString("sheMax", null));
        int temmin = Integer.parseInt(sp.getString("sheMin", null));
        int hummax = Integer.parseInt(sp.getString("humMax", null));
        int hummin = Integer.parseInt(sp.getString("humMin", null));
        et_setting2_temmax.setText(sp.getString("sheMax", null));
        et_setting2_temmin.setText(sp.getString("sheMin", null));
        et_setting2_hummax.setText(sp.getString("humMax", null));
        et_setting2_hummin.setText(sp.getString("humMin", null));

        // DewBoolUnit is given values in tenths and its result is scaled back by 0.1: a limit of
        // 70 is passed as 700.
        tv_setting2_huamax.setText(DewBoolUnit.cToF(temmax * 10)*0.1 + "");
        tv_setting2_huamin.setText(DewBoolUnit.cToF(temmin * 10)*0.1 + "");
        // Dew point and wet bulb pair the max humidity with the max temperature and the min
        // humidity with the min temperature.
        tv_setting2_dewmax.setText(DewBoolUnit.CalculateDP(hummax * 10, temmax * 10)*0.1 + "");
        tv_setting2_dewmin.setText(DewBoolUnit.CalculateDP(hummin * 10, temmin * 10)*0.1 + "");
        tv_setting2_wetmax.setText(DewBoolUnit.CalculateWB(hummax * 10, temmax * 10)*0.1 + "");
        tv_setting2_wetmin.setText(DewBoolUnit.CalculateWB(hummin * 10, temmin * 10)*0.1 + "");

        // 动态注册广播
        mBroadcastReceiver = new MySetting2BroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION_setttingalarm);
        registerReceiver(mBroadcastReceiver, intentFilter);
        // Runs after the receiver is registered, so the device's reply to this read request can
        // reach the edit boxes.
        synchronization();

    }

    /**
     * Builds the read frame 'T', '2', length 4, 'R'. The third byte holds the frame length, as it
     * also does in the 12-byte write frame in save. It sets three static flags on other classes
     * before sending, and sends nothing while the write characteristic is null.
     */
    public void synchronization() {
        MeasureFragment.style = false;
        MoreActivity.GET = true;
        MainActivity.isSynchronizationAlarm = true;
        byte[] txvalue = new byte[4];
        txvalue[0] = (byte) 'T';
        txvalue[1] = (byte) '2';
        txvalue[2] = 4;
        txvalue[3] = 'R';
        if (MainActivity.mWriteChatacteristic != null) {
            MainActivity.mWriteChatacteristic.setValue(txvalue);
            MainActivity.mWriteChatacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            MainActivity.mBluetoothLEService.writeCharacteristic(MainActivity.mWriteChatacteristic);
        }
    }

    // 监听编辑框的内容变换，动态显示露点湿球值
    public void initEditOnclick() {
        et_setting2_temmin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing all three min labels on an empty box keeps them from showing results
                // for a value that was deleted.
                int length = s.length();
                String s1 = et_setting2_hummin.getText().toString().trim();
                if (length == 0) {
                    tv_setting2_huamin.setText("");
                    tv_setting2_dewmin.setText("");
                    tv_setting2_wetmin.setText("");
                }

                if (s.length() > 0) {
                    String substring = String.valueOf(s.charAt(0));
                    // A lone "-" is the start of a negative number, and Integer.parseInt("-")
                    // would throw, so the labels are left as they are until a digit follows.
                    if (s.length() == 1 && substring.equals("-")) {

                    } else {
                        int temmin = Integer.parseInt(s.toString());
                        tv_setting2_huamin.setText(DewBoolUnit.cToF(temmin * 10)*0.1 + "");
                        // Dew point and wet bulb need both temperature and humidity, so they are
                        // shown only when the humidity box holds a number.
                        if (s1.length() > 0 && !s1.equals("-")) {
                            int hummin = Integer.parseInt(et_setting2_hummin.getText().toString().trim());
                            tv_setting2_dewmin.setText(DewBoolUnit.CalculateDP(hummin * 10, temmin * 10)*0.1 + "");
                            tv_setting2_wetmin.setText(DewBoolUnit.CalculateWB(hummin * 10, temmin * 10)*0.1 + "");
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_setting2_temmax.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the min-temperature watcher above for the max pair: Fahrenheit is
                // updated from this box alone, and dew point and wet bulb are updated only when
                // the max humidity box holds a number.
                int length = s.length();
                String s1 = et_setting2_hummax.getText().toString().trim();
                if (length == 0) {
                    tv_setting2_huamax.setText("");
                    tv_setting2_dewmax.setText("");
                    tv_setting2_wetmax.setText("");
                }

                if (s.length() > 0) {
                    String substring = String.valueOf(s.charAt(0));
                    if (s.length() == 1 && substring.equals("-")) {

                    } else {
                        int temmax = Integer.parseInt(s.toString());
                        tv_setting2_huamax.setText(DewBoolUnit.cToF(temmax * 10)*0.1 + "");
                        if (s1.length() > 0 && !s1.equals("-")) {
                            int hummax = Integer.parseInt(et_setting2_hummax.getText().toString());
                            tv_setting2_dewmax.setText(DewBoolUnit.CalculateDP(hummax * 10, temmax * 10)*0.1 + "");
                            tv_setting2_wetmax.setText(DewBoolUnit.CalculateWB(hummax * 10, temmax * 10)*0.1 + "");
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_setting2_hummax.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The humidity watcher clears only dew point and wet bulb, because the Fahrenheit
                // label depends on temperature alone.
                int length = s.length();
                String s1 = et_setting2_temmax.getText().toString().trim();
                if (length == 0) {
                    tv_setting2_dewmax.setText("");
                    tv_setting2_wetmax.setText("");
                }

                // The non-short-circuit & still leaves charAt safe, because charAt runs only when
                // both lengths are above zero. A lone "-" in the other box is not parsed either.
                boolean isEmpty = s.length() > 0 & s1.length() > 0 & !s1.equals("-");
                if (isEmpty) {
                    String substring = String.valueOf(s.charAt(0));
                    if (s.length() == 1 && substring.equals("-")) {

                    } else {
                        // The temperature text is parsed here because it is the other operand of
                        // the dew point and wet bulb calculations.
                        int temmax = Integer.parseInt(et_setting2_temmax.getText().toString());
                        int hummax = Integer.parseInt(s.toString());
                        tv_setting2_dewmax.setText(DewBoolUnit.CalculateDP(hummax * 10, temmax * 10)*0.1 + "");
                        tv_setting2_wetmax.setText(DewBoolUnit.CalculateWB(hummax * 10, temmax * 10)*0.1 + "");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_setting2_hummin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the max-humidity watcher for the min pair, using the min temperature box
                // as the second operand.
                int length = s.length();
                String s1 = et_setting2_temmin.getText().toString().trim();
                if (length == 0) {
                    tv_setting2_dewmin.setText("");
                    tv_setting2_wetmin.setText("");
                }

                // Both boxes must hold a number before dew point and wet bulb are recalculated.
                boolean isEmpty = length > 0 & s1.length() > 0 & !s1.equals("-");
                if (isEmpty) {
                    String substring = String.valueOf(s.charAt(0));
                    if (s.length() == 1 && substring.equals("-")) {

                    } else {
                        int temmin = Integer.parseInt(et_setting2_temmin.getText().toString());
                        int hummin = Integer.parseInt(s.toString());
                        tv_setting2_dewmin.setText(DewBoolUnit.CalculateDP(hummin * 10, temmin * 10)*0.1 + "");
                        tv_setting2_wetmin.setText(DewBoolUnit.CalculateWB(hummin * 10, temmin * 10)*0.1 + "");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * MainActivity.connect is checked again here even though onClick checks it first. notEmpty is
     * called once for each branch and reads the boxes every time. Only "ok" sends anything;
     * "null", "c" and "cs" each show their own toast.
     */
    public void save() {
        if (MainActivity.connect) {
            if (notEmpty().equals("ok")) {
                // The task and timer in MeasureFragment are cancelled and cleared before the write
                // frame goes out.
                if (MeasureFragment.task != null) {
                    MeasureFragment.task.cancel();
                    MeasureFragment.task = null;
                }
                if (MeasureFragment.timer != null) {
                    MeasureFragment.timer.cancel();
                    MeasureFragment.timer = null;
                }

                // Limits go out in tenths as 16-bit big-endian values. For example, 70 becomes 700
                // = 0x02BC, which is sent as 0x02, 0xBC, and -10 becomes -100 = 0xFF9C, sent as
                // 0xFF, 0x9C. The validated ranges keep every value within a short.
                int ata = Short.parseShort(et_setting2_temmax.getText().toString()) * 10;
                int bta = Short.parseShort(et_setting2_temmin.getText().toString()) * 10;
                int dhuAlarmH = Short.parseShort(et_setting2_hummax.getText().toString()) * 10;
                int fhuAlarmL = Short.parseShort(et_setting2_hummin.getText().toString()) * 10;
                Log.d("TAG", "save: " + ata + "=" + bta + "=" + dhuAlarmH + "=" + fhuAlarmL);
                // Frame layout: 'T', '2', length 12, 'W', then the max temperature, min
                // temperature, max humidity and min humidity, two bytes each.
                byte[] txvalue = new byte[12];
                txvalue[0] = (byte) 'T';
                txvalue[1] = (byte) '2';
                txvalue[2] = 0x0C;
                txvalue[3] = (byte) 'W';
                txvalue[4] = (byte) ((ata >> 8) & 0xFF);
                txvalue[5] = (byte) (ata & 0xFF);
                txvalue[6] = (byte) ((bta >> 8) & 0xFF);
                txvalue[7] = (byte) (bta & 0xFF);
                txvalue[8] = (byte) ((dhuAlarmH >> 8) & 0xFF);
                txvalue[9] = (byte) (dhuAlarmH & 0xFF);
                txvalue[10] = (byte) ((fhuAlarmL >> 8) & 0xFF);
                txvalue[11] = (byte) (fhuAlarmL & 0xFF);

                MeasureFragment.style = false;
                MainActivity.mWriteChatacteristic.setValue(txvalue);
                MainActivity.mWriteChatacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                MainActivity.mBluetoothLEService.writeCharacteristic(MainActivity.mWriteChatacteristic);
                // The values are stored in the preferences only after the write has been issued,
                // so the next opening of this screen starts from them.
                dataSave();
                Toast.makeText(this, getResources().getString(R.string.Setsuccess), Toast.LENGTH_SHORT).show();
                MainActivity.start.setText(getResources().getString(R.string.Start));
            } else if (notEmpty().equals("null")) {
                Toast.makeText(this, getResources().getString(R.string.Valuecannotbeempty), Toast.LENGTH_SHORT).show();
            } else if (notEmpty().equals("c")) {
                Toast.makeText(this, getResources().getString(R.string.Valuemustnotexceedthemeasuringrange), Toast.LENGTH_SHORT).show();
            } else if (notEmpty().equals("cs")) {
                Toast.makeText(this, getResources().getString(R.string.minimumcannotmaximum), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.Pleaseconnectthedevice), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the numbers as parsed by Short.parseShort, not the raw text, so input such as "070"
     * is saved as "70".
     */
    public void dataSave() {
        Short temmax = Short.parseShort(et_setting2_temmax.getText().toString());
        Short temmin = Short.parseShort(et_setting2_temmin.getText().toString());
        Short hummax = Short.parseShort(et_setting2_hummax.getText().toString());
        Short hummin = Short.parseShort(et_setting2_hummin.getText().toString());
        editor.putString("sheMax", temmax.toString());
        editor.putString("sheMin", temmin.toString());
        editor.putString("humMax", hummax.toString());
        editor.putString("humMin", hummin.toString());
        editor.commit();
    }

    /**
     * Returns a status code instead of a boolean. The checks run in a fixed order and the first
     * failure wins: empty temperature gives "null", out-of-range or lone "-" temperature gives
     * "c", max not above min gives "cs", then the same three checks run for humidity. For example,
     * a max of 30 with a min of 40 returns "cs".
     */
    public String notEmpty() {
        String tm = "ok";

        String temax = et_setting2_temmax.getText().toString();
        String temin = et_setting2_temmin.getText().toString();
        String hummax = et_setting2_hummax.getText().toString();
        String hummin = et_setting2_hummin.getText().toString();

        if (temax.equals("") || temin.equals("")) {// 判断温度的编辑框是否为空
            tm = "null";
            return tm;
        }

        boolean temb = temax.equals("-");
        boolean temc = temin.equals("-");
        boolean temd = temb | temc;
        // 判断温度编辑框输入的负号是否超出了限制范围
        if (temd || (Integer.valueOf(temax) < -10) || (Integer.valueOf(temax) > 70) || (Integer.valueOf(temin) < -10) || (Integer.valueOf(temin) > 70)) {
            tm = "c";
            return tm;
        }


        boolean paraMax = temax.equals("-");
        boolean paramin = temax.equals("-");
        // 判断输入的温度最大值是否小于最小值
        if ((Integer.valueOf(temax) < Integer.valueOf(temin) | paraMax | paramin) || Integer.valueOf(temax) == Integer.valueOf(temin)) {
            tm = "cs";
            return tm;
        }

        // Humidity is checked only after the temperature checks pass, so a bad temperature is
        // reported even when a humidity box is empty too.
        if (hummax.equals("") || hummin.equals("")) {// 判断湿度的编辑框是否为空
            tm = "null";
            return tm;
        }

        boolean humc = hummax.equals("-");
        boolean humd = hummin.equals("-");
        boolean hume = humc | humd;

        if (hume || (Integer.valueOf(hummin) < 5) || (Integer.valueOf(hummax) > 100) || (Integer.valueOf(hummin) < 5) || (Integer.valueOf(hummin) > 100)) {
            tm = "c";
            return tm;
        }

        if (Integer.valueOf(hummax) < Integer.valueOf(hummin) | Integer.valueOf(hummax) == Integer.valueOf(hummin)) {
            tm = "cs";
            return tm;
        }
        return tm;
    }

    @Override
    public void onClick(View v) {
        // Save is reached only while connected. Back simply closes the screen without storing
        // anything.
        switch (v.getId()) {
            case R.id.iv_setting2_back:
                finish();
                break;
            case R.id.tv_setting2_save:
                if (MainActivity.connect) {
                    save();
                } else {
                    Toast.makeText(Setting2Activity.this, getResources().getString(R.string.Pleaseconnectthedevice), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The soft keyboard is hidden on every path that closes the screen, because both the back
     * button and the system call go through finish.
     */
    @Override
    public void finish() {
        super.finish();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initBut; the receiver lives for the whole life of the
        // activity.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the flag that synchronization set when the screen opened.
        MainActivity.isSynchronizationAlarm = false;
    }

    /**
     * Writes the device's limits into the edit boxes. Each setText fires the text watchers, so the
     * Fahrenheit, dew point and wet bulb labels update without any further call.
     */
    class MySetting2BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The fallback values used when an extra is missing are the same defaults that initBut
            // stores.
            short temAlarmL = intent.getShortExtra("temAlarmL", (short) -10);
            short temAlarmH = intent.getShortExtra("temAlarmH", (short) 70);
            short humAlarmL = intent.getShortExtra("humAlarmL", (short) 5);
            short humAlarmH = intent.getShortExtra("humAlarmH", (short) 100);
            et_setting2_temmax.setText(temAlarmH + "");
            et_setting2_temmin.setText(temAlarmL + "");
            et_setting2_hummax.setText(humAlarmH + "");
            et_setting2_hummin.setText(humAlarmL + "");

        }
    }
}
