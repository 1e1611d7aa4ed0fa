/*
 * Lets the user edit a visit record that is stored locally and passed in the launching intent,
 * then either write it back to the local database or upload it to the server. initData reads the
 * login name and phone from preferences and unpacks the record. It restores the record's existing
 * photo paths. It then either keeps the stored coordinates or geocodes the stored "city,address"
 * text, and a successful geocode overwrites latitude and longitude and sets registerState to 2.
 * Camera capture, gallery picking and long-press deletion all change the shared paths list, and
 * each rebuilds the grid adapter afterwards. Upload runs in a chain: uploadData posts a delayed
 * message, the handler compresses and posts each photo under one shared key, and after the last
 * successful photo response sendBasicPart posts the text fields with that same key.
 */
package com.vallato.bftnew.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.vallato.bftnew.bean.MyApi;
import com.vallato.bftnew.bean.RecordBasic;
import com.vallato.bftnew.database.SQLiteManager;
import com.vallato.bftnew.net.OkHttpClientManager;
import com.vallato.bftnew.utils.AppManager;
import com.vallato.bftnew.utils.EncodeUtils;
import com.squareup.okhttp.Request;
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
 * 编辑日志
 */
public class RecordEditActivity extends Activity implements View.OnClickListener, OnGetGeoCoderResultListener {

    private TextView poorText, recordType;
    private TextView tv_fhsy;
    private EditText recordEdit;
    private GridView photoView;
    private Button photoButton, saveButton, sendButton;
    /**
     * Absolute file paths of the photos attached to the record. The grid adapter, the comma-joined
     * photoUrls written by saveData and the upload loop all read this list. The add-photo button
     * stops adding once it holds 4 entries.
     */
    private ArrayList<String> paths = new ArrayList<String>();
    /**
     * File names collected next to paths. Stored and gallery entries keep the leading slash from
     * substring(lastIndexOf("/")), while camera entries are the bare name plus ".jpg".
     * sendMultipart reads them by the same index as paths.
     */
    private List<String> photoNames = new ArrayList<>();
    private ListImgItemAdapter adapter;
    private RecordBasic basic;
    /**
     * Choices for the photo dialog. Index 0 opens the gallery picker and index 1 opens the camera,
     * which matches the switch in showPhotoDialog.
     */
    private static final String[] ITEMS = {"选择照片", "拍照"};
    private ImageView iv_header_back;
    private TextView tv_header_title;
    private static final int IMAGE_REQUEST_CODE = 0;
    /**
     * Request code for the camera intent. Gallery results come back under
     * ImageSelectorActivity.REQUEST_IMAGE instead.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * recordPhotoFile is the photo directory on external storage, created in initData. destination
     * is the file the camera is told to write, set in takePhoto and checked in onActivityResult.
     */
    private File recordPhotoFile;
    private File destination;
    /**
     * Visit time text. It starts as the record's date, and chooseRecordTime replaces it with
     * "yyyy-MM-dd HH:mm:00". saveData stores it and sendBasicPart sends it as registerTime.
     */
    String regTime;
    private TextView registerType, timeText;
    private ImageButton timePicker;
    /**
     * Scratch values written by the date and time pickers. month is zero-based, as Calendar and
     * DatePicker return it.
     */
    int year, month, day, hour, minute;
    private String photoFile = Environment.getExternalStorageDirectory() + "/recordPhotoFile/";
    /**
     * Sign-in state sent as registerType. It is 1 when the record has no address, 2 after a
     * successful geocode, and otherwise stays at the default 3. initView shows the time picker
     * button for any state other than 1.
     */
    private int registerState = 3;
    private String address;
    /**
     * Default coordinates. They are kept only until initData copies the record's stored values or
     * a geocode result replaces them.
     */
    private double longitude = 111.755176;
    private double latitude = 40.848607;
    private GeoCoder mSearch = null;
    private SQLiteManager sqlManager;
    private String helperPhone, helperName;
    private ProgressDialog dialog;
    private String fileName;
    int mMaxLength = 300;
    /**
     * Counts the photo uploads that got a response during the current run. uploadData resets it to
     * 0, and compressImages resets it again after it triggers sendBasicPart.
     */
    private int counter;

    /**
     * initData must run before initView, because initView reads basic, regTime and registerState,
     * which initData fills in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_record_edit);
        initData();
        initView();
    }

    /**
     * Binds the views, wires up the listeners and fills the fields from the record. It needs basic
     * to have been set from the intent extras: if there were no extras, basic is still null and
     * the first use here throws.
     */
    private void initView() {
        iv_header_back = (ImageView) findViewById(R.id.iv_header_back);
        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        tv_fhsy = (TextView) findViewById(R.id.tv_fhsy);

        registerType = (TextView) findViewById(R.id.tv_recordEdit_registerType);
        timeText = (TextView) findViewById(R.id.tv_recordEdit_time);
        photoButton = (Button) findViewById(R.id.button_edit_photo);
        saveButton = (Button) findViewById(R.id.button_edit_save);
        sendButton = (Button) findViewById(R.id.button_edit_send);
        recordEdit = (EditText) findViewById(R.id.et_edit_record);
        recordType = (TextView) findViewById(R.id.tv_recordEdit_type);
        // Strips single quotes from the text and cuts anything past mMaxLength characters.
        recordEdit.addTextChangedListener(new TextWatcher() {
            private int cou = 0;
            int selectionEnd = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cou = before + count;
                String editable = recordEdit.getText().toString();
                String str = stringFilter(editable);
                if (!editable.equals(str)) {
                    // setText fires this listener again. On that second pass the text has no
                    // quotes left, so nothing is replaced and the recursion stops. For example,
                    // typing "it's" leaves "its".
                    recordEdit.setText(str);
                }
                //设置新的光标所在位置
                recordEdit.setSelection(recordEdit.length());
                // cou holds the full length after filtering, which afterTextChanged compares with
                // mMaxLength.
                cou = recordEdit.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 如果字数大于300则删除后面输入字符
                if (cou > mMaxLength) {
                    // The cursor was moved to the end in onTextChanged, so this deletes the
                    // overflow. For example, pasting text that reaches 305 characters deletes
                    // characters 300 to 305 and leaves 300. The delete fires onTextChanged again,
                    // which sets cou to 300, so no second delete happens.
                    selectionEnd = recordEdit.getSelectionEnd();
                    s.delete(mMaxLength, selectionEnd);
                    Toast.makeText(RecordEditActivity.this, "您最多可输入300字", Toast.LENGTH_SHORT).show();
                }
            }
        });
        poorText = (TextView) findViewById(R.id.tv_edit_poor);
        photoView = (GridView) findViewById(R.id.gv_edit_photo);
        // Returning true consumes the long press, so no item click follows it.
        photoView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(position);
                return true;
            }
        });
        timePicker = (ImageButton) findViewById(R.id.ib_recordEdit_timeChoose);

        photoButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        iv_header_back.setOnClickListener(this);
        tv_fhsy.setOnClickListener(this);
        timePicker.setOnClickListener(this);

        recordEdit.setText(basic.getRecord());
        poorText.setText(basic.getPoorName());
        tv_header_title.setText("编辑走访日记");
        timeText.setText(regTime);
        // Type 0 is shown with the label for type 1, and any other value is looked up directly.
        // sendBasicPart still sends the raw value, 0 included.
        if (basic.getRecordType() == 0) {
            recordType.setText(EncodeUtils.getRecordType(String.valueOf(1)));
        } else {
            recordType.setText(EncodeUtils.getRecordType("" + basic.getRecordType()));
        }
        // State 1 leaves the time button at whatever visibility the layout gives it. States 2 and
        // 3 make it visible.
        if (registerState == 1) {
            registerType.setText("现场签到");
        } else {
            registerType.setText("非现场签到");
            timePicker.setVisibility(View.VISIBLE);
        }
        // The adapter wraps the same paths list object, so later changes to paths are what the
        // grid shows once the adapter is rebuilt.
        adapter = new ListImgItemAdapter(paths);
        photoView.setAdapter(adapter);
    }

    /**
     * editText 过滤字符串
     *
     * @param str
     * @return String
     * @throws PatternSyntaxException
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有单引号
        String regEx = "'";
        // Removes every single quote and keeps all other characters; for example "a'b''c" becomes
        // "abc". The pattern is a fixed valid literal.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }


    /**
     * Registers the activity with AppManager, so that finishAllActivity from the header link also
     * closes it. The login values fall back to empty strings when they are missing.
     */
    private void initData() {
        AppManager.getAppManager().addActivity(this);
        sqlManager = new SQLiteManager(this);
        SharedPreferences preference = getSharedPreferences("LoginUserInfo", MODE_PRIVATE);
        helperPhone = preference.getString("phone", "");
        helperName = preference.getString("userName", "");
        mSearch = GeoCoder.newInstance();
        // The listener is set before getLatlng can call geocode, so the asynchronous result
        // reaches onGetGeoCodeResult.
        mSearch.setOnGetGeoCodeResultListener(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            basic = (RecordBasic) bundle.getSerializable("logbean");
            address = basic.getAddress();
            regTime = basic.getDate();
            // A null or empty address means an on-site record, which keeps its stored coordinates
            // and sets state 1. Otherwise the geocode runs asynchronously, and until it answers
            // the default coordinates and state 3 stay in place.
            if (address == null || address.equals("")) {
                registerState = 1;
                latitude = basic.getLatitude();
                longitude = basic.getLongitude();
            } else {
                getLatlng();
            }
            if (basic.getPhotoUrls() != null && !basic.getPhotoUrls().equals("")) {
                // photoUrls is comma-separated; "/p/1.jpg,/p/2.jpg" yields two entries. Only files
                // that still exist go into paths, but every entry's name, such as "/2.jpg", goes
                // into photoNames.
                String[] photos = basic.getPhotoUrls().split(",");
                for (int i = 0; i < photos.length; i++) {
                    File f = new File(photos[i]);
                    if (f != null && f.exists()) {
                        paths.add(photos[i]);
                    }
                    Log.e("IMAGES", photos[i]);
                    photoNames.add(photos[i].substring(photos[i].lastIndexOf("/")));
                }
            }
        }
        // mkdir creates only the last directory level. The photo folder sits directly under
        // external storage, so one level is enough.
        recordPhotoFile = new File(photoFile);
        if (!recordPhotoFile.exists()) {
            recordPhotoFile.mkdir();
        }
    }

    /**
     * 获取经纬度
     */
    private void getLatlng() {
        // Expects the address as "city,address". For "CityA,Street 5", the city is "CityA" and the
        // address is "Street 5". Text without a comma throws ArrayIndexOutOfBoundsException at
        // addrs[1].
        String[] addrs = address.split(",");
        mSearch.geocode(new GeoCodeOption().city(addrs[0]).address(addrs[1]));
    }


    /**
     * 处理可能存在的特殊字符
     *
     * @param address
     * @return
     */
    private String formatAddress(String address) {
        // When the last character is 会, the last two characters are dropped; for example "X村委会"
        // becomes "X村". Any other ending returns the input unchanged, and an empty string throws.
        String lastWords = address.substring(address.length() - 1);
        String resultAddress;
        if (lastWords.equals("会")) {
            resultAddress = address.substring(0, address.length() - 2);
            return resultAddress;
        } else {
            return address;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_recordEdit_timeChoose:
                chooseRecordTime();
                break;
            case R.id.button_edit_photo:
                // At 4 or more photos a toast is shown. Otherwise the gallery picker is offered
                // the remaining slots.
                if (paths.size() >= 4) {
                    Toast.makeText(RecordEditActivity.this, "最多上传4张照片", Toast.LENGTH_SHORT).show();
                } else {
                    showPhotoDialog(ITEMS);
                }
                break;
            case R.id.button_edit_save:
                saveData();
                break;
            case R.id.button_edit_send:
                uploadData();
                break;
            case R.id.iv_header_back:
                finish();
                break;
            case R.id.tv_fhsy:
                // Closes every activity registered with AppManager, not only this one.
                AppManager.getAppManager().finishAllActivity();
                break;
        }
    }

    /**
     * 保存日志到本地数据库
     */
    private void saveData() {
        // With no photos, photoUrls is stored as null. Otherwise it is the joined list; for
        // example ["/p/1.jpg","/p/2.jpg"] becomes "/p/1.jpg,/p/2.jpg".
        if (paths == null || paths.size() == 0) {
            basic.setPhotoUrls(null);
        } else {
            basic.setPhotoUrls(listToString(paths, ","));
        }
        basic.setRecord(recordEdit.getText().toString().trim());
        basic.setDate(regTime);
        basic.setLatitude(latitude);
        basic.setLongitude(longitude);
        // The screen closes only when update reports a changed row count other than 0. On 0 it
        // stays open and shows nothing.
        int updated = sqlManager.update(basic);
        if (updated != 0) {
            Toast.makeText(RecordEditActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 消息处理器
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                compressImages(paths);
            }
        }
    };

    /**
     * 数据上传执行方法
     */
    private void uploadData() {
        // An upload needs at least one photo, because the text part is only sent after the photo
        // uploads finish.
        if (paths == null || paths.size() == 0) {
            Toast.makeText(RecordEditActivity.this, "照片不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog = new ProgressDialog(RecordEditActivity.this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("数据上传中...");
        dialog.show();
        // Save stays disabled during the upload. The compression and upload callbacks in
        // compressImages turn it back on.
        saveButton.setBackgroundResource(R.drawable.shap_button_logining);
        saveButton.setEnabled(false);
        counter = 0;
        Message msg = new Message();
        msg.what = 1;
        // Compression starts 1500 ms after the dialog is shown, through the handler above.
        handler.sendMessageDelayed(msg, 1500);
    }


    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // A null or failed result is ignored, which leaves the current coordinates and state 3 in
        // place.
        if (geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            registerState = 2;//设置登记状态为2，表示非现场签到
            latitude=geoCodeResult.getLocation().latitude;
            longitude=geoCodeResult.getLocation().longitude;
            Log.e("GeoCodeResult", "GeoCodeResult是否为空：" + latitude+"||"+longitude);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

    }

    /**
     * 选择照片对话框，一种是从图库选择，另一种是直接拍摄
     *
     * @param items
     */
    private void showPhotoDialog(String[] items) {
        new AlertDialog.Builder(this)
                .setTitle("选择照片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The count argument limits the pick to the free slots; with 1
                                // photo attached, up to 3 more can be picked.
                                ImageSelectorActivity.start(RecordEditActivity.this, 4 - paths.size(), 1, false, false, false);
                                break;
                            case 1:
                                takePhoto();
                                break;
                            default:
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

    /**
     * 启动相机拍照
     * 启动照相时指定图片要存储的路径和名字
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //使用系统当前日期加以调整作为照片的名称
        Date date = new Date();
        // The name is a 14-digit yyyyMMddHHmmss timestamp. It is kept in fileName because
        // onActivityResult adds fileName + ".jpg" to photoNames.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        fileName = sdf.format(date);
        destination = new File(recordPhotoFile, fileName + ".jpg");
        // EXTRA_OUTPUT makes the camera write the full image to destination, so onActivityResult
        // reads the file from disk and not from the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /**
     * Turns a Uri into a file path. A Uri with no scheme or a file scheme yields its path, and a
     * content Uri yields the DATA column of the first row. A null Uri, an empty cursor, a missing
     * column or any other scheme returns null.
     */
    private String getPhotoFilePath(Uri uri) {
        String result = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null)
                result = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                result = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                        null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            result = cursor.getString(index);
                        }
                    }
                    // The cursor is closed whenever the query returned one, whether or not it had
                    // a row.
                    cursor.close();
                }
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                // A cancelled or empty capture returns early, before the adapter refresh at the
                // end of the method.
                if (!destination.exists() || destination.length() == 0) {
                    return;
                }else {
                    Log.e("PHOTO",destination.getAbsolutePath());
                    photoNames.add(fileName+".jpg");
                    paths.add(destination.getAbsolutePath());
                    //更新系统图库
                    Intent it = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(destination);
                    it.setData(uri);
                    sendBroadcast(it);
                }
                if (paths != null) {
                    photoView.setAdapter(new ListImgItemAdapter(paths));
                } else {
                    photoView.setAdapter(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 图库选择结果
        if (resultCode == RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
            // The picker returns absolute paths under "outputList". Their names are stored with
            // the leading slash, and the paths are then appended in the same order.
            ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
            for (int i = 0; i < images.size(); i++) {
                photoNames.add(images.get(i).substring(images.get(i).lastIndexOf("/")));
                Log.e("Image!!!", images.get(i));
            }
            paths.addAll(images);
        }
        // The adapter is rebuilt after any result that gets this far, including gallery results
        // that were not RESULT_OK.
        if (paths != null) {
            photoView.setAdapter(new ListImgItemAdapter(paths));
        } else {
            photoView.setAdapter(null);
        }
    }

    /**
     * 发送RecordBasic对象信息到服务器
     */
    private void sendBasicPart(String random) {
        sendButton.setBackgroundResource(R.drawable.shap_button_logining);
        sendButton.setEnabled(false);
        Log.e("RECORD_TIME", "上传：" + regTime);
        String myRecord = recordEdit.getText().toString().trim();
        OkHttpClientManager.StringCallback sc = new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendButton.setBackgroundResource(R.drawable.button_clickable_shape);
                sendButton.setEnabled(true);
                dialog.dismiss();
                Toast.makeText(RecordEditActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String jsonResult) {
                Log.e("JSON_RESULT!!!", jsonResult);
                if (jsonResult != null && !"".equals(jsonResult)) {
                    MyApi result;
                    try {
                        result = JSON.parseObject(jsonResult, MyApi.class);
                    } catch (JSONException e) {
                        // A parse failure reuses the failure path. onFailure does not read its
                        // arguments, so passing nulls is harmless.
                        onFailure(null, null);
                        return;
                    }
                    // success == 0 is treated as accepted. Any other value shows the server's
                    // message and leaves the record stored locally.
                    if (result.getSuccess() == 0) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(RecordEditActivity.this, "数据上传成功", Toast.LENGTH_SHORT).show();
                        sqlManager.deleteRecord(basic);
                        finish();
                    } else {
                        sendButton.setBackgroundResource(R.drawable.button_clickable_shape);
                        sendButton.setEnabled(true);
                        dialog.dismiss();
                        Toast.makeText(RecordEditActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    onFailure(null, null);
                }
            }
        };

        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                new OkHttpClientManager.Param("personal_name", helperName),//走访人姓名
                new OkHttpClientManager.Param("personal_phone", helperPhone),//走访人手机号
                new OkHttpClientManager.Param("household_name", basic.getPoorName()),//户主名称
                new OkHttpClientManager.Param("household_card", basic.getPoorId()),//户主身份证号
                new OkHttpClientManager.Param("record", myRecord),//记录内容
                new OkHttpClientManager.Param("lng", longitude + ""),//经度
                new OkHttpClientManager.Param("lat", latitude + ""),//纬度
                new OkHttpClientManager.Param("AAR008", basic.getRegionalismCode()),//区域代码
                new OkHttpClientManager.Param("sendLat", "0"),//现场签到纬度
                new OkHttpClientManager.Param("sendLng", "0"),//现场签到经度
                new OkHttpClientManager.Param("registerType", registerState + ""),//签到类型
                new OkHttpClientManager.Param("registerTime", regTime),//签到时间
                new OkHttpClientManager.Param("random_number", random),//随机数，关联记录内容与照片
                new OkHttpClientManager.Param("zfType",basic.getRecordType()+"")//走访类型
        };
        OkHttpClientManager.postAsyn("https://visits.example/assaWeChatApp/getAddVisitController_2.do", sc, params);
    }

    /**
     * 发送多部件对象发送图片
     */
    private void sendMultipart(String randomNum) {
        if (paths == null || paths.size() == 0) {
            return;
        }
        dialog = new ProgressDialog(RecordEditActivity.this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("数据上传中...");
        dialog.show();
        final int photoSize = paths.size();
        Log.e("PHOTO", "photoSize" + photoSize);
        for (int i = 0; i < paths.size(); i++) {
            final int num = i;
            OkHttpClientManager.StringCallback sc = new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Toast.makeText(RecordEditActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    saveButton.setBackgroundResource(R.drawable.button_clickable_shape);
                    saveButton.setEnabled(true);
                    dialog.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    Log.e("RESPONSE!!!", response);
                    // Completion depends only on the response for the last index. With 3 photos
                    // only num == 2 finishes the screen, whenever it arrives, and nothing waits
                    // for the other two.
                    if (num == photoSize - 1) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            saveButton.setBackgroundResource(R.drawable.button_clickable_shape);
                            saveButton.setEnabled(true);
                        }
                        Toast.makeText(RecordEditActivity.this, "数据上传成功", Toast.LENGTH_SHORT).show();
                        sqlManager.deleteRecord(basic);
                        finish();
                    }
                }
            };

            OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                    new OkHttpClientManager.Param("imgname", photoNames.get(i).substring(0, photoNames.get(i).lastIndexOf("."))),
                    new OkHttpClientManager.Param("random_number", randomNum),
                    new OkHttpClientManager.Param("length", new File(paths.get(i)).length() + "")
            };
            try {
                OkHttpClientManager.postAsyn("http://visits.example/assaWeChatApp/getAddZfPhoto_2.do", sc, new File(paths.get(i)), "image", params);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Appends each item followed by the separator, then cuts one trailing character. ["x","y"]
     * with "," gives "x,y," and then "x,y". This works for one-character separators only, and an
     * empty list throws in substring, which saveData avoids by checking the size first.
     */
    public String listToString(List<String> stringList, String separator) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < stringList.size(); i++) {
            result.append(stringList.get(i)).append(separator);

        }
        return result.toString().substring(0, result.toString().length() - 1);
    }


    //把所有图片显示出来
    private class ListImgItemAdapter extends ArrayAdapter<String> {
        public ListImgItemAdapter(List<String> datas) {
            //三个参数表示的含义：上下文，针对的图片资源id，要显示的数据源
            super(RecordEditActivity.this, 0, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //判断接收到的View是否为空
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_fragment_list_imgs, parent, false);
            }
            ImageView imageview = (ImageView) convertView.findViewById(R.id.id_img);
            // The placeholder is set first so that a recycled cell does not show its previous
            // photo while Glide loads the new one.
            imageview.setImageResource(R.drawable.pictures_no);
            File file = new File(getItem(position));
            Glide
                    .with(RecordEditActivity.this)
                    .load(file)
                    .placeholder(R.drawable.pictures_no)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageview);
            return convertView;
        }
    }

    /**
     * 选择走访时间
     */
    private void chooseRecordTime() {
        View view = this.getLayoutInflater().inflate(R.layout.activity_test, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("请选择走访时间");
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // 获取日期对象
        DatePicker dp = (DatePicker) view.findViewById(R.id.dp_test_date);
        // 隐藏日历视图，只显示年月日
        dp.setCalendarViewShown(false);
        // 获取日历对象
        Calendar c = Calendar.getInstance();
        // 将日期定位在当前的时分
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        // 最大日期为现在时间
        dp.setMaxDate(new Date().getTime());
        // 设置日期选择监听
        dp.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                RecordEditActivity.this.year = year;
                RecordEditActivity.this.month = monthOfYear;
                RecordEditActivity.this.day = dayOfMonth;
            }
        });

        // 获取时间对象
        TimePicker tp = (TimePicker) view.findViewById(R.id.tp_test_time);
        // 设置显示形式为24 小时
        tp.setIs24HourView(true);
        // 设置时间监听器
        tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                RecordEditActivity.this.hour = hourOfDay;
                RecordEditActivity.this.minute = minute;
            }
        });

        Button sure = (Button) view.findViewById(R.id.button_test_sure);
        Button cancel = (Button) view.findViewById(R.id.button_test_cancel);
        // 监听确定按钮
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fMonth;
                String fDay;
                String fHour;
                String fMinute;
                // Every part is zero-padded to two digits, and month is shifted from zero-based.
                // Month 2, day 5, hour 9 and minute 7 give "-03-05 09:07".
                if ((month + 1) < 10) {
                    fMonth = "0" + (month + 1);
                } else {
                    fMonth = "" + (month + 1);
                }
                if (day < 10) {
                    fDay = "0" + day;
                } else {
                    fDay = "" + day;
                }
                if (hour < 10) {
                    fHour = "0" + hour;
                } else {
                    fHour = "" + hour;
                }
                if (minute < 10) {
                    fMinute = "0" + minute;
                } else {
                    fMinute = "" + minute;
                }
                // Seconds are always "00". The result matches the "yyyy-MM-dd HH:mm:ss" pattern.
                regTime = year + "-" + fMonth + "-" + fDay + " " + fHour + ":" + fMinute + ":" + "00";
                timeText.setText(regTime);
                // 关闭对话框
                dialog.dismiss();
            }
        });

        // 监听取消按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭对话框
                dialog.dismiss();
            }
        });
    }

    /**
     * 长按GridView实现删除
     *
     * @param position Item位置信息
     */
    private void showDeleteDialog(final int position) {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("是否删除该张照片？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the path at the long-pressed position and rebuilds the grid from the
                // updated list.
                paths.remove(position);
                if (paths != null) {
                    photoView.setAdapter(new ListImgItemAdapter(paths));
                } else {
                    photoView.setAdapter(null);
                }
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Builds one key for the whole upload, compresses each photo and posts the compressed file.
     * After num upload responses arrive, it sends the text part through sendBasicPart.
     */
    private void compressImages(final List<String> imagePaths) {
        //上传照片
        int random_number = (int) (Math.random() * 900) + 100;//三位随机数，与时间一起标识本次上传
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String forword = sdf.format(date);
        // The key is the second-resolution timestamp, an underscore and the three digits, in the
        // form yyyyMMddHHmmss_472.
        final String sendRandom = forword + "_" + random_number;
        Log.e("RANDOM_NUMBER", sendRandom);
        final int num = imagePaths.size();
        if (imagePaths != null && num != 0) {
            for (int i = 0; i < imagePaths.size(); i++) {
                // Each compression runs separately. Its onSuccess posts that photo right away, so
                // uploads can finish in any order.
                ImageManager.get(RecordEditActivity.this).load(new File(imagePaths.get(i))).putGear(3).setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        OkHttpClientManager.StringCallback sc = new OkHttpClientManager.StringCallback() {
                            @Override
                            public void onFailure(Request request, IOException e) {
                                Toast.makeText(RecordEditActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                                saveButton.setBackgroundResource(R.drawable.button_clickable_shape);
                                saveButton.setEnabled(true);
                                dialog.dismiss();
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.e("RECORD", "返回值：" + response);
                                counter++;
                                Log.e("RECORD", "count:" + counter);
                                // With 3 photos, the third response calls sendBasicPart. A failed
                                // compression or upload shows a toast and never raises counter, so
                                // the text part is not sent in that run.
                                if (counter == num) {
                                    Log.e("RECORD", "count:" + counter + " ||num:" + num);
                                    saveButton.setBackgroundResource(R.drawable.button_clickable_shape);
                                    saveButton.setEnabled(true);
                                    Log.e("RECORD", "上传基本数据");
                                    sendBasicPart(sendRandom);
                                    // Resetting here lets a later upload run count from zero
                                    // again.
                                    counter = 0;
                                }
                            }
                        };

                        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                                new OkHttpClientManager.Param("imgname", file.getName().substring(0, file.getName().lastIndexOf("."))),
                                new OkHttpClientManager.Param("random_number", sendRandom),
                                new OkHttpClientManager.Param("size", file.length() + "")
                        };
                        try {
                            Log.e("RECORD", "上传照片");
                            OkHttpClientManager.postAsyn("http://visits.example/assaWeChatApp/getAddZfPhoto_2.do", sc, file, "image", params);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression failure reports the upload as failed, turns Save back on
                        // and dismisses the progress dialog.
                        Toast.makeText(RecordEditActivity.this, "数据上传失败", Toast.LENGTH_SHORT).show();
                        saveButton.setBackgroundResource(R.drawable.button_clickable_shape);
                        saveButton.setEnabled(true);
                        dialog.dismiss();
                    }
                }).launch();
            }
        }
    }

}
