/*
 * Lets the user set a minimum and a maximum for five measuring channels, each switched on or off
 * by a check box, and sends those limits to the connected device over Bluetooth LE. At creation,
 * initBtn and initData seed default switch states and limits in the MeterMate preferences and show
 * them. Only then are the check box listeners attached, so restoring the saved state sends
 * nothing. On save, notEmpty validates the checked channels, sendSave or sendSave1 encodes each
 * checked channel into a ten-byte frame, save1 also clears unchecked channels with sendClear, and
 * writes are spaced 500 ms apart through the characteristic and service that MainActivity holds
 * statically. Switch states and limits are then committed as strings, so the next visit restores
 * them.
 */
package com.galtania.metermate;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

/**
 * On the wire each channel is identified by one byte, passed as shou to sendSave, sendSave1 and
 * sendClear: she 49, hua 50, lu 51, shi 52 and hum 53.
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * Each channel has one min and one max field, editable only while that channel's check box is
     * checked. The text is read as a signed integer.
     */
    private EditText she_min;
    private EditText she_max;
    private EditText hua_min;
    private EditText hua_max;
    private EditText hum_min;
    private EditText hum_max;
    private EditText lu_min;
    private EditText lu_max;
    private EditText shi_min;
    private EditText shi_max;
    /**
     * Channel switches. Their listeners keep she, hua, lu and shi mutually exclusive, while hum
     * can be on alongside any of them.
     */
    private CheckBox she_btn;
    private CheckBox hua_btn;
    private CheckBox hum_btn;
    private CheckBox lu_btn;
    private CheckBox shi_btn;

    /**
     * The MeterMate preference file holds the switch states under she, hua, hum, lu and shi, and
     * the limits under keys such as sheMax and sheMin, all as strings. This one editor is shared
     * by every method here that writes.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initBtn looks up views. initBtn must run before initData
        // because it opens sp and editor, which initData uses.
        setContentView(R.layout.activity_setting);
        initBtn();
        initData();
    }

    /**
     * Closes the screen without sending or storing anything.
     */
    public void back(View view){
        finish();
    }

    /**
     * Stores each switch as the string "true" or "false", not as a boolean, because initBtn reads
     * them back with getString and compares the result with "false".
     */
    public void spSave(){
        if (she_btn.isChecked()){
            editor.putString("she","true");
        }else{
            editor.putString("she","false");
        }
        if (hua_btn.isChecked()){
            editor.putString("hua","true");
        }else{
            editor.putString("hua","false");
        }
        if (hum_btn.isChecked()){
            editor.putString("hum","true");
        }else{
            editor.putString("hum","false");
        }
        if (lu_btn.isChecked()){
            editor.putString("lu","true");
        }else{
            editor.putString("lu","false");
        }
        if (shi_btn.isChecked()){
            editor.putString("shi","true");
        }else{
            editor.putString("shi","false");
        }
        // commit applies the changes synchronously before returning.
        editor.commit();
    }

    //数据格式：通道 S [+-]最大值三位 [+-]最小值三位，数字按ASCII发送
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void sendSave(byte shou, String numMax, String numMin) {
        // Worked example for hua with max "158" and min "-4": the frame becomes 50, 83, 43, 49,
        // 53, 56, 45, 48, 48, 52, that is the channel, the fixed second byte, a plus sign, the
        // digits 1 5 8, a minus sign, then 4 padded to 0 0 4.
        byte[] value = new byte[10];
        value[0] = shou;
        value[1] = 83;
        // Only the first character decides the sign. substring would fail on an empty string, and
        // notEmpty rules that out for checked channels.
        if (numMax.substring(0, 1).equals("-")) {//判断首位符号，负数设为-，否则设为+
            value[2] = 45;
        } else {
            value[2] = 43;
        }
        Log.e("TAG", "sendSave8888888888888888: "+value[2] );
        // Every plus and minus sign is stripped so only the magnitude remains. For example, "-007"
        // gives sign byte 45 and, after Integer.valueOf, the digits "7".
        String maxShe = numMax.replaceAll("\\+", "").replaceAll("-", "");
        maxShe = Integer.valueOf(maxShe).toString();
        // Leading zeros are dropped, so a value that passed notEmpty has one to three digits.
        // Shorter numbers are zero-padded on the left to three digits.
        if (maxShe.length() == 3) {//如果有三位数，
            // Each digit is parsed and 48 is added, which gives its ASCII code, so the digit 1
            // becomes 49.
            value[3] = (byte) (Integer.valueOf(maxShe.substring(0, 1)) + 48);
            value[4] = (byte) (Integer.valueOf(maxShe.substring(1, 2)) + 48);
            value[5] = (byte) (Integer.valueOf(maxShe.substring(2, 3)) + 48);
        } else if (maxShe.length() == 2) {//如果有2位数
            value[3] = 48;
            value[4] = (byte) (Integer.valueOf(maxShe.substring(0, 1)) + 48);
            value[5] = (byte) (Integer.valueOf(maxShe.substring(1, 2)) + 48);
        } else if (maxShe.length() == 1) {//如果有一位
            value[3] = 48;
            value[4] = 48;
            value[5] = (byte) (Integer.valueOf(maxShe) + 48);
        }
        if (numMin.substring(0, 1).equals("-")) {//同maxShe，第一位判断符号，
            value[6] = 45;
        } else {
            value[6] = 43;
        }
        String minShe = numMin.replaceAll("\\+", "").replaceAll("-", "");//替换掉加号和负号
        // Same normalisation as for the max: "+05" becomes "5", which the branches below write as
        // 48, 48, 53.
        minShe = Integer.valueOf(minShe).toString();
        if (minShe.length() == 3) {
            value[7] = (byte) (Integer.valueOf(minShe.substring(0, 1)) + 48);
            value[8] = (byte) (Integer.valueOf(minShe.substring(1, 2)) + 48);
            value[9] = (byte) (Integer.valueOf(minShe.substring(2, 3)) + 48);
        } else if (minShe.length() == 2) {
            value[7] = 48;
            value[8] = (byte) (Integer.valueOf(minShe.substring(0, 1)) + 48);
            value[9] = (byte) (Integer.valueOf(minShe.substring(1, 2)) + 48);
        } else if (minShe.length() == 1) {
            value[7] = 48;
            value[8] = 48;
            value[9] = (byte) (Integer.valueOf(minShe) + 48);
        }

        //把byte【】数据打印处理，
        Log.e("TAG", "sendSave: " + value);//这个还是我们的蓝牙数据
        //数组里面的值数一下
        int length = value.length;
        // Logs each byte as a signed int, for example 43 for a plus sign.
        for (int i=0;i<length;i++){
            int a =value[i];
            Log.e("TAG", "sendSave8888888888888: "+a );
        }

        // setValue replaces whatever frame the previous call left on this shared characteristic.
        // WRITE_TYPE_NO_RESPONSE means the device sends no acknowledgement for the write.
        MainActivity.mWriteChatacteristic.setValue(value);
        MainActivity.mWriteChatacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        MainActivity.mBluetoothLEService.writeCharacteristic(MainActivity.mWriteChatacteristic);
    }


    /**
     * Builds and writes the same ten-byte frame as sendSave by identical steps. save routes the
     * hum channel through here, while save1 uses sendSave for hum.
     */
    public void sendSave1(byte shou, String numMax, String numMin) {
        byte[] value = new byte[10];
        value[0] = shou;
        value[1] = 83;
        if (numMax.substring(0, 1).equals("-")) {
            value[2] = 45;
        } else {
            value[2] = 43;
        }
        Log.e("TAG", "sendSave8888888888888888: "+value[2] );
        String maxShe = numMax.replaceAll("\\+", "").replaceAll("-", "");
        maxShe = Integer.valueOf(maxShe).toString();
        if (maxShe.length() == 3) {
            value[3] = (byte) (Integer.valueOf(maxShe.substring(0, 1)) + 48);
            value[4] = (byte) (Integer.valueOf(maxShe.substring(1, 2)) + 48);
            value[5] = (byte) (Integer.valueOf(maxShe.substring(2, 3)) + 48);
        } else if (maxShe.length() == 2) {
            value[3] = 48;
            value[4] = (byte) (Integer.valueOf(maxShe.substring(0, 1)) + 48);
            value[5] = (byte) (Integer.valueOf(maxShe.substring(1, 2)) + 48);
        } else if (maxShe.length() == 1) {
            value[3] = 48;
            value[4] = 48;
            value[5] = (byte) (Integer.valueOf(maxShe) + 48);
        }
        if (numMin.substring(0, 1).equals("-")) {
            value[6] = 45;
        } else {
            value[6] = 43;
        }
        String minShe = numMin.replaceAll("\\+", "").replaceAll("-", "");
        minShe = Integer.valueOf(minShe).toString();
        if (minShe.length() == 3) {
            value[7] = (byte) (Integer.valueOf(minShe.substring(0, 1)) + 48);
            value[8] = (byte) (Integer.valueOf(minShe.substring(1, 2)) + 48);
            value[9] = (byte) (Integer.valueOf(minShe.substring(2, 3)) + 48);
        } else if (minShe.length() == 2) {
            value[7] = 48;
            value[8] = (byte) (Integer.valueOf(minShe.substring(0, 1)) + 48);
            value[9] = (byte) (Integer.valueOf(minShe.substring(1, 2)) + 48);
        } else if (minShe.length() == 1) {
            value[7] = 48;
            value[8] = 48;
            value[9] = (byte) (Integer.valueOf(minShe) + 48);
        }

        //把byte【】数据打印处理，
        Log.e("TAG", "sendSave: " + value);//这个还是我们的蓝牙数据
        //数组里面的值数一下
        int length = value.length;
        for (int i=0;i<length;i++){
            int a =value[i];
            Log.e("TAG", "sendSave8888888888888: "+a );
        }

        // Goes out through the same static characteristic and service as sendSave, so the last
        // setValue before a write decides what is sent.
        MainActivity.mWriteChatacteristic.setValue(value);
        MainActivity.mWriteChatacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        MainActivity.mBluetoothLEService.writeCharacteristic(MainActivity.mWriteChatacteristic);
    }

    //清空设置的值
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void sendClear(byte shou){
        byte[] value;
        // When MainActivity.isNewAgreement is 1, a fixed four-byte frame is sent and shou is
        // ignored, so every channel clears with identical bytes. Otherwise the frame is ten bytes
        // long like a save frame: the channel byte, 82, then eight bytes of 48, the code sendSave
        // uses for a zero digit.
        if(MainActivity.isNewAgreement ==1){
            value = new byte[]{84,56,4,87};
        }else {
            value = new byte[]{shou,82,48,48,48,48,48,48,48,48};
        }
        // Written the same way as a save frame, with no acknowledgement, so a clear sent from a
        // listener goes out immediately, without save being pressed.
        MainActivity.mWriteChatacteristic.setValue(value);
        MainActivity.mWriteChatacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        MainActivity.mBluetoothLEService.writeCharacteristic(MainActivity.mWriteChatacteristic);
    }


    /**
     * Checks only the checked channels, in the order she, hua, hum, lu, shi, and returns the code
     * of the first failure. "null" means a field is empty, "c" means a value is outside the
     * channel range, and "cs" means max is below min. Ranges are she -20..70, hua -4..158, hum
     * 0..100, lu -20..50 and shi -20..50. Text that is not a number, such as a lone "-", is
     * out of range.
     */
    public String notEmpty(){
        // All ten fields are read up front, including those of unchecked channels, but only
        // checked channels are inspected below.
        String sheMax = she_max.getText().toString();
        String sheMin = she_min.getText().toString();
        String huaMax = hua_max.getText().toString();
        String huaMin = hua_min.getText().toString();
        String humMax = hum_max.getText().toString();
        String humMin = hum_min.getText().toString();
        String luMax = lu_max.getText().toString();
        String luMin = lu_min.getText().toString();
        String shiMax = shi_max.getText().toString();
        String shiMin = shi_min.getText().toString();
        if (she_btn.isChecked()) {
            if (sheMax.equals("") || sheMin.equals("")) {
                // Returning at the first failure means later channels are not examined. With she
                // empty, a bad hua value goes unreported until she is fixed.
                return "null";
            } else if (!sheMax.matches("[-+]?\\d+") || !sheMin.matches("[-+]?\\d+")
                    || Integer.valueOf(sheMax) < -20 || Integer.valueOf(sheMax) > 70
                    || Integer.valueOf(sheMin) < -20 || Integer.valueOf(sheMin) > 70) {
                // Reached when either text fails the pattern or either number is out of range. The
                // pattern test comes first in the || chain, so Integer.valueOf is never reached
                // for non-numeric text such as "-".
                return "c";
            } else if (Integer.valueOf(sheMax) < Integer.valueOf(sheMin)) {
                // Equal max and min pass; only max below min fails. For example, she max 10 with
                // min 20 gives "cs".
                return "cs";
            }
        }
        if (hua_btn.isChecked()) {
            if (huaMax.equals("") || huaMin.equals("")) {
                return "null";
            }else if (!huaMax.matches("[-+]?\\d+") || !huaMin.matches("[-+]?\\d+")
                    || Integer.valueOf(huaMax) < -4 || Integer.valueOf(huaMax) > 158
                    || Integer.valueOf(huaMin) < -4 || Integer.valueOf(huaMin) > 158) {
                return "c";
            } else if (Integer.valueOf(huaMax) < Integer.valueOf(huaMin)) {
                // Same ordering rule as for she: a value of max "-4" with min "0" on hua gives
                // "cs", not "c", because both are inside -4 to 158.
                return "cs";
            }
        }
        if (hum_btn.isChecked()) {
            if (humMax.equals("") || humMin.equals("")){
                // For hum, any leading "-" on a nonzero value fails the range test. "-0" parses to
                // 0 and passes.
                return "null";
            }else if (!humMax.matches("[-+]?\\d+") || !humMin.matches("[-+]?\\d+")
                    || Integer.valueOf(humMax) < 0 || Integer.valueOf(humMax) > 100
                    || Integer.valueOf(humMin) < 0 || Integer.valueOf(humMin) > 100) {
                return "c";
            } else if (Integer.valueOf(humMax) < Integer.valueOf(humMin)) {
                return "cs";
            }
        }
        if (lu_btn.isChecked()) {
            if (luMax.equals("") || luMin.equals("")){
                return "null";
            }else if (!luMax.matches("[-+]?\\d+") || !luMin.matches("[-+]?\\d+")
                    || Integer.valueOf(luMax) < -20 || Integer.valueOf(luMax) > 50
                    || Integer.valueOf(luMin) < -20 || Integer.valueOf(luMin) > 50) {
                // The lu and shi checks are identical in shape and range; only the fields and
                // check boxes differ.
                return "c";
            } else if (Integer.valueOf(luMax) < Integer.valueOf(luMin)) {
                return "cs";
            }
        }
        if (shi_btn.isChecked()) {
            if (shiMax.equals("") || shiMin.equals("")){
                return "null";
            }else if (!shiMax.matches("[-+]?\\d+") || !shiMin.matches("[-+]?\\d+")
                    || Integer.valueOf(shiMax) < -20 || Integer.valueOf(shiMax) > 50
                    || Integer.valueOf(shiMin) < -20 || Integer.valueOf(shiMin) > 50) {
                return "c";
            } else if (Integer.valueOf(shiMax) < Integer.valueOf(shiMin)) {
                return "cs";
            }
        }
        // "ok" means every checked channel passed. With no channel checked it is returned without
        // parsing anything.
        return "ok";
    }

    /**
     * Handles all five channels in the fixed order she, hua, hum, lu, shi. Checked channels get a
     * save frame and unchecked ones a clear frame, with a 500 ms pause between consecutive writes:
     * four pauses, about two seconds of sleeping on the calling thread. Unlike save, it uses
     * sendSave for hum and closes the screen afterwards.
     */
    public void save1(View view) {
        // MainActivity.connect gates everything. When it is false, nothing is sent or stored and
        // only a toast is shown.
        if (MainActivity.connect) {
            // notEmpty runs again in each else-if below. It only reads the fields, so repeated
            // calls return the same code while the text is unchanged.
            if (notEmpty().equals("ok")) {
                // The MeasureFragment task and timer are cancelled and set to null before any
                // frame goes out. The null checks let this run when nothing is scheduled.
                if (MeasureFragment.task != null) {
                    MeasureFragment.task.cancel();
                    MeasureFragment.task = null;
                }
                if (MeasureFragment.timer != null) {
                    MeasureFragment.timer.cancel();
                    MeasureFragment.timer = null;
                }
                if (she_btn.isChecked()) {
                    byte shou = 49;
                    String numMax = she_max.getText().toString();
                    String numMin = she_min.getText().toString();
                    sendSave(shou,numMax,numMin);
                }else {
                    byte shou = 49;
                    sendClear(shou);
                }
                // The pause spaces consecutive writes on the one shared characteristic, whose
                // value the next sendSave or sendClear replaces.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (hua_btn.isChecked()) {
                    byte shou = 50;
                    String numMax = hua_max.getText().toString();
                    String numMin = hua_min.getText().toString();
                    sendSave(shou,numMax,numMin);
                }else {
                    byte shou = 50;
                    sendClear(shou);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (hum_btn.isChecked()) {
                    byte shou = 53;
                    String numMax = hum_max.getText().toString();
                    String numMin = hum_min.getText().toString();
                    sendSave(shou,numMax,numMin);
                }else {
                    byte shou = 53;
                    sendClear(shou);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (lu_btn.isChecked()) {
                    byte shou = 51;
                    String numMax = lu_max.getText().toString();
                    String numMin = lu_min.getText().toString();
                    sendSave(shou,numMax,numMin);
                }else {
                    byte shou = 51;
                    sendClear(shou);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (shi_btn.isChecked()) {
                    byte shou = 52;
                    String numMax = shi_max.getText().toString();
                    String numMin = shi_min.getText().toString();
                    sendSave(shou,numMax,numMin);
                }else {
                    byte shou = 52;
                    sendClear(shou);
                }
                // Preferences are written only after every frame has been sent. A validation
                // failure leaves both the device and the stored values untouched.
                spSave();
                dataSave();
                Toast.makeText(this, getResources().getString(R.string.Setsuccess), Toast.LENGTH_SHORT).show();
                finish();
                // MainActivity.start is a static view. It is reset to the Start text after the
                // measurement task and timer were cancelled above.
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
     * Stores each checked channel's limits after passing them through Integer.valueOf, so "+07" is
     * saved as "7". Unchecked channels keep what was stored before, not the text in their fields.
     * Parsing cannot fail when this runs after notEmpty returned "ok", because only checked
     * channels are parsed.
     */
    public void dataSave() {
        String sheMax = she_max.getText().toString();
        String sheMin = she_min.getText().toString();
        String huaMax = hua_max.getText().toString();
        String huaMin = hua_min.getText().toString();
        String humMax = hum_max.getText().toString();
        String humMin = hum_min.getText().toString();
        String luMax = lu_max.getText().toString();
        String luMin = lu_min.getText().toString();
        String shiMax = shi_max.getText().toString();
        String shiMin = shi_min.getText().toString();
        if (she_btn.isChecked()) {
            editor.putString("sheMax",Integer.valueOf(sheMax).toString());
            editor.putString("sheMin",Integer.valueOf(sheMin).toString());
        }
        if (hua_btn.isChecked()) {
            editor.putString("huaMax",Integer.valueOf(huaMax).toString());
            editor.putString("huaMin",Integer.valueOf(huaMin).toString());
        }
        if (hum_btn.isChecked()) {
            editor.putString("humMax",Integer.valueOf(humMax).toString());
            editor.putString("humMin",Integer.valueOf(humMin).toString());
        }
        if (lu_btn.isChecked()) {
            editor.putString("luMax",Integer.valueOf(luMax).toString());
            editor.putString("luMin",Integer.valueOf(luMin).toString());

        }
        if (shi_btn.isChecked()) {
            editor.putString("shiMax",Integer.valueOf(shiMax).toString());
            editor.putString("shiMin",Integer.valueOf(shiMin).toString());

        }
        editor.commit();
    }

    /**
     * Binds the views, opens the MeterMate preferences and applies the stored switch states. On
     * first run she and hum default to on and the other three to off.
     */
    private void initBtn() {
        she_min = (EditText) findViewById(R.id.she_min);
        she_max = (EditText) findViewById(R.id.she_max);
        hua_min = (EditText) findViewById(R.id.hua_min);
        hua_max = (EditText) findViewById(R.id.hua_max);
        hum_min = (EditText) findViewById(R.id.hum_min);
        hum_max = (EditText) findViewById(R.id.hum_max);
        lu_min = (EditText) findViewById(R.id.lu_min);
        lu_max = (EditText) findViewById(R.id.lu_max);
        shi_min = (EditText) findViewById(R.id.shi_min);
        shi_max = (EditText) findViewById(R.id.shi_max);

        she_btn = (CheckBox) findViewById(R.id.she_btn);
        hua_btn = (CheckBox) findViewById(R.id.hua_btn);
        hum_btn = (CheckBox) findViewById(R.id.hum_btn);
        lu_btn = (CheckBox) findViewById(R.id.lu_btn);
        shi_btn = (CheckBox) findViewById(R.id.shi_btn);

        sp = getSharedPreferences("MeterMate", Context.MODE_PRIVATE);
        // A single editor is created here and kept in the field, so later commits from spSave,
        // dataSave and initData all go through it.
        editor = sp.edit();
        if (sp.getString("she", null) == null){
            editor.putString("she","true");
        }
        if (sp.getString("hua", null) == null){
            editor.putString("hua","false");
        }
        if (sp.getString("hum", null) == null){
            editor.putString("hum","true");
        }
        if (sp.getString("lu", null) == null) {
            editor.putString("lu","false");
        }
        if (sp.getString("shi", null) == null){
            editor.putString("shi","false");
        }
        // The defaults are committed before the reads below, so getString returns a string for
        // each key and the equals calls have a non-null receiver.
        editor.commit();
        // Any stored value other than "false" counts as on. The check box label shows the Open or
        // Close text to match its state.
        if (sp.getString("she", null).equals("false")) {
            she_btn.setChecked(false);
            she_btn.setText(getResources().getString(R.string.Close));
        } else {
            she_btn.setChecked(true);
            she_btn.setText(getResources().getString(R.string.Open));
        }
        if (sp.getString("hua", null).equals("false")) {
            hua_btn.setChecked(false);
            hua_btn.setText(getResources().getString(R.string.Close));
        } else {
            hua_btn.setChecked(true);
            hua_btn.setText(getResources().getString(R.string.Open));
        }
        if (sp.getString("hum", null).equals("false")) {
            hum_btn.setChecked(false);
            hum_btn.setText(getResources().getString(R.string.Close));
        } else {
            hum_btn.setChecked(true);
            hum_btn.setText(getResources().getString(R.string.Open));
        }
        if (sp.getString("lu", null).equals("false")) {
            lu_btn.setChecked(false);
            lu_btn.setText(getResources().getString(R.string.Close));
        } else {
            lu_btn.setChecked(true);
            lu_btn.setText(getResources().getString(R.string.Open));
        }
        if (sp.getString("shi", null).equals("false")) {
            shi_btn.setChecked(false);
            shi_btn.setText(getResources().getString(R.string.Close));
        } else {
            shi_btn.setChecked(true);
            shi_btn.setText(getResources().getString(R.string.Open));
        }
        // Fields are editable only while their channel is on. The listeners in initData keep this
        // in step afterwards.
        if (she_btn.isChecked()) {
            she_min.setEnabled(true);
            she_max.setEnabled(true);
        } else {
            she_min.setEnabled(false);
            she_max.setEnabled(false);
        }
        if (hua_btn.isChecked()) {
            hua_min.setEnabled(true);
            hua_max.setEnabled(true);
        } else {
            hua_min.setEnabled(false);
            hua_max.setEnabled(false);
        }
        if (hum_btn.isChecked()) {
            hum_min.setEnabled(true);
            hum_max.setEnabled(true);
        } else {
            hum_min.setEnabled(false);
            hum_max.setEnabled(false);
        }
        if (lu_btn.isChecked()) {
            lu_min.setEnabled(true);
            lu_max.setEnabled(true);
        } else {
            lu_min.setEnabled(false);
            lu_max.setEnabled(false);
        }
        if (shi_btn.isChecked()) {
            shi_min.setEnabled(true);
            shi_max.setEnabled(true);
        } else {
            shi_min.setEnabled(false);
            shi_max.setEnabled(false);
        }
    }

    /**
     * Seeds default limits equal to each channel's full validation range in notEmpty, for example
     * she -20 to 70 and hua -4 to 158, so first-run values pass the range check. It then fills the
     * ten fields, and only afterwards attaches the listeners, so the setChecked calls in initBtn
     * ran without triggering them.
     */
    private void initData() {
        if (sp.getString("sheMax", null) == null){
            editor.putString("sheMax","70");
        }
        if (sp.getString("sheMin", null) == null){
            editor.putString("sheMin","-20");
        }
        if (sp.getString("huaMax", null) == null){
            editor.putString("huaMax","158");
        }
        if (sp.getString("huaMin", null) == null){
            editor.putString("huaMin","-4");
        }
        if (sp.getString("humMax", null) == null){
            editor.putString("humMax","100");
        }
        if (sp.getString("humMin", null) == null){
            editor.putString("humMin","0");
        }
        if (sp.getString("luMax", null) == null){
            editor.putString("luMax","50");
        }
        if (sp.getString("luMin", null) == null){
            editor.putString("luMin","-20");
        }
        if (sp.getString("shiMax", null) == null){
            editor.putString("shiMax","50");
        }
        if (sp.getString("shiMin", null) == null){
            editor.putString("shiMin","-20");
        }
        editor.commit();
       she_max.setText(sp.getString("sheMax",null));
        she_min.setText(sp.getString("sheMin",null));
        hua_max.setText(sp.getString("huaMax",null));
        hua_min.setText(sp.getString("huaMin",null));
        hum_max.setText(sp.getString("humMax",null));
        hum_min.setText(sp.getString("humMin",null));
        lu_max.setText(sp.getString("luMax",null));
        lu_min.setText(sp.getString("luMin",null));
        shi_max.setText(sp.getString("shiMax",null));
        shi_min.setText(sp.getString("shiMin",null));

        // Turning on she, hua, lu or shi turns the other three of that group off. Each one that
        // was on fires its own listener, which disables its fields, relabels it and sends a clear
        // frame for its channel. Turning any channel off sends sendClear at once, without waiting
        // for save.
        she_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    she_min.setEnabled(true);
                    she_max.setEnabled(true);
                    hua_btn.setChecked(false);
                    lu_btn.setChecked(false);
                    shi_btn.setChecked(false);
                    she_btn.setText(getResources().getString(R.string.Open));
                } else {
                    she_min.setEnabled(false);
                    she_max.setEnabled(false);
                    she_btn.setText(getResources().getString(R.string.Close));
                    byte shou = 49;
                    sendClear(shou);
                }
            }
        });
        // Mirrors the she listener with channel byte 50; checking hua clears she, lu or shi if one
        // of them was on.
        hua_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hua_min.setEnabled(true);
                    hua_max.setEnabled(true);
                    she_btn.setChecked(false);
                    lu_btn.setChecked(false);
                    shi_btn.setChecked(false);
                    hua_btn.setText(getResources().getString(R.string.Open));
                } else {
                    hua_min.setEnabled(false);
                    hua_max.setEnabled(false);
                    hua_btn.setText(getResources().getString(R.string.Close));
                    byte shou = 50;
                    sendClear(shou);
                }
            }
        });
        // hum is outside the exclusive group: turning it on leaves the other switches as they are,
        // and turning it off clears only channel 53.
        hum_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hum_min.setEnabled(true);
                    hum_max.setEnabled(true);
                    hum_btn.setText(getResources().getString(R.string.Open));
                } else {
                    hum_min.setEnabled(false);
                    hum_max.setEnabled(false);
                    hum_btn.setText(getResources().getString(R.string.Close));
                    byte shou = 53;
                    sendClear(shou);
                }
            }
        });
        // Mirrors the she listener with channel byte 51; checking lu clears she, hua or shi if one
        // of them was on.
        lu_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lu_min.setEnabled(true);
                    lu_max.setEnabled(true);
                    she_btn.setChecked(false);
                    hua_btn.setChecked(false);
                    shi_btn.setChecked(false);
                    lu_btn.setText(getResources().getString(R.string.Open));
                } else {
                    lu_min.setEnabled(false);
                    lu_max.setEnabled(false);
                    lu_btn.setText(getResources().getString(R.string.Close));
                    byte shou = 51;
                    sendClear(shou);
                }
            }
        });
        // Mirrors the she listener with channel byte 52; checking shi clears she, hua or lu if one
        // of them was on.
        shi_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    shi_min.setEnabled(true);
                    shi_max.setEnabled(true);
                    she_btn.setChecked(false);
                    hua_btn.setChecked(false);
                    lu_btn.setChecked(false);
                    shi_btn.setText(getResources().getString(R.string.Open));
                } else {
                    shi_min.setEnabled(false);
                    shi_max.setEnabled(false);
                    shi_btn.setText(getResources().getString(R.string.Close));
                    byte shou = 52;
                    sendClear(shou);
                }
            }
        });
    }

    /**
     * Like save1, but it writes only checked channels, each followed by a 500 ms pause, sends hum
     * through sendSave1, sends no clear frames for unchecked channels and keeps the screen open.
     */
    public void save(View view) {
        if (MainActivity.connect) {
            if (notEmpty().equals("ok")) {
                if (MeasureFragment.task != null) {
                    MeasureFragment.task.cancel();
                    MeasureFragment.task = null;
                }
                if (MeasureFragment.timer != null) {
                    MeasureFragment.timer.cancel();
                    MeasureFragment.timer = null;
                }
                // Channels are sent in the order she, hua, hum, lu, shi, so the channel bytes go
                // out as 49, 50, 53, 51, 52 for whichever are checked.
                if (she_btn.isChecked()) {
                    Log.e("TAG", "save:she "  );
                    byte shou = 49;
                    String numMax = she_max.getText().toString();
                    String numMin = she_min.getText().toString();
                    sendSave(shou,numMax,numMin);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                if (hua_btn.isChecked()) {
                    Log.e("TAG", "save:hua "  );
                    byte shou = 50;
                    String numMax = hua_max.getText().toString();
                    String numMin = hua_min.getText().toString();
                    sendSave(shou,numMax,numMin);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                // hum goes through sendSave1, which produces the same bytes sendSave would.
                if (hum_btn.isChecked()) {
                    Log.e("TAG", "save:hum "  );
                    byte shou = 53;
                    String numMax = hum_max.getText().toString();
                    String numMin = hum_min.getText().toString();
                    sendSave1(shou,numMax,numMin);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                if (lu_btn.isChecked()) {
                    Log.e("TAG", "save:lu "  );
                    byte shou = 51;
                    String numMax = lu_max.getText().toString();
                    String numMin = lu_min.getText().toString();
                    sendSave(shou,numMax,numMin);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                if (shi_btn.isChecked()) {
                    Log.e("TAG", "save:shi "  );
                    byte shou = 52;
                    String numMax = shi_max.getText().toString();
                    String numMin = shi_min.getText().toString();
                    sendSave(shou,numMax,numMin);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                // Stored only after every frame has been sent, so a validation failure leaves the
                // preferences as they were.
                spSave();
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
}
