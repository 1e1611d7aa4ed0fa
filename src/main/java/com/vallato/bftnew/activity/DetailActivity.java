/*
 * Shows one poor-household record passed in through the intent and links onward to its family
 * members and its visit log. onCreate builds the views, attaches listeners, then reads the
 * serializable PoorBasic from the "poorbean" extra and fills the fields; onResume fills them again
 * from the same object. Coded values such as criterion, property, army status and reasons are
 * turned into display text by EncodeUtils before they are shown. The activity registers itself
 * with AppManager so that the home link can close it along with the rest of the stack.
 */
package com.vallato.bftnew.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vallato.bftnew.R;
import com.vallato.bftnew.bean.FamilyBean;
import com.vallato.bftnew.bean.PoorBasic;
import com.vallato.bftnew.utils.AppManager;
import com.vallato.bftnew.utils.BftUtils;
import com.vallato.bftnew.utils.EncodeUtils;

public class DetailActivity extends Activity implements View.OnClickListener {
	private ImageView iv_header_back;
	private TextView tv_header_title;
	private Button btn_holder_record;
	private Button btn_holder_family;

	private ImageView iv_holder_head;
	private TextView tv_holder_name;
	private TextView tv_poor_address;
	private TextView tv_poor_familycount;
	private TextView tv_poor_phone;

	private TextView tv_poor_bank;
	private TextView tv_poor_account;
	private TextView tv_poor_standard;
	private TextView tv_poor_property;

	private TextView tv_poor_army;
	private TextView tv_poor_single;
	private TextView tv_poor_double;
	private TextView tv_poor_reason;

	private TextView tv_poor_otherreason;
	private TextView tv_poor_before;
	private TextView tv_fhsy;

	/**
	 * pkid, idCard and poorName are copied out of poordata in initData and forwarded as extras
	 * when the family and log screens are opened.
	 */
	private String pkid = "";
	private String idCard = "";
	private String poorName = "";

	private BftUtils bftUtils;
	private FamilyBean familyBean;
	private PoorBasic poordata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView calls setContentView and looks up every view, so it must run before setListener
		// and initData, which both use those views.
		super.onCreate(savedInstanceState);
		bftUtils = new BftUtils(this);
		initView();
		setListener();
		initData();
		AppManager.getAppManager().addActivity(DetailActivity.this); // 将activity添加到activity栈
	}

	private void initData() {
		// The caller must supply a PoorBasic under the "poorbean" key; the three fields below are
		// read straight from it.
		poordata = (PoorBasic) getIntent().getSerializableExtra("poorbean");

		pkid = poordata.getPoorId();
		idCard = poordata.getIdCard();
		poorName = poordata.getName();

		setContent();
	}

	/**
	 * Called from initData and again from onResume, so the shown text always follows the poordata
	 * object currently held.
	 */
	protected void setContent() {
		tv_holder_name.setText(poordata.getName());
		// The five region parts are joined with no separator, e.g. "A"+"B"+"C"+"D"+"E" shows
		// "ABCDE".
		tv_poor_address.setText(poordata.getProvince()+poordata.getCity()+poordata.getCounty()+poordata.getTown()+poordata.getCountry());
		tv_poor_familycount.setText(poordata.getHouseholds());
		tv_poor_phone.setText(poordata.getPhoneNum());


		tv_poor_bank.setText(poordata.getBank());
		tv_poor_account.setText(poordata.getBankAccount());
		tv_poor_standard.setText(EncodeUtils.getCriterion(poordata.getCriterion()));
		tv_poor_property.setText(EncodeUtils.getProperty(poordata.getPoorProperty()));

		tv_poor_army.setText(EncodeUtils.getRevolutionary(poordata.getIsArmy()));

		tv_poor_reason.setText(EncodeUtils.getPrimaryReason(poordata.getPoorPrimaryReason()));
		tv_poor_otherreason.setText(EncodeUtils.getOtherReason(poordata.getOtherPoorReason()));
		String headUrl = poordata.getPhotoUrl();
		// A non-empty photo path is relative, so the server host is prefixed before Glide loads
		// it, with both source and resized images cached on disk. A null or empty path shows the
		// bundled placeholder instead.
		if (headUrl != null && !headUrl.equals("")) {
			Glide.with(this)
					.load("http://www.bft-server.example" + headUrl)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(iv_holder_head);
		} else {
			iv_holder_head.setImageResource(R.drawable.timg);
		}
	}

	private void setListener() {
		iv_header_back.setOnClickListener(this);
		btn_holder_family.setOnClickListener(this);
		btn_holder_record.setOnClickListener(this);
		tv_fhsy.setOnClickListener(this);
	}

	private void initView() {
		setContentView(R.layout.activity_interviewee);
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
		tv_header_title.setText("帮扶对象信息");

	}

	@Override
	public void onClick(View v) {
		// One handler serves all four clickable views and dispatches on the view id.
		switch (v.getId()) {
		case R.id.btn_holder_family:
			startFamily();
			break;
		case R.id.iv_header_back:
			finish();
			break;
		case R.id.btn_holder_record:
			Intent intent = new Intent();
			intent.setClass(DetailActivity.this, MyLogActivity.class);
			// The log screen receives a "from" flag of 1 plus this person's id card number and
			// name.
			intent.putExtra("from", 1);
			intent.putExtra("idCard",idCard);
			intent.putExtra("poorName",poorName);
			startActivity(intent);

			break;
		case R.id.tv_fhsy:
			// 退出到首页
			AppManager.getAppManager().finishAllActivity();
			break;
		default:
			break;
		}

	}

	/**
	 * Passes the whole record under the same "poorbean" key this screen reads. It also passes
	 * pkid, which FamilyActivity posts to load the members.
	 */
	private void startFamily() {
		Intent intent=new Intent();
		intent.setClass(this, FamilyActivity.class);
		Bundle bundle=new Bundle();
        bundle.putSerializable("poorbean", poordata);
		intent.putExtras(bundle);
		intent.putExtra("pkid", pkid);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		// Refreshes the displayed fields before the base onResume runs.
		setContent();
		super.onResume();
	}

}
