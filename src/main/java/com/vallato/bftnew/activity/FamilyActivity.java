/*
 * Lists the members of one household, fetched from the server by the household's pkid, and opens a
 * detail screen for a tapped member. initData reads pkid and the household record from the intent,
 * then posts pkid asynchronously. The JSON reply is unwrapped from a MyApi envelope, and its data
 * array becomes familyMembers, which is handed to the RecyclerView adapter. The click listener
 * reads from that same familyMembers list, so a row position picks the member shown in that row.
 * initData runs from onCreate and again from every onResume, so the list is reloaded whenever the
 * screen comes to the front.
 */
package com.vallato.bftnew.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vallato.bftnew.R;
import com.vallato.bftnew.bean.FamilyBean;
import com.vallato.bftnew.bean.FamilyMember;
import com.vallato.bftnew.bean.MyApi;
import com.vallato.bftnew.bean.PoorBasic;
import com.vallato.bftnew.net.OkHttpClientManager;
import com.vallato.bftnew.utils.AppManager;
import com.vallato.bftnew.utils.BftUtils;
import com.vallato.bftnew.utils.EncodeUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FamilyActivity extends Activity implements View.OnClickListener {
    private ImageView iv_header_back;
    private TextView tv_header_title;
    private ListView id_family_lv;

    private String pkid;
    private TextView tv_family_load;
    /**
     * Starts empty, so the inner adapter's getCount returns 0 before any data arrives. Each
     * successful response replaces the list as a whole.
     */
    private List<FamilyMember> familyMembers = new ArrayList<>();
    private BftUtils bftUtils;
    private FamilyMemberAdapter adapter;
    private TextView tv_fhsy;
    private FamilyBean familyBean;
    private RecyclerView recyclerView;
    /**
     * RecyclerView adapter from the adapter package. It has the same simple name as the inner
     * ListView adapter class below, which is why the fully qualified name is used.
     */
    private com.vallato.bftnew.adapter.FamilyMemberAdapter familyMemberAdapter;
    /**
     * Member last tapped, sent on to FamilyDetailActivity.
     */
    private FamilyMember familyMember;
    private PoorBasic poorBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView looks up any views, and setListener and initData then
        // rely on those views.
        setContentView(R.layout.activity_family);
        bftUtils = new BftUtils(this);
        AppManager.getAppManager().addActivity(FamilyActivity.this);        //将activity添加到activity栈
        initView();
        setListener();
        initData();
    }

    private void setListener() {
        iv_header_back.setOnClickListener(this);
        tv_fhsy.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // DetailActivity supplies pkid as a string extra and the household record under
        // "poorbean".
        pkid = intent.getStringExtra("pkid");
        poorBean = (PoorBasic) intent.getSerializableExtra("poorbean");
        getDataFromNet();
    }

    private void getDataFromNet() {
        // The request body holds one field, pkid, which identifies the household whose members are
        // returned.
        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                new OkHttpClientManager.Param("pkid", pkid)
        };
        OkHttpClientManager.postAsyn("http://www.bft-server.example/assaWeChatApp/getSaveFamily.do",
                new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Only a toast is shown; the loading text stays visible and the current list is
                // left as it was.
                bftUtils.showToast("网络请求失败!");
            }

            @Override
            public void onResponse(String s) {
                // A null or empty body is ignored, which leaves the loading text on screen.
                if (s != null && !"".equals(s)) {
                    Log.e("FAMILY_MEMBER", s);
                    // The loading text is hidden as soon as any non-empty body arrives, even if
                    // parsing or the server result fails afterwards.
                    tv_family_load.setVisibility(View.GONE);
                    try {
                        MyApi myApi = JSON.parseObject(s,
                                MyApi.class);
                        // success == 0 means the server returned data. Any other value carries a
                        // message, which is shown as a toast. On success, data is itself a JSON
                        // array string and is parsed a second time into FamilyMember objects.
                        if (myApi.getSuccess() == 0) {
                            // 加载成功
                            familyMembers = JSON.parseArray(
                                    myApi.getData(), FamilyMember.class);
                            // setData receives the same list object that the click handler
                            // indexes.
                            familyMemberAdapter.setData(familyMembers);
                        } else {
                            // 加载失败
                            Toast.makeText(FamilyActivity.this,
                                    myApi.getMessage(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (Exception e) {
                        // Any exception thrown while parsing or reading the envelope, including
                        // one from a null envelope, ends here and shows the server-data-error
                        // toast.
                        Toast.makeText(FamilyActivity.this, "服务器数据异常",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, params);
    }

    private void initView() {
        iv_header_back = (ImageView) findViewById(R.id.iv_header_back);
        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        tv_header_title.setText("家庭成员");
        tv_fhsy = (TextView) findViewById(R.id.tv_fhsy);
        id_family_lv = (ListView) findViewById(R.id.id_family_lv);
        tv_family_load = (TextView) findViewById(R.id.tv_family_load);

        recyclerView = (RecyclerView) findViewById(R.id.rv_family_members);
        // A vertical LinearLayoutManager must be set before the RecyclerView can lay out its rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        familyMemberAdapter = new com.vallato.bftnew.adapter.FamilyMemberAdapter();
        familyMemberAdapter.setOnRecyclerViewListener(new com.vallato.bftnew.adapter.FamilyMemberAdapter.OnRecyclerViewListener() {
            @Override
            public void onClickListener(View view, int position) {
                // The position indexes familyMembers, the list last passed to setData. The member
                // is sent under the key "poorbean", the same key the household screens use for
                // their record.
                familyMember = familyMembers.get(position);
                Intent intent = new Intent();
                intent.setClass(FamilyActivity.this, FamilyDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("poorbean", familyMember);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(familyMemberAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back:
                finish();
                break;
            case R.id.tv_fhsy:
                //退出到首页
                AppManager.getAppManager().finishAllActivity();
                break;
            default:
                break;
        }
    }

    //刷新数据
    @Override
    protected void onResume() {
        // This also runs right after onCreate, so on first display the request is posted from both
        // places. Each later return to the screen fetches the list again.
        initData();
        super.onResume();
    }

    /**
     * BaseAdapter over familyMembers using the item_family row layout. getItemId returns the
     * position itself, so an id names a row slot rather than a particular member across reloads.
     */
    private class FamilyMemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return familyMembers.size();
        }

        @Override
        public Object getItem(int position) {
            return familyMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Follows the view-holder pattern: a new row is inflated and its child views are
            // looked up once, then the holder is stored in the view's tag. A recycled row reuses
            // the stored holder and only its image and text are bound again.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(FamilyActivity.this,
                        R.layout.item_family, null);
                convertView.setTag(holder);
                holder.headImageView = (ImageView) convertView.findViewById(R.id.id_member_head);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.id_member_name);
                holder.sexTextView = (TextView) convertView.findViewById(R.id.id_member_sex);
                holder.idTextView = (TextView) convertView.findViewById(R.id.id_member_id);

                holder.healthTextView = (TextView) convertView.findViewById(R.id.id_member_health);
                holder.laborTextView = (TextView) convertView.findViewById(R.id.id_member_labor);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // An empty photo path shows the placeholder; otherwise the server host is prefixed to
            // the relative path before loading.
            String headUrl = familyMembers.get(position).getPhotoUrl();
            if (!headUrl.equals("")) {
                Glide.with(FamilyActivity.this)
                        .load("http://www.bft-server.example" + headUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.headImageView);
            } else {
                holder.headImageView.setImageResource(R.drawable.timg);
            }
            // The name is followed by the decoded relationship in parentheses, e.g. name "X" with
            // relationship text "Y" shows "X(Y)". The gender and race texts on the next line are
            // joined by one space.
            holder.nameTextView.setText(familyMembers.get(position).getName() +
                    "(" + EncodeUtils.getRelationship(familyMembers.get(position).getRelationship()) + ")");
            holder.sexTextView.setText(EncodeUtils.getGender(familyMembers.get(position).getGender()) + " " +
                    EncodeUtils.getRace(familyMembers.get(position).getRace()));
            holder.idTextView.setText(familyMembers.get(position).getIdCardNum());
            holder.healthTextView.setText(EncodeUtils.getHealth(familyMembers.get(position).getHealth()));
            holder.laborTextView.setText(EncodeUtils.getLaborSkill(familyMembers.get(position).getLaborSkill()));
            return convertView;
        }

        /**
         * Holds the six child views of one row so that recycled rows skip repeated findViewById
         * calls.
         */
        class Holder {
            ImageView headImageView;
            TextView nameTextView;
            TextView sexTextView;
            TextView idTextView;
            TextView healthTextView;
            TextView laborTextView;
        }
    }
}
