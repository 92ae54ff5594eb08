/*
 * Tests the weekly power-off schedule: the Clock screen and the receivers and service around it.
 * Results are read back through the timecofig preferences, toasts, broadcasts and the next alarm.
 * Each test fixes local time with setNow, drives a screen or receiver, and checks what was stored
 * and scheduled. The sleep alarm fires 3 minutes before the day's sleep time, so from Wednesday
 * 10:00:05 with the default 22:00 it is due in 717 minutes.
 */
package com.dalrafen.aotoshutdown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.dalrafen.AppTest;
import com.dalrafen.aotoshutdown.receiver.BootCompleted;
import com.dalrafen.aotoshutdown.receiver.SettingTask;
import com.dalrafen.aotoshutdown.receiver.sleep;
import com.dalrafen.aotoshutdown.service.SettingClock;
import com.dalrafen.aotoshutdown.service.watchDogServer;
import com.dalrafen.aotoshutdown.utils.Format;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

public class ClockTest extends AppTest {

    private SharedPreferences times() {
        return app.getSharedPreferences("timecofig", Context.MODE_PRIVATE);
    }

    private Clock start() {
        // setup runs create, start and resume; idle then runs what the activity posted to the main
        // looper.
        Clock clock = Robolectric.buildActivity(Clock.class, new Intent(app, Clock.class)).setup().get();
        idle();
        return clock;
    }

    private String text(Clock c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
    }

    /** Picks hour:minute in the time picker that is open now, and confirms it. */
    private static void pick(int hour, int minute) {
        // Works on whichever dialog opened last, so the tap that opens the picker must come just
        // before this call.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Minutes from now to the sleep alarm, or -1 without one. */
    private long sleepAlarm() {
        // No alarm at all gives -1; otherwise the alarm must also target the sleep receiver.
        ShadowAlarmManager.ScheduledAlarm a = alarms().peekNextScheduledAlarm();
        if (a == null) {
            return -1;
        }
        long minutes = Math.round((a.getTriggerAtMs() - System.currentTimeMillis()) / 60000.0);
        assertAlarm(sleep.class, minutes);
        return minutes;
    }

    @Test
    public void showsTheStoredWeekAndToday() {
        setNow(3, 10, 0);
        // tueSwitch false unchecks Tuesday. Days with nothing stored show the 08:00 wake and 22:00
        // sleep defaults.
        times().edit().putString("monSleeptime", "21:30").putBoolean("tueSwitch", false).commit();
        Clock c = start();
        assertEquals("21:30", text(c, R.id.MonSleeptime));
        assertEquals("08:00", text(c, R.id.SunWakeUptime));
        assertEquals("22:00", text(c, R.id.Sleeptime));
        assertFalse(((Switch) c.findViewById(R.id.Tueswitch)).isChecked());
        assertTrue(((Switch) c.findViewById(R.id.Wedswitch)).isChecked());
        assertEquals(Format.date() + "   星期三", text(c, R.id.date));
        assertEquals(watchDogServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // 717 minutes is the gap to 21:57, three minutes before today's 22:00.
        assertEquals(11 * 60 + 57, sleepAlarm());
    }

    /** A day's time: the checks against now, the day's other time and the neighbours across the week. */
    @Test
    public void aDaysTimeIsCheckedStoredAndRestartsTheClockWhenToday() {
        setNow(3, 10, 0);
        // These set up neighbours across day boundaries: Sunday's 23:59 sleep comes just before
        // Monday, and Tuesday's 00:01 wake comes just after it.
        times().edit().putString("sunSleeptime", "23:59").putString("tueWakeuptime", "00:01").commit();
        Clock c = start();

        c.findViewById(R.id.WedSleeptime).performClick();
        // 10:02 is under 3 minutes after now (10:00:05), so it is refused.
        pick(10, 2);
        assertEquals("设置时间与当前时间相差要大于3分钟", toast());
        c.findViewById(R.id.WedSleeptime).performClick();
        // 08:03 is only 3 minutes from Wednesday's 08:00 wake, too close to the day's other time.
        pick(8, 3);
        assertEquals("时间相差要大于3分钟", toast());
        assertEquals("22:00", text(c, R.id.WedSleeptime));
        c.findViewById(R.id.MonWakeUptime).performClick();
        // Monday 00:01 is 2 minutes after Sunday's 23:59 sleep, across the week wrap, so it is
        // refused.
        pick(0, 1);
        assertEquals("08:00", text(c, R.id.MonWakeUptime));
        c.findViewById(R.id.MonSleeptime).performClick();
        // Monday 23:59 is 2 minutes before Tuesday's 00:01 wake, so it is refused as well.
        pick(23, 59);
        assertEquals("22:00", text(c, R.id.MonSleeptime));

        c.findViewById(R.id.WedSleeptime).performClick();
        pick(23, 0);
        assertEquals("23:00", times().getString("wedSleeptime", null));
        assertEquals("23:00", text(c, R.id.WedSleeptime));
        assertEquals("设置成功", toast());
        // Today's new 23:00 restarts the clock, putting the alarm 777 minutes away at 22:57.
        assertEquals(12 * 60 + 57, sleepAlarm());

        c.findViewById(R.id.FirSleeptime).performClick();
        pick(21, 0);
        assertEquals("21:00", times().getString("firSleeptime", null));
        // Friday is not today, so the alarm stays at 777 minutes.
        assertEquals(12 * 60 + 57, sleepAlarm());
    }

    /** The general pair and Save: copied to all days, today's pair kept when its sleep is too near. */
    @Test
    public void theGeneralPairIsSavedToEveryDay() {
        // Now is 20:58:05, so a 21:00 sleep today is under 3 minutes away.
        setNow(3, 20, 58);
        Clock c = start();
        c.findViewById(R.id.Sleeptime).performClick();
        pick(21, 0);
        c.findViewById(R.id.WakeUptime).performClick();
        // 21:02 is only 2 minutes after the general 21:00 sleep, so it is refused while the stored
        // sleep time stays.
        pick(21, 2);
        assertEquals("关机时间与开机时间相差要大于3分钟", toast());
        assertEquals("21:00", times().getString("Sleeptime", null));

        // Save copies the general pair to every day except Wednesday, whose 21:00 would be too
        // near now, so it keeps 22:00.
        c.findViewById(R.id.Savetime).performClick();
        assertEquals("21:00", times().getString("monSleeptime", null));
        assertEquals("08:00", times().getString("sunWakeuptime", null));
        assertEquals("22:00", times().getString("wedSleeptime", null));
        assertEquals("今天的关机时间离现在不到3分钟，今天的时间未修改", toast());

        setNow(3, 10, 0);
        // At 10:00, Wednesday takes 21:00 too and the alarm moves to 20:57, 657 minutes away.
        c.findViewById(R.id.Savetime).performClick();
        assertEquals("21:00", text(c, R.id.WedSleeptime));
        assertEquals(10 * 60 + 57, sleepAlarm());
    }

    /** Day switches: on restarts the clock, off today stops it (Sunday too). */
    @Test
    public void todaysSwitchStopsAndRestartsTheClock() {
        setNow(7, 10, 0);
        Clock c = start();
        assertEquals(11 * 60 + 57, sleepAlarm());
        // Clears the service started by start(), so the next check sees only the one the switch
        // starts.
        shadowOf(app).clearStartedServices();
        // printed captures what the switch's handler writes to System.out, which is checked below.
        String out = printed(() -> ((Switch) c.findViewById(R.id.Sunswitch)).setChecked(false));
        assertEquals(-1, sleepAlarm());
        assertFalse(times().getBoolean("sunSwitch", true));
        assertEquals("今天的定时开关机已关闭", toast());
        assertTrue(out, out.contains("posix.poweronoff(0, 3, 0, 3, 0, 1)"));
        assertFalse(lastSent("android.56iq.intent.action.setpoweronoff").getBooleanExtra("enable", true));
        assertEquals(watchDogServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ((Switch) c.findViewById(R.id.Sunswitch)).setChecked(true);
        assertTrue(times().getBoolean("sunSwitch", false));
        assertEquals(11 * 60 + 57, sleepAlarm());
    }

    @Test
    public void settingClockSetsNoAlarmForAPassedOrDisabledDay() {
        setNow(3, 22, 30);
        // At 22:30, today's 21:57 alarm has already passed and none is set for a later day.
        SettingClock.startClock(app);
        assertEquals(-1, sleepAlarm());
        setNow(3, 10, 0);
        times().edit().putBoolean("wedSwitch", false).commit();
        // With Wednesday disabled there is no alarm, even though 21:57 is still ahead.
        SettingClock.startClock(app);
        assertEquals(-1, sleepAlarm());
    }

    /** The sleep alarm: power on/off for the next enabled day's wake-up, and the count-down overlay. */
    @Test
    public void theSleepAlarmSetsTheWakeUpAndShowsTheCountDown() throws Exception {
        setNow(5, 21, 50);
        // Friday 21:50 with Saturday and Sunday off, so the next enabled wake-up is Monday, three
        // days on.
        times().edit().putBoolean("staSwitch", false).putBoolean("sunSwitch", false).commit();
        SettingClock.startClock(app);
        assertEquals(7, sleepAlarm());
        // send delivers the alarm's PendingIntent at once, whatever its trigger time; idle then
        // runs what the receiver posted to the main looper.
        alarms().peekNextScheduledAlarm().operation.send();
        idle();

        assertEquals(watchDogServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent set = lastSent("android.56iq.intent.action.setpoweronoff");
        // timeon is Monday at 08:00, from date(3); timeoff is today at 22:00.
        assertArrayEquals(new int[] {date(3)[0], date(3)[1], date(3)[2], 8, 0}, set.getIntArrayExtra("timeon"));
        assertArrayEquals(new int[] {date(0)[0], date(0)[1], date(0)[2], 22, 0}, set.getIntArrayExtra("timeoff"));
        assertTrue(set.getBooleanExtra("enable", false));

        // The count-down is the first view the app added to the window manager.
        View overlay = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);
        // Advancing the main looper by 130 s lets the count-down tick. Its text must then be
        // digits followed by the fixed suffix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
        assertTrue(((TextView) overlay.findViewById(R.id.clock_off)).getText().toString().matches("\\d+秒后关机"));

        ShadowBuild.setModel("SoftwinerEvb");
        // After the device model is changed, a direct onReceive is expected to print this call.
        String out = printed(() -> new sleep().onReceive(app, new Intent()));
        assertTrue(out, out.contains("posix.poweronoff(58, 0, 0, 3, 3, 1)"));
    }

    @Test
    public void bootCompletedResetsPowerAndStartsTheClock() {
        setNow(3, 10, 0);
        new BootCompleted().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Boot sends the watchdog broadcast with val 0 and a setpoweronoff broadcast with enable
        // false before restarting the clock.
        assertEquals(0, lastSent("android.56iq.intent.action.watchdog").getIntExtra("val", -1));
        assertFalse(lastSent("android.56iq.intent.action.setpoweronoff").getBooleanExtra("enable", true));
        assertEquals(watchDogServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(11 * 60 + 57, sleepAlarm());
    }

    /** The server's weekly setting for the Clock screen; a day it leaves out keeps its times. */
    @Test
    public void settingTaskStoresTheWeekForTheClock() throws Exception {
        // Stored beforehand to show that Tuesday, which the data leaves out, keeps its time.
        times().edit().putString("tueSleeptime", "21:00").commit();
        new SettingTask().onReceive(app, new Intent("com.ebanswer.Broadcast.Clock.APP_SETTING")
                .putExtra("data", "{\"checkSwitch\":false,\"monday\":{\"sleepTime\":\"23:00\",\"wakeupTime\":\"07:00\",\"switch\":false}}")
                .putExtra("task_data", "{\"TK_ID\":\"9\",\"TK_TYPE\":\"3\"}"));
        // Polls up to 100 times at 50 ms, 5 s in all, for the reply broadcast, which may arrive
        // after onReceive returns.
        for (int i = 0; i < 100 && lastSent("com.dalrafen.Broadcast.SendMsg") == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("23:00 07:00 false 21:00", times().getString("monSleeptime", null) + " " + times().getString("monWakeuptime", null)
                + " " + times().getBoolean("monSwitch", true) + " " + times().getString("tueSleeptime", null));
        // checkSwitch false in the data shows up as checkApp false in the Config preferences.
        assertFalse(app.getSharedPreferences("Config", Context.MODE_PRIVATE).getBoolean("checkApp", true));
        assertTrue(lastSent("com.dalrafen.aotoshutdown") != null);
        JSONObject done = new JSONObject(lastSent("com.dalrafen.Broadcast.SendMsg").getStringExtra("data"));
        // The reply echoes TK_ID and TK_TYPE from task_data as taskid and task_type, with status
        // done.
        assertEquals("9 done 3", done.getString("taskid") + " " + done.getString("status") + " " + done.getString("task_type"));
    }
}
