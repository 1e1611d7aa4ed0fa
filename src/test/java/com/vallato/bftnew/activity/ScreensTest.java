/*
 * Robolectric tests for four app screens: the help and news screens with their back and 返回首页 taps,
 * the date-and-time test screen, looking a household up by name, and leaving the main screen with
 * two back presses. Three of the four tests start the backend on the DATA fixture, and two of them
 * also store a signed-in helper before building MainActivity. Each tap that opens a screen is
 * followed to the activity it started through next. server.requests() holds each call as its path,
 * a space and its JSON body, and the assertions match against that form.
 */
package com.vallato.bftnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.vallato.bftnew.AppTestBase;
import com.vallato.bftnew.R;
import com.vallato.bftnew.bean.Information;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

public class ScreensTest extends AppTestBase {

    /**
     * Starts the backend on DATA and stores helper 张建国 as signed in. It then takes MainActivity
     * through its setup lifecycle so its views can be clicked.
     */
    private MainActivity main() throws Exception {
        startServer(DATA);
        signedIn("13800471001", "张建国", "123456");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void helpAndNewsScreens() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.tv_help).performClick();
        HelpActivity help = next(main, HelpActivity.class);
        assertEquals("帮助指南", text(help, R.id.tv_header_title));
        // The header back arrow finishes the help screen itself and leaves main open.
        help.findViewById(R.id.iv_header_back).performClick();
        assertTrue(help.isFinishing());

        main.findViewById(R.id.tv_info).performClick();
        InfoActivity info = next(main, InfoActivity.class);
        assertEquals("资讯头条", text(info, R.id.tv_header_title));
        // A second help screen is opened on top, so the 返回首页 tap below has three screens above
        // main to close, not only the one it is tapped on.
        main.findViewById(R.id.tv_help).performClick();
        HelpActivity help2 = next(main, HelpActivity.class);

        Information news = new Information();
        news.setTitle("春耕补贴发放通知");
        news.setDate("2026-03-02");
        news.setContent("补贴已打入一卡通账户。");
        // The news item goes in as the "info" extra of an intent whose context is main. The screen
        // is built directly instead of from a list tap, and the assertions show each of its fields
        // is shown as given.
        InfoContentActivity content = Robolectric.buildActivity(InfoContentActivity.class,
                new Intent(main, InfoContentActivity.class).putExtra("info", news)).setup().get();
        assertEquals("资讯头条", text(content, R.id.tv_header_title));
        assertEquals("春耕补贴发放通知", text(content, R.id.tv_infoContent_title));
        assertEquals("2026-03-02", text(content, R.id.tv_infoContent_date));
        assertEquals("补贴已打入一卡通账户。", text(content, R.id.tv_infoContent_content));

        // 返回首页: every screen opened from the main screen closes, the main screen stays
        content.findViewById(R.id.tv_fhsy).performClick();
        assertTrue(info.isFinishing() && help2.isFinishing() && content.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void pickedDateAndTimePrintedOnTap() {
        // The host zone is kept so the finally block can restore it, leaving the second half of
        // this test and later tests on the host zone.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks the offset that makes the current UTC hour read 14 locally. At 03 UTC, 14 - 3 = 11
        // gives "GMT+11:00"; at 20 UTC, -6 gives "GMT-06:00". For this range %+03d prints a sign
        // and two digits.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - utcHour)));   // it is 14 o'clock
        try {
            TestActivity untouched = Robolectric.buildActivity(TestActivity.class).setup().get();
            untouched.findViewById(R.id.button_test_sure).performClick();
            // An untouched picker starts at the current local time, so the printed text must show
            // hour 14. The text itself is passed as the failure message.
            assertTrue(text(untouched, R.id.tv_test_time), text(untouched, R.id.tv_test_time).contains(" 14:"));
        } finally {
            TimeZone.setDefault(zone);
        }
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        ((DatePicker) test.findViewById(R.id.dp_test_date)).updateDate(2024, 2, 5);
        TimePicker time = test.findViewById(R.id.tp_test_time);
        time.setHour(14);
        time.setMinute(35);
        test.findViewById(R.id.button_test_sure).performClick();
        // updateDate takes zero-based months, so 2 was March. The printed form has month 3 and day
        // 5 with no leading zeros, while the minutes read 35.
        assertEquals("2024-3-5 14:35", text(test, R.id.tv_test_time));
    }

    @Test
    public void screenByName() throws Exception {
        startServer(DATA);
        ScreenQRCodeActivity screen = Robolectric.buildActivity(ScreenQRCodeActivity.class).setup().get();
        EditText name = screen.findViewById(R.id.et_pair_name);
        // A name of spaces only counts as empty: the toast shows and no request is sent.
        name.setText("  ");
        screen.findViewById(R.id.button_pair_screen).performClick();
        assertEquals("帮扶对象姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());

        name.setText("王桂兰");
        screen.findViewById(R.id.button_pair_screen).performClick();
        // waitFor polls until the lookup request appears with the name as its JSON body.
        waitFor(() -> server.requests().contains("/assaWeChatApp/getAddVisitController_2.do {\"name\":\"王桂兰\"}"));
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        MainActivity main = main();
        // The first back press only shows a hint toast and keeps MainActivity open; the second
        // press finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次 返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
