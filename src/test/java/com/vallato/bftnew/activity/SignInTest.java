package com.vallato.bftnew.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.vallato.bftnew.AppTestBase;
import com.vallato.bftnew.R;
import com.vallato.bftnew.StartApp;

import org.junit.Test;

public class SignInTest extends AppTestBase {

    @Test
    public void signInFromTheLauncherOpensMain() throws Exception {
        startServer(DATA);
        Activity login = StartApp.launch();
        assertEquals(LoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.et_login_name)).setText("13800471001");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.button_login_click).performClick();
        waitFor(() -> login.isFinishing());
        SharedPreferences sp = login.getSharedPreferences("LoginUserInfo", Context.MODE_PRIVATE);
        assertEquals("张建国", sp.getString("userName", ""));
        assertEquals("13800471001", sp.getString("phone", ""));
        assertEquals("123456", sp.getString("psw", ""));
        next(login, MainActivity.class);
    }
}
