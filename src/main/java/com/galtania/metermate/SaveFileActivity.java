/*
 * Names and stores a set of meter readings as a database document. The readings come from one of
 * two static lists filled elsewhere, chosen by MoreActivity.GET: meterDates when it is true and
 * saveDates otherwise. The same flag sets the document type to Real-Time or Storage. Saving needs
 * a non-blank title and runs the database work on a background thread behind a non-cancelable
 * progress dialog. The screen then closes, and onDestroy resets the shared list and flags.
 */
package com.galtania.metermate;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtania.dialog.CustomProgressDialog;
import com.galtania.domain.Document;
import com.galtania.domain.MeterDate;
import com.galtania.service.MeterMateService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaveFileActivity extends AppCompatActivity {
    private ImageView back;
    private Button save;
    private TextView small;
    private EditText title;
    private EditText bei;
    private CustomProgressDialog progressDialog;
    /**
     * Static buffers shared with other screens: AddInfo reads one of them, and the back path and
     * onDestroy clear saveDates.
     */
    public static List<MeterDate> meterDates = new ArrayList<>();
    public static List<MeterDate> saveDates = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_file);
        small= (TextView) findViewById(R.id.small);
        back= (ImageView) findViewById(R.id.back);
        save= (Button) findViewById(R.id.save);
        title= (EditText) findViewById(R.id.ed_title);
        bei= (EditText) findViewById(R.id.bei);
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.Saving));
        // The user cannot dismiss the dialog, so it stays up until the save thread has finished.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        bei.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the note at four lines. It drops the character before the cursor, or the
                // last character when a range is selected or the cursor sits at either end.
                // Example: "ab|c" becomes "ac". setText runs this watcher again, so characters
                // keep being removed until four lines remain, and the cursor then goes to the end.
                if (bei.getLineCount() > 4) {
                    String str = s.toString();
                    int cursorStart = bei.getSelectionStart();
                    int cursorEnd = bei.getSelectionEnd();
                    if(cursorStart != cursorEnd || cursorStart >= str.length() || cursorStart < 1){
                        str = str.substring(0,s.length()-1);
                    }else{
                        str = str.substring(0,cursorStart-1)+str.substring(cursorStart);
                    }
                    bei.setText(str);
                    bei.setSelection(bei.getText().length());
                }
            }
        });
        title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The "required" hint hides only when focus leaves a non-empty title; save shows
                // it again for a blank title.
                if(!hasFocus && title.getText().toString().length() != 0 ){
                    small.setVisibility(View.GONE);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Leaving without saving discards the collected readings and sets GET back to
                // true.
                saveDates.clear();
                MoreActivity.GET=true;
                SaveFileActivity.this.finish();
            }
        });
        // 存储，判断name输入情况
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is trimmed, so a title of only spaces is rejected.
                if (title.getText().toString().trim().length()!=0) {
                    AccessFragment.access_file.setText("");
                    progressDialog.show();
                    new Thread() {
                        public void run() {
                            super.run();
                            // The database work runs off the main thread. The dialog is dismissed
                            // and the screen finished on the same thread once AddInfo returns.
                            AddInfo(); // 存数据库
                            progressDialog.dismiss();
                            finish();
                        };
                    }.start();

                } else {
                    small.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Runs on every exit, back or save, so the file list is refreshed and the shared buffers
        // and flags are reset. A configuration change keeps them for the recreated screen and for
        // a save that is still running.
        AccessFragment.accessAdapter.notifyDataSetChanged();
        if (!isChangingConfigurations()) {
            MainActivity.t=0;
            saveDates.clear();
            MoreActivity.GET=true;
        }
        super.onDestroy();
    }

    /**
     * The document row is inserted first. It is then read back with getTopDocument, and the
     * readings are inserted against the returned document, so this order matters. The date holds
     * only year, month and day. The last Document argument is the current file count. After the
     * database is closed, AccessFragment.GetData reloads the list.
     */
    private void AddInfo(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        Document document;
        MeterMateService meterMateService = new MeterMateService(SaveFileActivity.this);
        if(MoreActivity.GET){
            document = new Document("Real-Time",title.getText().toString(), str,bei.getText().toString(),AccessFragment.files.size());
        } else {
            document = new Document("Storage",title.getText().toString(), str,bei.getText().toString(),AccessFragment.files.size());
        }
        meterMateService.insertDocument(document);
        document = meterMateService.getTopDocument();
        // Reads the same flag as above, so the chosen list matches the document type unless GET
        // changes in between.
        if (MoreActivity.GET) {
            meterMateService.allInsert(meterDates, document);
        } else {
            meterMateService.allInsert(saveDates, document);
        }
        meterMateService.closeDatabase();
        AccessFragment.GetData();
    }

}
