/*
 * Lets the user pick a storage interval of 1 to 60 on a PickerView, starting from the period saved
 * in SharedPreferences. When MainActivity.connect is true, confirming sends a ten-byte command
 * that carries the value over MainActivity's write characteristic. It then saves period, sets
 * MoreActivity.jian_tv to the value plus s, and finishes. Without a connection it only shows a
 * toast.
 */
package com.galtania.metermate;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.galtania.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class IntervalActivity extends AppCompatActivity {
    private SharedPreferences sp;//UI偏好设置
    private SharedPreferences.Editor editor;//偏好设置编辑器
    public static PickerView pickerView;
    private List<String> mDatas = new ArrayList<String>();
    public static String num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interval);
        sp = getSharedPreferences("MeterMate", Context.MODE_PRIVATE);
        editor = sp.edit();//创建偏好设置编辑器
        pickerView = (PickerView) findViewById(R.id.pickerview);

        for (int i = 1; i <= 60; i++) {
            mDatas.add("" + i);
        }
        pickerView.setData(mDatas);

        // Opens at the saved storage interval; MainActivity stores its default "1" at start.
        pickerView.setSelected(Integer.valueOf(sp.getString("period", null)) - 1);
        // num starts as the saved string, so confirming without scrolling resends the current
        // period.
        num = sp.getString("period", null);
        pickerView.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                num = text;
            }
        });


    }

    /**
     * JELLY_BEAN_MR2 is API 18, which the characteristic write calls below need.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onClick(View view) {
        if (MainActivity.connect) {
            byte[] value = new byte[10];
            value[0] = (byte) 0x30;
            value[1] = (byte) 0x53;

            value[2] = (byte) 0x30;
            // The period goes into bytes 3 and 4 as two decimal digits, each plus 0x30. For
            // example, 25 gives 0x32 and 0x35, and 7 gives 0x30 and 0x37. The other bytes are
            // fixed.
            if (num.length() == 2) {
                String shi = num.substring(0, 1);
                value[3] = (byte) (Integer.valueOf(shi) + 0x30);
                value[4] = (byte) (Integer.valueOf(num.substring(1, 2)) + 0x30);
            } else {
                value[3] = (byte) 0x30;
                value[4] = (byte) (Integer.valueOf(num.substring(0, 1)) + 0x30);
            }

            value[5] = (byte) 0x30;
            value[6] = (byte) 0x30;
            value[7] = (byte) 0x30;
            value[8] = (byte) 0x30;
            value[9] = (byte)0x30;
            MainActivity.mWriteChatacteristic.setValue(value);
            // A no-response write does not wait for an acknowledgement, so period is saved without
            // any reply from the device.
            MainActivity.mWriteChatacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            MainActivity.mBluetoothLEService.writeCharacteristic(MainActivity.mWriteChatacteristic);
            editor.putString("period", num);
            editor.commit();
            // jian_tv is a static field on MoreActivity and must already be set before this line
            // runs.
            MoreActivity.jian_tv.setText(sp.getString("period", null) + "s");
            finish();
        } else {
            Toast.makeText(IntervalActivity.this, getResources().getString(R.string.Pleaseconnectthedevice), Toast.LENGTH_SHORT).show();
        }

    }

}
