/*
 * Robolectric tests of two watchdog services, WatchDogServer and watchDogServer, and their
 * helpers. An app registers with a startDog broadcast naming its package and its callback activity
 * and service. On each tick, whichever callback is not in front or not running is started, and
 * stopDog removes the app. The tests also check the watchdog enable broadcasts, the feed alarm,
 * the permission check on registration, and the TaskUtil and ShellCommand helpers.
 */
package com.dalrafen.timetask.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dalrafen.AppTest;
import com.dalrafen.aotoshutdown.service.watchDogServer;
import com.dalrafen.aotoshutdown.utils.ShellCommand;
import com.dalrafen.aotoshutdown.utils.TaskUtil;
import com.dalrafen.timetask.receiver.FeedWatchdog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

public class WatchDogTest extends AppTest {
    /**
     * Package name of the fake watched app that the tests install.
     */
    private static final String KIOSK = "com.example.kiosk";

    private void installAndRegister() {
        PackageInfo info = new PackageInfo();
        info.packageName = KIOSK;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Sent from the test app's own context, unlike the permission test, which sends from the
        // watched package's context.
        app.sendBroadcast(new Intent("com.dalrafen.startDog").putExtra("package", KIOSK)
                .putExtra("callbackActivity", KIOSK + ".Main").putExtra("callbackService", KIOSK + ".Sync"));
        idle();
    }

    /** The restart decision: what is not in front or not running is started again; stopDog ends it. */
    @Test
    public void watchedAppsAreRestartedUntilUnregistered() {
        // Creating the service also broadcasts its own startDog registration for a fixed package.
        WatchDogServer service = Robolectric.buildService(WatchDogServer.class).create().get();
        assertEquals("com.talrevan", lastSent("com.dalrafen.startDog").getStringExtra("package"));
        installAndRegister();
        // The inner TickerTask is run by hand, so each tick happens exactly when the test wants.
        WatchDogServer.TickerTask tick = service.new TickerTask();

        // Nothing is in front and nothing is running, so both callbacks start. The watchdog is
        // enabled with val 1, a reboot3g broadcast goes out and the feed alarm is set with delay
        // 0.
        tick.run();
        assertEquals(new ComponentName(KIOSK, KIOSK + ".Main"), shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(new ComponentName(KIOSK, KIOSK + ".Sync"), shadowOf(app).getNextStartedService().getComponent());
        assertEquals(1, lastSent("android.56iq.intent.action.watchdog").getIntExtra("val", -1));
        assertTrue(lastSent("com.dalrafen.Broadcast.reboot3g") != null);
        assertAlarm(FeedWatchdog.class, 0);

        // Fakes the activity manager so the watched activity is on top and its service is running.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(KIOSK, KIOSK + ".Main");
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(KIOSK, KIOSK + ".Sync");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(front));
        shadowOf(am).setServices(Arrays.asList(running));
        tick.run();
        // With both callbacks alive, the tick starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());

        // An empty task list would trigger a restart, but after stopDog the tick starts nothing.
        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        app.sendBroadcast(new Intent("com.dalrafen.stopDog").putExtra("package", KIOSK));
        idle();
        tick.run();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Destroying the service sends val 0 and cancels the feed alarm.
        service.onDestroy();
        assertEquals(0, lastSent("android.56iq.intent.action.watchdog").getIntExtra("val", -1));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    /** An app that lacks the watchdog permission registers nothing with either service. */
    @Test
    public void anAppWithoutThePermissionRegistersNothing() throws Exception {
        WatchDogServer service = Robolectric.buildService(WatchDogServer.class).create().get();
        watchDogServer clock = Robolectric.buildService(watchDogServer.class).create().get();
        PackageInfo info = new PackageInfo();
        info.packageName = KIOSK;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Sent from the watched package's context, so the sender is not the test app. Neither
        // service records it: the tick starts nothing, and Packageslist has no entry for the
        // package.
        app.createPackageContext(KIOSK, 0).sendBroadcast(new Intent("com.dalrafen.startDog")
                .putExtra("package", KIOSK).putExtra("callbackActivity", KIOSK + ".Main"));
        idle();
        service.new TickerTask().run();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(ReflectionHelpers.<java.util.Map<?, ?>>getField(clock, "Packageslist").containsKey(KIOSK));
    }

    /** The Clock's watchdog service: its own thread restarts the watched activity. */
    @Test
    public void clockWatchdogRestartsTheWatchedActivity() throws Exception {
        watchDogServer service = Robolectric.buildService(watchDogServer.class).create().get();
        installAndRegister();
        // onStartCommand runs the ticker loop on tickerThread, outside the main looper.
        service.onStartCommand(null, 0, 1);
        Thread thread = ReflectionHelpers.getField(service, "tickerThread");
        Intent started = null;
        // Polls every 100 ms, up to 300 times (about 30 s), for the activity the thread starts.
        for (int i = 0; i < 300 && started == null; i++) {
            Thread.sleep(100);
            started = shadowOf(app).getNextStartedActivity();
        }
        // Clears tag and interrupts the thread so its loop ends, then waits up to 5 s for it.
        ReflectionHelpers.setField(service, "tag", false);
        thread.interrupt();
        thread.join(5000);
        assertEquals(new ComponentName(KIOSK, KIOSK + ".Main"), started.getComponent());
        assertEquals(1, lastSent("android.56iq.intent.action.watchdog").getIntExtra("val", -1));
    }

    /** The Clock side's helpers: an app opens from a service's context, and a command's whole output is read. */
    @Test
    public void openappStartsFromAnyContextAndTheShellReadsAllOutput() {
        // Opening from the application context needs FLAG_ACTIVITY_NEW_TASK, because Android
        // requires it outside an activity.
        assertTrue(TaskUtil.openapp(app, app.getPackageName()));
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The line printed after the half-second sleep is still in the result, so execShell reads
        // until the command's output ends.
        assertEquals("a\nb\n", new ShellCommand("echo a; sleep 0.5; echo b").execShell());
    }

    /** Feeding the watchdog, through the alarm that AlarmUtil sets, on both kinds of board. */
    @Test
    public void feedWatchdogFeedsByBroadcastOrThroughTheMcu() throws Exception {
        // AlarmUtil.start schedules the feed alarm, and sending its PendingIntent directly feeds
        // with val 2.
        new com.dalrafen.timetask.util.AlarmUtil(app).start();
        alarms().peekNextScheduledAlarm().operation.send();
        idle();
        assertEquals(2, lastSent("android.56iq.intent.action.watchdog").getIntExtra("val", -1));

        // Switches Build.MODEL to the board whose receivers print the feed call instead of
        // broadcasting it.
        ShadowBuild.setModel("SoftwinerEvb");
        String out = printed(() -> {
            new FeedWatchdog().onReceive(app, new Intent());
            new com.dalrafen.aotoshutdown.receiver.FeedWatchdog().onReceive(app, new Intent());
        });
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts every
        // occurrence; 2 means each FeedWatchdog printed one feed call.
        assertEquals(2, out.split("posix.watchdogfeed\\(1\\)", -1).length - 1);
    }
}
