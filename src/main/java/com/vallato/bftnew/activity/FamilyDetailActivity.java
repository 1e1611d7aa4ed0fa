/*
 * Shows one family member's details, passed in as a FamilyMember extra, and lets the user replace
 * and upload that member's head photo. initView fills the text fields, turning coded values into
 * labels through EncodeUtils, and loads the current photo with Glide. Tapping the photo opens a
 * gallery-or-camera dialog. The chosen image comes back in onActivityResult, goes through
 * compressImage, is shown in the header, and is then posted by loadImage together with the
 * member's identifying fields. The destination field carries the camera's output file across the
 * activity round trip, and type, set in initView, is reused as an upload parameter.
 */
package com.vallato.bftnew.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vallato.bftnew.ImageCompress.ImageManager;
import com.vallato.bftnew.ImageCompress.OnCompressListener;
import com.vallato.bftnew.R;
import com.vallato.bftnew.bean.FamilyMember;
import com.vallato.bftnew.net.OkHttpClientManager;
import com.vallato.bftnew.utils.AppManager;
import com.vallato.bftnew.utils.EncodeUtils;
import com.vallato.bftnew.utils.Preconditions;
import com.squareup.okhttp.Request;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 家庭成员详情 **/
public class FamilyDetailActivity extends Activity implements View.OnClickListener {
	private TextView tv_fhsy;
	private ImageView headView;
	private ImageView iv_header_back;
	private TextView tv_header_title;
	private TextView id_fmember_name;
	private TextView id_fmember_gender;
	private TextView id_fmember_idcard;
	private TextView id_fmember_race;
	private TextView id_fmember_education;
	private TextView id_fmember_health;
	private TextView id_fmember_lskill;
	private TextView id_fmember_work;
	private TextView id_fmember_worktime;
	private TextView id_fmember_military;
	private TextView id_fmember_minsurance;
	private TextView id_fmember_policy;
	private TextView id_fmember_school;
	
	private String rfidStr;
	/**
	 * Upload parameter set in initView: "4" when the relationship code is "01", otherwise "5".
	 */
	private String type;
	private FamilyMember familyMember;
	private ProgressDialog dialog;
	private String fileName;
	private File recordPhotoFile;
	/**
	 * Directory for camera output files; initView creates it, and takePhoto names each file inside
	 * it by timestamp.
	 */
	private String photoFile = Environment.getExternalStorageDirectory()
			+ "/recordPhotoFile/";

	/**
	 * Holds the picked gallery file or the camera's target file; takePhoto sets it before
	 * launching the camera because the camera result only reports success, so onActivityResult
	 * reads the path from here.
	 */
	private File destination;
	
	private static final String TAG = "FamilyDetailActivity";
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private static final String[] ITEMS = { "选择照片", "拍照" };

	// 请求码
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * onActivityResult tells the two flows apart by these codes: 0 for a gallery pick and 1 for
	 * the camera. They must stay distinct because both branches are tested.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_detail);
		// initView dereferences familyMember without a null check, so callers must always pass the
		// member under "poorbean".
		familyMember = (FamilyMember) getIntent().getSerializableExtra("poorbean");
		// Registering here lets the home link on any registered page close this activity too.
		AppManager.getAppManager().addActivity(this);
		// initView must run first because setListener attaches to the views it looks up.
		initView();
		setListener();
	}

	private void setListener() {
		iv_header_back.setOnClickListener(this);
		tv_fhsy.setOnClickListener(this);
		headView.setOnClickListener(this);
	}

	private void initView() {
			tv_fhsy = (TextView) findViewById(R.id.tv_fhsy);
			headView = (ImageView) findViewById(R.id.id_fmember_head);
			iv_header_back = (ImageView) findViewById(R.id.iv_header_back);
			tv_header_title = (TextView) findViewById(R.id.tv_header_title);
			id_fmember_name = (TextView) findViewById(R.id.id_fmember_name);
			id_fmember_gender = (TextView) findViewById(R.id.id_fmember_gender);
			id_fmember_idcard = (TextView) findViewById(R.id.id_fmember_idcard);
			id_fmember_race = (TextView) findViewById(R.id.id_fmember_race);
			id_fmember_policy = (TextView) findViewById(R.id.id_fmember_policy);
			id_fmember_education = (TextView) findViewById(R.id.id_fmember_education);
			id_fmember_school = (TextView) findViewById(R.id.id_fmember_school);
			id_fmember_health = (TextView) findViewById(R.id.id_fmember_health);
			id_fmember_lskill = (TextView) findViewById(R.id.id_fmember_lskill);
			id_fmember_work = (TextView) findViewById(R.id.id_fmember_work);
			id_fmember_worktime = (TextView) findViewById(R.id.id_fmember_worktime);
			id_fmember_military = (TextView) findViewById(R.id.id_fmember_military);
			id_fmember_minsurance = (TextView) findViewById(R.id.id_fmember_minsurance);
			tv_header_title.setText("家庭成员详情");
			// Shows the name followed by the relationship label in parentheses, for example
			// "Li(label)".
			id_fmember_name.setText(familyMember.getName() + "(" + EncodeUtils.getRelationship(familyMember.getRelationship()) + ")");
			id_fmember_gender.setText(EncodeUtils.getGender(familyMember.getGender()));
			id_fmember_idcard.setText(familyMember.getIdCardNum());
			id_fmember_race.setText(EncodeUtils.getRace(familyMember.getRace()));
			id_fmember_education.setText(EncodeUtils.getEducation(familyMember.getEducation()));
			id_fmember_school.setText(EncodeUtils.getSchool(familyMember.getSchoolSituation()));
			id_fmember_health.setText(EncodeUtils.getHealth(familyMember.getHealth()));
			id_fmember_lskill.setText(EncodeUtils.getLaborSkill(familyMember.getLaborSkill()));
			id_fmember_work.setText(EncodeUtils.getWorkSituation(familyMember.getWorkSituation()));
			id_fmember_worktime.setText(familyMember.getWorkSpend());
			id_fmember_military.setText(EncodeUtils.getIsArmy(familyMember.getArmy()));
			rfidStr = String.valueOf(familyMember.getPoorId());
			if (familyMember.getRelationship().equals("01")) {
				type = "4";
			} else {
				type = "5";
			}
			String headUrl = familyMember.getPhotoUrl();
		// A null or empty photo path falls back to the bundled drawable. Otherwise the relative
		// path is appended to the server host, and a placeholder shows while Glide loads the
		// image.
		if (headUrl == null || "".equals(headUrl)) {
			headView.setImageResource(R.drawable.tjt1);
		} else {
			String imgUrl = "http://www.app-host.example" + headUrl;
			Glide.with(this).load(imgUrl).
			placeholder(R.drawable.timg).
			diskCacheStrategy(DiskCacheStrategy.ALL).
			into(headView);
		}
	
		// mkdir creates only this last directory level, so it relies on the external storage root
		// already existing.
		recordPhotoFile = new File(photoFile);
		if (!recordPhotoFile.exists()) {
			recordPhotoFile.mkdir();
		}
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
		case R.id.id_fmember_head:
			showPhotoDialog(ITEMS);
			break;
		}
	}
	private void showPhotoDialog(String[] items) {
		new AlertDialog.Builder(this).setTitle("上传照片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// The case index follows the order of ITEMS: 0 opens the gallery picker
						// and 1 opens the camera.
						case 0:
							Intent intentFromGallery = new Intent(
									Intent.ACTION_PICK, null);
							intentFromGallery.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
							break;
						case 1:
							takePhoto();
							break;
						}
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than RESULT_OK, such as a cancel, matches neither branch and leaves the
		// photo unchanged.
		if (requestCode == IMAGE_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			
			// Resolves the returned Uri to a file path. When it cannot be resolved, the method
			// returns null and nothing is compressed or uploaded.
			String path = getPhotoFilePath(data.getData());
			if (path == null) {
				return;
			}
			destination = new File(path);
			compressImage(destination);
		}
		if (requestCode == CAMERA_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			try {
				// The camera writes to the file given in EXTRA_OUTPUT. If that file is missing or
				// empty, no photo was saved, so the method returns early.
				if (!destination.exists() || destination.length() == 0) {
					return;
				}
				compressImage(destination);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	private void compressImage(File file) {
		Preconditions.checkNotNull(file, "FamilyDetailActivitybitmap cannot be null");
		// Compression runs through ImageManager, which hands the result file to onSuccess. onStart
		// and onError are empty, so a failed compression leaves the header as it was and uploads
		// nothing.
		ImageManager.get(this)
			.load(file)
			.putGear(3)
			.setCompressListener(
					new OnCompressListener() {
				@Override
				public void onStart() {
				}
				@Override
				public void onSuccess(File file) {
					// The compressed image is shown before the upload starts, so the header
					// updates even if the upload later fails.
					Glide.with(FamilyDetailActivity.this).
					load(file).diskCacheStrategy(DiskCacheStrategy.ALL).
					into(headView);
					loadImage(file);
				}
				@Override
				public void onError(Throwable e) {
				}
			}).launch();    //启动压缩
	}
	private void loadImage(File file) {
		// Missing or empty files are skipped, and in that case no progress dialog is shown.
		if (file.exists() && file.length() != 0) {
			dialog = new ProgressDialog(this);
			// Cancelling only hides the dialog; the request already started by postAsyn keeps
			// running.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setMessage("照片上传中...");
			dialog.show();
			// Both outcomes dismiss the progress dialog. Any response body counts as success and
			// is logged, while a network failure shows an error toast.
			OkHttpClientManager.StringCallback stringCallback = new OkHttpClientManager.StringCallback() {
				@Override
				public void onFailure(Request request, IOException e) {
					Toast.makeText(FamilyDetailActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}

				@Override
				public void onResponse(String response) {
					dialog.dismiss();
					Log.e("HEAD_IMAGE", response);
					Toast.makeText(FamilyDetailActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
				}
			};
			// The img value is the file name without its extension, so "photo.jpg" becomes
			// "photo"; the name must contain a dot.
			OkHttpClientManager.Param[] params = {
					new OkHttpClientManager.Param("AAB001", familyMember.getPoorId()),
					new OkHttpClientManager.Param("household_name", familyMember.getName()),
					new OkHttpClientManager.Param("household_card", familyMember.getIdCardNum()),
					new OkHttpClientManager.Param("type", type),
					new OkHttpClientManager.Param("img", file.getName().substring(0,file.getName().lastIndexOf(".")))
			};
			try {
				// Sends the file as the multipart field "image" along with the parameters above.
				OkHttpClientManager.postAsyn("http://www.app-host.example/assaWeChatApp/getAddhuzhuPhoto.do", stringCallback, file, "image", params);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 to faceImage.jpg at the storage root, replacing
	 * any earlier file of that name.
	 */
	public void saveBitmapFile(Bitmap bitmap) {
		File file = new File(Environment.getExternalStorageDirectory() + "/faceImage.jpg");
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void takePhoto  (){
		// 获取系统时间，作为照片名称
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		Date date =new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		// The name has second resolution (yyyyMMddHHmmss), so two photos taken within the same
		// second share a name and the later one overwrites the earlier.
		fileName = sdf.format(date);
		destination = new File(recordPhotoFile, fileName + ".jpg");
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(destination));
		startActivityForResult(openCameraIntent, CAMERA_REQUEST_CODE);
	}
	/**
	 * A Uri without a scheme, or with the file scheme, yields its path directly. A content Uri is
	 * queried for the DATA column of its first row. Any other scheme, a null Uri or an empty
	 * cursor yields null.
	 */
	private String getPhotoFilePath(Uri data) {
		String photoFilePath = null;
		if (data != null) {
			String scheme = data.getScheme();
			if (scheme == null)
				photoFilePath = data.getPath();
			else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				photoFilePath = data.getPath();
			} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				Cursor cursor = getContentResolver().query(data,
						new String[] { MediaStore.Images.ImageColumns.DATA },
						null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor
								.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if (columnIndex > -1) {
							photoFilePath = cursor.getString(columnIndex);
						}
					}
					// The cursor is closed whether or not a row or column was found.
					cursor.close();
				}
			}
		}
		return photoFilePath;
	}

	/**
	 * Returns the last segment after "/": "/a/b/c.jpg" gives "c.jpg", and "/a/b/" gives "b"
	 * because split drops trailing empty strings.
	 */
	private String splitName(String path) {
		String[] div = path.split("/");
		int length = div.length;
		return div[length - 1];
	}
}
