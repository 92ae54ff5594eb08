/*
 * Shared setup and helpers for Robolectric tests of the app. Before each test, static fields of
 * several app classes are nulled, the board properties file is removed and the zone is reset.
 * After each test, the zone is restored and any SettingClock timer is cancelled. setNow fakes the
 * time by choosing a time zone, so System.currentTimeMillis is unchanged and only local readings
 * move.
 */
package com.dalrafen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalrafen.aotoshutdown.OSUtil;
import com.dalrafen.aotoshutdown.receiver.sleep;
import com.dalrafen.aotoshutdown.service.SettingClock;
import com.dalrafen.timetask.db.DBService;
import com.dalrafen.timetask.db.Detail;
import com.dalrafen.timetask.util.FManager;
import com.dalrafen.timetask.util.SharedUtil;
import com.dalrafen.timetask.weight.SeekBarDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Base of the app's tests: a fresh app, its singletons cleared, the board's properties emptied,
 * and a clock that tests can set.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * The path comes from the BOARD_PROPS environment variable, so the test run needs it set.
     */
    protected static final File PROPS = new File(System.getenv("BOARD_PROPS"));
    protected Application app;

    @Before
    public void freshApp() {
        app = RuntimeEnvironment.getApplication();
        // Each pair names a class and one of its static fields. Nulling them keeps whatever an
        // earlier test stored there from leaking into this one.
        for (Object[] f : new Object[][] {{DBService.class, "instance"}, {SharedUtil.class, "instance"},
                {FManager.class, "ca"}, {FManager.class, "mWindowManager"}, {SeekBarDialog.class, "mInstance"},
                {sleep.class, "countDownTimer"}}) {
            ReflectionHelpers.setStaticField((Class<?>) f[0], (String) f[1], null);
        }
        // Deleting the file makes each test start with no stored board properties.
        PROPS.delete();
        zone(ZONE);
    }

    @After
    public void restore() {
        zone(ZONE);
        // The timer is static, so a task scheduled in one test would otherwise keep running into
        // the next.
        Timer timer = ReflectionHelpers.getStaticField(SettingClock.class, "timer");
        if (timer != null) {
            timer.cancel();
        }
    }

    /** Makes the local time now day (1 = Monday .. 7 = Sunday) at hour:minute:05. */
    protected static void setNow(int day, int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long now = utc.getTimeInMillis();
        utc.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        utc.set(Calendar.HOUR_OF_DAY, 0);
        utc.set(Calendar.MINUTE, 0);
        utc.set(Calendar.SECOND, 0);
        utc.set(Calendar.MILLISECOND, 0);
        long week = 7 * 24 * 3600 * 1000L;
        // Target offset from Monday 00:00 in ms, plus 5 s. For example, day 3 at 10:00 gives
        // (2880+600)*60000+5000 = 208,805,000.
        long want = ((day - 1) * 1440L + hour * 60 + minute) * 60000 + 5000;
        // Zone offset that turns the time elapsed since the UTC Monday into want, reduced into
        // 0..week. The double modulo keeps it non-negative, even when Calendar placed that Monday
        // in the next week. For example, at Monday 01:00 UTC the elapsed time is 3,600,000, so the
        // offset is 205,205,000 ms and local time reads Wednesday 10:00:05.
        long offset = ((want - (now - utc.getTimeInMillis())) % week + week) % week;
        zone(new SimpleTimeZone((int) offset, "TEST"));
    }

    /** The default zone, also for OSUtil's static calendar and date format. */
    private static void zone(TimeZone zone) {
        TimeZone.setDefault(zone);
        // OSUtil's static Calendar and SimpleDateFormat keep the zone they were created with, so
        // they have to be updated along with the default.
        ReflectionHelpers.<Calendar>getStaticField(OSUtil.class, "c").setTimeZone(zone);
        ReflectionHelpers.<SimpleDateFormat>getStaticField(OSUtil.class, "simpleFormat").setTimeZone(zone);
    }

    protected static void store(int type, String week, String assist, String main, int state) {
        DBService.getInstance(RuntimeEnvironment.getApplication()).createDetail(new Detail(null, type, week, assist, main, state));
    }

    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Asserts that the next alarm goes to the receiver in that many minutes; returns its intent. */
    protected Intent assertAlarm(Class<?> receiver, long minutes) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(receiver.getName(), intent.getComponent().getClassName());
        // Minutes are rounded from the gap to the wall clock, which the fake zone does not shift,
        // so the extra 5 s from setNow rounds away.
        assertEquals(minutes, Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000.0));
        return intent;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected List<Intent> sent(String action) {
        List<Intent> list = new ArrayList<Intent>();
        // The shadow keeps broadcasts in send order, so the last match is the latest.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                list.add(i);
            }
        }
        return list;
    }

    protected Intent lastSent(String action) {
        List<Intent> list = sent(action);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the code and returns what it printed (the posix stand-in prints each call). */
    protected static String printed(Runnable code) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush leaves nothing buffered, and the old stream is put back even if the code
        // throws.
        System.setOut(new PrintStream(out, true));
        try {
            code.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    /** Local date today plus days, as {year, month, day}. */
    protected static int[] date(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar months are 0-based, hence the +1. The default zone, set by setNow, decides
        // which date counts as today.
        return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }
}
