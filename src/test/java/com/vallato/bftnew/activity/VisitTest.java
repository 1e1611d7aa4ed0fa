/*
 * Robolectric tests for visit records. They cover recording a visit on site or off site, uploading
 * it or saving it as an unsent row in the local SQLite table, and listing unsent and sent visits
 * on the log screens. They also cover showing a sent visit with photos from the backend and
 * editing and sending a saved row. Each test starts the backend on DATA, or on DATA with extra
 * visits spliced in, signs in through mainSignedIn, and reaches its screen through a main-screen
 * tile or a log row. Photos are real 64×48 JPEGs on external storage, handed in as gallery or
 * camera results. Unreadable files and a backend that is held and then stopped mid-send drive the
 * failure paths.
 */
package com.vallato.bftnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.vallato.bftnew.AppTestBase;
import com.vallato.bftnew.R;
import com.vallato.bftnew.application.MyApplication;
import com.vallato.bftnew.bean.RecordBasic;
import com.vallato.bftnew.database.SQLiteManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class VisitTest extends AppTestBase {

    @Before
    public void noHouseholdsYet() {
        // MyApplication.poors is static, so a value left by an earlier test would end
        // mainSignedIn's wait at once. Clearing it makes each test wait for its own household
        // load.
        MyApplication.poors = null;
    }

    /** Tile → RecordActivity; GPS sign-in, type, text, 3 gallery photos + 1 camera photo, upload. */
    @Test
    public void recordAVisitOnSiteAndUploadIt() throws Exception {
        startServer(DATA);
        Activity record = onSite();
        ((EditText) record.findViewById(R.id.id_record_record)).setText("送去种子和化肥");
        // Three gallery photos plus one camera photo make the four paths the upload must carry.
        pickFromGallery(record, R.id.button_record_photoadd, jpeg("DCIM/a.jpg"), jpeg("DCIM/b.jpg"), jpeg("DCIM/c.jpg"));
        takePhoto(record);
        // Without a type the save is refused before any upload begins, so no progress dialog is
        // left showing.
        record.findViewById(R.id.button_record_save).performClick();
        assertEquals("请选择走访类型", ShadowToast.getTextOfLatestToast());
        assertFalse(progressShowing());

        pickType(record, "落实资金项目");
        record.findViewById(R.id.button_record_save).performClick();
        // The save uploads the photos and then the record, and the screen finishes on success.
        waitFor(record::isFinishing);
        assertEquals("数据上传成功", ShadowToast.getTextOfLatestToast());
        JSONObject visit = server.data().getJSONArray("visits").getJSONObject(0);
        // v6 is the household chosen in onSite, e is the helper and c is the text. t is the type
        // number, 5 for 落实资金项目. registerType 1 means on site, latitude comes from the simulated
        // fix, and d joins four photo paths with commas.
        assertEquals("赵二虎", visit.getString("v6"));
        assertEquals("张建国", visit.getString("e"));
        assertEquals("送去种子和化肥", visit.getString("c"));
        assertEquals(5, visit.getIntValue("t"));
        assertEquals("1", visit.getString("registerType"));
        assertEquals(41.1, visit.getDoubleValue("latitude"), 1e-9);
        assertEquals(4, visit.getString("d").split(",").length);
        assertFalse(server.plain().toString().contains("getAddVisitController_2"));
    }

    /** An upload that fails (a photo that cannot be read, then no server for the text) ends its progress dialog,
     *  and a second try counts only its own photos. */
    @Test
    public void aFailedUploadEndsItsDialogAndCanBeTriedAgain() throws Exception {
        startServer(DATA);
        Activity record = onSite();
        pickType(record, "落实资金项目");
        ((EditText) record.findViewById(R.id.id_record_record)).setText("送去种子和化肥");
        // b.jpg cannot be decoded, so the whole upload reports failure, while a.jpg is still sent.
        pickFromGallery(record, R.id.button_record_photoadd, jpeg("DCIM/a.jpg"), notAPicture("DCIM/b.jpg"));
        record.findViewById(R.id.button_record_save).performClick();
        waitForToast("数据上传失败");
        assertFalse(progressShowing());
        waitFor(() -> !ShadowLog.getLogsForTag("PICTURE_RECORD").isEmpty());   // the readable photo's reply

        GridView photos = (GridView) record.findViewById(R.id.id_record_gv);
        // Long-pressing grid position 1 (b.jpg) and confirming removes it. Idling the main looper
        // lets the removal reach the grid before the retry.
        photos.getOnItemLongClickListener().onItemLongClick(photos, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One photo is left, so one held backend connection is awaited. The record sent after it
        // finds the backend gone.
        sendWhileTheServerGoesDown(() -> record.findViewById(R.id.button_record_save).performClick(), 1);
        waitForToast("上传失败");
        assertFalse(progressShowing());
    }

    /** The visit with its checked mistakes: off-site sign-in (geocoded address), save locally as an unsent row. */
    @Test
    public void recordAVisitOffSiteAndSaveItLocally() throws Exception {
        startServer(DATA);
        Activity record = fromMainTile(R.id.tv_recode, RecordActivity.class);
        // Before any sign-in, both saving locally (the cancel button) and uploading are refused
        // with the same toast. Resetting toasts in between proves the second tap showed its own
        // toast.
        record.findViewById(R.id.button_record_cancel).performClick();
        assertEquals("签到失败不能提交或保存", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        record.findViewById(R.id.button_record_save).performClick();
        assertEquals("签到失败不能提交或保存", ShadowToast.getTextOfLatestToast());

        // The delayed, off-site sign-in shows the time chooser and counts as signed in, so the
        // next taps get as far as the type check.
        record.findViewById(R.id.button_record_location_delay).performClick();
        assertEquals(View.VISIBLE, record.findViewById(R.id.ib_record_timeChoose).getVisibility());
        record.findViewById(R.id.button_record_cancel).performClick();
        assertEquals("请选择走访类型", ShadowToast.getTextOfLatestToast());
        pickType(record, "了解基本情况");
        record.findViewById(R.id.button_record_save).performClick();
        assertEquals("走访记录不能为空", ShadowToast.getTextOfLatestToast());

        EditText text = (EditText) record.findViewById(R.id.id_record_record);
        // 310 characters are cut to 300, and a toast shows.
        text.setText(new String(new char[310]).replace('\0', '好'));
        assertEquals(300, text.length());
        assertEquals("您最多可输入300字", ShadowToast.getTextOfLatestToast());
        // Single quotes are dropped as they are typed.
        text.setText("户主'腿伤'好转");
        assertEquals("户主腿伤好转", text.getText().toString());
        record.findViewById(R.id.button_record_save).performClick();
        assertEquals("照片不能为空", ShadowToast.getTextOfLatestToast());
        pickFromGallery(record, R.id.button_record_photoadd, jpeg("DCIM/1.jpg"), jpeg("DCIM/2.jpg"), jpeg("DCIM/3.jpg"),
                jpeg("DCIM/4.jpg"));
        // Once four photos are held, a fifth add is refused.
        record.findViewById(R.id.button_record_photoadd).performClick();
        assertEquals("最多上传4张照片", ShadowToast.getTextOfLatestToast());

        record.findViewById(R.id.button_record_cancel).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(record.isFinishing());
        // The saved row holds household 王桂兰 and type 2 for 了解基本情况. Its address and latitude come
        // from the off-site lookup rather than a GPS fix, and it keeps all four photo paths.
        List<RecordBasic> rows = new SQLiteManager(record).queryRecord(1, "张建国");
        assertEquals(1, rows.size());
        RecordBasic row = rows.get(0);
        assertEquals("王桂兰", row.getPoorName());
        assertEquals("户主腿伤好转", row.getRecord());
        assertEquals(2, row.getRecordType());
        assertEquals("呼和浩特市,武川县可可以力更镇大豆铺村委会", row.getAddress());
        assertEquals(41.0962, row.getLatitude(), 1e-9);
        assertEquals(4, row.getPhotoUrls().split(",").length);
    }

    /** Tile tv_mylog → MyLogActivity(from 0): my unsent rows, then the server's; open and delete. */
    @Test
    public void myVisitLogListsUnsentAndSentVisits() throws Exception {
        // The backend holds one sent visit by this helper, and the SQLite table holds one unsent
        // row for another household.
        startServer(withVisits(visit("张建国", "13800471001", "赵二虎", "150125197001010035", "2026-11-20 10:00:00", "")));
        String photo = jpeg("recordPhotoFile/x.jpg");
        new SQLiteManager(RuntimeEnvironment.getApplication()).insertRecord(new RecordBasic("张建国", "王桂兰",
                "2026-12-02 09:30:00", photo, null, "看望户主", "150125196503120024", "150125101201", 111.45, 41.09, 1, 3));
        Activity log = fromMainTile(R.id.tv_mylog, MyLogActivity.class);
        ListView list = (ListView) log.findViewById(R.id.id_check_lv);
        // The unsent local row is listed first, then the backend's visit.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("王桂兰", text(row(list, 0), R.id.id_check_name));
        assertEquals("赵二虎", text(row(list, 1), R.id.id_check_name));

        // The unsent row opens the edit screen with its saved text, and the sent row opens
        // PoorLogActivity.
        list.performItemClick(null, 0, 0);
        assertEquals("看望户主", text(next(log, RecordEditActivity.class), R.id.et_edit_record));
        list.performItemClick(null, 1, 1);
        assertEquals("赵二虎", text(next(log, PoorLogActivity.class), R.id.id_recorddetail_name));

        // Long-pressing a sent row opens no dialog, so the latest AlertDialog is still the same
        // object.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除该条记录？", shadowOf(ask).getMessage().toString());
        // Confirming deletes the unsent row from both the list and the table.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("赵二虎", text(row(list, 0), R.id.id_check_name));
        assertTrue(new SQLiteManager(log).queryRecord(1, "张建国").isEmpty());
    }

    /** PoorActivity → DetailActivity → 走访记录 → MyLogActivity(from 1): that household's visits by helper. */
    @Test
    public void aHouseholdsVisitLogShowsItsHelpers() throws Exception {
        // Two visits to 王桂兰 by different helpers, which the log lists in this order.
        startServer(withVisits(visit("李文华", "13800471002", "王桂兰", "150125196503120024", "2026-10-01 08:00:00", ""),
                visit("张建国", "13800471001", "王桂兰", "150125196503120024", "2026-11-01 08:00:00", "")));
        Activity poors = fromMainTile(R.id.tv_poor, PoorActivity.class);
        ListView households = (ListView) poors.findViewById(R.id.lv_poors);
        households.performItemClick(null, 0, 0);
        Activity detail = next(poors, DetailActivity.class);
        detail.findViewById(R.id.btn_holder_record).performClick();
        ActivityController<MyLogActivity> log =
                Robolectric.buildActivity(MyLogActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        ListView list = (ListView) log.get().findViewById(R.id.id_check_lv);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("李文华", text(row(list, 0), R.id.id_check_name));
        assertEquals("张建国", text(row(list, 1), R.id.id_check_name));
        assertFalse(server.plain().toString().contains("getSaveVisit"));
        // back on the list: it is laid out again before the server answers
        log.pause().resume();
        // The forced layout with a changed size runs before the reloaded reply comes in, and the
        // list must again settle at two rows.
        list.layout(0, 0, list.getWidth() + 1, list.getHeight() + 1);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // The second household has no visits, so its log shows a toast instead of rows.
        households.performItemClick(null, 1, 1);
        detail = next(poors, DetailActivity.class);
        detail.findViewById(R.id.btn_holder_record).performClick();
        next(detail, MyLogActivity.class);
        waitForToast("暂无数据");
    }

    /** A sent visit in my log → PoorLogActivity (fields, type name, photos from the server) → PrePhotoActivity. */
    @Test
    public void visitDetailShowsItsPhotosFromTheServer() throws Exception {
        startServer(withVisits(visit("张建国", "13800471001", "赵二虎", "150125197001010035", "2026-11-20 10:00:00",
                "/assaWeChatApp/upload/v1_a.jpg,/assaWeChatApp/upload/v1_b.jpg")));
        // The two paths in the visit's d field are written to the backend's upload folder so the
        // detail screen can fetch them.
        writeJpeg(new File(server.uploads(), "v1_a.jpg"));
        writeJpeg(new File(server.uploads(), "v1_b.jpg"));
        Activity log = fromMainTile(R.id.tv_mylog, MyLogActivity.class);
        ListView list = (ListView) log.findViewById(R.id.id_check_lv);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Activity detail = next(log, PoorLogActivity.class);
        assertEquals("帮扶对象", text(detail, R.id.tv_bflx));
        assertEquals("赵二虎", text(detail, R.id.id_recorddetail_name));
        assertEquals("入户走访", text(detail, R.id.id_recorddetail_record));
        assertEquals("呼和浩特市武川县可可以力更镇大豆铺村委会", text(detail, R.id.tv_recorddetail_address));
        // Type number 4, set by visit(), is shown as 制定脱贫计划.
        assertEquals("制定脱贫计划", text(detail, R.id.tv_recorddetail_type));
        GridView grid = (GridView) detail.findViewById(R.id.id_recorddetail_gv);
        assertEquals(2, grid.getAdapter().getCount());
        // Waits until both photo paths have been requested from the backend.
        waitFor(() -> server.requests().stream().filter(r -> r.startsWith("/assaWeChatApp/upload/v1_")).count() == 2);

        grid.performItemClick(null, 1, 1);
        Activity photo = next(detail, PrePhotoActivity.class);
        ImageView full = (ImageView) photo.findViewById(R.id.iv_prePhoto);
        waitFor(() -> loaded(full) != null);
        // Cross-multiplying checks the 64:48 shape whatever size the picture was scaled to. At
        // 640×480, for example, 64·480 = 48·640 = 30720.
        assertEquals(64 * loaded(full).getBitmap().getHeight(), 48 * loaded(full).getBitmap().getWidth());
    }

    /** An unsent visit from my log → RecordEditActivity: save updates the row; send uploads it and deletes it. */
    @Test
    public void editAndSendASavedVisit() throws Exception {
        startServer(DATA);
        SQLiteManager db = new SQLiteManager(RuntimeEnvironment.getApplication());
        // A row with zero coordinates and an address shows as 非现场签到, and type 6 shows as 宣传扶贫政策.
        // Saving fills in a latitude of 41.0962.
        db.insertRecord(new RecordBasic("张建国", "王桂兰", "2026-12-02 09:30:00", jpeg("recordPhotoFile/y.jpg"),
                "呼和浩特市,武川县可可以力更镇大豆铺村委会", "看望户主", "150125196503120024", "150125101201", 0, 0, 1, 6));
        MainActivity main = mainSignedIn();
        Activity edit = editFirstRow(main);
        assertEquals("宣传扶贫政策", text(edit, R.id.tv_recordEdit_type));
        assertEquals("非现场签到", text(edit, R.id.tv_recordEdit_registerType));
        ((EditText) edit.findViewById(R.id.et_edit_record)).setText("讲解低保政策");
        edit.findViewById(R.id.button_edit_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        RecordBasic row = db.queryRecord(1, "张建国").get(0);
        assertEquals("讲解低保政策", row.getRecord());
        assertEquals(41.0962, row.getLatitude(), 1e-9);

        edit = editFirstRow(main);
        GridView photos = (GridView) edit.findViewById(R.id.gv_edit_photo);
        // Removing the row's only photo leaves none, and sending with no photos is refused.
        photos.getOnItemLongClickListener().onItemLongClick(photos, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, photos.getAdapter().getCount());
        edit.findViewById(R.id.button_edit_send).performClick();
        assertEquals("照片不能为空", ShadowToast.getTextOfLatestToast());
        pickFromGallery(edit, R.id.button_edit_photo, jpeg("DCIM/5.jpg"), jpeg("DCIM/6.jpg"));
        edit.findViewById(R.id.button_edit_send).performClick();
        // Runs main-looper tasks due within 1.5 s of the send before waiting for the screen to
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(edit::isFinishing);
        assertEquals("数据上传成功", ShadowToast.getTextOfLatestToast());
        // The sent visit keeps the edited text, off-site registerType 2, type 6 and the two new
        // photos, and the local row is gone afterwards.
        JSONObject visit = server.data().getJSONArray("visits").getJSONObject(0);
        assertEquals("讲解低保政策", visit.getString("c"));
        assertEquals("2", visit.getString("registerType"));
        assertEquals(6, visit.getIntValue("t"));
        assertEquals(2, visit.getString("d").split(",").length);
        assertTrue(db.queryRecord(1, "张建国").isEmpty());
        assertFalse(server.plain().toString().contains("getAddVisitController_2"));
    }

    /** Sending from the edit screen: a photo that cannot be read, a record the server refuses and no server for the
     *  record each end the progress dialog, and each try counts only its own photos. */
    @Test
    public void aFailedSendEndsItsDialogAndCanBeTriedAgain() throws Exception {
        startServer(DATA);
        // y.jpg is readable and z.jpg is not, and the row's id card is empty.
        new SQLiteManager(RuntimeEnvironment.getApplication()).insertRecord(new RecordBasic("张建国", "王桂兰",
                "2026-12-02 09:30:00", jpeg("recordPhotoFile/y.jpg") + "," + notAPicture("recordPhotoFile/z.jpg"),
                "呼和浩特市,武川县可可以力更镇大豆铺村委会", "看望户主", "", "150125101201", 0, 0, 1, 6));
        Activity edit = editFirstRow(mainSignedIn());
        Runnable send = () -> {
            edit.findViewById(R.id.button_edit_send).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        };
        send.run();
        waitForToast("数据上传失败");
        assertFalse(progressShowing());
        // the readable photo's reply
        waitFor(() -> ShadowLog.getLogsForTag("RECORD").stream().anyMatch(l -> l.msg.startsWith("返回值")));

        GridView photos = (GridView) edit.findViewById(R.id.gv_edit_photo);
        // Position 1 is z.jpg. Once it is removed, every photo uploads and it is the record itself
        // that the backend refuses.
        photos.getOnItemLongClickListener().onItemLongClick(photos, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        send.run();
        waitForToast("走访信息不完整: household_card");   // the row has no id card
        assertFalse(progressShowing());

        // Only y.jpg is left, so one held connection is awaited.
        sendWhileTheServerGoesDown(send, 1);
        waitForToast("上传失败");
        assertFalse(progressShowing());
    }

    /** An on-site visit keeps its GPS fix when edited and saved again. */
    @Test
    public void savingAnOnSiteVisitKeepsItsGpsFix() throws Exception {
        startServer(DATA);
        SQLiteManager db = new SQLiteManager(RuntimeEnvironment.getApplication());
        // A row with a fix and no address counts as on site, and saving it must keep both its
        // latitude and its longitude.
        db.insertRecord(new RecordBasic("张建国", "王桂兰", "2026-12-02 09:30:00", "", null, "看望户主",
                "150125196503120024", "150125101201", 111.1, 40.5, 1, 1));
        Activity edit = editFirstRow(mainSignedIn());
        assertEquals("现场签到", text(edit, R.id.tv_recordEdit_registerType));
        edit.findViewById(R.id.button_edit_save).performClick();
        RecordBasic row = db.queryRecord(1, "张建国").get(0);
        assertEquals(40.5, row.getLatitude(), 1e-9);
        assertEquals(111.1, row.getLongitude(), 1e-9);
    }

    // ------------------------------------------------------------ helpers

    /** RecordActivity from its tile for the second household, signed in on site at a GPS fix. */
    private Activity onSite() throws Exception {
        // Spinner position 1 picks 赵二虎, the household the upload assertions expect.
        Activity record = fromMainTile(R.id.tv_recode, RecordActivity.class);
        ((Spinner) record.findViewById(R.id.sp_record_poor)).setSelection(1);
        // Idling delivers the spinner selection before the sign-in starts.
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager lm = record.getSystemService(LocationManager.class);
        // GPS is enabled so the location sign-in asks for a fix. The simulated fix at 41.1, 111.5
        // then answers it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        record.findViewById(R.id.button_record_location).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.1);
        fix.setLongitude(111.5);
        shadowOf(lm).simulateLocation(fix);
        waitForToast("签到成功");
        return record;
    }

    /** Sends with the backend held, so the photos wait in it; they are answered, and the backend stops before the
     *  main looper takes their replies: the record sent after them finds no backend. */
    private void sendWhileTheServerGoesDown(Runnable send, int photos) throws Exception {
        // File count in the upload folder before this send, used below to tell when the held
        // photos have been stored.
        int kept = server.uploads().list().length;
        // While this thread holds the server's monitor, the backend's connection threads block.
        // The wait ends when exactly the given number of threads named backend-connection are
        // blocked.
        synchronized (server) {
            send.run();
            waitFor(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getState() == Thread.State.BLOCKED
                    && t.getName().equals("backend-connection")).count() == photos);
        }
        // After release, polls every 20 ms for up to 15 s until the photos are stored, then stops
        // the server. The main looper is not idled in between, so their replies are handled only
        // after the backend is down.
        long end = System.currentTimeMillis() + 15000;
        while (server.uploads().list().length < kept + photos && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        server.stop();
    }

    private static boolean progressShowing() {
        // True while any shown ProgressDialog is still on screen.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** A gallery file that is no picture; the host's decoder is told to refuse it, so it cannot be compressed. */
    private static String notAPicture(String name) throws Exception {
        // With invalid image data disallowed, Robolectric's decoder gives no bitmap for this
        // file's text bytes.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }

    private static String withVisits(String... visits) {
        // Splices the visits into the fixture's empty visits array. If DATA lacks that exact text,
        // it comes back unchanged.
        return DATA.replace("\"visits\":[]", "\"visits\":[" + String.join(",", visits) + "]");
    }

    private static String visit(String helper, String phone, String poor, String card, String date, String photos) {
        // Keys as the assertions read them: e is the helper, v6 the household, b the date, c the
        // text, d the comma-joined photo paths, f the address and t type 4.
        return new JSONObject().fluentPut("e", helper).fluentPut("helperPhone", phone).fluentPut("v6", poor)
                .fluentPut("poorId", card).fluentPut("b", date).fluentPut("c", "入户走访").fluentPut("d", photos)
                .fluentPut("f", "呼和浩特市武川县可可以力更镇大豆铺村委会").fluentPut("t", 4).toJSONString();
    }

    /** Signs in and opens MainActivity, which loads the households. */
    private MainActivity mainSignedIn() throws Exception {
        signedIn("13800471001", "张建国", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the household list to load, so screens opened next can use it.
        waitFor(() -> MyApplication.poors != null);
        return main;
    }

    /** MainActivity's tv_mylog tile, then the log's first row. */
    private static Activity editFirstRow(MainActivity main) throws Exception {
        main.findViewById(R.id.tv_mylog).performClick();
        Activity log = next(main, MyLogActivity.class);
        ListView list = (ListView) log.findViewById(R.id.id_check_lv);
        // Expects exactly one row, since each caller inserts one.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        return next(log, RecordEditActivity.class);
    }

    /** The picture Glide put in view (after its cross-fade from the placeholder), or null. */
    private static GlideBitmapDrawable loaded(ImageView view) {
        Drawable d = view.getDrawable();
        // During Glide's cross-fade, layer 1 holds the loaded picture. Before the picture arrives
        // the result is null, which the callers poll on.
        d = d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d;
        return d instanceof GlideBitmapDrawable ? (GlideBitmapDrawable) d : null;
    }

    private static View row(ListView list, int i) {
        // A fresh row view for position i, since no view is passed to recycle.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T fromMainTile(int tile, Class<T> type) throws Exception {
        MainActivity main = mainSignedIn();
        main.findViewById(tile).performClick();
        return next(main, type);
    }

    private static String text(Activity activity, int id) {
        // Searches the whole decor view, so any view in the activity's window can be found.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps the type field and the popup menu's item with this title. */
    private static void pickType(Activity record, String title) {
        record.findViewById(R.id.sp_record_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup menu is the last window added to the window manager.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(record.getWindowManager())).getViews();
        ViewGroup popup = (ViewGroup) windows.get(windows.size() - 1);   // decor → background → the menu's list
        ListView menu = (ListView) ((ViewGroup) popup.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Every item with this title is clicked. If none matches, the check below fails.
            if (title.equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(null, i, i);
            }
        }
        assertEquals(title, text(record, R.id.sp_record_type));
    }

    /** 添加照片 → 选择照片: the picker is asked for request 66 and answers with these paths in "outputList". */
    private static void pickFromGallery(Activity activity, int addButton, String... paths) {
        activity.findViewById(addButton).performClick();
        // Item 0 of the add-photo dialog is the gallery choice. The picker's answer carries the
        // paths as the "outputList" extra, and List.of rejects a null path.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(66, asked.requestCode);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("outputList", new ArrayList<>(List.of(paths))));
    }

    /** 添加照片 → 拍照: the camera writes a JPEG to EXTRA_OUTPUT and answers OK. */
    private static void takePhoto(Activity record) throws Exception {
        record.findViewById(R.id.button_record_photoadd).performClick();
        // Item 1 is the camera. The result carries no data intent, so the picture is found only
        // through the EXTRA_OUTPUT the app put in its request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult asked = shadowOf(record).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        android.net.Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a JPEG where the camera would have saved one.
        writeJpeg(new File(out.getPath()));
        shadowOf(record).receiveResult(asked.intent, Activity.RESULT_OK, null);
    }

    /** A real JPEG picture on the device's storage. */
    private static String jpeg(String name) throws Exception {
        // Creates the folders under external storage, then writes the picture and returns its
        // absolute path.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        writeJpeg(file);
        return file.getAbsolutePath();
    }

    private static void writeJpeg(File file) throws Exception {
        // A 64×48 picture, the shape the aspect check in the photo-detail test relies on.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", file);
    }
}
