/*
 * Personal settings screen: it binds the header, avatar and menu rows, sends their taps through
 * one onClick switch, and lets the user change the login password through a dialog. The dialog
 * passes trimmed input to changePassword. That method checks the input against the "LoginUserInfo"
 * preferences and posts it asynchronously with OkHttpClientManager. On success it writes the new
 * value back to those preferences and closes the dialog. The activity registers itself with
 * AppManager so the home link can reach it, and showDialog builds an avatar picker that starts a
 * gallery or camera activity under the two request codes.
 */
package com.vallato.bftnew.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallato.bftnew.R;
import com.vallato.bftnew.net.OkHttpClientManager;
import com.vallato.bftnew.utils.AppManager;
import com.vallato.bftnew.utils.PatternMatch;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;

/**
 * <p/>
 * 描述：个人设置页面
 */
public class MineActivity extends Activity implements View.OnClickListener {
    /* 头像选择的请求码 */
    private static final int IMAGE_REQUEST_CODE = 0;
    /**
     * Request codes given to startActivityForResult in showDialog so a result can be told apart as
     * a gallery pick (0) or a camera capture (1); the two values must stay distinct.
     */
    private static final int CAMERA_REQUEST_CODE = 1;

    /* 拍照的照片存储位置 */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    // 控件
    private ImageView iv;
    /**
     * All three rows get this activity as their click listener, but among them onClick only has a
     * case for the password row.
     */
    private LinearLayout ly_info;
    private LinearLayout ly_cpword;
    private LinearLayout ly_exit;
    private ImageView iv_header_back;
    private TextView tv_header_title;
    // 功能首页
    private TextView tv_fhsy;


    /* 头像选择弹出框 */
    private String[] itemsHead = {"选择本地图片", "拍照"};

    // 生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request above must come before setContentView, because Android throws if a
        // window feature is requested after content has been set.
        setContentView(R.layout.activity_mine);
        // 初始化控件
        initView();
        // 注册监听
        registerListener();
        //加入集合
        AppManager.getAppManager().addActivity(this);
    }

    /**
     * 初始化view
     */
    private void initView() {
        iv = (ImageView) findViewById(R.id.head_image);
        ly_info = (LinearLayout) findViewById(R.id.ll_mine_info);
        ly_cpword = (LinearLayout) findViewById(R.id.ll_mine_password);
        ly_exit = (LinearLayout) findViewById(R.id.ll_mine_exit);
        iv_header_back = (ImageView) findViewById(R.id.iv_header_back);
        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        tv_header_title.setText("个人信息");
        // 功能首页
        tv_fhsy = (TextView) findViewById(R.id.tv_fhsy);
    }

    /**
     * 注册监听器
     */
    private void registerListener() {
        // Depends on initView having run first, since every field used here is filled there and
        // would otherwise be null.
        iv.setOnClickListener(this);
        ly_info.setOnClickListener(this);
        ly_cpword.setOnClickListener(this);
        ly_exit.setOnClickListener(this);
        iv_header_back.setOnClickListener(this);
        // 功能首页
        tv_fhsy.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for IMAGE_REQUEST_CODE and CAMERA_REQUEST_CODE from showDialog arrive here, and
        // this override passes every result on to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; ids registered in registerListener that have no case here
        // pass through the switch with no effect.
        switch (v.getId()) {
            case R.id.ll_mine_password:
                showPasswordDialog();
                break;
            case R.id.iv_header_back:
                finish();
                break;
            // 功能首页
            case R.id.tv_fhsy:
                // Hands off to AppManager's finishAllActivity; onCreate registered this activity
                // there, so it is one of the activities AppManager holds.
                AppManager.getAppManager().finishAllActivity();
                break;
        }
    }

    /**
     * 显示设置密码的dialog
     */
    private void showPasswordDialog() {
        // Inflated with no parent because AlertDialog.setView attaches it; the inputs and buttons
        // below are then looked up in this view, not in the activity layout.
        final View view = getLayoutInflater().inflate(R.layout.dialog_password, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        final EditText oldPassword = (EditText) view.findViewById(R.id.et_pWord_old);
        final EditText newPassword = (EditText) view.findViewById(R.id.et_pWord_new);
        final EditText surePassword = (EditText) view.findViewById(R.id.et_pWord_sure);
        final Button sureButton = (Button) view.findViewById(R.id.button_pWord_sure);
        final Button cancelButton = (Button) view.findViewById(R.id.button_pWord_cancel);

        sureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // All three fields are read and trimmed when the button is tapped, so edits made
                // while the dialog is open count; the dialog is passed along so a successful
                // request can close it.
                changePassword(oldPassword.getText().toString().trim(),
                        newPassword.getText().toString().trim(),
                        surePassword.getText().toString().trim(),
                        dialog);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The guard means a tap after the dialog has already closed does nothing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 修改密码
     *
     * @param oldP    旧密码
     * @param newP    新密码
     * @param sureP   新密码确认
     * @param dialog  修改密码的dialog
     */
    private void changePassword(String oldP, String newP, String sureP, final AlertDialog dialog) {
        // 先判断输入的旧密码与本地SharePreference保存的密码是否一致
        SharedPreferences pre = getSharedPreferences("LoginUserInfo", MODE_PRIVATE);
        // Values saved at login, each defaulting to an empty string when missing; name and phone
        // only travel to the server as account identifiers.
        final String rawPassword = pre.getString("psw", "");
        final String phone = pre.getString("phone", "");
        final String name = pre.getString("userName", "");
        // The checks run in a fixed order, and each failure shows one toast and returns with the
        // dialog still open: empty old password, old password unlike the stored "psw", either new
        // entry rejected by PatternMatch.isNewPassword, then the two new entries differing.
        // Example: stored "111111", old "111111", new "222222", confirm "222223" fails only at the
        // last check, provided both pass the pattern check.
        if (oldP == null || "".equals(oldP)) {
            Toast.makeText(this, "未填写原始密码", Toast.LENGTH_SHORT).show();
            return;
        } else if (!oldP.equals(rawPassword)) {
            Toast.makeText(this, "旧密码不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // 校验新密码及确认的是否为纯数字且长度为6
        if (!PatternMatch.isNewPassword(newP) || !PatternMatch.isNewPassword(sureP)) {
            Toast.makeText(this, "密码必须为6位有效数字", Toast.LENGTH_SHORT).show();
            return;
        }
        // 判断确认密码与新密码是否一致
        if (!sureP.equals(newP)) {
            Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // 像后台发请求
        final String newPassword = newP;
        String url = "https://www.app.example/assaWeChatApp/getUpdatePassword.do";
        OkHttpClientManager.StringCallback stringCallback = new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // On a transport failure the dialog stays open and the stored password is left as
                // it was.
                Toast.makeText(MineActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.e("JSON_RESULT!!!", response);
                if (response != null && !"".equals(response)) {
                    // Only a body of exactly "5" counts as success; any other non-empty body shows
                    // the failure toast, and a null or empty body shows nothing at all.
                    if (response.equals("5")) {
                        Toast.makeText(MineActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                        // 把本地的密码也修改
                        SharedPreferences pre = getSharedPreferences("LoginUserInfo", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pre.edit();
                        // Keeps the stored copy in step with the server, so the next change is
                        // compared against the new value; commit writes synchronously.
                        editor.putString("psw", newPassword);
                        editor.commit();

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(MineActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // Sent as name, phone, old_password and new_password; postAsyn returns at once, and the
        // outcome comes back only through stringCallback.
        OkHttpClientManager.Param param1 = new OkHttpClientManager.Param("name", name);
        OkHttpClientManager.Param param2 = new OkHttpClientManager.Param("phone", phone);
        OkHttpClientManager.Param param3 = new OkHttpClientManager.Param("old_password", oldP);
        OkHttpClientManager.Param param4 = new OkHttpClientManager.Param("new_password", newPassword);
        OkHttpClientManager.postAsyn(url, stringCallback, param1, param2, param3, param4);

    }

    /**
     * Avatar source picker: the index of the tapped entry selects the case, so items must list the
     * gallery option first and the camera option second, as itemsHead does.
     */
    private void showDialog(String[] items) {
        new AlertDialog.Builder(this)
                .setTitle("设置头像")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            // 从相册选取头像
                            case 0:
                                Intent choosePic = new Intent("android.intent.action.PICK", null);
                                // Limits the picker to image types in shared external media.
                                choosePic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(choosePic, IMAGE_REQUEST_CODE);
                                break;
                            // 拍照换头像
                            case 1:
                                Intent takePhotoIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                                // 指定调用相机拍照后照片的储存路径
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                                    IMAGE_FILE_NAME)));
                                }
                                startActivityForResult(takePhotoIntent, CAMERA_REQUEST_CODE);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
