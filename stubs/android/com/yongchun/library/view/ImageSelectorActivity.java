// Stand-in for the yongchun image selector library's ImageSelectorActivity: a plain picker that lists the
// pictures (*.jpg, *.jpeg, *.png) on the device's storage, lets the user tick up to the given number, and
// returns the chosen paths on "确定" as the ArrayList<String> extra "outputList".
package com.yongchun.library.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
	public static final int REQUEST_IMAGE = 66;
	private static final String EXTRA_MAX_SELECT_NUM = "MaxSelectNum";

	private ListView listView;
	private ArrayList<String> images = new ArrayList<String>();

	/** 打开选择页；mode、相机、预览、裁剪这几项此处不用 **/
	public static void start(Activity activity, int maxSelectNum, int mode, boolean enableCamera,
			boolean enablePreview, boolean enableCrop) {
		Intent intent = new Intent(activity, ImageSelectorActivity.class);
		intent.putExtra(EXTRA_MAX_SELECT_NUM, maxSelectNum);
		activity.startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int max = getIntent().getIntExtra(EXTRA_MAX_SELECT_NUM, 4);
		// Finds pictures by walking the storage folders recursively, where the library reads them
		// from the MediaStore, so the list here follows folder order and includes only files whose
		// names end in .jpg, .jpeg or .png.
		findImages(Environment.getExternalStorageDirectory());

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button sure = new Button(this);
		sure.setText("确定");
		layout.addView(sure);
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, images));
		layout.addView(listView);
		setContentView(layout);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 超过可选数量时取消本次勾选
				if (listView.getCheckedItemCount() > max) {
					listView.setItemChecked(position, false);
				}
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> selected = new ArrayList<String>();
				for (int i = 0; i < images.size(); i++) {
					if (listView.isItemChecked(i)) {
						selected.add(images.get(i));
					}
				}
				Intent data = new Intent();
				data.putExtra("outputList", selected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/** 递归查找图片文件 **/
	private void findImages(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName().toLowerCase();
			if (files[i].isDirectory()) {
				findImages(files[i]);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				images.add(files[i].getAbsolutePath());
			}
		}
	}
}
