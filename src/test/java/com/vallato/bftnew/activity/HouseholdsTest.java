/*
 * Drives the household screens end to end against the local BackendServer. It covers loading the
 * signed-in helper's households at start and their saved copy, the update offer and APK install,
 * the household list, a household's detail, its family list, and uploading a member's head photo.
 * Helpers chain the navigation: poorList signs in and opens the list from MainActivity, detail
 * taps a row, and family opens the family screen from row 1's detail. Each step waits on the main
 * looper for the network reply before the next one. server.data() is read and changed to decide
 * what later requests return.
 */
package com.vallato.bftnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.vallato.bftnew.AppTestBase;
import com.vallato.bftnew.R;
import com.vallato.bftnew.application.MyApplication;
import com.vallato.bftnew.bean.EbPoor;
import com.vallato.bftnew.bean.PoorBasic;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** My households loaded at the start, the app update, the household list, detail, family and member photo. */
public class HouseholdsTest extends AppTestBase {

    /**
     * The update dialog's message; updateOffered compares the latest dialog's message with it.
     */
    private static final String UPDATE = "发现新版本，是否立即更新？";

    /** DATA plus a first household (province standard, not lifted) and a member of 赵二虎's household. */
    private static final String MORE = DATA
            .replace("\"households\":[", "\"households\":["
                    + household("150125000103", "刘福", "150125195811110013", "大豆铺村委会", "02", "0") + ",")
            .replace("\"members\":[", "\"members\":["
                    + "{\"v1\":\"150125000102\",\"v6\":\"赵小花\",\"v7\":\"2\",\"v8\":\"150125200105050026\",\"v10\":\"04\","
                    + "\"v11\":\"01\",\"v12\":\"03\",\"v13\":\"01\",\"v15\":\"01\",\"v2\":\"01\",\"v16\":\"01\",\"v17\":\"0\","
                    + "\"v32\":\"0\",\"pic_path\":\"\"},");

    /**
     * Collects every EbPoor posted on the default EventBus while registered, so a test can count
     * loads and compare their lists.
     */
    public static class Posts {
        final List<EbPoor> events = new ArrayList<>();

        @Subscribe
        public void on(EbPoor event) {
            events.add(event);
        }
    }

    /**
     * The first start, with the server up, should post one EbPoor, fill MyApplication.poors with
     * both DATA households and write them to poor.txt. The second start, with the server stopped,
     * should show the failure toast and still post a second event holding the same two names,
     * restored without the network.
     */
    @Test
    public void mainStartLoadsMyHouseholdsAndReadsPoorTxtWhenTheServerIsDown() throws Exception {
        startServer(DATA);
        signedIn("13800471001", "张建国", "123456");
        // Cleared so the assertions see the load from this start.
        MyApplication.poors = null;
        Posts posts = new Posts();
        EventBus.getDefault().register(posts);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> posts.events.size() == 1);
            assertEquals("王桂兰,赵二虎", names(MyApplication.poors));
            // The event carries the very list stored in the static field.
            assertEquals(MyApplication.poors, posts.events.get(0).getPoors());
            File poorTxt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "poor.txt");
            assertTrue(new String(Files.readAllBytes(poorTxt.toPath()), StandardCharsets.UTF_8).contains("赵二虎"));

            server.stop();
            // Cleared again, so the names asserted below must be restored by this second start.
            MyApplication.poors = null;
            Robolectric.buildActivity(MainActivity.class).setup();
            waitForToast("网络请求失败!");
            assertEquals(2, posts.events.size());
            assertEquals("王桂兰,赵二虎", names(MyApplication.poors));
        } finally {
            // Unregistered in finally, so the collector cannot receive events from later tests on
            // the shared default bus.
            EventBus.getDefault().unregister(posts);
        }
    }

    /**
     * The seeded store version offers no update. A store apk name without a version part must
     * neither crash a thread nor offer an update. Version 1.1 offers the update, and accepting it
     * downloads from a path built from that version and starts the installer on the saved file.
     */
    @Test
    public void otherStoreVersionOffersTheUpdateAndStartsTheInstaller() throws Exception {
        startServer(DATA);
        signedIn("13800471001", "张建国", "123456");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Seeing the detail request only proves it was sent; the idle loop below gives the reply
        // about a second to arrive and show any dialog before its absence is asserted.
        waitFor(() -> server.requests().toString().contains("/myapp/detail.htm"));
        // 50 rounds of idling and 20 ms sleeps, about one second in all.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(updateOffered());

        // a store link without the _version_ part in its file name
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Background threads report uncaught errors here instead of ending the run, so the
        // assertion below can list them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            server.data().getJSONObject("store").put("apk", "bftnew.apk");
            Robolectric.buildActivity(MainActivity.class).setup();
            // A count of two marks the detail request from this second start, not the one from the
            // first phase.
            waitFor(() -> server.requests().stream().filter(r -> r.startsWith("/myapp/detail.htm")).count() == 2);
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            // Restored in finally so later tests get the previous handler back.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertFalse(updateOffered());

        // With apk removed and the version raised to 1.1, this start should offer the update.
        server.data().getJSONObject("store").remove("apk");
        server.data().getJSONObject("store").put("version", "1.1");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> updateOffered());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs on its own thread, so the install intent appears only after it
        // finishes.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file must have the full length the server served, 4096 bytes.
        assertEquals(4096, new File(install.getData().getPath()).length());
        // The download path is built from the store version, here 1.1.
        assertTrue(server.requests().toString().contains("/myapp/apk/bftnew_1.1_release.apk"));
    }

    /**
     * With MORE, the list shows three rows in the server's order, with MORE's added household
     * first. Each row's icon follows the household's criterion and status: province for criterion
     * 02 with status 0, country for 01 with status 0, and tp for status 1.
     */
    @Test
    public void poorTileListsMyHouseholdsAndATapOpensTheDetail() throws Exception {
        startServer(MORE);
        PoorActivity poor = poorList();
        ListView list = (ListView) poor.findViewById(R.id.lv_poors);
        assertEquals(3, list.getChildCount());
        assertRow(list.getChildAt(0), "刘福", "(3)", "因病", R.drawable.province);
        assertRow(list.getChildAt(1), "王桂兰", "(3)", "因病", R.drawable.country);
        assertRow(list.getChildAt(2), "赵二虎", "(3)", "因病", R.drawable.tp);

        // Tapping the third row must open DetailActivity for that same household.
        list.performItemClick(list.getChildAt(2), 2, 2);
        DetailActivity detail = next(poor, DetailActivity.class);
        assertEquals("赵二虎", text(detail, R.id.tv_holder_name));
    }

    @Test
    public void detailShowsTheDecodedHouseholdItsPhotoAndOpensFamilyAndVisits() throws Exception {
        // The replaced text occurs only in the one household with status 1, so only that
        // household, the third row, gets a photo path.
        startServer(MORE.replace("\"pic_path\":\"\",\"sftp\":\"1\"", "\"pic_path\":\"/assaWeChatApp/upload/h2.jpg\",\"sftp\":\"1\""));
        // Writes the photo into the server's uploads folder, so the image request finds a real
        // file.
        jpeg(new File(server.uploads(), "h2.jpg"));
        // Row 1 is the first DATA household, placed after MORE's added first row.
        DetailActivity detail = detail(1);
        assertEquals("王桂兰", text(detail, R.id.tv_holder_name));
        assertEquals("内蒙古自治区呼和浩特市武川县可可以力更镇大豆铺村委会", text(detail, R.id.tv_poor_address));
        assertEquals("3", text(detail, R.id.tv_poor_familycount));
        assertEquals("15947100111", text(detail, R.id.tv_poor_phone));
        assertEquals("武川县农村信用合作联社", text(detail, R.id.tv_poor_bank));
        assertEquals("6229380012345678901", text(detail, R.id.tv_poor_account));
        // These labels are what the screen shows for the codes household() writes into every
        // record.
        assertEquals("国家标准", text(detail, R.id.tv_poor_standard));
        assertEquals("一般贫困户", text(detail, R.id.tv_poor_property));
        assertEquals("否", text(detail, R.id.tv_poor_army));
        assertEquals("因病", text(detail, R.id.tv_poor_reason));
        assertEquals("缺劳力", text(detail, R.id.tv_poor_otherreason));
        // With an empty photo path, the timg placeholder stays.
        assertEquals(R.drawable.timg, resId(((ImageView) detail.findViewById(R.id.iv_holder_head)).getDrawable()));

        detail.findViewById(R.id.btn_holder_family).performClick();
        Intent family = shadowOf(detail).getNextStartedActivity();
        assertEquals(FamilyActivity.class.getName(), family.getComponent().getClassName());
        // The family screen receives the household id as pkid.
        assertEquals("150125000101", family.getStringExtra("pkid"));
        detail.findViewById(R.id.btn_holder_record).performClick();
        Intent log = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyLogActivity.class.getName(), log.getComponent().getClassName());
        // MyLogActivity is told it was opened from here (from 1), with the holder's id card and
        // name.
        assertEquals(1, log.getIntExtra("from", 0));
        assertEquals("150125196503120024", log.getStringExtra("idCard"));
        assertEquals("王桂兰", log.getStringExtra("poorName"));

        DetailActivity withPhoto = detail(2);
        ImageView head = (ImageView) withPhoto.findViewById(R.id.iv_holder_head);
        // Waits for the photo request to reach the server before checking the view's drawable.
        waitFor(() -> server.requests().toString().contains("/assaWeChatApp/upload/h2.jpg"));
        waitForPhoto(head, R.drawable.timg);

        // Removing the key, not just emptying it, checks that a missing pic_path also leaves the
        // placeholder.
        server.data().getJSONArray("households").getJSONObject(0).remove("pic_path");   // no photo of 刘福
        DetailActivity noPhoto = detail(0);
        assertEquals(R.drawable.timg, resId(((ImageView) noPhoto.findViewById(R.id.iv_holder_head)).getDrawable()));
    }

    /**
     * Row 1's household has two members in MORE. Each row shows the name with the role in
     * parentheses plus the id card, and tapping the second row opens that member's detail with the
     * same values.
     */
    @Test
    public void familyListsThatHouseholdsMembersAndATapOpensOne() throws Exception {
        startServer(MORE);
        FamilyActivity family = family();
        RecyclerView members = (RecyclerView) family.findViewById(R.id.rv_family_members);
        assertEquals(2, members.getChildCount());
        assertEquals("王桂兰(户主)", text(members.getChildAt(0), R.id.id_member_name));
        assertEquals("李小军(配偶)", text(members.getChildAt(1), R.id.id_member_name));
        assertEquals("150125199002020011", text(members.getChildAt(1), R.id.id_member_id));

        members.getChildAt(1).performClick();
        FamilyDetailActivity member = next(family, FamilyDetailActivity.class);
        assertEquals("李小军(配偶)", text(member, R.id.id_fmember_name));
        assertEquals("150125199002020011", text(member, R.id.id_fmember_idcard));
    }

    /**
     * Picking a gallery image should upload a compressed JPEG whose server path embeds the
     * household id and the member's id card, then show it. Taking a camera photo uploads again
     * under a new path, and the household record ends with the same path as the member.
     */
    @Test
    public void memberHeadPhotoFromGalleryOrCameraIsCompressedShownAndKeptByTheServer() throws Exception {
        startServer(MORE);
        FamilyActivity family = family();
        ((RecyclerView) family.findViewById(R.id.rv_family_members)).getChildAt(0).performClick();
        FamilyDetailActivity member = next(family, FamilyDetailActivity.class);
        ImageView head = (ImageView) member.findViewById(R.id.id_fmember_head);
        // tjt1 is the head shown before any upload.
        assertEquals(R.drawable.tjt1, resId(head.getDrawable()));

        // Written into the activity's cache directory; the result Intent points at it with a file
        // Uri.
        File picked = jpeg(new File(member.getCacheDir(), "picked.jpg"));
        Intent pick = choose(member, 0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(member).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForToast("头像上传成功");
        String path = member(0).getString("pic_path");
        // The expected path shape: head_, then the household id, then the member's id card, then a
        // part that varies per upload.
        assertTrue(path, path.startsWith("/assaWeChatApp/upload/head_150125000101_150125196503120024_"));
        byte[] kept = Files.readAllBytes(new File(server.uploads(), new File(path).getName()).toPath());
        // The stored upload must begin with the JPEG start-of-image marker and be smaller than the
        // source, so it was re-encoded before upload.
        assertEquals((byte) 0xFF, kept[0]);
        assertEquals((byte) 0xD8, kept[1]);
        assertTrue(kept.length < picked.length());
        waitForPhoto(head, R.drawable.tjt1);

        // Cleared so the next waitForToast cannot match the first upload's toast.
        ShadowToast.reset();
        Intent camera = choose(member, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names where the photo should go. The test writes a JPEG there as a
        // camera app would, then answers RESULT_OK with no data Intent.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(output.getPath()));
        shadowOf(member).receiveResult(camera, Activity.RESULT_OK, null);
        waitForToast("头像上传成功");
        assertNotEquals(path, member(0).getString("pic_path"));
        // Households index 1 is the first DATA household, whose holder is member(0).
        assertEquals(member(0).getString("pic_path"), ((JSONObject) server.data().getJSONArray("households").get(1)).getString("pic_path"));
    }

    /** The update question is the latest dialog. */
    private static boolean updateOffered() {
        // Null when no dialog has been shown; the message is compared as text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && UPDATE.equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    /** Taps the head photo, picks an item of the dialog and returns the intent that went out for a result. */
    private static Intent choose(FamilyDetailActivity member, int item) {
        member.findViewById(R.id.id_fmember_head).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 leads to the gallery and item 1 to the camera, as the test checks from the
        // returned intents' actions.
        shadowOf(dialog).clickOnItem(item);
        // The activity sends its gallery or camera intent for a result; this returns that intent
        // so the test can answer it.
        return shadowOf(member).getNextStartedActivityForResult().intent;
    }

    private JSONObject member(int i) {
        // Offset by one because MORE puts a member of another household first, so member(0) is the
        // first member of household 150125000101.
        return server.data().getJSONArray("members").getJSONObject(i + 1);
    }

    /** Signed in, MainActivity started and my households loaded, then its tv_poor tile. */
    private PoorActivity poorList() throws Exception {
        signedIn("13800471001", "张建国", "123456");
        // Cleared so the wait below ends only when this start's load has filled it.
        MyApplication.poors = null;
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MyApplication.poors != null);
        main.findViewById(R.id.tv_poor).performClick();
        PoorActivity poor = next(main, PoorActivity.class);
        // Lets the list screen lay out its rows before callers read child views.
        shadowOf(Looper.getMainLooper()).idle();
        return poor;
    }

    /** The household list's row at this position, tapped. */
    private DetailActivity detail(int position) throws Exception {
        PoorActivity poor = poorList();
        ListView list = (ListView) poor.findViewById(R.id.lv_poors);
        list.performItemClick(list.getChildAt(position), position, position);
        return next(poor, DetailActivity.class);
    }

    /** 王桂兰's family screen, from her detail's family button, with the server's members shown. */
    private FamilyActivity family() throws Exception {
        // Row 1 is the first DATA household, placed after MORE's added first row.
        DetailActivity detail = detail(1);
        detail.findViewById(R.id.btn_holder_family).performClick();
        FamilyActivity family = next(detail, FamilyActivity.class);
        RecyclerView members = (RecyclerView) family.findViewById(R.id.rv_family_members);
        // Members arrive over the network, so rows exist only after the reply is handled.
        waitFor(() -> members.getChildCount() > 0);
        return family;
    }

    private static void assertRow(View row, String name, String pop, String reason, int icon) {
        assertEquals(name, text(row, R.id.id_basic_holder));
        assertEquals(pop, text(row, R.id.id_basic_pop));
        assertEquals(reason, text(row, R.id.id_basic_reason));
        assertEquals(icon, resId(((ImageView) row.findViewById(R.id.im_basic_standard)).getDrawable()));
    }

    /** Waits until the image view shows a loaded photo instead of its drawable res. */
    private static void waitForPhoto(ImageView view, int res) throws Exception {
        // A photo loaded from the network is not created from a resource, so its resource id
        // differs from the placeholder's.
        waitFor(() -> view.getDrawable() != null && resId(view.getDrawable()) != res);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int resId(android.graphics.drawable.Drawable drawable) {
        // Robolectric's record of which resource a drawable was created from.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static String names(List<PoorBasic> poors) {
        StringBuilder names = new StringBuilder();
        for (PoorBasic p : poors) {
            // Joins the names with commas in list order; two households named A and B give "A,B".
            names.append(names.length() == 0 ? "" : ",").append(p.getName());
        }
        return names.toString();
    }

    /** A real 800x600 JPEG, as a camera or the gallery holds it. */
    private static File jpeg(File file) throws Exception {
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 800; x++) {
            for (int y = 0; y < 600; y++) {
                // Each pixel's colour is computed from its coordinates, so the image is not one
                // flat colour.
                image.setRGB(x, y, (int) ((x * 31L + y * 17L) * 2654435761L));
            }
        }
        // Creates the folder first, since a camera output path's directory may not exist yet.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
