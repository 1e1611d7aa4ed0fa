/*
 * Lets the user choose a date and a 24-hour time on pickers that start at the current moment,
 * copying every change into fields, and writes the chosen value into a text view when the confirm
 * button is pressed.
 */
package com.vallato.bftnew.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.vallato.bftnew.R;

import java.util.Calendar;

public class TestActivity extends AppCompatActivity {

	private DatePicker dp;
	private TimePicker tp;
	private TextView tv;
	private Button sureButton;
	/**
	 * These fields always hold the latest picker values; month is zero-based as Calendar and
	 * DatePicker give it.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);

		// 定位当前时间
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR); // 获取当前年份
		month = c.get(Calendar.MONTH); // 获取当前月份,0开始
		day = c.get(Calendar.DAY_OF_MONTH); // 获取当前月份的第几天
		hour = c.get(Calendar.HOUR_OF_DAY);// 24小时制，与时间选择器一致
		minute = c.get(Calendar.MINUTE);

		dp = (DatePicker) findViewById(R.id.dp_test_date);
		// init sets the starting date and installs the listener in one call, so later changes
		// update the fields.
		dp.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year2, int monthOfYear, int dayOfMonth) {
				year = year2;
				month = monthOfYear;
				day = dayOfMonth;
			}
		});
		tp = (TimePicker) findViewById(R.id.tp_test_time);
		tv = (TextView) findViewById(R.id.tv_test_time);
		// The 24-hour view matches HOUR_OF_DAY, so hour stays in the range 0 to 23 in both places.
		tp.setIs24HourView(true);
		tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				hour = hourOfDay;
				// The parameter shadows the field of the same name, so the field has to be
				// qualified with the outer instance.
				TestActivity.this.minute = minute;
			}
		});
		sureButton = (Button) findViewById(R.id.button_test_sure);
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Month is shifted by one for display and nothing is zero-padded, so month 2, day
				// 5, 9:07 shows as year-3-5 9:7.
				tv.setText(year + "-" + (month + 1) + "-" + day + " " + hour + ":" + minute);
			}
		});
	}
}
