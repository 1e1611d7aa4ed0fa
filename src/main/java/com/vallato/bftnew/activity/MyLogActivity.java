/*
 * Lists visit records and reloads them each time the screen resumes. The "from" extra picks the
 * source. With 0 it shows the logged-in user's records from SQLiteManager and then appends records
 * fetched from the server. With 1 it shows only server records for the household given by
 * "poorName" and "idCard". With a missing extra (-1) nothing is loaded. Once setData has been
 * called, the records field and MyAdapter share one list, so clearing or replacing records changes
 * the rows shown. Tapping a row opens RecordEditActivity or PoorLogActivity depending on its
 * upload state, and long-pressing a row with upload state 1 offers to delete it from the local
 * database.
 */
package com.vallato.bftnew.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.vallato.bftnew.R;
import com.vallato.bftnew.bean.LogBean;
import com.vallato.bftnew.bean.MyApi;
import com.vallato.bftnew.bean.RecordBasic;
import com.vallato.bftnew.database.SQLiteManager;
import com.vallato.bftnew.net.OkHttpClientManager;
import com.vallato.bftnew.utils.AppManager;
import com.vallato.bftnew.utils.BftUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyLogActivity extends Activity implements View.OnClickListener {
    private ImageView iv_header_back;
    private TextView tv_header_title;
    private ListView id_check_lv;
    /**
     * Backing list that click positions index into; after adapter.setData(records) the adapter
     * holds this same list object, so a tapped position and the record it reads match.
     */
    private List<RecordBasic> records = new ArrayList<>();
    private MyAdapter adapter;
    private SQLiteManager sqLiteManager;
    private LogBean logBean;
    private BftUtils bftUtils;
    /**
     * Source selector read from the intent: 0, 1, or -1 when absent. The adapter reads it to
     * choose which name a row shows, and it is passed on to PoorLogActivity.
     */
    int from;
    private TextView tv_fhsy;
    private String poorName;
    private String idCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_log);
        AppManager.getAppManager().addActivity(this);
        bftUtils = new BftUtils(this);
        initView();
        setListener();
        // initData follows initView because it attaches the adapter to id_check_lv; loading itself
        // happens in onResume, which Android calls after onCreate.
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        from = intent.getIntExtra("from", -1);
        poorName = intent.getStringExtra("poorName");
        idCard = intent.getStringExtra("idCard");
        sqLiteManager = new SQLiteManager(this);
        adapter = new MyAdapter();
        id_check_lv.setAdapter(adapter);
    }

    /**
     * 获取走访记录
     */
    private void getDataFromNet() {
        String url = "https://www.app.example/assaWeChatApp/getSaveVisit.do";
        OkHttpClientManager.Param param1 = null;
        OkHttpClientManager.Param param2 = null;
        // For 0 the local rows appear at once, before the request returns, and server rows are
        // added later; for 1 the list fills only when the response arrives.
        if (from == 0) {
            SharedPreferences pre = getSharedPreferences("LoginUserInfo", MODE_PRIVATE);
            String userPhone = pre.getString("phone", "");
            String userName = pre.getString("userName", "");
            param1 = new OkHttpClientManager.Param("personal_name", userName);
            param2 = new OkHttpClientManager.Param("personal_phone", userPhone);
            // Replaces records with a new list from the local database for this user name; setData
            // then makes the adapter share that list.
            records = sqLiteManager.queryRecord(1, userName);
            adapter.setData(records);
        } else if (from == 1) {
            param1 = new OkHttpClientManager.Param("household_name", poorName);
            param2 = new OkHttpClientManager.Param("household_cord", idCard);
        }
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                bftUtils.showToast("网络请求失败!");
            }

            @Override
            public void onResponse(String response) {
                Log.e("MyLogActivity", response);
                try {
                    if (response != null) {
                        MyApi api = JSON.parseObject(response, MyApi.class);
                        // The code treats a success value of 0 as the only good result, and then
                        // reads the data field as a JSON array of RecordBasic; any other value
                        // shows the server's message and leaves the list as it was.
                        if (api.getSuccess() == 0) {
                            List<RecordBasic> webRecords = JSON.parseArray(api.getData(),
                                    RecordBasic.class);
                            if (from == 0) {
                                // addAll appends to the list the adapter already holds, so local
                                // rows come first and server rows follow them.
                                records.addAll(webRecords);
                            } else if (from == 1) {
                                // Replaces the list object itself, so the setData call below is
                                // what lets the adapter see the new rows.
                                records = webRecords;
                                if (records.size() == 0) {
                                    Toast.makeText(MyLogActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                                }
                            }
                            id_check_lv.requestLayout();
                            adapter.setData(records);

                        } else {
                            Toast.makeText(MyLogActivity.this, api.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e1) {
                    Toast.makeText(MyLogActivity.this, "服务端数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        }, param1, param2);
    }

    private void setListener() {
        tv_fhsy.setOnClickListener(this);
        iv_header_back.setOnClickListener(this);
        id_check_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped record travels as a Serializable under "logbean"; rows with
                // upload_state 1 open RecordEditActivity, and all others open PoorLogActivity,
                // which also receives from.
                RecordBasic logbean = records.get(i);
                Bundle bundle = new Bundle();
                bundle.putSerializable("logbean", logbean);
                /**
                 * 判断走访状态
                 */
                if (records.get(i).getUpload_state() == 1) {
                    Intent intent = new Intent(MyLogActivity.this, RecordEditActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MyLogActivity.this, PoorLogActivity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("from", from);
                    startActivity(intent);
                }
            }
        });
        id_check_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 仅删除未上传的走访
                if (records.get(position).getUpload_state() == 1) {
                    showDeleteDialog(position);
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire and open the record.
                return true;
            }
        });
    }

    /**
     * The position is captured when the dialog opens, and the record at that index is deleted only
     * when the user confirms.
     */
    private void showDeleteDialog(final int position) {
        new AlertDialog.Builder(this)
                .setTitle("提示").setMessage("是否删除该条记录？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 根据位置删除改对象，刷新界面
                        sqLiteManager.deleteRecord(records.get(position));
                        // Reloads after the local delete so the removed row leaves the list; for 0
                        // the database query no longer returns it.
                        refreshData();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Clearing the shared list and notifying empties the view at once; before the first
        // setData the adapter still holds its own empty list, so the clear has no visible effect
        // then.
        records.clear();
        adapter.notifyDataSetChanged();
        // With from -1 no load happens, and the list stays empty after the clear.
        if (from != -1) {
            getDataFromNet();
        }
    }

    private void initView() {
        iv_header_back = (ImageView) findViewById(R.id.iv_header_back);
        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        tv_header_title.setText("走访日记列表");
        id_check_lv = (ListView) findViewById(R.id.id_check_lv);
        // 功能首页
        tv_fhsy = (TextView) findViewById(R.id.tv_fhsy);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_header_back:
                finish();
                break;
            // 功能首页
            case R.id.tv_fhsy:
                AppManager.getAppManager().finishAllActivity();
                break;
        }
    }


    /**
     * Adapter over mData; setData takes the caller's list object rather than copying it, which is
     * why changes to records show up here.
     */
    private class MyAdapter extends BaseAdapter {
        private List<RecordBasic> mData = new ArrayList<>();

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are plain positions; the click listener ignores the id argument.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            Holder holder;
            // Row views are recycled through the Holder kept as the view tag, so the id lookups
            // run once per inflated row.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(MyLogActivity.this, R.layout.items_record, null);
                convertView.setTag(holder);
                holder.dateView = (TextView) convertView.findViewById(R.id.id_check_date);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_check_name);
                holder.registerView = (ImageView) convertView.findViewById(R.id.iv_check_register);
                holder.sendView = (ImageView) convertView.findViewById(R.id.iv_check_send);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.dateView.setText(mData.get(i).getDate());
            // 来自我的走访界面 设置被走访户姓名
            if (from == 0) {
                holder.nameView.setText(mData.get(i).getPoorName());
                // 对于未上传的记录 设置上传及打卡按钮
                if (mData.get(i).getUpload_state() == 1) {
                    holder.sendView.setBackgroundResource(R.drawable.upload);
                    holder.registerView.setVisibility(View.VISIBLE);
                    // A non-null address picks the offsite drawable and a null one picks the site
                    // drawable; an empty string still counts as set.
                    if (mData.get(i).getAddress() != null) {
                        holder.registerView.setBackgroundResource(R.drawable.offsite);
                    } else {
                        holder.registerView.setBackgroundResource(R.drawable.site);
                    }
                } else if (mData.get(i).getUpload_state() == 0) {
                    holder.sendView.setBackgroundResource(R.drawable.uploaded);
                    // INVISIBLE rather than GONE keeps the icon's space, so rows of both states
                    // share one layout.
                    holder.registerView.setVisibility(View.INVISIBLE);
                }
                // 来自帮扶对象走访记录 则设置帮扶人姓名
            } else {
                // Any from other than 0 shows the helper name and leaves the icons as the layout
                // or a recycled row has them.
                holder.nameView.setText(mData.get(i).getHelperName());
            }
            return convertView;
        }

        public void setData(List<RecordBasic> list) {
            mData = list;
            notifyDataSetChanged();
        }

        private class Holder {
            ImageView sendView;
            ImageView registerView;
            TextView dateView;
            TextView nameView;
        }
    }

    @Override
    protected void onResume() {
        // Reloading here does the first load after onCreate, and it also refreshes the list on
        // return from RecordEditActivity or PoorLogActivity.
        super.onResume();
        refreshData();
    }
}
