/*
 * Shows the shared list held in MyApplication.poors as rows, each with an icon chosen from the
 * criterion code and poverty status, the name, a primary reason and a household count in
 * parentheses. Tapping a row opens DetailActivity with that item serialized in the extras under
 * "poorbean". The activity registers with EventBus in onCreate and unregisters in onDestroy; each
 * EbPoor event reruns initData, which rebinds a fresh adapter to whatever MyApplication.poors
 * holds at that moment. The header back icon finishes only this screen, while tv_fhsy calls
 * AppManager's finishAllActivity.
 */
package com.vallato.bftnew.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallato.bftnew.R;
import com.vallato.bftnew.application.MyApplication;
import com.vallato.bftnew.bean.EbPoor;
import com.vallato.bftnew.bean.PoorBasic;
import com.vallato.bftnew.utils.AppManager;
import com.vallato.bftnew.utils.BftUtils;
import com.vallato.bftnew.utils.EncodeUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PoorActivity extends Activity implements View.OnClickListener {

	private ImageView iv_header_back;
	private ListView lv_poors;
	/**
	 * Holds the same list object as MyApplication.poors, since assignment copies the reference,
	 * and both the adapter and the click handler index into it.
	 */
	private List<PoorBasic> result;
	private MAdapter adapter;
	private BftUtils bftUtils;
	private TextView tv_fhsy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bftUtils = new BftUtils(this);
		AppManager.getAppManager().addActivity(this);
		// initView must run first because initData and setListener both use the views it looks up;
		// calling them earlier would hit null fields.
		initView();
		initData();
		setListener();
		// Registration comes after the first initData, so events only refresh a list that has
		// already been bound once.
		EventBus.getDefault().register(this);
	}

	@Subscribe
	public void onEventMainThread(EbPoor event) {
		initData();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * A non-null list, even an empty one, gets a new adapter; a null list only shows a toast and
	 * leaves any adapter from an earlier call in place.
	 */
	private void initData() {
		result = MyApplication.poors;
		if (result != null) {
			adapter = new MAdapter();
			lv_poors.setAdapter(adapter);
		} else {
			bftUtils.showToast("没有匹配的数据");
		}
	}

	private void setListener() {
		iv_header_back.setOnClickListener(this);
		tv_fhsy.setOnClickListener(this);
		lv_poors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(PoorActivity.this, DetailActivity.class);
				// The ListView has no header views, so position maps directly to the index in
				// result.
				PoorBasic poorBasic = result.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("poorbean", poorBasic);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		setContentView(R.layout.activity_poor);
		iv_header_back = (ImageView) findViewById(R.id.iv_header_back);
		lv_poors = (ListView) findViewById(R.id.lv_poors);
		tv_fhsy = (TextView) findViewById(R.id.tv_fhsy);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_header_back:
				finish();
				break;
			case R.id.tv_fhsy:
				// Unlike the back icon, this goes through AppManager, which onCreate gave this
				// activity to.
				AppManager.getAppManager().finishAllActivity();
				break;
			default:
				break;
		}
	}

	/**
	 * Reads the outer result field on every call, so it always shows the list most recently stored
	 * by initData.
	 */
	class MAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Row views are recycled: a new row is inflated and its child views cached in a Holder
			// tag only when convertView is null; otherwise the cached Holder is reused.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(PoorActivity.this, R.layout.items_basic_info, null);
				convertView.setTag(holder);
				holder.imageView = (ImageView) convertView.findViewById(R.id.im_basic_standard);
				holder.nameView = (TextView) convertView.findViewById(R.id.id_basic_holder);
				holder.reasonView = (TextView) convertView.findViewById(R.id.id_basic_reason);
				holder.popView = (TextView) convertView.findViewById(R.id.id_basic_pop);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// 获取标准
			EncodeUtils.getCriterion(result.get(position).getCriterion());
			String criterioncode = result.get(position).getCriterion();
			// 是否脱贫
			String poorStatus = result.get(position).getPoorStatus();
			// A null or empty code shows city, "01" shows country, "03" city and "02" province.
			// Any other code shows no image.
			if (criterioncode == null || "".equals(criterioncode)) {
				holder.imageView.setImageResource(R.drawable.city);
			} else {
				if (criterioncode.equals("01")) {
					holder.imageView.setImageResource(R.drawable.country);
				} else if (criterioncode.equals("03")) {
					holder.imageView.setImageResource(R.drawable.city);
				} else if (criterioncode.equals("02")) {
					holder.imageView.setImageResource(R.drawable.province);
				} else {
					holder.imageView.setImageDrawable(null);
				}
			}
			// A status of "1" replaces whatever criterion icon was just set, so criterion "02"
			// with status "1" shows tp rather than province.
			if (poorStatus != null && !"".equals(poorStatus)) {
				if (poorStatus.equals("1")) {
					holder.imageView.setImageResource(R.drawable.tp);
				}
			}
			// 获取原因
			if (EncodeUtils.getPrimaryReason(result.get(position).getPoorPrimaryReason()).equals("")) {
				// An empty mapped reason is shown as "无" instead of a blank field.
				holder.reasonView.setText("无");
			} else {
				holder.reasonView.setText(EncodeUtils.getPrimaryReason(result.get(position).getPoorPrimaryReason()));
			}
			holder.nameView.setText(result.get(position).getName());
			// The household value is wrapped in parentheses, so 3 shows as "(3)".
			holder.popView.setText("(" + result.get(position).getHouseholds() + ")");

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The id is just the row index, because the items carry no separate id here.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return result.get(position);
		}

		@Override
		public int getCount() {
			return result.size();
		}

		private class Holder {
			ImageView imageView;
			TextView nameView;
			TextView reasonView;
			TextView popView;
		}
	}
}
