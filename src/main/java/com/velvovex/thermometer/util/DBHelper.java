/*
 * Opens an SQLite database under a name the caller chooses, at schema version 1, and creates the
 * t_temp table of dated, named temperature readings when that file is first created.
 */
package com.velvovex.thermometer.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private final static int DATABASE_VERSION = 1;
    private final static String TAG = "DBHelper";
    // sensor temp table name: t_temp
    // fields: _id date time name tempvalue
    String CREATE_T_TEMP = "create table if not exists t_temp("
            + "_id INTEGER PRIMARY KEY ,"
            + "date TEXT, time TEXT, name TEXT, tempvalue double)";

    public DBHelper(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
    }

    //first time create table t_temp
    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" keeps this harmless if the table is already there; an insert that omits
        // _id gets one assigned by SQLite.
        db.execSQL(CREATE_T_TEMP);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.close();
    }
}
