/*
 * Robolectric tests for household search, QR-code scanning and password change, each reached from
 * a tile on the signed-in helper's main screen. fromTile starts the backend on DATA, signs in and
 * follows one tile to its activity. search and rows then drive the search form and wait for the
 * list to change, because replies arrive later. The scanner intent is answered with a SCAN_RESULT
 * extra, and the password dialog has its fields filled and its 确定 button tapped. The assertions
 * check toasts, the backend's recorded requests and stored data, and the LoginUserInfo
 * preferences.
 */
package com.vallato.bftnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.vallato.bftnew.AppTestBase;
import com.vallato.bftnew.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchAndMineTest extends AppTestBase {

    /** MainActivity of the signed-in helper, with the backend on DATA; tile opens the next screen. */
    private <T extends Activity> T fromTile(int tile, Class<T> type) throws Exception {
        startServer(DATA);
        signedIn("13800471001", "张建国", "123456");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tile).performClick();
        return next(main, type);
    }

    /** Picks the search type, types the text, taps 查询 and waits for the request to be handled. */
    private void search(TwinningActivity twin, int type, String text) throws Exception {
        // The request count is taken before the tap, so the wait ends on this search's own request
        // rather than an earlier one. It does not wait for the reply; rows does that.
        final int before = server.requests().size();
        ((Spinner) twin.findViewById(R.id.sp_pair_search)).setSelection(type);
        ((EditText) twin.findViewById(R.id.et_pair_name)).setText(text);
        twin.findViewById(R.id.button_pair_search).performClick();
        waitFor(() -> server.requests().size() > before);
    }

    /** The name in each row the list shows, joined by ",", once the request's reply is in. */
    private static String rows(final ListView list, String expected) throws Exception {
        // Polls until the adapter exists and its names equal expected, so a stale list left by the
        // previous search cannot pass.
        waitFor(() -> list.getAdapter() != null && expected.equals(names(list)));
        return names(list);
    }

    private static String names(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Inflates a fresh row for each position, passing no view to recycle, and reads its
            // id_twin_name label.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.id_twin_name);
            // Rows 王桂兰 and 赵二虎 would give "王桂兰,赵二虎"; the separator goes before every name but the
            // first.
            b.append(i > 0 ? "," : "").append(name.getText());
        }
        return b.toString();
    }

    @Test
    public void searchByNameIdCardAndNumberThenOpenTheMatch() throws Exception {
        TwinningActivity twin = fromTile(R.id.tv_twinning, TwinningActivity.class);
        // With the second household's pic_path removed, the tap on 赵二虎 below shows that a detail
        // screen opens for a household with no photo.
        server.data().getJSONArray("households").getJSONObject(1).remove("pic_path");   // no photo of 赵二虎
        ListView list = twin.findViewById(R.id.lv_pair_list);
        // Spinner position 0 searches by name, 1 by id card (sent as AAB004) and 2 by household
        // number (sent as AAC001), as the request checks below show. The partial name "王桂" still
        // finds 王桂兰.
        search(twin, 0, "王桂");
        assertEquals("王桂兰", rows(list, "王桂兰"));
        search(twin, 1, "150125197001010035");
        assertEquals("赵二虎", rows(list, "赵二虎"));
        // With 赵二虎 as the only row, tapping position 0 opens OtherDetailActivity showing that
        // name.
        shadowOf(list).performItemClick(0);
        assertEquals("赵二虎", ((TextView) next(twin, OtherDetailActivity.class).findViewById(R.id.tv_holder_name))
                .getText().toString());
        search(twin, 2, "150125000101");
        assertEquals("王桂兰", rows(list, "王桂兰"));
        assertTrue(server.requests().contains("/assaWeChatApp/getCha_huController.do {\"name\":\"王桂\"}"));
        assertTrue(server.requests().contains("/assaWeChatApp/getCha_huController.do {\"AAB004\":\"150125197001010035\"}"));
        assertTrue(server.requests().contains("/assaWeChatApp/getCha_huController.do {\"AAC001\":\"150125000101\"}"));

        // After the household-number search the list holds 王桂兰, so the same tap at position 0 now
        // opens her detail.
        shadowOf(list).performItemClick(0);
        OtherDetailActivity detail = next(twin, OtherDetailActivity.class);
        assertEquals("王桂兰", ((TextView) detail.findViewById(R.id.tv_holder_name)).getText().toString());
    }

    @Test
    public void searchMistakes() throws Exception {
        TwinningActivity twin = fromTile(R.id.tv_twinning, TwinningActivity.class);
        ((Spinner) twin.findViewById(R.id.sp_pair_search)).setSelection(0);
        // An empty field is refused with a toast before any search is sent.
        twin.findViewById(R.id.button_pair_search).performClick();
        assertEquals("查询内容不能为空", ShadowToast.getTextOfLatestToast());
        search(twin, 0, "钱多多");
        // A name with no match does reach the backend, and the empty reply shows a toast.
        // waitForToast polls because the reply arrives later.
        waitForToast("没有匹配数据");
    }

    /** Opens the scanner from the scan button and hands back what it read, as the scanner app would. */
    private static void scan(TwinningActivity twin, String text) {
        twin.findViewById(R.id.button_pair_screen).performClick();
        // The scan button must start the ZXing SCAN action for a result, using IntentIntegrator's
        // request code. The reply is then handed back as the scanner app would return it, with
        // RESULT_OK.
        ShadowActivity.IntentForResult started = shadowOf(twin).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
        shadowOf(twin).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }

    @Test
    public void scanAHouseholdsQrCode() throws Exception {
        // the scanner app the host has installed
        ResolveInfo scanner = new ResolveInfo();
        // Describes a scanner activity that handles the SCAN action with the default category.
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        Intent scanIntent = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        TwinningActivity twin = fromTile(R.id.tv_twinning, TwinningActivity.class);
        // Registering it on the twinning screen's shadow package manager, before the first scan
        // tap, lets the scan intent resolve to an installed app.
        shadowOf(twin.getPackageManager()).addResolveInfoForIntent(scanIntent, scanner);

        // The AAC001 query value in the scanned link becomes a household-number search:
        // 150125000102 returns 赵二虎.
        scan(twin, "http://www.aidapp.example/poor.html?AAC001=150125000102");
        assertEquals("赵二虎", rows((ListView) twin.findViewById(R.id.lv_pair_list), "赵二虎"));
        assertTrue(server.requests().contains("/assaWeChatApp/getCha_huController.do {\"AAC001\":\"150125000102\"}"));

        // A link with no AAC001 value is refused with a toast, and no search is started.
        scan(twin, "https://other.example/x?id=1");
        assertEquals("无法识别该二维码信息", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the password dialog, fills it and taps 确定. */
    private static void changePassword(Activity mine, String old, String now, String sure) {
        mine.findViewById(R.id.ll_mine_password).performClick();
        // The latest AlertDialog right after the tap is the password dialog this tap opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_pWord_old)).setText(old);
        ((EditText) dialog.findViewById(R.id.et_pWord_new)).setText(now);
        ((EditText) dialog.findViewById(R.id.et_pWord_sure)).setText(sure);
        dialog.findViewById(R.id.button_pWord_sure).performClick();
    }

    private JSONObject user() {
        // The backend's first user record, whose password the tests read and overwrite.
        return server.data().getJSONArray("users").getJSONObject(0);
    }

    @Test
    public void changePasswordFromMine() throws Exception {
        MineActivity mine = fromTile(R.id.btn_mine, MineActivity.class);
        changePassword(mine, "123456", "654321", "654321");
        waitForToast("密码修改成功");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Success writes the new password both to the psw key of LoginUserInfo and to the
        // backend's user record.
        assertEquals("654321", mine.getSharedPreferences("LoginUserInfo", Context.MODE_PRIVATE).getString("psw", ""));
        assertEquals("654321", user().getString("password"));
        assertFalse(server.plain().toString().contains("getUpdatePassword"));
    }

    @Test
    public void changePasswordMistakes() throws Exception {
        MineActivity mine = fromTile(R.id.btn_mine, MineActivity.class);
        // Each case is old password, new password, confirmation and the expected toast. The cases
        // cover an empty old password, an old password other than the saved 123456, a non-digit in
        // the new password, and a confirmation that differs from the new one.
        String[][] cases = {{"", "654321", "654321", "未填写原始密码"}, {"111111", "654321", "654321", "旧密码不正确"},
                {"123456", "65432a", "65432a", "密码必须为6位有效数字"}, {"123456", "654321", "654320", "两次密码输入不一致"}};
        for (String[] c : cases) {
            changePassword(mine, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the four reached the backend; each was refused on the device.
        assertFalse(server.requests().toString().contains("getUpdatePassword"));
        // the server holds another password than the one saved at sign-in: it refuses
        user().put("password", "000000");
        changePassword(mine, "123456", "654321", "654321");
        waitForToast("密码修改失败");
        assertEquals("123456", mine.getSharedPreferences("LoginUserInfo", Context.MODE_PRIVATE).getString("psw", ""));
    }
}
