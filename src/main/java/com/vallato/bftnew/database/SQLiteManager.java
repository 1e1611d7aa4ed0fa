/*
 * Maps RecordBasic objects to and from rows of the record table. Each public call opens a writable
 * database through the helper, runs one insert, query, update or delete, then closes the helper,
 * so no connection stays open between calls. If the database cannot be opened, the call returns 0
 * or an empty list instead of throwing.
 */
package com.vallato.bftnew.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.vallato.bftnew.bean.RecordBasic;

import java.util.ArrayList;
import java.util.List;

public class SQLiteManager {

    private MySQLiteHelper helper;
    /**
     * Holds the last handle opened, but every operation works on its local copy and closes the
     * helper afterwards, so the handle is not reused.
     */
    private SQLiteDatabase database;

    public SQLiteManager(Context context) {
        helper = new MySQLiteHelper(context);
    }

    /**
     * 获取可写db
     *
     * @return SQLiteDatabase，可写的db
     */
    private SQLiteDatabase getWriteable() {
        // Stays null when there is no helper or opening fails; every caller checks for null before
        // touching the database.
        SQLiteDatabase db = null;
        try {
            if (helper != null) {
                database = helper.getWritableDatabase();
                db = database;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * 关闭数据库连接
     */
    private void closeDB() {
        try {
            if (helper != null) {
                // Closing the helper also closes the database returned by getWriteable, so a
                // cursor must be closed before this, as queryRecord does.
                helper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int insertRecord(RecordBasic record) {
        int result = 0;
        SQLiteDatabase db = getWriteable();
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("poor_name", record.getPoorName());
            cv.put("poor_idCard", record.getPoorId());
            cv.put("time", record.getDate());
            cv.put("regionalismCode", record.getRegionalismCode());
            cv.put("address", record.getAddress());
            cv.put("longitude", record.getLongitude());
            cv.put("latitude", record.getLatitude());
            cv.put("record", record.getRecord());
            cv.put("photo_paths", record.getPhotoUrls());
            cv.put("upload_state", record.getUpload_state());
            cv.put("helperName", record.getHelperName());
            cv.put("recordType", record.getRecordType());
            // The value is the new record_id, or -1 if the insert fails, narrowed to int.
            result = (int) db.insert(SQL.TABLE_RECORD, null, cv);
            Log.e("RECORD_INFOS", "保存数据个数" + result);
            closeDB();
        }
        return result;
    }

    /**
     * 查询基础记录表
     */
    public List<RecordBasic> queryRecord(int upload_state, String userName) {
        Log.e("RECORD_INFOS", "查询");
        SQLiteDatabase db = getWriteable();
        List<RecordBasic> entities = new ArrayList<RecordBasic>();
        if (db != null) {
            // Both conditions must match, so rows of other helpers or other upload states are left
            // out.
            String selection = "upload_state = ? and helperName = ?";
            // upload_state is bound as text; SQLite's INTEGER affinity on the column lets "1"
            // compare equal to 1.
            String[] selectionArgs = {"" + upload_state, userName};
            // Newest rows come first because record_id autoincrements.
            Cursor cursor = db.query(SQL.TABLE_RECORD, null, selection, selectionArgs, null, null, "record_id desc");
            while (cursor.moveToNext()) {
                int pkId = cursor.getInt(cursor.getColumnIndex("record_id"));
                String poor_name = cursor.getString(cursor.getColumnIndex("poor_name"));
                String poor_idCard = cursor.getString(cursor.getColumnIndex("poor_idCard"));
                String time = cursor.getString(cursor.getColumnIndex("time"));
                String regionalismCode = cursor.getString(cursor.getColumnIndex("regionalismCode"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                String record = cursor.getString(cursor.getColumnIndex("record"));
                String photo_paths = cursor.getString(cursor.getColumnIndex("photo_paths"));
                int upload_state_s = cursor.getInt(cursor.getColumnIndex("upload_state"));
                // The address, helperName and recordType lookups depend on the upgrade steps
                // having added those columns.
                String address = cursor.getString(cursor.getColumnIndex("address"));
                String helperName = cursor.getString(cursor.getColumnIndex("helperName"));
                int recordType = cursor.getInt(cursor.getColumnIndex("recordType"));
                // The constructor takes the values in a different order from the table columns, so
                // the two must be kept in step when either changes.
                RecordBasic entity = new RecordBasic(
                        pkId,
                        helperName,
                        poor_name,
                        time,
                        photo_paths,
                        address,
                        record,
                        poor_idCard,
                        regionalismCode,
                        longitude,
                        latitude,
                        upload_state_s,
                        recordType
                );
                entities.add(entity);
            }
            cursor.close();
            closeDB();
        }

        return entities;
    }

    /*修改记录*/
    public int update(RecordBasic record) {
        SQLiteDatabase db = getWriteable();
        int result = 0;
        if (db != null) {
            ContentValues cv = new ContentValues();
            // Only text, photos, time and location are rewritten; name, ID card, address, helper,
            // type and upload state keep their stored values.
            cv.put("record", record.getRecord());
            cv.put("photo_paths", record.getPhotoUrls());
            //修改时间及地点
            cv.put("time", record.getDate());
            cv.put("longitude", record.getLongitude());
            cv.put("latitude", record.getLatitude());
            // Matches on the primary key and returns the number of rows changed, which is 0 when
            // no row has that id.
            result = db.update(SQL.TABLE_RECORD, cv, "record_id=?", new String[]{record.getPkId() + ""});
            closeDB();
        }
        return result;
    }

    /*删除记录*/
    public int deleteRecord(RecordBasic record) {
        int result = 0;
        SQLiteDatabase db = getWriteable();
        if (db != null) {
            // Returns the number of rows deleted, which is 0 if the id is not present.
            result = db.delete(SQL.TABLE_RECORD, "record_id=?", new String[]{record.getPkId() + ""});
            closeDB();
        }
        return result;
    }
}
