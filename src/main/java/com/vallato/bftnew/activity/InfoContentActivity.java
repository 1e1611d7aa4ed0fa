/*
 * Shows a single Information item passed in the launch extras under "info", filling its title,
 * date and content views. The header's back arrow closes this page and the home link closes all
 * activities registered with AppManager.
 */
package com.vallato.bftnew.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallato.bftnew.R;
import com.vallato.bftnew.bean.Information;
import com.vallato.bftnew.utils.AppManager;

public class InfoContentActivity extends Activity{
	private ImageView iv_header_back;
	private TextView tv_header_title, tv_fhsy;
	private TextView titleView;
	private TextView dateView;
	private TextView contentView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info_content);
		initView();
		initData();
		// Registration happens after the views are filled, so AppManager only tracks this page
		// once setup has finished.
		AppManager.getAppManager().addActivity(this);//添加Activity，统一管理控制
	}

	private void initView() {
		titleView=(TextView) findViewById(R.id.tv_infoContent_title);
		dateView=(TextView) findViewById(R.id.tv_infoContent_date);
		contentView=(TextView) findViewById(R.id.tv_infoContent_content);
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		tv_header_title.setText("资讯头条");
		tv_fhsy = (TextView) findViewById(R.id.tv_fhsy);
		iv_header_back = (ImageView) findViewById(R.id.iv_header_back);
		
		//返回按钮
		iv_header_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InfoContentActivity.this.finish();
			}
		});
		//返回首页
		tv_fhsy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishAllActivity();
			}
		});
	}

	private void initData() {
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		Information info;
		// Without extras the text views keep their layout defaults. When extras exist they must
		// contain "info", because its getters are called without a null check.
		if(bundle!=null){
			info=(Information)bundle.getSerializable("info");
			titleView.setText(info.getTitle());
			dateView.setText(info.getDate());
			contentView.setText(info.getContent());
		} 
	}
}
