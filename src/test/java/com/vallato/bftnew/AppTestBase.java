package com.vallato.bftnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.BackendServer;

/** What the tests share: the backend stand-in on a test's own data, the signed-in helper, waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** One active helper (13800471001 / 123456, 张建国) with two households in places the geocoder knows. */
    protected static final String DATA = "{\"upTime\":\"2026-12-01\",\"store\":{\"version\":\"1.0\"},"
            + "\"users\":[{\"phone\":\"13800471001\",\"name\":\"张建国\",\"password\":\"123456\",\"active\":true},"
            + "{\"phone\":\"13800471002\",\"name\":\"李文华\",\"password\":\"\",\"active\":false}],"
            + "\"households\":[" + household("150125000101", "王桂兰", "150125196503120024", "大豆铺村委会", "01", "0")
            + "," + household("150125000102", "赵二虎", "150125197001010035", "大豆铺村委会", "02", "1") + "],"
            + "\"members\":[{\"v1\":\"150125000101\",\"v6\":\"王桂兰\",\"v7\":\"2\",\"v8\":\"150125196503120024\","
            + "\"v10\":\"01\",\"v11\":\"01\",\"v12\":\"02\",\"v13\":\"01\",\"v15\":\"02\",\"v2\":\"01\",\"v16\":\"99\","
            + "\"v17\":\"0\",\"v32\":\"0\",\"pic_path\":\"\"},"
            + "{\"v1\":\"150125000101\",\"v6\":\"李小军\",\"v7\":\"1\",\"v8\":\"150125199002020011\","
            + "\"v10\":\"02\",\"v11\":\"01\",\"v12\":\"03\",\"v13\":\"01\",\"v15\":\"01\",\"v2\":\"01\",\"v16\":\"01\","
            + "\"v17\":\"6\",\"v32\":\"0\",\"pic_path\":\"\"}],"
            + "\"visits\":[]}";

    protected BackendServer server;

    protected static String household(String id, String name, String idCard, String village, String criterion, String status) {
        return "{\"helper\":\"13800471001\",\"v0\":\"" + id + "\",\"v1\":\"内蒙古自治区\",\"v2\":\"呼和浩特市\","
                + "\"v3\":\"武川县\",\"v4\":\"可可以力更镇\",\"v5\":\"" + village + "\",\"v6\":\"" + name + "\","
                + "\"v8\":\"" + idCard + "\",\"v9\":\"3\",\"v21\":\"01\",\"v23\":\"01\",\"v25\":\"15947100111\","
                + "\"v26\":\"武川县农村信用合作联社\",\"v27\":\"6229380012345678901\",\"v29\":\"0\",\"v33\":\"08\","
                + "\"v34\":\"" + criterion + "\",\"d1\":\"150125101201\",\"pic_path\":\"\",\"sftp\":\"" + status + "\"}";
    }

    /** Starts the backend stand-in on this data (JSON text) and makes it the JVM's proxy. */
    protected BackendServer startServer(String json) throws Exception {
        File file = File.createTempFile("bft-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        server = BackendServer.start(file);
        return server;
    }

    /** The host's media provider, which Robolectric lacks: a file:// EXTRA_OUTPUT sent to the camera by an app of
     *  target below 30 goes through MediaStore.scanFile; this one answers with the file's own Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void hostMediaScanner() {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /** What LoginActivity saves after a good sign-in. */
    protected static void signedIn(String phone, String name, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginUserInfo", Context.MODE_PRIVATE).edit()
                .putString("userName", name).putString("phone", phone).putString("psw", password).commit();
    }

    /** Runs the main looper (where the replies land) until done holds; fails after 15 s. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits until a toast with this text shows. */
    protected static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the activity that from started last, as Android would, and checks its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
