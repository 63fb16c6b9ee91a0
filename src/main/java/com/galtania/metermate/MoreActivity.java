/*
 * Backs the settings screen, whose public View-taking methods start device storage, read stored
 * data back, clear the device, and open the interval, alarm, rate and parameter screens. Most
 * handlers first halt the live sampling owned by MeasureFragment: they reset the Start label, set
 * start_or_stop, and cancel and null its task and timer. Each device command picks its bytes from
 * MainActivity.isNewAgreement and goes out as a no-response write on MainActivity's
 * characteristic. A readback shows a progress dialog and arms a one-second watchdog that gives up
 * after 40 or 60 ticks. The static timer, dialog, GET flag and text views are shared with other
 * screens.
 */
package com.galtania.metermate;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtania.dialog.CustomProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

public class MoreActivity extends AppCompatActivity implements View.OnClickListener {
    public Context context;
    /**
     * Of the three rows, only the parameter row has this activity registered as its click
     * listener.
     */
    public RelativeLayout rl_more_interval,rl_more_parameter,rl_moreactivity_clear;
    /**
     * Cleared when storage or readback commands go out, and set true again by MeasureFragment's
     * sampling.
     */
    public static boolean GET = true;
    /**
     * Static and replaced each time sendGetData or clear builds a new dialog.
     */
    public static CustomProgressDialog progressDialog;
    public static TextView rate_tv;//下位机采样周期提示
    public static TextView jian_tv;//应用采样周期提示
    private SharedPreferences sp;
    /**
     * Watchdog for a readback; getData, start, onPause and the watchdog's own timeout all cancel
     * it.
     */
    public static Timer timer;
    private SharedPreferences.Editor editor;
    /**
     * Counts watchdog ticks, one per second; sendGetData resets it to 0 before arming.
     */
    public int timeRead;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        context = this;
        init();
    }

    private void init() {
        rl_more_interval = (RelativeLayout) findViewById(R.id.rl_more_interval);
        rl_more_parameter = (RelativeLayout) findViewById(R.id.rl_more_parameter);
        rl_moreactivity_clear = (RelativeLayout) findViewById(R.id.rl_moreacitivity_clear);
        rl_more_parameter.setOnClickListener(this);
        // The new protocol hides the interval row and the old one hides the parameter row, so
        // exactly one of the two is visible.
        if(MainActivity.isNewAgreement==1){
            rl_more_interval.setVisibility(View.GONE);
        }
        else rl_more_parameter.setVisibility(View.GONE);

        rate_tv = (TextView) findViewById(R.id.rate_tv);
        jian_tv = (TextView)findViewById(R.id.jian_tv) ;
        // Shows the device sampling period taken from MainActivity, followed by "s".
        rate_tv.setText(MainActivity.period+"s");

        // Mode 0 is Context.MODE_PRIVATE; the stored "period" string is shown in the second hint.
        sp = getSharedPreferences("MeterMate", 0);
        editor = sp.edit();
        String rt = sp.getString("period",null);
        jian_tv.setText(rt+"s");
        editor.commit();
    }

    //开始存储
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public  void  start(View view){
        // Halts live sampling first, clears the GET, isNum and style flags, and stops any readback
        // watchdog before sending the storage command.
        if(!MainActivity.connect){
            Toast.makeText(this, getResources().getString(R.string.Pleaseconnectthedevice), Toast.LENGTH_SHORT).show();
        }
        else {

            MainActivity.start.setText(getResources().getString(R.string.Start));;
            MeasureFragment.start_or_stop = true;
            if(MeasureFragment.task!=null){
                MeasureFragment.task.cancel();
                MeasureFragment.task = null;
            }
            if(MeasureFragment.timer!=null){
                MeasureFragment.timer.cancel();
                MeasureFragment.timer = null;
            }
            // The stored period is only used by the old-protocol path, which encodes it into the
            // command.
            String num = sp.getString("period",null);
            GET = false;
            MainActivity.isNum=false;
            MeasureFragment.style = false;
            if (timer != null) {
                timer.cancel();
            }
            // The same four bytes are sent by sendGetData; here isReadData is cleared, while
            // sendGetData sets it true.
            if(MainActivity.isNewAgreement==1){//新版指令
                MainActivity.isReadData=false;
                byte[] value3 = new byte[]{0x54, 0x33, 0x04, 0x52};
                if (MainActivity.mWriteChatacteristic != null) {
                    MainActivity.mWriteChatacteristic.setValue(value3);
                    MainActivity.mWriteChatacteristic.setWriteType(BluetoothGattCharacteristic
                            .WRITE_TYPE_NO_RESPONSE);
                    MainActivity.mBluetoothLEService.writeCharacteristic(MainActivity.mWriteChatacteristic);
                }
            }
            else {
                if (!MainActivity.connect) {
                    Toast.makeText(this, getResources().getString(R.string.Pleaseconnectthedevice), Toast.LENGTH_SHORT).show();
                } else {
                    // Ten bytes: fixed values at indexes 0 to 2 and 5 to 9, and the period's
                    // digits at 3 and 4.
                    byte[] value3 = new byte[10];
                    value3[0] = 0x30;
                    value3[1] = 0x53;
                    value3[2] = 0x30;
                    // Each digit is offset by 0x30. For example, "15" gives 0x31 and 0x35, and "5"
                    // gives 0x30 and 0x35. A three-character value such as "120" takes the else
                    // branch and keeps only its first digit, giving 0x30 and 0x31. A non-digit
                    // character makes Integer.valueOf throw NumberFormatException.
                    if (num.length() == 2) {

                        value3[3] = (byte) (Integer.valueOf(num.substring(0, 1)) + 0x30);
                        String ge = num.substring(1, 2);
                        value3[4] = (byte) (Integer.valueOf(ge) + 0x30);
                    } else {
                        value3[3] = 0x30;
                        String ge = num.substring(0, 1);
                        value3[4] = (byte) (Integer.valueOf(ge) + 0x30);
                    }
                    value3[5] = 0x30;
                    value3[6] = 0x30;
                    value3[7] = 0x30;
                    value3[8] = 0x30;
                    value3[9] = 0x30;
                    if (MainActivity.mWriteChatacteristic != null) {
                        MainActivity.mWriteChatacteristic.setValue(value3);
                        MainActivity.mWriteChatacteristic.setWriteType(BluetoothGattCharacteristic
                                .WRITE_TYPE_NO_RESPONSE);
                        MainActivity.mBluetoothLEService.writeCharacteristic(MainActivity.mWriteChatacteristic);
                        Toast.makeText(this, getResources().getString(R.string.Hasstartedtostore), Toast.LENGTH_SHORT).show();
                    }
                    // Separates the two old-protocol writes by 200 ms; the pause blocks the thread
                    // that called start.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A second ten-byte command follows the storage command, and only while the
                    // connection flag is still set.
                    if (MainActivity.connect) {
                        byte[] value2 = {0x36, 0x42, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,0x30, 0x30};


                        if (MainActivity.mWriteChatacteristic != null) {
                            MainActivity.mWriteChatacteristic.setValue(value2);
                            MainActivity.mWriteChatacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            MainActivity.mBluetoothLEService.writeCharacteristic(MainActivity.mWriteChatacteristic);
                        }

                        Toast.makeText(this, getResources().getString(R.string.Hasstartedtostore), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.Pleaseconnectthedevice), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
    /**
     * Shows a back-cancelable dialog, resets MainActivity.n, keeps the screen on, then on a new
     * thread arms the watchdog and writes the read command.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void sendGetData() {

        Log.e("TAG", "sendGetData:888888888888 ");
        progressDialog = CustomProgressDialog.createDialog(MoreActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.Loadin));
        progressDialog.setCanceledOnTouchOutside(false);
        // Touches outside the dialog are ignored, but the back key can still dismiss it.
        progressDialog.setCancelable(true);
        progressDialog.show();
        MainActivity.n = 0;
        // Keep-screen-on is set on this window; it is not cleared anywhere in the code shown here.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        new Thread(){
            @Override
            public void run() {
                super.run();
                GET = false;
                byte[] value=null;
                // The new protocol also marks the request as a stored-data read by setting
                // isReadData true and isNum false.
                if(MainActivity.isNewAgreement==1){//新版指令
                    value= new byte[]{0x54, 0x33, 0x04, 0x52};
                    MainActivity.isNum=false;
                    MainActivity.isReadData = true;//是否是读取存储数据
                }
                else value = new byte[]{0x36,0x41,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30};
                // Reset before the new task runs, so the limit counts from this request.
                timeRead = 0;
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread. The first tick comes at 50 ms, so timeRead
                        // passes 40 on the 41st tick, about 40 s after arming, or passes 60 at
                        // about 60 s for the old protocol. At that point the cancel, toast and
                        // dismiss are posted to the UI thread.
                        timeRead++;
                        if(MainActivity.isNewAgreement==1){
                            if(timeRead>40){
                                MoreActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        Toast.makeText(MoreActivity.this,context.getResources().getText(R.string.readagain),Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        }else{
                            if(timeRead>60){
                                MoreActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        Toast.makeText(MoreActivity.this,context.getResources().getText(R.string.readagain),Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                };
                // A watchdog left by an earlier tap is cancelled before it is replaced.
                if (timer != null) {
                    timer.cancel();
                }
                // The first tick comes after 50 ms, then one every 1000 ms.
                timer = new Timer();
                timer.schedule(task,50,1000);

                // The watchdog is armed before the write, so the timeout covers the whole wait for
                // the device.
                if (MainActivity.mWriteChatacteristic != null) {
                    MainActivity.mWriteChatacteristic.setValue(value);
                    MainActivity.mWriteChatacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    MainActivity.mBluetoothLEService.writeCharacteristic(MainActivity.mWriteChatacteristic);
                }
                Log.e("TAG", "run: 获取下位机存储数据");
            }
        }.start();

    }
    /**
     * Cancels any earlier watchdog. If live sampling is running, it is stopped first, so both
     * branches end in sendGetData with no periodic requests interleaving.
     */
    public  void  getData(View view){
        Log.e("TAG", "getData: mmmddd");
        if(MainActivity.connect){
            if(timer!=null){
                timer.cancel();
            }

            if(MeasureFragment.start_or_stop){
                sendGetData();

            }
            else {
                MainActivity.start.setText(getResources().getString(R.string.Start));;
                MeasureFragment.start_or_stop = true;
                if(MeasureFragment.task!=null){
                    MeasureFragment.task.cancel();
                    MeasureFragment.task = null;
                }
                if(MeasureFragment.timer!=null){
                    MeasureFragment.timer.cancel();
                    MeasureFragment.timer = null;
                }
                sendGetData();
            }
        }
        else{
            Toast.makeText(this, getResources().getString(R.string.Pleaseconnectthedevice), Toast.LENGTH_SHORT).show();
        }
    }

    //清除
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public  void clear(View view){
        // Halts sampling and clears style before the clear command, and does so even when the
        // device is not connected.
        MainActivity.start.setText(getResources().getString(R.string.Start));;
        MeasureFragment.start_or_stop = true;
        MeasureFragment.style = false;
        if(MeasureFragment.task!=null){
            MeasureFragment.task.cancel();
            MeasureFragment.task = null;
        }
        if(MeasureFragment.timer!=null){
            MeasureFragment.timer.cancel();
            MeasureFragment.timer = null;
        }
        progressDialog = CustomProgressDialog.createDialog(MoreActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.Clearing));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        if(MainActivity.connect){
            progressDialog.show();
            MainActivity.t = 0;
            // The ten-byte old-protocol command is the default and is swapped for the four-byte
            // one under the new protocol.
            byte[] value = {0x30,0x52,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30};
            byte[] value1 = new byte[]{0x54, 0x38, 0x04, 0x57};
            if(MainActivity.isNewAgreement==1){//新版指令
                value=value1;
            }
            if (MainActivity.mWriteChatacteristic != null) {
                MainActivity.mWriteChatacteristic.setValue(value);
                MainActivity.mWriteChatacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                MainActivity.mBluetoothLEService.writeCharacteristic(MainActivity.mWriteChatacteristic);
            }
            // The dialog closes after a fixed 1000 ms whether or not the device replies; if the
            // sleep is interrupted, the catch skips the dismiss.
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(1000);
                        progressDialog.dismiss();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }else{
            Toast.makeText(this, getResources().getString(R.string.Pleaseconnectthedevice), Toast.LENGTH_SHORT).show();
        }

    }

    //存储间隔
    public  void jian(View view){
        // Unlike the other navigation handlers, this one leaves live sampling running while it
        // opens IntervalActivity.
        if(MainActivity.connect){
            Intent secondsInterval =  new Intent(MoreActivity.this,IntervalActivity.class);
            startActivity(secondsInterval);

        }else{
            Toast.makeText(this, getResources().getString(R.string.Pleaseconnectthedevice), Toast.LENGTH_SHORT).show();
        }
    }
    //警报设置
    public  void  alarm(View view){
        // Stops sampling, then opens Setting2Activity for the new protocol or SettingActivity for
        // the old one.
        if(MainActivity.connect){
            MainActivity.start.setText(getResources().getString(R.string.Start));;
            MeasureFragment.start_or_stop = true;
            if(MeasureFragment.task!=null){
                MeasureFragment.task.cancel();
                MeasureFragment.task = null;
            }
            if(MeasureFragment.timer!=null){
                MeasureFragment.timer.cancel();
                MeasureFragment.timer = null;
            }
            if(MainActivity.isNewAgreement==1){//新版指令
                Intent secondsInterval =  new Intent(MoreActivity.this,Setting2Activity.class);
                startActivity(secondsInterval);
            }
            else {
                Intent secondsInterval = new Intent(MoreActivity.this, SettingActivity.class);
                startActivity(secondsInterval);
            }
        }else{
            Toast.makeText(this, getResources().getString(R.string.Pleaseconnectthedevice), Toast.LENGTH_SHORT).show();
        }
    }

    //采样频率
    public  void  rate(View view){
        // Stops sampling before opening RateActivity.
        if(MainActivity.connect){
            MainActivity.start.setText(getResources().getString(R.string.Start));;
            MeasureFragment.start_or_stop = true;
            if(MeasureFragment.task!=null){
                MeasureFragment.task.cancel();
                MeasureFragment.task = null;
            }
            if(MeasureFragment.timer!=null){
                MeasureFragment.timer.cancel();
                MeasureFragment.timer = null;
            }
            Intent firstInterval =  new Intent(MoreActivity.this,RateActivity.class);
            startActivity(firstInterval);
        }else{
            Toast.makeText(this, getResources().getString(R.string.Pleaseconnectthedevice), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes this screen and returns to the previous one.
     */
    public void back(View view){
        finish();
    }

    /**
     * Only the parameter row is registered, so any other id passes through the switch with no
     * action.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rl_more_parameter://参数设置
                if(!MainActivity.connect){
                    Toast.makeText(this, getResources().getString(R.string.Pleaseconnectthedevice), Toast.LENGTH_SHORT).show();
                }
                else{
                    MainActivity.start.setText(getResources().getString(R.string.Start));;
                    MeasureFragment.start_or_stop = true;
                    if(MeasureFragment.task!=null){
                        MeasureFragment.task.cancel();
                        MeasureFragment.task = null;
                    }
                    if(MeasureFragment.timer!=null){
                        MeasureFragment.timer.cancel();
                        MeasureFragment.timer = null;
                    }
                    Intent firstInterval =  new Intent(MoreActivity.this,ParameterActivity.class);
                    startActivity(firstInterval);
                }

                break;
        }
    }

    /**
     * Stops further watchdog ticks while paused; the field keeps the cancelled Timer, and
     * cancelling it again later does nothing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(timer!=null){
            timer.cancel();
        }
    }
}
