/*
 * Opens record.db at version 10. When the file is first created, it makes the favorite and follow
 * tables that RecordDao reads and writes, each with an autoincrement id and a time column.
 * onUpgrade is empty, so raising the version changes no schema on existing installs.
 */
package com.meldaro.onmyoji_voice.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Serializable;

public class RecordDatabaseHelper extends SQLiteOpenHelper implements Serializable {
    private static String databaseName = "record.db";
    private static Integer databaseVersion = 10;

    public RecordDatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String favoriteSQL = "create table favorite(id integer primary key autoincrement, name varchar(10), sort varchar(4), uid int(4), pid int(4), time timestamp)";
        db.execSQL(favoriteSQL);
        String followSQL = "create table follow(id integer primary key autoincrement, name varchar(10), face varchar(10), time timestamp)";
        db.execSQL(followSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
