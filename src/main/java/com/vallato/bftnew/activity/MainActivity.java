/*
 * Main menu reached after login. It routes each image tile to its own activity and loads the
 * user's poor-household list. initData reads the phone and name that LoginActivity saved, posts
 * them to the server, and on success stores the list in MyApplication.poors, caches the raw
 * response in the private file "poor.txt" and posts an EbPoor event. When the request fails, the
 * cached file is parsed the same way so subscribers still get a list. A background thread also
 * reads the app store page and offers an update when the listed version differs from the installed
 * one.
 */
package com.vallato.bftnew.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.vallato.bftnew.R;
import com.vallato.bftnew.application.MyApplication;
import com.vallato.bftnew.bean.EbPoor;
import com.vallato.bftnew.bean.MyApi;
import com.vallato.bftnew.bean.PoorBasic;
import com.vallato.bftnew.bean.PoorBean;
import com.vallato.bftnew.manager.MyFileManager;
import com.vallato.bftnew.net.OkHttpClientManager;
import com.vallato.bftnew.utils.BftUtils;
import com.vallato.bftnew.utils.UpdateAppManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;

    private ImageView tv_poor;//贫困户信息管理
    private ImageView tv_info;//当日信息管理
    private ImageView tv_help;//帮扶政策/流程宣传片
    private ImageView tv_twinning;//干部结亲帮扶
    private ImageView btn_mine;//我的所有信息
    private ImageView tv_recode;//帮扶动态
    private ImageView tv_mylog;//我的日志
    private String userName;//用户名
    private String userPhone;//用户手机号
    private BftUtils bftUtils;
    private ProgressDialog dialog;
    private List<PoorBean.ResultBean> result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bftUtils = new BftUtils(this);
        // initView must come first because it calls setContentView and assigns the tile fields
        // that setListener dereferences.
        initView();
        setListener();
        initData();
        updateApp();
    }

    private void initData() {
        // The dialog stays up until either callback dismisses it. It can be cancelled with back
        // but not by touching outside.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("正在加载数据...");
        dialog.show();
        // Values written by LoginActivity.saveUserInfo. After an offline login, "userName" holds
        // whatever the last online login stored.
        SharedPreferences sp = getSharedPreferences("LoginUserInfo", MODE_PRIVATE);
        userPhone = sp.getString("phone", "");
        userName = sp.getString("userName", "");
        result = new ArrayList<>();
        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[2];
        params[0] = new OkHttpClientManager.Param("phone", userPhone);
        params[1] = new OkHttpClientManager.Param("name", userName);
        OkHttpClientManager.postAsyn("http://www.app.example/assaWeChatApp/getSavePoorController.do", new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                //本地读取
                String json = MyFileManager.readPrivateFile(MainActivity.this, "poor.txt");
                if (json != null) {
                    try {
                        //成功解析数据
                        MyApi myApi = JSON.parseObject(json, MyApi.class);
                        List<PoorBasic> res = JSON.parseArray(myApi.getData(), PoorBasic.class);
                        MyApplication.poors = res;
                        EventBus.getDefault().post(new EbPoor(MyApplication.poors));
                    } catch (Exception e2) {
                        //无效数据
                    }
                }
                // The failure toast shows even when the cached list was loaded and published.
                bftUtils.showToast("网络请求失败!");
            }

            @Override
            public void onResponse(String response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.e("MainActivity", response);
                if (response != null && !"".equals(response)) {
                    try {
                        MyApi myApi = JSON.parseObject(response, MyApi.class);
                        if (myApi.getSuccess() == 0) {
                            // MyApplication.poors is set before the event is posted, and the whole
                            // response envelope is cached so the failure path can parse it the
                            // same way.
                            List<PoorBasic> res = JSON.parseArray(myApi.getData(), PoorBasic.class);
                            MyApplication.poors = res;
                            MyFileManager.writePrivateFile(MainActivity.this, "poor.txt", response);
                            EventBus.getDefault().post(new EbPoor(MyApplication.poors));
                        } else {
                            // A non-zero success code keeps the previous MyApplication.poors and
                            // cache file and shows the server's message.
                            Toast.makeText(MainActivity.this, myApi.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, "服务器数据异常", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "服务器数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        }, params);

    }

    private void setListener() {
        tv_poor.setOnClickListener(this);
        tv_info.setOnClickListener(this);
        tv_help.setOnClickListener(this);
        tv_twinning.setOnClickListener(this);
        btn_mine.setOnClickListener(this);
        tv_recode.setOnClickListener(this);
        tv_mylog.setOnClickListener(this);
    }

    private void initView() {
        setContentView(R.layout.activity_main);
        //绑定组件
        tv_poor = (ImageView) findViewById(R.id.tv_poor);
        tv_info = (ImageView) findViewById(R.id.tv_info);
        tv_help = (ImageView) findViewById(R.id.tv_help);
        tv_twinning = (ImageView) findViewById(R.id.tv_twinning);
        btn_mine = (ImageView) findViewById(R.id.btn_mine);
        tv_recode = (ImageView) findViewById(R.id.tv_recode);
        tv_mylog = (ImageView) findViewById(R.id.tv_mylog);
    }

    @Override
    public void onClick(View v) {
        // Each tile ID opens one activity. IDs not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.tv_info:
                Intent info = new Intent(this, InfoActivity.class);
                startActivity(info);
                break;
            case R.id.tv_poor:
                Intent poor = new Intent(this, PoorActivity.class);
                startActivity(poor);
                break;
            case R.id.tv_recode:
                Intent recode = new Intent(this, RecordActivity.class);
                startActivity(recode);
                break;
            case R.id.tv_twinning:
                Intent twinning = new Intent(this, TwinningActivity.class);
                startActivity(twinning);
                break;
            case R.id.tv_mylog:
                Intent mylog = new Intent();
                mylog.setClass(this, MyLogActivity.class);
                // Passes "from" = 0 to MyLogActivity.
                mylog.putExtra("from",0);
                startActivity(mylog);
                break;
            case R.id.tv_help:
                Intent help = new Intent(this, HelpActivity.class);
                startActivity(help);
                break;
            case R.id.btn_mine:
                Intent mine = new Intent(this, MineActivity.class);
                startActivity(mine);
                break;

        }
    }

    //重写父类退出方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press counts. Key repeats from holding the button fall to
        // the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Double press to exit. A press at 5000 ms shows the toast and sets mExitTime = 5000;
            // a press at 6500 ms (1500 ≤ 2000) finishes. A press at 7500 ms instead shows the
            // toast again. Returning true consumes the event so the default back handling does not
            // run.
            if ((System.currentTimeMillis() - mExitTime) > 2 * 1000) {
                Toast.makeText(this, "再按一次 返回键退出", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 自动升级
     */
    private void updateApp() {
        // Read on the calling thread and captured as final for the background thread.
        final String appVersionName = BftUtils.getAppVersionName(this);
        //后台线程获取更新版本
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network read runs on a new thread because Android does not allow network
                // access on the main thread.
                try {
                    // Jsoup fetches and parses the page with a 10000 ms timeout.
                    Document doc = Jsoup
                            .parse(new URL(
                                    "http://android.myapp.com/myapp/detail.htm?apkName=com.vallato.bftnew"), 10000);
                    Elements downs = doc.getElementsByClass("det-ins-btn");
                    for (final Element element : downs) {
                        //网上最新版本号解析
                        final String downUrl = element.attr("ex_url");
                        // Takes the text between the first and last '_'. For example,
                        // "app_1.2.3_45.apk" gives "1.2.3". With no '_', the end index is -1; with
                        // exactly one '_', begin is greater than end. Both throw
                        // StringIndexOutOfBoundsException, which stops the loop and is caught
                        // below.
                        final String newVersionName = downUrl.substring(downUrl.indexOf("_") + 1, downUrl.lastIndexOf("_"));
                        // Any difference counts, not only a higher version, and each mismatching
                        // element posts its own update check.
                        if (!appVersionName.equals(newVersionName)) {
                            // UpdateAppManager is created on the UI thread through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //腾讯应用宝更新
                                    UpdateAppManager manager = new UpdateAppManager(MainActivity.this);
                                    manager.checkUpdateInfo(downUrl);
                                }
                            });
                        }
                    }
                } catch (IOException | StringIndexOutOfBoundsException e) {
                    // Network failures and bad version strings are printed only, so the menu works
                    // without an update prompt.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
