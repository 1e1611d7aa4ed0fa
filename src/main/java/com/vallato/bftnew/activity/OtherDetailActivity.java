/*
 * Read-only detail screen for one household, passed in as a PoorBasic under the "poor" extra.
 * onCreate first reads that object, then binds the views, then copies its fields into them.
 * Several fields pass through EncodeUtils before display, and the photo is loaded with ImageLoader
 * when a path is present. The events section is hidden, and only the back arrow and the home link
 * respond to taps.
 */
package com.vallato.bftnew.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallato.bftnew.R;
import com.vallato.bftnew.bean.FamilyBean;
import com.vallato.bftnew.bean.PoorBasic;
import com.vallato.bftnew.utils.AppManager;
import com.vallato.bftnew.utils.BftUtils;
import com.vallato.bftnew.utils.EncodeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OtherDetailActivity extends Activity implements View.OnClickListener {
    private ImageView iv_header_back;
    private ImageView iv_holder_head;
    private TextView tv_holder_name;
    private LinearLayout ll_holder_event;
    private Button btn_holder_family;
    private Button btn_holder_record;
    private BftUtils bftUtils;
    private TextView tv_poor_address;
    private TextView tv_poor_familycount;
    private TextView tv_poor_phone;
    private TextView tv_poor_bank;
    private TextView tv_poor_account;
    private TextView tv_header_title;
    private TextView tv_poor_standard;
    private TextView tv_poor_property;
    private TextView tv_poor_army;
    private TextView tv_poor_single;
    private TextView tv_poor_double;
    private TextView tv_poor_reason;
    private TextView tv_poor_otherreason;
    private TextView tv_poor_before;

    private String holderpath = "";
    private String pkid = "";
    private PoorBasic poor;
    private FamilyBean familyBean;
    /**
     * 功能首页
     */
    private TextView tv_fhsy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interviewee);
        // The order matters: setViewContent needs poor from initData and the views from initView,
        // so it must run after both.
        initData();
        initView();
        setViewContent();
        AppManager.getAppManager().addActivity(this);

    }

    // 设置界面显示内容
    private void setViewContent() {
        tv_holder_name.setText(poor.getName());
        // The address is five region fields joined with no separator, in order from province
        // downward.
        tv_poor_address.setText(poor.getProvince() + poor.getCity() + poor.getCounty()
                + poor.getTown() + poor.getCountry());
        tv_poor_familycount.setText(poor.getHouseholds());
        tv_poor_phone.setText(poor.getPhoneNum());
        tv_poor_bank.setText(poor.getBank());
        tv_poor_account.setText(poor.getBankAccount());
        // Each of these values is passed through the matching EncodeUtils method and shown as the
        // text it returns, not as stored.
        tv_poor_standard.setText(EncodeUtils.getCriterion(poor.getCriterion()));
        tv_poor_property.setText(EncodeUtils.getProperty(poor.getPoorProperty()));
        tv_poor_army.setText(EncodeUtils.getRevolutionary(poor.getIsArmy()));
        tv_poor_reason.setText(EncodeUtils.getPrimaryReason(poor.getPoorPrimaryReason()));
        tv_poor_otherreason.setText(EncodeUtils.getOtherReason(poor.getOtherPoorReason()));
        String headUrl = poor.getPhotoUrl();
        // The stored path is appended to a fixed http host, and the image is requested only when
        // the path is non-null and non-empty.
        if (headUrl != null && !headUrl.equals("")) {
            ImageLoader.getInstance().displayImage(
                    "http://www.app.example" + headUrl, iv_holder_head);
        }
    }


    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras poor stays null, and setViewContent then fails on its first line; a
        // bundle that lacks "poor" leaves it null as well.
        if (bundle != null) {
            poor = (PoorBasic) bundle.getSerializable("poor");
        }
        bftUtils = new BftUtils(this);
        AppManager.getAppManager().addActivity(this);
    }

    private void initView() {
        tv_fhsy = (TextView) findViewById(R.id.tv_fhsy);
        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        tv_holder_name = (TextView) findViewById(R.id.tv_holder_name);
        tv_poor_address = (TextView) findViewById(R.id.tv_poor_address);
        tv_poor_familycount = (TextView) findViewById(R.id.tv_poor_familycount);
        tv_poor_phone = (TextView) findViewById(R.id.tv_poor_phone);
        tv_poor_bank = (TextView) findViewById(R.id.tv_poor_bank);
        tv_poor_account = (TextView) findViewById(R.id.tv_poor_account);
        tv_poor_standard = (TextView) findViewById(R.id.tv_poor_standard);
        tv_poor_property = (TextView) findViewById(R.id.tv_poor_property);
        tv_poor_army = (TextView) findViewById(R.id.tv_poor_army);
        tv_poor_single = (TextView) findViewById(R.id.tv_poor_single);
        tv_poor_double = (TextView) findViewById(R.id.tv_poor_double);
        tv_poor_reason = (TextView) findViewById(R.id.tv_poor_reason);
        tv_poor_otherreason = (TextView) findViewById(R.id.tv_poor_otherreason);
        tv_poor_before = (TextView) findViewById(R.id.tv_poor_before);

        iv_header_back = (ImageView) findViewById(R.id.iv_header_back);
        iv_holder_head = (ImageView) findViewById(R.id.iv_holder_head);
        btn_holder_family = (Button) findViewById(R.id.btn_holder_family);
        btn_holder_record = (Button) findViewById(R.id.btn_holder_record);
        ll_holder_event = (LinearLayout) findViewById(R.id.ll_holder_event);
        // The events block is hidden on this screen, and its family and record buttons get no
        // listeners here.
        ll_holder_event.setVisibility(View.GONE);
        tv_header_title.setText("帮扶对象信息");
        iv_header_back.setOnClickListener(this);
        // Only these two views use this activity as click listener, and onClick below has a case
        // for each of their ids.
        tv_fhsy.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_header_back:
                finish();
                break;
            // 功能首页
            case R.id.tv_fhsy:
                // Same home behaviour as the other screens: AppManager's finishAllActivity, with
                // this activity registered with AppManager during onCreate.
                AppManager.getAppManager().finishAllActivity();
                break;
        }
    }

}
