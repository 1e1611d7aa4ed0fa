/*
 * Opens the app's SQLite file under a fixed name and schema version. A fresh install creates the
 * base record table, then replays every migration from version 100. An existing install runs only
 * the steps between its stored version and the current one, so both paths end with the same
 * columns.
 */
package com.vallato.bftnew.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * 数据库名称
     */
    private static final String DATABASE_NAME = "NM_ASSIST.db";
    /**
     * 数据库版本号
     */
    private static final int VERSION = 103;


    public MySQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The name, factory and version arguments are ignored; the fixed file name and VERSION
        // constant are always used.
        super(context, DATABASE_NAME, null, VERSION);
    }

    public MySQLiteHelper(Context context) {
        this(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建基础记录表
        db.execSQL(SQL.CREATE_TABLE_RECORD);

        // Replaying from 100 adds the later columns on a new database: the loop runs i = 100, 101,
        // 102, adding address, helperName and recordType.
        onUpgrade(db, 100, VERSION);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //进行表的版本升级操作
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                case 100:
                    //记录表新增address字段
                    db.execSQL(SQL.UPDATE_TABLE_RECORD);
                    break;
                case 101:
                    //记录表新增helperName字段
                    db.execSQL(SQL.UPDATE_TABLE_RECORD_PERSONAL);
                    break;
                case 102:
                    //记录表新增recordType字段
                    db.execSQL(SQL.UPDATE_TABLE_RECORD_RECORD_TYPE);
                    break;
            }

        }
    }
}
