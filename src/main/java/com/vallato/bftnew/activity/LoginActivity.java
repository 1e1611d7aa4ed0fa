/*
 * Signs a user in by phone number and password and then opens MainActivity, and shows a notice
 * dialog filled in by a server request. When a network is active, login() checks the input, posts
 * it to the server, and on a success code saves the name, phone and password in the
 * "LoginUserInfo" preferences. With no network, the click handler compares the input with those
 * saved values instead, so offline login works only after one online login has saved them. The
 * saved phone and password are also put back into the input fields each time the screen is
 * created.
 */
package com.vallato.bftnew.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.vallato.bftnew.R;
import com.vallato.bftnew.bean.MyApi;
import com.vallato.bftnew.bean.UpdateTime;
import com.vallato.bftnew.bean.UserInfo;
import com.vallato.bftnew.net.OkHttpClientManager;
import com.vallato.bftnew.utils.BftUtils;
import com.vallato.bftnew.utils.PatternMatch;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class LoginActivity extends Activity {
    private EditText nameText;//用户名的输入框
    private EditText pwordText;//密码的输入框
    private Button loginButton;//登录按钮
    private BftUtils bftUtils;
    private TextView noticeText;//公告
    /**
     * Set each time the notice dialog opens, so the update-time callback writes into the views of
     * the dialog opened most recently.
     */
    private TextView updateText;//更新信息
    private TextView updateText1;//更新信息
    private Button closeButton;//dialog关闭按钮
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        bftUtils = new BftUtils(this);
        initView();
        initData();
    }

    /**
     * Fills the fields with the values saveUserInfo stored. Before any successful login both keys
     * are missing, so the fields start out empty.
     */
    private void initData() {
        SharedPreferences sp = getSharedPreferences("LoginUserInfo", MODE_PRIVATE);
        nameText.setText(sp.getString("phone", ""));
        pwordText.setText(sp.getString("psw", ""));
    }

    private void initView() {
        nameText = (EditText) findViewById(R.id.et_login_name);
        pwordText = (EditText) findViewById(R.id.et_login_password);
        loginButton = (Button) findViewById(R.id.button_login_click);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断网络是否连接
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                // The active network decides the path: connected goes to the server in login(),
                // anything else falls back to a check against the saved values.
                NetworkInfo info = connManager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    login();
                } else {
                    //无网络时尝试离线登录
                    SharedPreferences sp = getSharedPreferences("LoginUserInfo", MODE_PRIVATE);
                    //暂未登录过,也不能离线登录了
                    if (sp == null) {
                        return;
                    }
                    String phone = sp.getString("phone", "");
                    String psw = sp.getString("psw", "");
                    String et_phone = nameText.getText().toString().trim();
                    String et_psw = pwordText.getText().toString().trim();
                    // The stored phone must be non-empty, so an empty input cannot match before a
                    // first login. For example, stored "13800000000"/"abc123" with the same
                    // trimmed input opens MainActivity, while a different password shows the
                    // "cannot log in offline" toast.
                    if (!"".equals(phone) && et_phone.equals(phone) && et_psw.equals(psw)) {
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        bftUtils.showToast("离线登录成功");
                        finish();
                    } else {
                        bftUtils.showToast("不能离线登录");
                    }
                }
            }
        });
        noticeText = (TextView) findViewById(R.id.tv_login_activate);
        noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginNotice();
            }
        });
    }

    private void login() {
        // The button is disabled and relabelled while a request is pending so it cannot be
        // submitted twice. Every early return below and both callbacks restore the normal
        // background, label and enabled state.
        loginButton.setBackgroundResource(R.drawable.shap_button_logining);
        loginButton.setText("登录中...");
        loginButton.setEnabled(false);
        // A second network check through bftUtils. It can still fail here if the connection
        // dropped between the click and this call.
        if (!bftUtils.isNetworkAvailable()) {
            bftUtils.showToast("当前无网络连接！");
            loginButton.setBackgroundResource(R.drawable.shape_button_login);
            loginButton.setText("登      录");
            loginButton.setEnabled(true);
            return;
        }
        String phone = nameText.getText().toString().trim();
        String password = pwordText.getText().toString().trim();
        // Both checks run on trimmed text, and each failure restores the button before returning,
        // so no request is sent.
        if (!PatternMatch.isMobile(phone)) {
            Toast.makeText(this, "用户名输入有误", Toast.LENGTH_SHORT).show();
            loginButton.setBackgroundResource(R.drawable.shape_button_login);
            loginButton.setText("登      录");
            loginButton.setEnabled(true);
            return;
        }
        if (!PatternMatch.isPassword(password)) {
            Toast.makeText(this, "密码输入有误", Toast.LENGTH_SHORT).show();
            loginButton.setBackgroundResource(R.drawable.shape_button_login);
            loginButton.setText("登      录");
            loginButton.setEnabled(true);
            return;
        }
        // Sent as the form fields "phone" and "password". These are the same trimmed values that
        // saveUserInfo later reads again from the fields.
        OkHttpClientManager.Param params[] = new OkHttpClientManager.Param[2];
        params[0] = new OkHttpClientManager.Param("phone", phone);
        params[1] = new OkHttpClientManager.Param("password", password);
        OkHttpClientManager.postAsyn("https://www.app.example/assaWeChatApp/getAnLoginController.do", new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                loginButton.setBackgroundResource(R.drawable.shape_button_login);
                loginButton.setText("登      录");
                loginButton.setEnabled(true);
                bftUtils.showToast("网络连接异常");
            }

            @Override
            public void onResponse(String response) {
                // The button is restored before the response is parsed, so it is usable again
                // whether the login succeeds, fails or cannot be parsed.
                loginButton.setBackgroundResource(R.drawable.shape_button_login);
                loginButton.setText("登      录");
                loginButton.setEnabled(true);
                if (response != null) {
                    Log.e("CHECK_INTERFACE", response);
                    try {
                        MyApi myApi = JSON.parseObject(response, MyApi.class);
                        // The code treats 0 as success. The data string is then parsed again as a
                        // UserInfo object, and any other value shows the server's message.
                        if (myApi.getSuccess() == 0) {
                            UserInfo userInfo = JSON.parseObject(myApi.getData(), UserInfo.class);
                            //登录成功，存储用户名、手机号和密码
                            String userName = userInfo.getName();
                            // Saving comes before the activity change because MainActivity reads
                            // "phone" and "userName" from these preferences in its own initData.
                            saveUserInfo(userName);
                            //进入主界面
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            //弹框提醒失败信息
                            Toast.makeText(LoginActivity.this, myApi.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Catches parse errors and any null result, for example a missing data
                        // field that makes userInfo null, and shows one generic server-data toast.
                        bftUtils.showToast("服务器数据异常");
                    }
                }
            }
        }, params);
    }

    //登录成功，存储用户名、手机号和密码
    private void saveUserInfo(String name) {
        // Writes the three keys that initData, the offline check and MainActivity read back.
        SharedPreferences sp = getSharedPreferences("LoginUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("userName", name);
        // Phone and password are read from the input fields at save time, not passed in. Only the
        // name comes from the server response.
        edit.putString("phone", nameText.getText().toString().trim());
        edit.putString("psw", pwordText.getText().toString().trim());
        // commit writes synchronously, so the values are stored before startActivity and finish
        // run in the caller.
        edit.commit();
    }

    //服务器数据更新日期提醒
    private void showLoginNotice() {
        // The dialog can be closed by the close button or by touching outside it.
        View contentView = getLayoutInflater().inflate(R.layout.dialog_login_notice, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The views are found only after show(), and stored in fields so the asynchronous callback
        // can reach them after this method returns.
        updateText = (TextView) contentView.findViewById(R.id.tv_login_date);
        updateText1 = (TextView) contentView.findViewById(R.id.tv_login_date1);
        closeButton = (Button) contentView.findViewById(R.id.btn_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // The request starts after the dialog is visible, so the dialog first shows the layout's
        // own text and is updated when the response arrives.
        updateDate();
    }

    //从服务器获取更新日期
    private void updateDate() {
        // An empty onFailure leaves the dialog texts as the layout defines them.
        OkHttpClientManager.StringCallback callback = new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(String response) {
                Log.e("NOTICE_MESSAGE", response);
                if (response != null && !"".equals(response)) {
                    try {
                        MyApi api = JSON.parseObject(response, MyApi.class);
                        // Only a success code of 0 with a parsable non-null UpdateTime changes the
                        // texts. Any other result leaves the dialog as it is.
                        if (api.getSuccess() == 0) {
                            UpdateTime updateTime = JSON.parseObject(api.getData(), UpdateTime.class);
                            if (updateTime != null) {
                                // The same upTime value is inserted twice into the first text and
                                // once into the second, which is why it is read three times.
                                StringBuffer sb = new StringBuffer();
                                sb.append("1.自治区大数据平台同步了扶贫开发业务系统中");
                                sb.append(updateTime.getUpTime());
                                sb.append("之前的数据，平台中查不到");
                                sb.append(updateTime.getUpTime());
                                sb.append("后修改的数据。");
                                StringBuffer sb1 = new StringBuffer();
                                sb1.append("2.大家使用帮扶通，仍出现账号不存在的情况，请先确认帮扶结对关系在");
                                sb1.append(updateTime.getUpTime());
                                sb1.append("前正确录入到扶贫开发业务系统中。特别提醒：干部信息及手机号码都必须正确录入。");
                                updateText.setText(sb.toString());
                                updateText1.setText(sb1.toString());
                            }
                        }
                    } catch (JSONException e) {
                        // The error toast is posted to the UI thread through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, "服务端数据异常", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        };
        OkHttpClientManager.getAsyn("http://www.app.example/assaWeChatApp/getUpdateTime.do", callback);
    }
}
