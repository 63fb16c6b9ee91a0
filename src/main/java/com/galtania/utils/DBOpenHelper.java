/*
 * Defines the SQLite schema for a local database of documents and meter readings. Android's helper
 * runs onCreate once, when the database file does not yet exist, to create both tables.
 */
package com.galtania.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "MeterMate.db";
    /**
     * Raising this value makes Android call onUpgrade on databases created at a lower version.
     */
    private static final int VERSION = 1;
    private static final String DATABASE_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "MeterMate";//数据库的目录

    public DBOpenHelper(Context context) {
        // Passing null as the factory gives the default cursors.
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    /* 创建表格 */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE document(_id INTEGER PRIMARY KEY autoincrement,file_type varchar(10),file_title varchar(20),file_time varchar(20),remarks varchar(200),position INTEGER)");
        // did is a plain INTEGER with no foreign-key constraint.
        db.execSQL("CREATE TABLE meterdata(_id INTEGER PRIMARY KEY autoincrement,TIME varchar(10),TEM REAL,HUM REAL,DEW REAL,BOOL REAL,OU REAL,did INTEGER)");
        Log.i("sqlite","创建表ok!");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
