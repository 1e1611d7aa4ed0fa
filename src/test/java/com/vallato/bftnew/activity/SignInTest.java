/*
 * Robolectric tests for signing in online and offline, the data notice dialog, and account
 * activation. StartApp.launch returns the first screen, which is LoginActivity when nobody is
 * saved. signIn types a phone and password and taps 登录. Online tests start the backend on DATA,
 * then wait for the screen to finish or for a toast, because replies arrive later. Offline tests
 * clear the active network and depend on credentials stored by signedIn, and an empty
 * server.requests() shows that local checks sent nothing.
 */
package com.vallato.bftnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.vallato.bftnew.AppTestBase;
import com.vallato.bftnew.R;
import com.vallato.bftnew.StartApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types phone and password on the sign-in screen and taps 登录. */
    private static void signIn(Activity login, String phone, String password) {
        type(login, R.id.et_login_name, phone);
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.button_login_click).performClick();
    }

    @Test
    public void signInFromTheLauncherOpensMain() throws Exception {
        startServer(DATA);
        // With nothing saved yet, the launcher opens LoginActivity.
        Activity login = StartApp.launch();
        assertEquals(LoginActivity.class, login.getClass());
        signIn(login, "13800471001", "123456");
        waitFor(() -> login.isFinishing());
        assertFalse(server.plain().toString().contains("getAnLoginController"));
        // After a backend sign-in, LoginUserInfo holds the user name from the backend plus the
        // phone and password that were typed.
        SharedPreferences sp = login.getSharedPreferences("LoginUserInfo", Context.MODE_PRIVATE);
        assertEquals("张建国", sp.getString("userName", ""));
        assertEquals("13800471001", sp.getString("phone", ""));
        assertEquals("123456", sp.getString("psw", ""));
        next(login, MainActivity.class);
    }

    @Test
    public void signInMistakesShowTheirToastsAndStayOnTheScreen() throws Exception {
        startServer(DATA);
        Activity login = StartApp.launch();
        // A 10-digit phone is refused before any request, and so is an empty password.
        signIn(login, "1380047100", "123456");
        assertEquals("用户名输入有误", ShadowToast.getTextOfLatestToast());
        signIn(login, "13800471001", "");
        assertEquals("密码输入有误", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());
        // A well-formed but wrong password reaches the backend, and its refusal is shown as a
        // toast.
        signIn(login, "13800471001", "654321");
        waitForToast("密码错误");
        // With the backend stopped, the request fails. The button must be enabled again, the
        // screen must stay, and no other activity may start, so the user can try again.
        server.stop();
        signIn(login, "13800471001", "123456");
        waitForToast("网络连接异常");
        assertTrue(login.findViewById(R.id.button_login_click).isEnabled());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void offlineSignInNeedsTheSavedPhoneAndPassword() throws Exception {
        // With no active network info, the app treats the device as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no saved credentials, offline sign-in is refused.
        Activity never = StartApp.launch();
        never.findViewById(R.id.button_login_click).performClick();
        assertEquals("不能离线登录", ShadowToast.getTextOfLatestToast());
        assertFalse(never.isFinishing());
        signedIn("13800471001", "张建国", "123456");
        // A new launch after signedIn pre-fills the saved phone. Offline, only the saved password
        // is accepted.
        Activity login = StartApp.launch();
        assertEquals("13800471001", ((TextView) login.findViewById(R.id.et_login_name)).getText().toString());
        type(login, R.id.et_login_password, "654321");
        login.findViewById(R.id.button_login_click).performClick();
        assertEquals("不能离线登录", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        type(login, R.id.et_login_password, "123456");
        login.findViewById(R.id.button_login_click).performClick();
        assertEquals("离线登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        next(login, MainActivity.class);
    }

    @Test
    public void dataNoticeShowsTheServersUpdateTime() throws Exception {
        startServer(DATA);
        Activity login = StartApp.launch();
        // The activate link opens the data notice dialog. Its second text fills in only after the
        // backend's reply, so the test waits on it before checking both texts.
        login.findViewById(R.id.tv_login_activate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = (TextView) dialog.findViewById(R.id.tv_login_date);
        TextView text1 = (TextView) dialog.findViewById(R.id.tv_login_date1);
        waitFor(() -> text1.getText().length() > 0);
        assertEquals("1.自治区大数据平台同步了扶贫开发业务系统中2026-12-01之前的数据，平台中查不到2026-12-01后修改的数据。",
                text.getText().toString());
        // Both texts carry the same cut-off date, 2026-12-01.
        assertTrue(text1.getText().toString().contains("帮扶结对关系在2026-12-01前正确录入"));
        dialog.findViewById(R.id.btn_dialog_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void activatingAnAccountLetsItSignIn() throws Exception {
        startServer(DATA);
        Activity activate = Robolectric.setupActivity(ActivateActivity.class);
        // Checks run in the order phone, name, password, confirmation, and each tap stops at the
        // first field that fails.
        activate.findViewById(R.id.button_activate_activate).performClick();
        assertEquals("电话不能为空", ShadowToast.getTextOfLatestToast());
        type(activate, R.id.et_activate_phone, "13800471002");
        activate.findViewById(R.id.button_activate_activate).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(activate, R.id.et_activate_name, "李文华");
        activate.findViewById(R.id.button_activate_activate).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(activate, R.id.et_activate_pword, "246810");
        type(activate, R.id.et_activate_checkpword, "24681");
        // A confirmation that differs is cleared so it can be typed again, and nothing has been
        // sent yet.
        activate.findViewById(R.id.button_activate_activate).performClick();
        assertEquals("密码密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activate.findViewById(R.id.et_activate_checkpword)).getText().toString());
        assertTrue(server.requests().isEmpty());

        type(activate, R.id.et_activate_checkpword, "246810");
        activate.findViewById(R.id.button_activate_activate).performClick();
        // The backend's second user record is the one activation changes. The wait ends once it is
        // marked active, and its password is then the one typed.
        JSONObject user = server.data().getJSONArray("users").getJSONObject(1);
        waitFor(() -> user.getBooleanValue("active"));
        assertEquals("246810", user.getString("password"));

        // The newly activated account can sign in online and reach MainActivity.
        Activity login = StartApp.launch();
        signIn(login, "13800471002", "246810");
        waitFor(() -> login.isFinishing());
        next(login, MainActivity.class);
    }
}
