/*
 * Collects phone, name, password and a repeated password from a form and, once every check passes,
 * posts them as a form-encoded request to the activation endpoint. initView wires the back button
 * to close the screen and the activate button to activate(). activate() checks the fields in a
 * fixed order and stops at the first failure with a toast. The request runs asynchronously: on
 * failure the activate button is enabled and the error message is logged, and on a response the
 * body is read.
 */
package com.vallato.bftnew.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallato.bftnew.R;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ActivateActivity extends Activity{

    /**
     * Log tag used when the activation request fails.
     */
    private final String TAG = "ActivateActivityInfo";

    private EditText phoneText;
    private EditText nameText;
    private EditText pwordText;
    private EditText checkPwordText;
    private Button backButton;
    private Button activateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);

        initView();
    }

    private void initView() {
        phoneText = (EditText)findViewById(R.id.et_activate_phone);
        nameText = (EditText)findViewById(R.id.et_activate_name);
        pwordText = (EditText)findViewById(R.id.et_activate_pword);
        checkPwordText = (EditText)findViewById(R.id.et_activate_checkpword);

        backButton = (Button)findViewById(R.id.button_activate_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        activateButton = (Button)findViewById(R.id.button_activate_activate);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activate();
            }
        });
    }

    /**
     * Checks run in order: phone, then name, then password, then confirmation, and only the first
     * failing one shows a toast. Each value is trimmed first, so a field holding only spaces
     * counts as empty: "  " becomes "" and shows that field's empty-field toast.
     */
    private void activate() {
        //激活
        String phone = phoneText.getText().toString().trim();
        String name = nameText.getText().toString().trim();
        String pword = pwordText.getText().toString().trim();
        String checkPword = checkPwordText.getText().toString().trim();

        if(phone != null && !"".equals(phone)) {
            if(name != null && !"".equals(name)) {
                if(pword != null && !"".equals(pword)) {
                    // Both sides are already trimmed, so "abc " and "abc" match. On a mismatch
                    // only the confirmation field is cleared, leaving the first password in place
                    // for the user to retype against.
                    if(pword.equals(checkPword)) {
                        //请求服务器
                        OkHttpClient mOkHttpClient = new OkHttpClient();
                        FormEncodingBuilder builder = new FormEncodingBuilder();
                        builder.add("phone", phone).add("name", name)
                                .add("password", pword);
                        Request request = new Request.Builder().url
                                ("https://www.bft-server.example/assaWeChatApp/getActivateController.do")
                                .post(builder.build()).build();
                        // enqueue returns at once, and one of the two callbacks runs later when
                        // the call finishes.
                        mOkHttpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Request request, IOException e) {
                                activateButton.setEnabled(true);
                                Log.e(TAG, e.getMessage());
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {
                                // Reads the whole body as a string; the text is not used further
                                // here.
                                response.body().string();
                            }
                        });
                    } else {
                        Toast.makeText(this, "密码密码不一致", Toast.LENGTH_SHORT).show();
                        checkPwordText.setText("");
                    }
                } else {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
        }
    }
}
