/*
 * Sets up a screen where a name is typed and sent to the server: the screen button trims the text,
 * rejects empty input with a toast, and posts the name asynchronously as a form parameter through
 * OkHttpClientManager. The title bar is removed before the layout is set.
 */
package com.vallato.bftnew.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.vallato.bftnew.R;
import com.vallato.bftnew.net.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class ScreenQRCodeActivity extends Activity {
	
	private EditText poorNameText;
	private Button searchButton;
	private Button screenButton;
	private ListView poorListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView; the platform rejects it
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.activity_screen_qrcode);
		
		initView();
	}
	
	private void initView() {
		poorNameText = (EditText) findViewById(R.id.et_pair_name);
		searchButton = (Button) findViewById(R.id.button_pair_search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		screenButton = (Button) findViewById(R.id.button_pair_screen);
		screenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input such as "  " count as empty and be rejected
				// below.
				String name = poorNameText.getText().toString().trim();
				if("".equals(name) || name ==null) {
					Toast.makeText(ScreenQRCodeActivity.this, "帮扶对象姓名不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				OkHttpClientManager.StringCallback callback = new OkHttpClientManager.StringCallback() {

					@Override
					public void onFailure(Request request, IOException e) {

					}

					@Override
					public void onResponse(String response) {


					}
				};
				// The server receives the trimmed name as the form field "name".
				OkHttpClientManager.Param p1 = new OkHttpClientManager.Param("name", name);
				// postAsyn returns at once, so the click handler does not wait; any outcome
				// arrives later through the callback.
				OkHttpClientManager.postAsyn("http://www.povertyapp.example/assaWeChatApp/getAddVisitController_2.do", callback, new OkHttpClientManager.Param[]{p1});
			}
		});
		
		poorListView = (ListView) findViewById(R.id.lv_pair_list);
		
	}
}
