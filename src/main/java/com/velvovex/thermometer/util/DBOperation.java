/*
 * Each call opens its own database through DBHelper on thermometer.db and closes it before
 * returning, so no connection is kept between calls. Inserts map TempItem fields to the date,
 * time, name and tempvalue columns, and the query reads them back by position in that same order.
 */
package com.velvovex.thermometer.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvovex.thermometer.model.TempItem;

import java.util.ArrayList;

/**
 * Readings in DBHelper's t_temp table.
 */
public class DBOperation {

    private static final String DB_NAME = "thermometer.db";

    public static void insertTempData(Context context, TempItem item) {
        SQLiteDatabase db = new DBHelper(context, DB_NAME).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("date", item.date);
        values.put("time", item.time);
        values.put("name", item.name);
        values.put("tempvalue", item.temp);
        db.insert("t_temp", null, values);
        db.close();
    }

    /**
     * The readings of one situation on one day (yyyy-MM-dd), in time order.
     */
    public static ArrayList<TempItem> queryTempDataByDate(Context context, String date, String name) {
        ArrayList<TempItem> list = new ArrayList<TempItem>();
        SQLiteDatabase db = new DBHelper(context, DB_NAME).getReadableDatabase();
        // Readings with the same time keep insertion order through _id, so two readings at
        // 10:00:00 come back in the order they were saved. Dates must match the stored text
        // exactly.
        Cursor cursor = db.rawQuery("select date, time, name, tempvalue from t_temp"
                + " where date = ? and name = ? order by time, _id", new String[]{date, name});
        while (cursor.moveToNext()) {
            TempItem item = new TempItem();
            item.date = cursor.getString(0);
            item.time = cursor.getString(1);
            item.name = cursor.getString(2);
            // Column 3 is tempvalue, read back as a double into TempItem.temp.
            item.temp = cursor.getDouble(3);
            list.add(item);
        }
        cursor.close();
        db.close();
        return list;
    }
}
