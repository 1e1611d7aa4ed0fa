/*
 * Shows one photo full-screen: the "url" extra is a relative path that is appended to a fixed host
 * and loaded into the image view by Glide with a placeholder. The header back icon finishes this
 * screen, and tv_fhsy calls AppManager's finishAllActivity.
 */
package com.vallato.bftnew.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vallato.bftnew.R;
import com.vallato.bftnew.utils.AppManager;

public class PrePhotoActivity extends Activity {
	private TextView tv_fhsy;
	private TextView tv_header_title;
	private ImageView iv_header_back;
	private ImageView iv;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prephoto);
		AppManager.getAppManager().addActivity(this);
		// initView must precede initData because the load targets iv, which is only assigned
		// there.
		initView();
		initData();
	}

	private void initData() {
		url = getIntent().getStringExtra("url");
		// String.valueOf turns a missing extra into the text "null" for the log.
		Log.e("URL", String.valueOf(url));
		// Nothing is loaded for a null or empty path, so the view keeps whatever the layout gives
		// it.
		if (url != null && !"".equals(url)) {
			Glide.with(iv.getContext()).load("http://www.povertyapp.example" + this.url).placeholder(R.drawable.pictures_no).into(iv);
		}
	}

	private void initView() {
		tv_fhsy = (TextView) findViewById(R.id.tv_fhsy);
		tv_fhsy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishAllActivity();
			}
		});
		iv_header_back = (ImageView) findViewById(R.id.iv_header_back);
		iv_header_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		tv_header_title.setText("查看照片");
		iv = (ImageView) findViewById(R.id.iv_prePhoto);
	}
}
