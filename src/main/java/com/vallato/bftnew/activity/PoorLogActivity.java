/*
 * Shows one visit record passed in as a serializable "logbean" extra, with an int "from" extra
 * deciding whether the label and name refer to the assisted person (0) or the helper (1). The
 * record's comma-separated photo paths fill a grid, and each cell loads its image through Glide by
 * prefixing a fixed host to the path. Tapping a cell opens PrePhotoActivity with the path alone,
 * which adds the same host again. Back finishes this screen; tv_fhsy calls AppManager's
 * finishAllActivity.
 */
package com.vallato.bftnew.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vallato.bftnew.R;
import com.vallato.bftnew.bean.RecordBasic;
import com.vallato.bftnew.utils.AppManager;
import com.vallato.bftnew.utils.EncodeUtils;

public class PoorLogActivity extends Activity implements View.OnClickListener {

	private TextView tv_header_title, tv_address, tv_bflx;
	private ImageView iv_header_back, iv_pictures_no;
	private TextView tv_fhsy, id_recorddetail_name, id_recorddetail_date, id_recorddetail_record;
	private TextView recordTypeText;
	private GridView id_recorddetail_gv;
	private RecordBasic record;
	/**
	 * Defaults to -1 when the extra is absent; any value other than 0 or 1 leaves the label and
	 * name as the layout defines them.
	 */
	private int from;
	private RecordDetailPhotoAdapter adapter;
	/**
	 * Relative photo paths split from the record; stays null when the record has no photos, in
	 * which case no adapter is ever set.
	 */
	private String[] imgpath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poor_log);
		AppManager.getAppManager().addActivity(this);
		// Views must be looked up before initData fills them.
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
		record = (RecordBasic) intent.getSerializableExtra("logbean");
		from = intent.getIntExtra("from", -1);
		if (record != null) {
			if (from == 0) {
				tv_bflx.setText("帮扶对象");
				id_recorddetail_name.setText(record.getPoorName());
			} else if (from == 1) {
				tv_bflx.setText("帮扶干部");
				id_recorddetail_name.setText(record.getHelperName());
			}
			id_recorddetail_date.setText(record.getDate());
			id_recorddetail_record.setText(record.getRecord());
			tv_address.setText(record.getAddress());
			// A record type of 0 falls back to code "1"; other types are passed as their decimal
			// string, so type 3 becomes "3".
			if (record.getRecordType() != 0) {
				recordTypeText.setText(EncodeUtils.getRecordType(record.getRecordType() + ""));
			} else {
				recordTypeText.setText(EncodeUtils.getRecordType("1"));
			}

			// An empty photo string leaves the grid without an adapter; "a.jpg,b.jpg" splits into
			// two cells.
			if (!record.getPhotoUrls().equals("")) {
				imgpath = record.getPhotoUrls().split(",");
				adapter = new RecordDetailPhotoAdapter();
				id_recorddetail_gv.setAdapter(adapter);
			}
		}
	}

	private void initView() {
		tv_fhsy = (TextView) findViewById(R.id.tv_fhsy);
		iv_header_back = (ImageView) findViewById(R.id.iv_header_back);
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		tv_header_title.setText("走访记录详情");
		tv_address = (TextView) findViewById(R.id.tv_recorddetail_address);
		tv_bflx = (TextView) findViewById(R.id.tv_bflx);
		id_recorddetail_date = (TextView) findViewById(R.id.id_recorddetail_date);
		id_recorddetail_name = (TextView) findViewById(R.id.id_recorddetail_name);
		id_recorddetail_record = (TextView) findViewById(R.id.id_recorddetail_record);
		recordTypeText = (TextView) findViewById(R.id.tv_recorddetail_type);
		
		id_recorddetail_gv = (GridView) findViewById(R.id.id_recorddetail_gv);
		id_recorddetail_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PoorLogActivity.this, PrePhotoActivity.class);
				// Passes the relative path only; the receiving screen adds the host itself.
				intent.putExtra("url", imgpath[position]);
				startActivity(intent);
			}
		});
		iv_pictures_no = (ImageView) findViewById(R.id.iv_pictures_no);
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

	/**
	 * Sizes and fills the grid straight from imgpath, so it must be created only after imgpath has
	 * been assigned, as initData does.
	 */
	private class RecordDetailPhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imgpath.length;
		}

		@Override
		public Object getItem(int i) {
			return imgpath[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			Holder holder;
			if (view == null) {
				holder = new Holder();
				view = View.inflate(PoorLogActivity.this, R.layout.item_recorddetail_photo, null);
				view.setTag(holder);
				holder.imageView = (ImageView) view.findViewById(R.id.id_recorditemdetail_photo);
			} else {
				holder = (Holder) view.getTag();
			}
			// The host has no trailing slash, so each stored path needs a leading "/" to form a
			// valid URL; the placeholder shows until loading ends, and DiskCacheStrategy.ALL keeps
			// both the source and resized images on disk.
			Glide.with(holder.imageView.getContext()).load("http://www.povertyapp.example" + imgpath[i]).placeholder(R.drawable.pictures_no).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
			return view;
		}

		private class Holder {
			ImageView imageView;
		}
	}

}
