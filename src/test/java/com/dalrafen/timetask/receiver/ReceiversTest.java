/*
 * Robolectric tests of the app's broadcast receivers. They cover manifest routing, the boot-time
 * check of the stored off window with its countdown overlay, and rescheduling. They also cover the
 * settings messages from the managing server, each answered with a done message, and the shutdown
 * broadcast. Most tests fix the clock with setNow, store rows, then drive a receiver directly or
 * through sendBroadcast followed by idle. What got scheduled is read back from the alarm manager
 * shadow and from the intents last sent.
 */
package com.dalrafen.timetask.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.dalrafen.AppTest;
import com.dalrafen.aotoshutdown.R;
import com.dalrafen.timetask.db.DBService;
import com.dalrafen.timetask.db.Detail;
import com.dalrafen.timetask.server.WatchDogServer;
import com.dalrafen.timetask.util.FManager;
import com.dalrafen.timetask.util.SharedUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ReceiversTest extends AppTest {

    /**
     * Settings action from the managing server; ReceiverTask and SettingTask both listen for it.
     */
    private static final String SETTING = "com.ebanswer.Broadcast.Clock.APP_SETTING";
    /**
     * Task id 42 and type 7, which ReceiverTask echoes back in its done answer.
     */
    private static final String TASK = "{\"TK_ID\":\"42\",\"TK_TYPE\":\"7\"}";

    private List<String> alarmReceivers() {
        List<String> names = new ArrayList<String>();
        // Unwraps each alarm's PendingIntent to the receiver class it targets, so tests can check
        // what was scheduled without its delay.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            names.add(shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        }
        return names;
    }

    private void boot() {
        // Called directly rather than broadcast, so only UpdateTaskReceiver runs and not the three
        // other BOOT_COMPLETED receivers.
        new UpdateTaskReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
    }

    private List<String> receiversOf(String action) {
        List<String> names = new ArrayList<String>();
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(new Intent(action), 0)) {
            // Keeps the simple class name and sorts, so the result compares as a fixed string
            // whatever order the package manager returns.
            names.add(r.activityInfo.name.substring(r.activityInfo.name.lastIndexOf('.') + 1));
        }
        java.util.Collections.sort(names);
        return names;
    }

    /** The manifest hands each system or server broadcast to its receivers. */
    @Test
    public void manifestRoutesEachBroadcast() {
        assertEquals("[AdbReceiver, BootCompleted, BootReceiver, UpdateTaskReceiver]", receiversOf(Intent.ACTION_BOOT_COMPLETED).toString());
        assertEquals("[ReceiverTask, SettingTask]", receiversOf(SETTING).toString());
        assertEquals("[AdbReceiver, BootReceiver]", receiversOf("com.dalrafen.plus.wireless_adb").toString());
        assertEquals("[UpdateTaskReceiver]", receiversOf("com.dalrafen.aotoshutdown").toString());
        assertEquals("[ShutdownReceiver]", receiversOf("android.intent.action.ACTION_SHUTDOWN").toString());
    }

    private void setWindow(int sleepFromNow, int wakeFromNow) {
        // Both values are offsets from getCurrentDayMinute(): setWindow(-60, 480) puts the sleep
        // an hour ago and the wake 480 minutes ahead.
        SharedUtil.getInstance(app).setMachineExecuteValue(com.dalrafen.timetask.util.DataUtil.getCurrentDayMinute() + sleepFromNow);
        SharedUtil.getInstance(app).setMachineWakeupValue(com.dalrafen.timetask.util.DataUtil.getCurrentDayMinute() + wakeFromNow);
    }

    /** Boot inside the off window: the overlay counts down, then powers off again; its cancel reschedules. */
    @Test
    public void bootInsideTheOffWindowAsksBeforePoweringOffAgain() {
        setNow(3, 23, 0);
        // An enabled task on days 3 and 4 from 07:00 to 22:00, under machine_rule 2.
        store(0, "3,4,", "07:00", "22:00", 1);
        SharedUtil.getInstance(app).setValueByRule("machine_rule", 2);
        // Now lies between the stored sleep and wake, so boot treats the device as woken inside
        // its off window.
        setWindow(-60, 480);
        boot();

        // The countdown overlay is kept in FManager.ca and added to the window manager.
        assertNotNull(FManager.ca);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().contains(FManager.ca));
        assertTrue(((TextView) FManager.ca.findViewById(R.id.alert_text)).getText().toString().endsWith("秒后将自动关机"));
        // While the countdown runs, the watchdog is turned off with val 0 and setpoweronoff is
        // sent with enable false.
        assertEquals(0, lastSent("android.56iq.intent.action.watchdog").getIntExtra("val", -1));
        assertFalse(lastSent("android.56iq.intent.action.setpoweronoff").getBooleanExtra("enable", true));
        assertEquals(WatchDogServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // After 61 s the overlay is gone and ExecuteMachineTask is due at once. Its interval of
        // 480 - 3 = 477 plus the task's 3-minute lead before power-off puts power-on at the stored
        // wake, 480 minutes from now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(FManager.ca);
        assertEquals(480 - 3, assertAlarm(ExecuteMachineTask.class, 0).getLongExtra("openTimeInterval", 0));

        boot();
        // Cancel, on a second boot's overlay, removes it without powering off.
        FManager.ca.findViewById(R.id.alert_cancel).performClick();
        idle();
        assertNull(FManager.ca);
        // Cancelling picks the next close from the stored task instead: 3*1440 + 22*60 is 22:00 on
        // day offset 3, since day 3's 22:00 had passed by 23:00.
        assertEquals(3 * 1440 + 22 * 60, SharedUtil.getInstance(app).getMachineExecuteValue());
    }

    @Test
    public void isLegalOnlyHoldsOutsideTheStoredOffWindow() {
        // At 12:00, a sleep exactly now does not count as inside the window. With the sleep one
        // minute ago, a wake 7 minutes ahead still shows no overlay and a wake 8 minutes ahead
        // shows one.
        setNow(3, 12, 0);
        setWindow(0, 480);
        boot();
        assertNull(FManager.ca);
        setWindow(-1, 7);
        boot();
        assertNull(FManager.ca);
        setWindow(-1, 8);
        boot();
        assertNotNull(FManager.ca);
    }

    @Test
    public void bootOutsideTheWindowReschedulesAndTheUpdateRestartsTheWatchdog() {
        setNow(3, 10, 0);
        // A machine row for day 3 and a type-2 volume row for day 4, both enabled.
        store(0, "3,", "06:00", "21:00", 1);
        store(2, "4,", "5", "09:00", 1);
        boot();
        assertNull(FManager.ca);
        // Booting outside the window schedules both an ExecuteMachineTask and an ExecuteVolumeTask
        // alarm.
        assertTrue(alarmReceivers().contains(ExecuteMachineTask.class.getName()));
        assertTrue(alarmReceivers().contains(ExecuteVolumeTask.class.getName()));

        // Clears recorded starts, so the asserts below see only what the update broadcast caused.
        shadowOf(app).clearStartedServices();
        // The update action stops WatchDogServer and then starts it again.
        app.sendBroadcast(new Intent("com.dalrafen.aotoshutdown"));
        idle();
        assertEquals(WatchDogServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(WatchDogServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private void setting(String data) {
        // Each setting carries the payload under data and the task identity under task_data.
        new ReceiverTask().onReceive(app, new Intent(SETTING).putExtra("data", data).putExtra("task_data", TASK));
    }

    /** The managing server's settings: the old weekly form and the typed form, each answered done. */
    @Test
    public void remoteSettingsReplaceTheirTypeAndAnswerDone() throws Exception {
        setNow(3, 10, 0);
        // Rows of type 0 and type 2 for day 6, to see which ones a setting replaces.
        store(0, "6,", "09:00", "17:00", 1);
        store(2, "6,", "3", "09:00", 1);
        setting("{\"monday\":{\"sleepTime\":\"22:00\",\"wakeupTime\":\"07:00\",\"switch\":\"true\"},"
                + "\"tuesday\":{\"sleepTime\":\"22:00\",\"wakeupTime\":\"07:00\",\"switch\":\"true\"},"
                + "\"wednesday\":{\"sleepTime\":\"23:00\",\"wakeupTime\":\"07:00\",\"switch\":\"true\"},"
                + "\"thursday\":{\"sleepTime\":\"22:00\",\"wakeupTime\":\"07:00\",\"switch\":\"false\"}}");
        List<Detail> rows = DBService.getInstance(app).getDetailsByType(0);
        // The old form groups days with equal times into one row and drops days whose switch is
        // false. Monday and Tuesday share 07:00/22:00, Wednesday has 23:00, Thursday is off, and
        // the earlier day-6 machine row is gone.
        assertEquals(2, rows.size());
        assertEquals("1,2 07:00 22:00 1", row(rows.get(0)));
        assertEquals("3 07:00 23:00 1", row(rows.get(1)));
        // The next close is recomputed: 2*1440 + 23*60 is Wednesday's 23:00, after the 10:00 now.
        assertEquals(2 * 1440 + 23 * 60, SharedUtil.getInstance(app).getMachineExecuteValue());
        // A machine setting leaves the volume row alone.
        assertEquals(1, DBService.getInstance(app).getVolumes().size());
        // The answer echoes TASK's id and type with status done.
        JSONObject done = new JSONObject(lastSent("com.dalrafen.Broadcast.SendMsg").getStringExtra("data"));
        assertEquals("42 done 7", done.getString("taskid") + " " + done.getString("status") + " " + done.getString("task_type"));

        setting("{\"type\":0,\"settings\":[{\"week\":[\"monday\",\"Friday\"],\"switch\":true,\"wakeupTime\":\"08:00\",\"sleepTime\":\"20:00\"},"
                + "{\"week\":[\"sunday\"],\"switch\":false,\"wakeupTime\":\"09:00\",\"sleepTime\":\"21:00\"}]}");
        rows = DBService.getInstance(app).getDetailsByType(0);
        // Day names match regardless of case, so "Friday" gives 5. Week lists in this form end
        // with a comma, and an entry with switch false is kept with state 0 rather than dropped.
        assertEquals("1,5, 08:00 20:00 1", row(rows.get(0)));
        assertEquals("7, 09:00 21:00 0", row(rows.get(1)));

        setting("{\"type\":2,\"settings\":[{\"week\":[\"saturday\"],\"switch\":true,\"volumeValue\":\"60\",\"executeTime\":\"09:00\"},"
                + "{\"week\":[\"sunday\"],\"switch\":true,\"volumeValue\":\"100\",\"executeTime\":\"10:00\"},"
                + "{\"week\":[\"sunday\"],\"switch\":false,\"volumeValue\":\"0\",\"executeTime\":\"11:00\"}]}");
        rows = DBService.getInstance(app).getVolumes();
        // volumeValue is stored on a 0–15 scale: 60 gives 9 and 100 gives 15, as value*15/100
        // would. executeTime becomes the main value.
        assertEquals("6, 9 09:00 1", row(rows.get(0)));
        assertEquals("7, 15 10:00 1", row(rows.get(1)));
        assertEquals("7, 0 11:00 0", row(rows.get(2)));
        assertTrue(alarmReceivers().contains(ExecuteVolumeTask.class.getName()));
        // Three accepted settings, so three done answers so far.
        assertEquals(3, sent("com.dalrafen.Broadcast.SendMsg").size());

        // The second entry has no executeTime; the whole message is refused, so the three volume
        // rows stay and no answer is sent.
        setting("{\"type\":2,\"settings\":[{\"week\":[\"monday\"],\"switch\":true,\"volumeValue\":\"50\",\"executeTime\":\"08:00\"},"
                + "{\"week\":[\"monday\"],\"switch\":true,\"volumeValue\":\"50\"}]}");
        assertEquals(3, DBService.getInstance(app).getVolumes().size());
        assertEquals(3, sent("com.dalrafen.Broadcast.SendMsg").size());
    }

    private static String row(Detail d) {
        // Week, assist value, main value and state joined by spaces, the form the asserts above
        // compare against.
        return d.getWeek() + " " + d.getAssist_value() + " " + d.getMain_value() + " " + d.getState();
    }

    @Test
    public void shutdownShowsAToastAndTurnsTheWatchdogOff() {
        // printed captures what the receiver writes to standard output during the broadcast.
        String out = printed(() -> {
            app.sendBroadcast(new Intent("android.intent.action.ACTION_SHUTDOWN"));
            idle();
        });
        assertEquals("关机广播", toast());
        // The captured output is passed as the failure message so it is visible when the call is
        // missing.
        assertTrue(out, out.contains("posix.watchdogenable(0, 1)"));
    }
}
