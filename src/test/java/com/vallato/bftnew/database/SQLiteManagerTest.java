/*
 * Runs SQLiteManager under Robolectric against the application context to test record storage end
 * to end and the schema upgrade. The first test inserts four records built by one helper, checks
 * that queryRecord filters by upload state and helper name, then updates and deletes the first row
 * it returns. The second test writes a version-100 database file by hand and then opens it through
 * SQLiteManager, so the upgrade runs before the assertions.
 */
package com.vallato.bftnew.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallato.bftnew.bean.RecordBasic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * All records share the date, photos, text, the two codes and the coordinates; only helper,
     * poor name, address, upload state and type vary.
     */
    private static RecordBasic record(String helper, String poor, String address, int state, int type) {
        return new RecordBasic(helper, poor, "2026-12-01 09:00:00", "/a.jpg,/b.jpg", address, "走访", "1501", "1502",
                111.5, 41.1, state, type);
    }

    /** Insert; query gives one helper's rows of that state, newest first; update changes text, photos, time and place only; delete. */
    @Test
    public void insertQueryUpdateDelete() {
        SQLiteManager db = new SQLiteManager(context);
        // insertRecord returns a positive value when the row was written.
        assertTrue(db.insertRecord(record("张建国", "王桂兰", null, 1, 3)) > 0);
        db.insertRecord(record("张建国", "赵二虎", "呼和浩特市,武川县", 1, 5));
        // Matches on state 1 but has another helper, so queryRecord(1, "张建国") must skip it.
        db.insertRecord(record("李文华", "王桂兰", null, 1, 1));
        // Same helper but upload state 0, so the state filter must drop it.
        db.insertRecord(record("张建国", "王桂兰", null, 0, 1));

        List<RecordBasic> rows = db.queryRecord(1, "张建国");
        // Only the rows from the first two inserts match, and the second one inserted is expected
        // first.
        assertEquals(2, rows.size());
        RecordBasic newest = rows.get(0);
        assertEquals("赵二虎", newest.getPoorName());
        assertEquals("/a.jpg,/b.jpg", newest.getPhotoUrls());
        assertEquals("呼和浩特市,武川县", newest.getAddress());
        assertEquals(41.1, newest.getLatitude(), 1e-9);
        assertEquals(5, newest.getRecordType());
        assertEquals("王桂兰", rows.get(1).getPoorName());

        newest.setRecord("改过");
        newest.setPhotoUrls("/d.jpg");
        newest.setDate("2026-12-05 10:00:00");
        newest.setLongitude(110.0);
        // This change must not be saved, as the check after the update shows.
        newest.setPoorName("别人");
        // update returns the number of rows changed, here exactly one.
        assertEquals(1, db.update(newest));
        RecordBasic updated = db.queryRecord(1, "张建国").get(0);
        assertEquals("改过", updated.getRecord());
        assertEquals("/d.jpg", updated.getPhotoUrls());
        assertEquals("2026-12-05 10:00:00", updated.getDate());
        assertEquals(110.0, updated.getLongitude(), 1e-9);
        assertEquals("赵二虎", updated.getPoorName());

        assertEquals(1, db.deleteRecord(updated));
        // The row is already gone, so a second delete changes nothing and returns 0.
        assertEquals(0, db.deleteRecord(updated));
        // Only the row from the first insert is left.
        assertEquals(1, db.queryRecord(1, "张建国").size());
    }

    /** A version-100 database gets address, helperName and recordType and keeps its rows. */
    @Test
    public void upgradeFrom100To103AddsTheNewColumns() {
        File file = context.getDatabasePath("NM_ASSIST.db");
        // The databases directory may not exist yet in a fresh test environment.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL(SQL.CREATE_TABLE_RECORD);
        // The old row fills only three columns, so the columns the upgrade adds have no values for
        // it.
        old.execSQL("INSERT INTO t_record (poor_name, record, upload_state) VALUES ('王桂兰', '旧记录', 1)");
        // Version 100 makes the helper run its upgrade to 103 on the next open.
        old.setVersion(100);
        old.close();

        SQLiteManager db = new SQLiteManager(context);
        // This insert and the reads after it depend on the upgrade having added address and
        // recordType.
        db.insertRecord(record("张建国", "赵二虎", "呼和浩特市,武川县", 1, 7));
        RecordBasic row = db.queryRecord(1, "张建国").get(0);
        assertEquals("呼和浩特市,武川县", row.getAddress());
        assertEquals(7, row.getRecordType());

        SQLiteDatabase now = new MySQLiteHelper(context).getReadableDatabase();
        assertEquals(103, now.getVersion());
        Cursor kept = now.rawQuery("SELECT record, address, helperName, recordType FROM t_record WHERE poor_name = '王桂兰'", null);
        assertTrue(kept.moveToFirst());
        assertEquals("旧记录", kept.getString(0));
        // The row kept from before the upgrade holds NULL in all three added columns.
        assertTrue(kept.isNull(1) && kept.isNull(2) && kept.isNull(3));
        kept.close();
        now.close();
    }
}
