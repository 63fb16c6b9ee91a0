/*
 * Shows one saved measurement file: its title, time and remarks come from the intent, followed by
 * six tabbed pages (tem, therm, hum, dew, wetbulb, list). On creation it loads every reading for
 * the intent's did into the public static meterDates list, kept next to the static type for other
 * classes to read. Tapping the save icon asks for confirmation, then writes the readings to an
 * .xls sheet under external storage.
 */
package com.galtania.metermate;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtania.adapter.MyViewPagerAdapter;
import com.galtania.domain.MeterDate;
import com.galtania.savechildfragment.MeasureSaveChildBoolFragment;
import com.galtania.savechildfragment.MeasureSaveChildDewFragment;
import com.galtania.savechildfragment.MeasureSaveChildHuaFragment;
import com.galtania.savechildfragment.MeasureSaveChildHumFragment;
import com.galtania.savechildfragment.MeasureSaveChildTabulationFragment;
import com.galtania.savechildfragment.MeasureSaveChildTemFragment;
import com.galtania.service.MeterMateService;
import com.galtania.view.MyViewPager;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class FileActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    private String file_path;
    private TabLayout file_tab;
    private TextView file_time;
    private List<Fragment> fragments = null;//装载Fragment的集合
    /**
     * The pager is static, so setCurrentPage acts on the pager of the most recently created
     * FileActivity.
     */
    private static MyViewPager pager;//ViewPager对象
    private MyViewPagerAdapter pagerAdapter;
    private TextView tv_title, remarks;
    private ImageView file_back, save_file;
    /**
     * init_data clears and refills this list each time, so opening another file replaces the
     * readings seen by every reader of the list.
     */
    public static List<MeterDate> meterDates = new ArrayList<MeterDate>();
    private Intent intent;
    private int did;
    /**
     * Copied from the type extra. creatExcel reads the extra again and compares it with Storage
     * and Real-Time.
     */
    public static String type;
    NumberFormat numberFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        // init_pager must run first. It finds file_time and save_file, which init_data and the
        // listener registration below then use.
        init_pager();
        init_data();
        save_file.setOnClickListener(this);
    }

    private void init_pager() {
        String[] meterTabs = {getResources().getString(R.string.tem), getResources().getString(R.string.therm), getResources().getString(R.string.hum), getResources().getString(R.string.dew), getResources().getString(R.string.wetbulb), getResources().getString(R.string.list)};
        file_tab = (TabLayout) findViewById(R.id.file_tab);
        file_time = (TextView) findViewById(R.id.file_time);
        file_tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        save_file = (ImageView) findViewById(R.id.save_file);
        // Tab order must match the order in which fragments are added below, because onTabSelected
        // maps a tab position directly to a pager index.
        for (String tab : meterTabs) {
            file_tab.addTab(file_tab.newTab().setText(tab));
        }
        file_tab.setOnTabSelectedListener(this);
        fragments = new ArrayList<Fragment>();
        pager = (MyViewPager) findViewById(R.id.file_pager);
        // A limit of 6 keeps all six pages alive, so switching tabs does not recreate them.
        pager.setOffscreenPageLimit(6);
        // The list is filled after the adapter is created, so notifyDataSetChanged follows the
        // last add.
        pagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);

        fragments.add(new MeasureSaveChildTemFragment());
        fragments.add(new MeasureSaveChildHuaFragment());
        fragments.add(new MeasureSaveChildHumFragment());
        fragments.add(new MeasureSaveChildDewFragment());
        fragments.add(new MeasureSaveChildBoolFragment());
        fragments.add(new MeasureSaveChildTabulationFragment());
        pagerAdapter.notifyDataSetChanged();
        // Uses the default-locale format with at most one fraction digit, so 21.37 exports as
        // 21.4. The decimal separator follows the device locale.
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(1);
    }


    private void init_data() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        remarks = (TextView) findViewById(R.id.remarks);
        intent = getIntent();
        // getExtras must be non-null, and the caller supplies file_title, file_time, remarks, did
        // and type. A missing did reads as 0.
        tv_title.setText(intent.getExtras().getString("file_title"));
        file_time.setText(intent.getExtras().getString("file_time"));
        remarks.setText(intent.getExtras().getString("remarks"));
        did = intent.getExtras().getInt("did");
        type = intent.getExtras().getString("type");


        // Cleared first because the list is static and would otherwise keep the previous file's
        // readings.
        meterDates.clear();
        MeterMateService service = new MeterMateService(this);
        Cursor cursor = service.getAllMeterdata(did);
        while (cursor.moveToNext()) {
            MeterDate meterDate = new MeterDate();
            // Column names must match the table: _id, TIME, TEM, HUM, DEW, BOOL, OU and did.
            // getColumnIndex gives -1 for an unknown name.
            meterDate.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            meterDate.setTime(cursor.getString(cursor.getColumnIndex("TIME")));
            meterDate.setTem(cursor
                    .getDouble(cursor.getColumnIndex("TEM")));
            meterDate.setHum(cursor.getDouble(cursor.getColumnIndex("HUM")));
            meterDate.setDew(cursor.getDouble(cursor.getColumnIndex("DEW")));
            meterDate.setBool(cursor.getDouble(cursor.getColumnIndex("BOOL")));
            meterDate.setOu(cursor.getDouble(cursor.getColumnIndex("OU")));
            meterDate.setDid(cursor.getInt(cursor.getColumnIndex("did")));
            meterDates.add(meterDate);
        }
        // The rows are already copied into meterDates, so the cursor and then the database are
        // closed here.
        cursor.close();
        service.closeDatabase();

        file_back = (ImageView) findViewById(R.id.file_back);
        file_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setCurrentPage(int pageIndex) {
        pager.setCurrentItem(pageIndex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        setCurrentPage(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View v) {
        // save_file is the only view given this listener, so no view id check is made.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.Areyousureyouwanttoexportthedata)).setNegativeButton(getResources().getString(R.string.cancel), null).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                creatExcel();
            }
        }).setTitle(getResources().getString(R.string.prompt)).show();
    }

    private void creatExcel() {
        // The MeterMate/Data folder under the external storage root is created if absent. If that
        // fails, createWorkbook below throws, and the catch logs the error and returns without a
        // toast.
        String path = Environment.getExternalStorageDirectory() + "/MeterMate/Data";
        File files = new File(path);
        if (!files.exists()) {
            files.mkdirs();
        }
        // The name joins the title and time extras with an underscore and adds .xls. Exporting the
        // same file twice writes to the same path.
        file_path = path + "/" + intent.getExtras().getString("file_title") + "_" + intent.getExtras().getString("file_time") + ".xls";
        File file = new File(file_path);
        try {
            WritableWorkbook book = Workbook.createWorkbook(file);
            WritableSheet sheet1 = book.createSheet("Data", 0);
            // The header for column A is Sequence for Storage files and time for Real-Time files;
            // any other type leaves A1 empty. A null type throws here, and the catch below handles
            // it.
            if (intent.getExtras().getString("type").equals("Storage")) {
                sheet1.addCell(new Label(0, 0, getResources().getString(R.string.Sequence)));
            } else if (intent.getExtras().getString("type").equals("Real-Time")) {
                sheet1.addCell(new Label(0, 0, getResources().getString(R.string.time)));
            }

            sheet1.addCell(new Label(1, 0, getResources().getString(R.string.tem)));
            sheet1.addCell(new Label(2, 0, getResources().getString(R.string.therm)));
            sheet1.addCell(new Label(3, 0, getResources().getString(R.string.hum)));
            sheet1.addCell(new Label(4, 0, getResources().getString(R.string.dew)));
            sheet1.addCell(new Label(5, 0, getResources().getString(R.string.wetbulb)));
            // Data rows start at row 1 under the header, and column A gets each reading's time
            // string.
            int i = 1;
            for (MeterDate meterDate : meterDates) {

                sheet1.addCell(new Label(0, i, meterDate.getTime()));
                // Columns B to F hold tem, ou, hum, dew and bool, matching the headers tem, therm,
                // hum, dew and wetbulb. For example, a tem of 21.37 becomes 21.4℃.
                sheet1.addCell(new Label(1, i, numberFormat.format(meterDate.getTem()) + "℃"));
                sheet1.addCell(new Label(2, i, numberFormat.format(meterDate.getOu()) + "℉"));
                sheet1.addCell(new Label(3, i, numberFormat.format(meterDate.getHum()) + "%"));
                sheet1.addCell(new Label(4, i, numberFormat.format(meterDate.getDew()) + "℃"));
                sheet1.addCell(new Label(5, i, numberFormat.format(meterDate.getBool()) + "℃"));
                i++;
            }
            // Cells reach the file only on write, and write must come before close.
            book.write();
            book.close();
        } catch (Exception e) {
            // Any failure, whether from the file, a cell or a null value, ends the export with
            // only a log entry and no toast.
            Log.e("TAG", "creatExcel: 1111111111" + e.getMessage());
            return;
        }
        // Reached only when the export succeeds, and shows the full path of the file.
        Toast.makeText(this, getResources().getString(R.string.Alreadydeposit) + file_path, Toast.LENGTH_SHORT).show();
    }
}
