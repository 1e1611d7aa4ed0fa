/*
 * Lets the user look up assisted households, either by typing a query or by scanning a QR code,
 * and lists the matches. A typed query is posted under one of three parameter keys, chosen by the
 * spinner. A scan posts the code's trailing value under "AAC001". Both paths post to the same
 * endpoint and parse a MyApi wrapper with fastjson. On success they replace poors and install a
 * new TwinAdapter over it, so a tapped row's index is looked up in the list that adapter shows.
 * Tapping a row opens OtherDetailActivity with that PoorBasic.
 */
package com.vallato.bftnew.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.vallato.bftnew.R;
import com.vallato.bftnew.adapter.SearchTypeAdapter;
import com.vallato.bftnew.adapter.TwinAdapter;
import com.vallato.bftnew.application.MyApplication;
import com.vallato.bftnew.bean.MyApi;
import com.vallato.bftnew.bean.PoorBasic;
import com.vallato.bftnew.net.OkHttpClientManager;
import com.vallato.bftnew.utils.AppManager;
import com.vallato.bftnew.utils.BftUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TwinningActivity extends Activity implements View.OnClickListener {

    private TextView tv_header_title;
    private TextView tv_fhsy;
    private ImageView iv_header_back;
    private ListView poorsBasic;
    private BaseAdapter adapter;
    private EditText searchPoorText;
    private Button searchButton;
    private Button screenButton;
    private BftUtils bftUtils;
    private String pid;
    private List<PoorBasic> result;
    /**
     * Kept as a field so the search callbacks, which run after searchPoor returns, can dismiss it.
     */
    private ProgressDialog dialog;
    private Spinner searchType;
    private SearchTypeAdapter searchAdapter;
    /**
     * Label of the spinner entry last selected; searchPoor compares it with mData to choose the
     * request key.
     */
    private String type;
    /**
     * Label order fixes the request key searchPoor sends: index 0 sends "name", 1 sends "AAB004",
     * 2 sends "AAC001".
     */
    private String[] mData = {"姓名", "证件号", "编号"};

    /**
     * Rows behind the list view; each successful search or scan replaces the whole list, and
     * showBasicInfo reads from it by position.
     */
    private List<PoorBasic> poors = new ArrayList<PoorBasic>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twinning);

        initView();
        setListener();
        // Registers this screen with AppManager so that finishAllActivity, called from the tv_fhsy
        // handler, can close it along with the others.
        AppManager.getAppManager().addActivity(this);
    }

    private void setListener() {
        iv_header_back.setOnClickListener(this);
        tv_fhsy.setOnClickListener(this);
    }

    private void initView() {
        tv_header_title = findViewById(R.id.tv_header_title);
        iv_header_back = findViewById(R.id.iv_header_back);
        tv_header_title.setText("帮扶对象查询");
        tv_fhsy = findViewById(R.id.tv_fhsy);

        searchType = findViewById(R.id.sp_pair_search);
        searchAdapter = new SearchTypeAdapter(this, mData);
        searchType.setAdapter(searchAdapter);
        searchType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the label, not the index, so searchPoor matches on the string.
                type = mData[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        searchButton = findViewById(R.id.button_pair_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPoor();
            }
        });

        screenButton = findViewById(R.id.button_pair_screen);
        screenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IntentIntegrator integrator = new IntentIntegrator(TwinningActivity.this);
                // Starts the ZXing scanner; its result comes back through onActivityResult.
                integrator.initiateScan();
            }
        });
        searchPoorText = findViewById(R.id.et_pair_name);
        poorsBasic = findViewById(R.id.lv_pair_list);

        poorsBasic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes poors directly, because the current adapter is always
                // built from that same list.
                showBasicInfo(position);
            }
        });

        bftUtils = new BftUtils(this);
    }

    private void showBasicInfo(int position) {
        Intent intent = new Intent(TwinningActivity.this, OtherDetailActivity.class);
        Bundle bundle = new Bundle();
        // The row's PoorBasic is passed as a Serializable extra under the key "poor".
        bundle.putSerializable("poor", poors.get(position));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //按条件搜索
    private void searchPoor() {
        final String name = searchPoorText.getText().toString().trim();
        // Input is trimmed first, so whitespace-only text counts as empty and nothing is sent.
        if (name == null || "".equals(name)) {
            Toast.makeText(this, "查询内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            dialog = new ProgressDialog(this);
            // Back can cancel the dialog but an outside touch cannot; that is why both callbacks
            // check isShowing before dismissing.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("正在搜索帮扶对象信息...");
            dialog.show();
            OkHttpClientManager.StringCallback codeCallBack = new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(TwinningActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    // The query box is cleared on failure as well as on a response, so the user
                    // must retype after each attempt.
                    searchPoorText.setText("");
                }

                @Override
                public void onResponse(String response) {

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    searchPoorText.setText("");
                    Log.e("JSON_RESULT!!!", response);
                    // A null or empty body is ignored without a toast, and the list stays
                    // unchanged.
                    if (response != null && !"".equals(response)) {
                        try {
                            MyApi myApi = JSON.parseObject(response, MyApi.class);
                            int code = myApi.getSuccess();
                            // A success value of 0 marks a hit; any other value shows the no-match
                            // toast and leaves the previous rows in place.
                            if (code == 0) {
                                String result = myApi.getData();
                                // An empty data string with success 0 also leaves the previous
                                // rows in place.
                                if (!result.equals("")) {
                                    poors = JSON.parseArray(result, PoorBasic.class);
                                    adapter = new TwinAdapter(TwinningActivity.this, poors);
                                    poorsBasic.setAdapter(adapter);
                                }

                            } else {
                                Toast.makeText(TwinningActivity.this, "没有匹配数据", Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception ex) {
                            // Any exception while parsing, including a null MyApi or a null data
                            // field, ends here with the server-data toast.
                            Toast.makeText(TwinningActivity.this, "服务端数据异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };
            // One-element array whose key depends on the spinner label; for example, the label
            // mData[1] with the input "X" sends AAB004=X.
            OkHttpClientManager.Param[] param = new OkHttpClientManager.Param[1];
            if (type.equals(mData[0])) {
                param[0] = new OkHttpClientManager.Param("name", name);
            }
            if (type.equals(mData[1])) {
                param[0] = new OkHttpClientManager.Param("AAB004", name);
            }
            if (type.equals(mData[2])) {
                param[0] = new OkHttpClientManager.Param("AAC001", name);
            }
            String url = "http://www.aidapp.example/assaWeChatApp/getCha_huController.do";
            OkHttpClientManager.postAsyn(url, codeCallBack, param);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_header_back:
                finish();
                break;
            case R.id.tv_fhsy:
                AppManager.getAppManager().finishAllActivity();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null when the result did not come from the scanner, so other activity results
        // fall through untouched.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            String qrcontent = scanResult.getContents();
            // Only contents starting with the expected host prefix are accepted; a cancelled scan
            // (null contents) or any other text shows the unrecognised-code toast.
            if (qrcontent == null || "".equals(qrcontent) || !qrcontent.startsWith("http://www.aid")) {
                Toast.makeText(this, "无法识别该二维码信息", Toast.LENGTH_SHORT).show();
            } else {
                // Takes everything after the first '=', so "a?k=42" yields "42"; with no '=',
                // indexOf returns -1, and the whole string is sent.
                String vcode = qrcontent.substring(qrcontent.indexOf("=") + 1);
                Log.e("QR_CODE!!!", qrcontent);
                // Unlike the typed search, this path shows no progress dialog and does not clear
                // the query box.
                final OkHttpClientManager.StringCallback codeCallBack = new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        Toast.makeText(TwinningActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null && !"".equals(response)) {
                            try {
                                MyApi myApi = JSON.parseObject(response, MyApi.class);
                                int code = myApi.getSuccess();
                                if (code == 0) {
                                    // On success this replaces poors and the adapter the same way
                                    // the typed search does, keeping row taps aligned with the
                                    // shown list.
                                    poors = JSON.parseArray(myApi.getData(), PoorBasic.class);
                                    adapter = new TwinAdapter(TwinningActivity.this, poors);
                                    poorsBasic.setAdapter(adapter);
                                } else {
                                    Toast.makeText(TwinningActivity.this, "没有匹配数据", Toast.LENGTH_SHORT).show();

                                }
                            } catch (Exception ex) {

                                Toast.makeText(TwinningActivity.this, "服务端数据异常", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };
                OkHttpClientManager.Param[] param = new OkHttpClientManager.Param[]{
                        new OkHttpClientManager.Param("AAC001", vcode)
                };
                String url = "http://www.aidapp.example/assaWeChatApp/getCha_huController.do";
                OkHttpClientManager.postAsyn(url, codeCallBack, param);
            }
        }
    }

    private void updateData() {
        result = new ArrayList<>();
        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                new OkHttpClientManager.Param("personal_id", MyApplication.sId)
        };
        OkHttpClientManager.postAsyn("http://www.aidapp.example/assaWeChatApp/getSavePoorController.do", new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                bftUtils.showToast("网络请求失败!");
            }

            @Override
            public void onResponse(String response) {
                Log.e("TAG", "请求到的数据 " + response);
            }
        }, params);
    }
}
