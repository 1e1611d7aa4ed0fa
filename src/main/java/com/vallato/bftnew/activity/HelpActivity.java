/*
 * Help guide screen with the shared header: the back arrow closes only this page, while the home
 * link closes every activity registered with AppManager.
 */
package com.vallato.bftnew.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallato.bftnew.R;
import com.vallato.bftnew.utils.AppManager;

/**
 * 帮助指南
 */
public class HelpActivity extends Activity implements View.OnClickListener {

	private ImageView iv_header_back;
	private TextView tv_header_title;
	private TextView tv_fhsy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		AppManager.getAppManager().addActivity(this);//添加Activity，统一管理控制
		initView();
		setListener();
	}
	private void setListener() {
		iv_header_back.setOnClickListener(this);
		tv_fhsy.setOnClickListener(this);
	}
	/**
	 * Runs before setListener, because setListener needs the views assigned here and would
	 * otherwise hit null fields.
	 */
	private void initView() {
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		iv_header_back = (ImageView) findViewById(R.id.iv_header_back);
		tv_header_title.setText("帮助指南");
		
		tv_fhsy = (TextView) findViewById(R.id.tv_fhsy);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_header_back:
				finish();
				break;
			case R.id.tv_fhsy:
				AppManager.getAppManager().finishAllActivity();
				break;
		}
	}
}
