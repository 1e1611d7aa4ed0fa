/*
 * Records a visit to a household. The user picks the household and a visit type, then signs in
 * either on-site, from one Tencent location fix, or off-site, from a Baidu geocode of the
 * household's address. The user then attaches photos, writes a note, and either stores the record
 * in the local SQLite table or uploads it. Sign-in fills isLocation, the coordinates, regTime and
 * registerState, and both saveData and uploadData read these fields. An upload compresses the
 * photos on a worker thread and posts each one under a shared batch id. Only after the server
 * accepts every photo does it post the text record with that same id.
 */
package com.vallato.bftnew.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vallato.bftnew.ImageCompress.ImageManager;
import com.vallato.bftnew.ImageCompress.OnCompressListener;
import com.vallato.bftnew.R;
import com.vallato.bftnew.adapter.SpinnerAdapter;
import com.vallato.bftnew.application.MyApplication;
import com.vallato.bftnew.bean.MyApi;
import com.vallato.bftnew.bean.PoorBasic;
import com.vallato.bftnew.bean.RecordBasic;
import com.vallato.bftnew.database.SQLiteManager;
import com.vallato.bftnew.net.OkHttpClientManager;
import com.vallato.bftnew.net.OkHttpClientManager.Param;
import com.vallato.bftnew.net.OkHttpClientManager.StringCallback;
import com.vallato.bftnew.utils.AppManager;
import com.squareup.okhttp.Request;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Handles clicks for all buttons, Tencent location callbacks for on-site sign-in, and Baidu
 * geocoder callbacks for off-site sign-in.
 */
public class RecordActivity extends Activity implements OnClickListener,
		TencentLocationListener, OnGetGeoCoderResultListener {
	private String address = "";
	private TextView tv_fhsy;
	private TextView tv_header_title;
	private ImageView iv_header_back;
	private Button locationButton;
	private Button locationDelay;
	private Button addPhotoButton;
	private Button saveButton;
	private Button cancelButton;
	private GridView photoGridView;
	private Spinner recordTypeSp;
	private TextView typeText;
	private EditText recordText;
	/**
	 * Holds the application's household list as it was when the activity was constructed. The
	 * spinner adapter is built on MyApplication.poors as well, so spinner positions index straight
	 * into this list in onItemSelected.
	 */
	public List<PoorBasic> poors = MyApplication.poors;
	private Spinner poorNameSp;
	private BaseAdapter adapterPoor;
	private ImageButton timeChooseButton;
	private TextView recordTimeText;
	/** 拍照图片保存的路径 **/
	private String photoFile = Environment.getExternalStorageDirectory()
			+ "/recordPhotoFile/";
	/** 图片名称集合 **/
	private List<String> photoNames = new ArrayList<String>();
	/** 图片路径集合 **/
	private ArrayList<String> paths = new ArrayList<String>();
	private BaseAdapter adapterType;
	/** 帮扶人手机号 **/
	private String helperPhone;
	/** 帮扶人名称 **/
	private String helperName;
	/** 账号的景度信息 **/
	private double longitude = 111.755176;
	/** 账号纬度信息 **/
	private double latitude = 40.848607;
	/** 浏览照片文件夹路径 **/
	private File recordPhotoFile;
	/** 拍照url **/
	private File destination;
	/**
	 * Choices in the add-photo dialog. Index 0 opens the multi-image selector and index 1 opens
	 * the camera, matching the switch in showPhotoDialog.
	 */
	private static final String[] ITEMS = { "选择照片", "拍照" };
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * Request code for the camera intent. onActivityResult uses it to tell a photo capture apart
	 * from the image selector's result.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	/** GPS签到标识 **/
	private boolean isGPSValid;
	/** 网络签到标识 **/
	private boolean isNetworkValid;
	/** 现场签到与非现场签到标识:1==现场签到，2==非现场签到 **/
	private int registerState = 3;
	/**
	 * Progress dialog for uploads. Every failure callback and the final success dismiss it.
	 * sendMultipart replaces it with a new, cancelable instance.
	 */
	private ProgressDialog dialog;
	/** 异地登录标识 **/
	private boolean isOfflineLocated;
	/** 是否签到标识 **/
	private boolean isLocation;
	/**
	 * Copied from the currently selected household, along with idCard and regionalismCode. These
	 * values go into both saved and uploaded records.
	 */
	private String poorName;
	/**
	 * Filled only by off-site sign-in. After an on-site sign-in it keeps whatever value it had
	 * before.
	 */
	private String poorAddress;
	private String idCard;
	/**
	 * Baidu geocoder created in initData. Its asynchronous answer arrives in onGetGeoCodeResult.
	 */
	private GeoCoder mSearch = null;
	/** 拍照文件名称 **/
	private String fileName;
	/** 行政区划编号 **/
	private String regionalismCode;
	/** 住户信息查询返回结果 **/
	private PoorBasic poor;
	/** 签到时间 **/
	private String regTime;
	/**
	 * Local store used by saveData. A nonzero return from insertRecord is taken as a successful
	 * insert.
	 */
	private SQLiteManager sqlManager;
	/** 走访类型选择集合标识 1=普通走访，2=基础数据核实， **/
	private int typeNumber;
	private boolean flag = true;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
			}
		}
	};
	private StringBuffer buffer = new StringBuffer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData attaches the adapter to poorNameSp
		// and writes recordTimeText, and initView is what looks both of them up.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_record);
		initView();
		initData();
	}

	/**
	 * 初始化数据并加载到控件中
	 */
	private void initData() {
		// Registering with AppManager lets the back-to-home link (tv_fhsy) close this screen
		// together with the others through finishAllActivity.
		AppManager.getAppManager().addActivity(this);
		sqlManager = new SQLiteManager(this);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mLocationManager = TencentLocationManager.getInstance(this);
		mLocationManager.setCoordinateType(0);
		// Without a loaded household list the spinner stays empty. poor is assigned only by a
		// spinner selection, so in that case it keeps its initial value.
		if (MyApplication.poors != null) {
			adapterPoor = new SpinnerAdapter(this, MyApplication.poors);
			poorNameSp.setAdapter(adapterPoor);
		}
		// 取出账号信息
		SharedPreferences preference = getSharedPreferences("LoginUserInfo",
				MODE_PRIVATE);
		// Missing preferences fall back to empty strings, and those are what get sent as the
		// helper's name and phone.
		helperPhone = preference.getString("phone", "");
		helperName = preference.getString("userName", "");
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// This only displays the current time. regTime itself stays unset until a sign-in or the
		// time picker fills it.
		recordTimeText.setText(sdf.format(date));
		// 初始化对话框
		dialog = new ProgressDialog(this);
		// Non-cancelable, so the user cannot leave the upload dialog before a callback dismisses
		// it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("数据上传中...");
	}

	/**
	 * 初始化
	 */
	private void initView() {
		iv_header_back = (ImageView) findViewById(R.id.iv_header_back);
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		tv_fhsy = (TextView) findViewById(R.id.tv_fhsy);
		countdownText = (TextView) findViewById(R.id.tv_record_countdown);
		recordTimeText = (TextView) findViewById(R.id.tv_record_recordTime);
		locationButton = (Button) findViewById(R.id.button_record_location);
		locationDelay = (Button) findViewById(R.id.button_record_location_delay);
		addPhotoButton = (Button) findViewById(R.id.button_record_photoadd);
		saveButton = (Button) findViewById(R.id.button_record_save);
		cancelButton = (Button) findViewById(R.id.button_record_cancel);
		timeChooseButton = (ImageButton) findViewById(R.id.ib_record_timeChoose);
		photoGridView = (GridView) findViewById(R.id.id_record_gv);
		/** 删除长按出现弹出框 **/
		photoGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Returning true consumes the long press, so no ordinary item click
						// follows it.
						showDeleteDialog(position);
						return true;
					}
				});
		recordText = (EditText) findViewById(R.id.id_record_record);
		// Keeps the note free of single quotes and no longer than mMaxLength characters.
		// onTextChanged rewrites the text when a quote was removed, moves the cursor to the end
		// and stores the new length in cou. afterTextChanged then trims anything past the limit.
		// Example: pasting text that reaches 305 characters deletes positions 300 up to the
		// cursor, leaving 300, and shows a toast.
		recordText.addTextChangedListener(new TextWatcher() {
			private int cou = 0;
			int selectionEnd = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cou = before + count;
				String str = recordText.getText().toString();
				// 过滤单引号
				String stringFilter = stringFilter(str);
				if (!str.equals(stringFilter)) {
					// Calling setText here re-enters this watcher. The nested call finds no quote
					// left, so it does not call setText again.
					recordText.setText(stringFilter);
				}
				// 使EditText的焦点位置保持在文本后方
				recordText.setSelection(recordText.length());
				cou = recordText.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (cou > mMaxLength) {
					selectionEnd = recordText.getSelectionEnd();
					// selectionEnd is the end of the text because onTextChanged moved the cursor
					// there, so this removes the whole overflow.
					s.delete(mMaxLength, selectionEnd);
					Toast.makeText(RecordActivity.this, "您最多可输入300字",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		poorNameSp = (Spinner) findViewById(R.id.sp_record_poor);
		poorNameSp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Caches the selected household's id card, name and region code. Saving, uploading
				// and off-site sign-in read these fields rather than asking the spinner.
				poor = poors.get(position);
				idCard = poor.getIdCard();
				poorName = poor.getName();
				// 行政区划编号
				regionalismCode = poor.getRegionalismCode();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		typeText = (TextView) findViewById(R.id.sp_record_type);
		typeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RecordActivity.this.onOperate(v);
			}
		});
		locationButton.setOnClickListener(this);
		locationDelay.setOnClickListener(this);
		timeChooseButton.setOnClickListener(this);
		addPhotoButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		iv_header_back.setOnClickListener(this);
		tv_fhsy.setOnClickListener(this);
		// mkdir creates only the last folder level, directly under external storage. takePhoto
		// writes captured images into this folder.
		recordPhotoFile = new File(photoFile);
		if (!recordPhotoFile.exists()) {
			recordPhotoFile.mkdir();
		}
		tv_header_title.setText("添加走访记录");

	}
	
	 /**
	  * Removes every single quote, so "it's" becomes "its". The pattern is a plain literal, so the
	  * declared PatternSyntaxException cannot occur.
	  */
	 public static String stringFilter(String str)throws PatternSyntaxException{
         // 清除掉所有单引号
        	String regEx="'";  
        	Pattern p=Pattern.compile(regEx);  
        	Matcher m = p.matcher(str);  
        	return m.replaceAll("");
    }
	@Override
	public void onClick(View v) {
		// Sign-in buttons are disabled before any work starts, so a second tap cannot start
		// another attempt. Every path that fails turns them back on through buttonEnable.
		switch (v.getId()) {
		case R.id.button_record_location:
			buttonDisable();
			location();
			break;
		case R.id.button_record_location_delay: //手动签到
			buttonDisable();
			locationDelay();
			break;
		case R.id.ib_record_timeChoose:
			chooseRecordTime();
			break;
		// 添加照片
		case R.id.button_record_photoadd:
			// With four photos attached the chooser is not opened. Below four, showPhotoDialog
			// limits the selector to the remaining count.
			if (paths.size() >= 4) {
				Toast.makeText(RecordActivity.this, "最多上传4张照片", Toast.LENGTH_SHORT).show();
			} else {
				showPhotoDialog(ITEMS);
			}
			break;
		// 保存至本地
		case R.id.button_record_cancel:
			// The cancel button stores the record locally rather than discarding it, while the
			// save button uploads it.
			saveData();
			break;
		// 上传数据
		case R.id.button_record_save:
			uploadData();
			break;
		case R.id.iv_header_back:
			finish();
			break;
		case R.id.tv_fhsy:
			// Closes every activity registered with AppManager, not just this one.
			AppManager.getAppManager().finishAllActivity();
			break;
		default:
			break;
		}
	}
	/** 签到时间 年 **/
	int year;
	/** 签到时间 月 **/
	int month;
	/** 签到时间 日 **/
	int day;
	/** 签到时间 时 **/
	int hour;
	/** 签到时间 分 **/
	int minute;

	/**
	 * Shows a dialog with date and time pickers seeded from the current moment, and on confirm
	 * writes the chosen value into regTime and the time label. The fields year through minute hold
	 * the latest picker values. The listeners update them only on change, so an untouched picker
	 * keeps its seeded value. Example: month 8, day 3, hour 14, minute 5 produce a string ending
	 * "-09-03 14:05:00". The month gets +1 because Calendar months start at 0, and the seconds are
	 * always 00.
	 */
	private void chooseRecordTime() {
		View view = getLayoutInflater().inflate(R.layout.activity_test, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("请选择走访时间");
		dialog.setView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// 设置时间信息
		DatePicker dp = (DatePicker) view.findViewById(R.id.dp_test_date);
		dp.setCalendarViewShown(false);
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		// 不能选择今天以后的日期
		dp.setMaxDate(new Date().getTime());
		dp.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				RecordActivity.this.year = year;
				RecordActivity.this.month = monthOfYear;
				RecordActivity.this.day = dayOfMonth;
			}
		});
		TimePicker tp = (TimePicker) view.findViewById(R.id.tp_test_time);
		tp.setIs24HourView(true);
		tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				RecordActivity.this.hour = hourOfDay;
				RecordActivity.this.minute = minute;
			}
		});
		// 设置时间
		Button sure = (Button) view.findViewById(R.id.button_test_sure);
		Button cancel = (Button) view.findViewById(R.id.button_test_cancel);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String fMonth;
				if (month + 1 < 10) {
					fMonth = "0" + (month + 1);
				} else {
					fMonth = (month + 1) + "";
				}
				String fDay;
				if (day < 10) {
					fDay = "0" + day;
				} else {
					fDay = "" + day;
				}
				String fHour;
				if (hour < 10) {
					fHour = "0" + hour;
				} else {
					fHour = "" + hour;
				}
				String fMinute;
				if (minute < 10) {
					fMinute = "0" + minute;
				} else {
					fMinute = "" + minute;
				}
				regTime = year + "-" + fMonth + "-" + fDay + " " + fHour + ":"
						+ fMinute + ":00";
				// Replaces whatever regTime a sign-in set, so the record carries the chosen time
				// instead.
				recordTimeText.setText(regTime);
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 点击按钮不可用 ***/
	private void buttonDisable() {
		// Both sign-in paths are blocked together so on-site and off-site sign-in cannot overlap.
		locationButton.setEnabled(false);
		locationDelay.setEnabled(false);
		locationButton.setBackgroundResource(R.drawable.shap_button_logining);
		locationDelay.setBackgroundResource(R.drawable.shap_button_logining);

	}

	/** 非现场签到 ***/
	private void locationDelay() {
		// Off-site sign-in. It builds poorAddress as the city, a comma, then the county, town and
		// getCountry values joined with no separator. It marks the sign-in done, stamps regTime
		// with the current time, then asks the geocoder for coordinates. It needs poor to have
		// been set by a spinner selection.
		StringBuffer address =new StringBuffer();
		address=	address.append(poor.getCity()).append(",");
		address=	address.append(poor.getCounty()).append(poor.getTown()).append(poor.getCountry());
		poorAddress=address.toString();
		// Set before the geocode answer arrives, so saving or uploading is allowed even if that
		// lookup never succeeds. In that case the coordinates and registerState keep their earlier
		// values.
		isLocation = true;
		// 显示当前签到时间
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		regTime = sdf.format(date);
		recordTimeText.setText(regTime);
		// 根据住户地址查询经纬度
		getLatlng();
		// Only this sign-in path makes the time picker button visible.
		timeChooseButton.setVisibility(View.VISIBLE);
		locationDelay.setText("签到成功");
		Toast.makeText(this, "签到成功", Toast.LENGTH_SHORT).show();
		locationDelay
		.setBackgroundResource(R.drawable.button_clickable_shape);
	}

	/**
	 * 地理编码
	 */
	private void getLatlng() {
		// The city is passed as the search scope and the rest of the address, shortened by
		// formatAddress, as the query. The result is delivered to onGetGeoCodeResult.
		mSearch.geocode(new GeoCodeOption().city(
				poor.getCity()).address(
						formatAddress(poor.getCounty() + poor.getTown()
								+ poor.getCountry())));
	}

	/** 优化地址 **/
	private String formatAddress(String address) {
		// When the address ends with the character 会, the last two characters are dropped, so a
		// 10-character address ending that way becomes 8 characters. The address must be
		// non-empty, because substring(length - 1) throws on an empty string.
		if (address.substring(address.length() - 1).equals("会")) {
			Log.e("LOCATION", address.substring(0, address.length() - 2));
			address = address.substring(0, address.length() - 2);
		}
		return address;
	}

	/** 保存本地 **/
	private void saveData() {

		// A local save needs only a sign-in and a visit type, while an upload also demands note
		// text and at least one photo.
		if (!isLocation) {
			Toast.makeText(this, "签到失败不能提交或保存", Toast.LENGTH_SHORT).show();
			return;
		}
		if (typeNumber == 0) {
			Toast.makeText(this, "请选择走访类型", Toast.LENGTH_SHORT).show();
		} else {
			// Photo paths are stored as one comma-joined string produced by listToString. The
			// literal 1 before typeNumber is passed to RecordBasic unchanged.
			RecordBasic rc = new RecordBasic(helperName, poorName, regTime,
					listToString(paths), poorAddress, recordText.getText()
							.toString().trim(), idCard, regionalismCode,
					longitude, latitude, 1, typeNumber);
			// When insertRecord returns 0, nothing is shown and the screen stays open.
			if (sqlManager.insertRecord(rc) != 0) {
				Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/** 签到方法 **/
	private void location() {
		// openGPSSettings either starts the location request or sends the user to the system
		// settings. The network flag is computed after that call, and onLocationChanged reads it
		// when a fix or error arrives.
		openGPSSettings();
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			isNetworkValid = true;
		} else {
			isNetworkValid = false;
		}

	}

	/** 上传数据 **/
	private void uploadData() {

		// Checks run in this order: sign-in, note text, photos, visit type. The first check that
		// fails shows its toast and stops the upload.
		if (!isLocation) {
			Toast.makeText(this, "签到失败不能提交或保存", Toast.LENGTH_SHORT).show();
			return;
		}
		if (recordText.getText().toString().trim() == null
				|| "".equals(recordText.getText().toString().trim())) {
			Toast.makeText(this, "走访记录不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (paths == null || paths.size() == 0) {
			Toast.makeText(this, "照片不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (typeNumber == 0) {
			Toast.makeText(this, "请选择走访类型", Toast.LENGTH_SHORT).show();
			return;
		}

		dialog.show();
		saveButton.setBackgroundResource(R.drawable.shap_button_logining);
		saveButton.setEnabled(false);
		// Resets the shared success counter, because an earlier failed attempt can leave it partly
		// counted.
		counter = 0;
		// Compression runs off the UI thread. Each photo's upload reply then updates counter, and
		// the reply that completes the count triggers sendBasicPart.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				compressImages(paths);
			}
		}).start();
		
	}

	/** 调取系统相机拍照 **/
	private void takePhoto() {
		// fileName and destination are kept in fields because onActivityResult needs them after
		// the camera returns. The name is a yyyyMMddHHmmss timestamp, and the camera writes the
		// image to destination through EXTRA_OUTPUT.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		fileName = sdf.format(new Date());
		destination = new File(recordPhotoFile, fileName + ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
			try {
				// A RESULT_OK with no file written, or with an empty file, is ignored, so no empty
				// entry reaches paths.
				if (!destination.exists() || destination.length() == 0) {
					return;
				}
				// 记录拍照图片并显示在界面上
				photoNames.add(fileName + ".jpg");
				paths.add(destination.getAbsolutePath());
				/* 通知系统的图库,有新的图片 */
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(destination);
				intent.setData(uri);
				// Broadcasting a scan request makes the new file visible to the system gallery.
				sendBroadcast(intent);
				if (paths != null) {
					photoGridView.setAdapter(new ListImgItemAdapter(this, 0, paths));
				} else {
					photoGridView.setAdapter(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		/* 获取图片后进行显示 */
		if (resultCode == RESULT_OK
				&& requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
			// Each selected path yields a name from its last slash onward, slash included, so
			// /a/b/c.jpg gives /c.jpg.
			ArrayList<String> images = (ArrayList<String>) data
					.getSerializableExtra("outputList");
			for (int i = 0; i < images.size(); i++) {
				photoNames.add(images.get(i).substring(
						images.get(i).lastIndexOf("/")));
				Log.e("Image!!!", images.get(i));
			}
			paths.addAll(images);
		}
		// Runs for every result, cancelled ones included, and rebinds the grid with a fresh
		// adapter over paths.
		if (paths != null) {
			photoGridView.setAdapter(new ListImgItemAdapter(this, 0, paths));
		} else {
			photoGridView.setAdapter(null);
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

		// On an error the coordinates and registerState stay as they were. On success,
		// registerState 2 marks the sign-in as off-site for sendBasicPart.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		} else {
			registerState = 2;
			latitude = result.getLocation().latitude;
			longitude = result.getLocation().longitude;
			Log.e("LOCATION", "非现场签到" + " 百度地图" + " latitude:" + latitude
					+ "||longitude:" + longitude);
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}

	/** 显示图片弹出框 **/
	private void showPhotoDialog(String[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("上传照片").setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// 从相册选择多张照片
						case 0:
							// Limits the selection to the free slots, so with 1 photo attached at
							// most 3 more can be picked.
							ImageSelectorActivity.start(RecordActivity.this, 4 - paths.size(), 1, false, false, false);
							break;
						case 1:
							takePhoto();
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		}).show();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {

		super.onPause();
		// Stops location updates when the screen leaves the foreground. A running countdown is not
		// cancelled here, so it still reports failure when it ends.
		mLocationManager.removeUpdates(this);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		mLocationManager.removeUpdates(this);
	}

	/**
	 * 
	 * @param random_number
	 *            随机数
	 */
	private void sendMultipart(String random_number) {
		// Uploads each photo file as stored, without compression. Each post carries the name
		// without its extension, the batch id and the file's byte length, and names come from
		// photoNames at the same index as paths. Only the callback for the last index dismisses
		// the dialog and closes the screen; replies for earlier indices are just logged. Any
		// failure re-enables the save button.
		if (paths == null || paths.size() == 0) {
			return;
		}
		// Replaces the dialog field with a cancelable instance, so later dismiss calls act on this
		// one.
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("数据上传中...");
		dialog.show();
		int photoSize = paths.size();
		for (int i = 0; i < paths.size(); i++) {
			final int num = i;
			StringCallback callback = new StringCallback() {

				@Override
				public void onFailure(Request request, IOException e) {
					Toast.makeText(RecordActivity.this, "网络连接异常",
							Toast.LENGTH_SHORT).show();
					saveButton
							.setBackgroundResource(R.drawable.button_clickable_shape);
					saveButton.setEnabled(true);
					dialog.dismiss();
				}

				@Override
				public void onResponse(String response) {
					Log.e("RESPONSE!!!", response);
					if (num == photoSize - 1) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							saveButton
									.setBackgroundResource(R.drawable.button_clickable_shape);
							saveButton.setEnabled(true);
						}
						Toast.makeText(RecordActivity.this, "数据上传成功",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			};

			Param[] params = { new Param("imgname", photoNames.get(i)
					.substring(0, photoNames.get(i).lastIndexOf("."))),
					new Param("random_number", random_number),
					new Param("length", new File(paths.get(i)).length() + "") };
			try {
				OkHttpClientManager
						.postAsyn(
								"http://www.server.example/assaWeChatApp/getAddZfPhoto_2.do",
								callback,
								new File(paths.get(i)),
								"image", params);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 上传走访文本信息
	 * 
	 * @param random_number
	 *            随机数
	 */
	private void sendBasicPart(String random_number) {
		// Posts the text record with the same random_number the photo posts used, so both carry
		// one batch id.
		final String myRecord = recordText.getText().toString().trim();

		StringCallback callback = new StringCallback() {

			@Override
			public void onFailure(Request request, IOException e) {
				saveButton
						.setBackgroundResource(R.drawable.button_clickable_shape);
				saveButton.setEnabled(true);
				dialog.dismiss();
				Toast.makeText(RecordActivity.this, "上传失败", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onResponse(String str) {

				Log.e("JSON_RESULT!!!", str);
				// Empty and unparseable replies go through onFailure with null arguments. That
				// call only restores the save button, dismisses the dialog and shows the failure
				// toast.
				if (str == null || "".equals(str)) {
					onFailure(null, null);
					return;
				}
				MyApi data;
				try {
					data = JSON.parseObject(str, MyApi.class);
				} catch (JSONException e) {
					onFailure(null, null);
					return;
				}
				// success 0 means accepted: the dialog closes and the screen finishes. Any other
				// value shows the server's message and re-enables saving.
				if (data.getSuccess() == 0) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(RecordActivity.this, "数据上传成功",
							Toast.LENGTH_SHORT).show();
					finish();

				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					saveButton
							.setBackgroundResource(R.drawable.button_clickable_shape);
					saveButton.setEnabled(true);
					Toast.makeText(RecordActivity.this, data.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		Log.e("TYPE_NUMBER", "" + typeNumber);
		// lng and lat hold the on-site fix, the geocoded point or the initial defaults.
		// registerType is 1 after an on-site fix, 2 after a successful geocode, and otherwise its
		// initial value. registerTime sends regTime.
		Param[] params = {
				new Param("personal_name", helperName),
				new Param("personal_phone", helperPhone),
				new Param("household_name", poorName),
				new Param("household_card", idCard),

				new Param("record", myRecord),
				new Param("lng", longitude + ""),
				new Param("lat", latitude + ""),
				new Param("AAR008", regionalismCode),
				new Param("sendLat", "0"),
				new Param("sendLng", "0"),
				// 1：现场签到
				new Param("registerType", registerState + ""),
				new Param("registerTime", regTime),
				new Param("random_number", random_number),
				new Param("zfType", typeNumber + "") };
		OkHttpClientManager.postAsyn("https://www.server.example/assaWeChatApp/getAddVisitController_2.do",
				callback, params);

	}

	/**
	 * Tencent location client obtained in initData. It is started in startLocation and released in
	 * registerInfo, onLocationChanged, onPause and onDestroy.
	 */
	private TencentLocationManager mLocationManager;

	/**
	 * 开启腾讯定位
	 */
	public void startLocation() {
		// Requests a fix every 1000 ms, with caching off and GPS allowed. It also starts a
		// 10-second countdown that updates once per second; for example, 9500 ms left shows
		// "(9s)". If no location callback cancels the timer first, onFinish restores the buttons
		// and reports failure.
		TencentLocationRequest request = TencentLocationRequest.create();
		request.setAllowCache(false);
		request.setAllowGPS(true);
		request.setInterval(1000);
		mLocationManager.requestLocationUpdates(request, this);
		locationButton.setText("定位中...");
		countdownText.setVisibility(View.VISIBLE);
		timer = new CountDownTimer(10000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				countdownText.setText("(" + millisUntilFinished / 1000 + "s)");
			}

			@Override
			public void onFinish() {
				registerInfo();
				Toast.makeText(RecordActivity.this, "现场签到失败",
						Toast.LENGTH_SHORT).show();
			}

		};
		timer.start();
	}

	/**
	 * 签到倒计时
	 * 
	 * */
	CountDownTimer timer;
	/** 签到倒计时文本 **/
	private TextView countdownText;

	private void registerInfo() {
		// Common reset after any sign-in attempt: the buttons become usable again, the countdown
		// is hidden and updates stop. On success, onLocationChanged calls this first and then
		// disables and relabels the buttons, so that order matters.
		recordText.setEnabled(true);
		countdownText.setVisibility(View.INVISIBLE);
		buttonEnable();
		mLocationManager.removeUpdates(this);
		locationButton.setText("现场签到");
	}

	@Override
	public void onLocationChanged(TencentLocation tencentLocation, int errorNo,
			String reason) {

		// Handles one callback. The branch depends on isGPSValid, then isNetworkValid, and
		// otherwise reports failure. A fix with ERROR_OK stores the coordinates, stamps regTime,
		// sets isLocation and registerState 1, and stops the countdown. An error calls
		// timer.onFinish directly to report failure at once, then cancels the timer so it does not
		// report a second time. Updates are removed at the end in every case, so each request
		// yields a single callback.
		if (isGPSValid) { // GPS有效
			if (errorNo == TencentLocation.ERROR_OK) {
				longitude = tencentLocation.getLongitude();
				latitude = tencentLocation.getLatitude();
				Log.e("LOCATION", "现场签到" + " 腾讯地图" + " latitude:" + latitude
						+ "||longitude:" + longitude);
				// 将签到时间加载到控件中
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				regTime = sdf.format(date);
				registerInfo();
				recordTimeText.setText(regTime);
				isLocation = true;
				Toast.makeText(this, "签到成功", Toast.LENGTH_SHORT).show();
				locationButton.setText("签到成功");
				timer.cancel();
				locationButton.setEnabled(false);
				locationDelay.setEnabled(false);
				locationButton
						.setBackgroundResource(R.drawable.button_clickable_shape);
				locationDelay
						.setBackgroundResource(R.drawable.shap_button_logining);
				registerState = 1;
			} else {
				timer.onFinish();
				timer.cancel();
			}
		} else if (isNetworkValid) { // 网络有效
			if (errorNo == TencentLocation.ERROR_OK) {
				longitude = tencentLocation.getLongitude();
				latitude = tencentLocation.getLatitude();
				Log.e("LOCATION", "现场签到" + " 腾讯地图" + " latitude:" + latitude
						+ "||longitude:" + longitude);
				// 将签到时间加载到控件中
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				regTime = sdf.format(date);
				isLocation = true;
				registerInfo();
				timer.cancel();
				Toast.makeText(this, "签到成功", Toast.LENGTH_SHORT).show();
				locationButton.setEnabled(false);
				locationDelay.setEnabled(false);
				locationButton.setText("签到成功");
				locationButton
						.setBackgroundResource(R.drawable.button_clickable_shape);
				locationDelay
						.setBackgroundResource(R.drawable.shap_button_logining);
				registerState = 1;
			} else {
				timer.onFinish();
				timer.cancel();
			}
		} else {
			timer.onFinish();
			timer.cancel();
		}

		mLocationManager.removeUpdates(this);
	}

	/**
	 * 点击按钮可用
	 */
	private void buttonEnable() {
		// Restores both sign-in buttons. It runs when GPS is off and after every sign-in attempt
		// through registerInfo.
		locationButton.setEnabled(true);
		locationDelay.setEnabled(true);
		locationButton
				.setBackgroundResource(R.drawable.button_clickable_shape);
		locationDelay
				.setBackgroundResource(R.drawable.button_clickable_shape);

	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
		// isGPSValid becomes true on this status for the gps provider, and nothing in this class
		// sets it back to false.
		if (name.equals("gps") && status == 3) {
			isGPSValid = true;
		}
	}

	/**
	 * When the GPS provider is on, this starts on-site location. Otherwise it undoes buttonDisable
	 * and opens the location settings screen, and the user must tap sign-in again after returning.
	 */
	private void openGPSSettings() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			// 开启现场签到方法
			startLocation();
		} else {
			buttonEnable();
			Toast.makeText(this, "请开启GPS", Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, 0);
			return;
		}

	}

	/** 集合转字符串 **/
	public String listToString(List<String> list) {
		String buffer = "";
		for (int i = 0; i < list.size(); i++) {
			if (buffer == null || buffer.equals("")) {
				buffer += list.get(i);
			} else {
				buffer += ("," + list.get(i));
			}
		}
		return buffer;
	}

	/**
	 * After confirmation, removes the long-pressed entry from paths and rebinds the grid so the
	 * remaining photos show in order.
	 */
	private void showDeleteDialog(final int position) {

		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("是否删除该张照片？")
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 删除长按的图片
								paths.remove(position);
								if (paths != null) {
									photoGridView.setAdapter(new ListImgItemAdapter(
											RecordActivity.this, 0, paths));
								} else {
									photoGridView.setAdapter(null);
								}
							}
						}).setNegativeButton("取消", null).show();
	}
	
	/**
	 * Builds a batch id from a yyyyMMddHHmmss stamp plus a number from 100 to 999; a Math.random()
	 * of 0.5 gives 550. Each image is compressed by ImageManager, and the compressed file is
	 * posted with its name without extension, the batch id and its size. Each accepted reply
	 * increments counter, and when counter reaches num the text record is sent with the same id.
	 * Any failure re-enables saving and dismisses the dialog.
	 */
	private void compressImages(List<String> imagePaths) {
		// 获得三位随机数
		int random = (int) (Math.random() * 900) + 100;
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String forword = sdf.format(date);
		final String sendRandom = forword + "_" + random;
		Log.e("RANDOM_NUMBER", sendRandom);
		// num fixes the expected number of replies before any upload starts. Photos added or
		// deleted during the upload do not change it.
		final int num = imagePaths.size();
		int length = imagePaths.size();
		if (imagePaths == null || length == 0) {
			return;
		}

		for (int i = 0; i < imagePaths.size(); i++) {
			ImageManager.get(this)
			.load(new File(imagePaths.get(i)))
			.putGear(3)  //设置压缩挡位
			.setCompressListener(new OnCompressListener() {
				@Override
				public void onStart() {}

				@Override
				public void onSuccess(File file) {
					
					StringCallback callback = new StringCallback() {

						@Override
						public void onFailure(Request request, IOException e) {
							Toast.makeText(RecordActivity.this, "网络连接异常",
									Toast.LENGTH_SHORT).show();
							saveButton
									.setBackgroundResource(R.drawable.button_clickable_shape);
							saveButton.setEnabled(true);
							dialog.dismiss();
						}

						@Override
						public void onResponse(String response) {
							Log.e("PICTURE_RECORD", "返回值：" + response);
							MyApi data;
							try {
								data = JSON.parseObject(response, MyApi.class);
								if (data.getSuccess() == 0) {
									counter++;
									if (counter == num) {
										saveButton
												.setBackgroundResource(R.drawable.button_clickable_shape);
										saveButton.setEnabled(true);
										// Only the reply that brings counter up to num sends the
										// text record, so it goes out after every photo has been
										// accepted. Resetting counter afterwards leaves it ready
										// for the next upload.
										sendBasicPart(sendRandom);
										counter = 0;
									}
								} else {
									Toast.makeText(RecordActivity.this, "数据上传失败",
											Toast.LENGTH_SHORT).show();
									saveButton
											.setBackgroundResource(R.drawable.button_clickable_shape);
									saveButton.setEnabled(true);
									dialog.dismiss();
								}
							} catch (JSONException e) {
								Toast.makeText(RecordActivity.this, "服务端异常",
										Toast.LENGTH_SHORT).show();
								saveButton
										.setBackgroundResource(R.drawable.button_clickable_shape);
								saveButton.setEnabled(true);
								dialog.dismiss();
							}

						}

					};

					// The name drops the extension, so photo_1.jpg is sent as photo_1. The size is
					// the compressed file's length in bytes.
					Param[] params = { new Param("imgname", file.getName().substring(0,file.getName().lastIndexOf("."))),
							new Param("random_number", sendRandom),
							new Param("size", file.length() + "") };
					try {
						OkHttpClientManager
								.postAsyn(
										"http://www.server.example/assaWeChatApp/getAddZfPhoto_2.do",
										callback,
										file, "image",params);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				@Override
				public void onError(Throwable e) {
					// A compression failure for any single image ends the attempt for the user,
					// even while other images may still be uploading.
					Toast.makeText(RecordActivity.this, "数据上传失败",
							Toast.LENGTH_SHORT).show();
					saveButton
							.setBackgroundResource(R.drawable.button_clickable_shape);
					saveButton.setEnabled(true);
					dialog.dismiss();
				}
			})
			.launch();
		}
	}

	/**
	 * GridView中应用的adapter
	 */
	private class ListImgItemAdapter extends ArrayAdapter<String> {

		public ListImgItemAdapter(Context context, int resource,
				List<String> datas) {
			// The context and resource arguments are ignored: the super call always uses this
			// activity and 0, and getView inflates its own item layout.
			super(RecordActivity.this, 0, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_fragment_list_imgs, parent, false);
			}
			ImageView imageview = (ImageView) convertView
					.findViewById(R.id.id_img);
			// Setting the placeholder first keeps a recycled cell from briefly showing the photo
			// it held before, until Glide finishes loading.
			imageview.setImageResource(R.drawable.pictures_no);
			File file = new File(getItem(position));
			// 用Glide加载图片
			Glide.with(RecordActivity.this).load(file)
					.placeholder(R.drawable.pictures_no)
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(imageview);

			return convertView;
		}
	}

	/**
	 * Number of photos the server has accepted in the current upload. It is reset in uploadData
	 * and again after the text record is sent.
	 */
	private int counter;

	/**
	 * Pops up a menu under the type label. Each item sets the label to its title, maps to a
	 * typeNumber from 1 to 7 and enables the note field. The initial typeNumber of 0 means no type
	 * is chosen, and it blocks both saving and uploading.
	 */
	public void onOperate(View actionView) {
		PopupMenu actionMenu = new PopupMenu(this, actionView, Gravity.BOTTOM | Gravity.END);
		actionMenu.inflate(R.menu.type_action);
		actionMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.menu_item_other:
							typeText.setText(item.getTitle());
							typeNumber = 1;
							recordText.setEnabled(true);
							break;
						case R.id.menu_item_basic:
							typeText.setText(item.getTitle());
							typeNumber = 2;
							recordText.setEnabled(true);
							break;
						case R.id.menu_item_manual:
							typeText.setText(item.getTitle());
							recordText.setEnabled(true);
							typeNumber = 3;
							break;
						case R.id.menu_item_plan:
							typeText.setText(item.getTitle());
							typeNumber = 4;
							recordText.setEnabled(true);
							break;
						case R.id.menu_item_fund:
							typeText.setText(item.getTitle());
							typeNumber = 5;
							recordText.setEnabled(true);
							break;
						case R.id.menu_item_policy:
							typeText.setText(item.getTitle());
							typeNumber = 6;
							recordText.setEnabled(true);
							break;
						case R.id.menu_item_holiday:
							typeText.setText(item.getTitle());
							typeNumber = 7;
							recordText.setEnabled(true);
							break;
						default:
							break;
						}
						return true;
					}
				});
		actionMenu.show();
	}



	/**
	 * Length limit for the note, enforced by the text watcher. The toast text states the same 300.
	 */
	int mMaxLength = 300;

  


}
