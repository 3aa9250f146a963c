package com.zenvaria.app.roav.fmplayer_f2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.qc.app.library.utils.other.PreferenceUtil;
import com.zenvaria.app.roav.fmplayer_f2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** A parking timer set for the default minute schedules the alarm; when it goes off the alarm screen opens. */
@RunWith(RobolectricTestRunner.class)
public class TimeSettingActivityTest {

    /**
     * The alarm time is derived as well as stored, so this checks that both agree and that the
     * trigger is one minute ahead.
     */
    @Test
    public void oneMinuteTimerOpensAlarmScreen() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getIntance().init(app, "Roav F2");
        TimeSettingActivity setting = Robolectric.buildActivity(TimeSettingActivity.class).setup().get();
        long before = System.currentTimeMillis();
        setting.findViewById(R.id.set_up_time).performClick();
        // getNextStartedActivity removes the intent it returns, so the check after the alarm sees
        // only the alarm's start.
        assertEquals(TimeClockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals((long) PreferenceUtil.getIntance().getParkTime(), alarm.triggerAtTime);
        // Millisecond difference divided by 1000 truncates, e.g. 60 950 ms gives 60. Any trigger
        // from 60 to just under 61 s after the click passes.
        assertEquals(60, (alarm.triggerAtTime - before) / 1000);
        alarms.fireAlarm(alarm);
        // The fired alarm's work is only delivered once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ParkingAlertActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
