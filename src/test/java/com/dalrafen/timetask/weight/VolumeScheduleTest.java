/*
 * Robolectric tests for the volume schedule: cards are added on screen or stored in the database,
 * then switched, deleted or refused for a duplicate time. Each outcome is checked through the
 * scheduled ExecuteVolumeTask alarm, whose delay in minutes and taskValue extra carry the next
 * volume. The clock is set with setNow(day, hour, minute), and VolumeCard.execute and the receiver
 * pick the nearest enabled time at or after now, wrapping to next week's first time. One test
 * checks that after the activity is recreated, the seek bar dialog is built on the new activity.
 */
package com.dalrafen.timetask.weight;

import static com.dalrafen.timetask.MainScreenTest.list;
import static com.dalrafen.timetask.MainScreenTest.start;
import static com.dalrafen.timetask.weight.MachineScheduleTest.add;
import static com.dalrafen.timetask.weight.MachineScheduleTest.card;
import static com.dalrafen.timetask.weight.MachineScheduleTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dalrafen.AppTest;
import com.dalrafen.aotoshutdown.R;
import com.dalrafen.timetask.MainActivity;
import com.dalrafen.timetask.db.DBService;
import com.dalrafen.timetask.db.Detail;
import com.dalrafen.timetask.model.VolumeTime;
import com.dalrafen.timetask.receiver.ExecuteVolumeTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VolumeScheduleTest extends AppTest {

    /**
     * Fails if the next ExecuteVolumeTask alarm is not that many minutes away or carries another
     * volume; the -1 default makes a missing taskValue extra fail for any volume of 0 or more.
     */
    private void assertVolumeAlarm(long minutes, int volume) {
        assertEquals(volume, assertAlarm(ExecuteVolumeTask.class, minutes).getIntExtra("taskValue", -1));
    }

    /** Volume card: add, set the volume in the seek bar dialog, pick the time, days, confirm, switch on. */
    @Test
    public void anAddedVolumeCardIsStoredAndSwitchedOnItSchedulesTheChange() {
        setNow(3, 10, 0);
        MainActivity a = start(app);
        CardBase c = add(a, 1);
        c.mAssist.performClick();
        SeekBarDialog dialog = (SeekBarDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekbar);
        // The bar runs from 0 to 15, and progress 9 is what is stored as assist_value.
        assertEquals(15, bar.getMax());
        bar.setProgress(9);
        dialog.findViewById(R.id.done_button).performClick();
        pick(a, c.mMain, 12, 30);
        c.mWeeks[3].performClick();
        c.mConfirm.performClick();

        Detail d = DBService.getInstance(app).getVolumes().get(0);
        // Confirming stores the card switched off (state 0), so nothing is scheduled until the
        // switch is clicked.
        assertEquals(Arrays.asList("3,", "9", "12:30", 0), Arrays.asList(d.getWeek(), d.getAssist_value(), d.getMain_value(), d.getState()));
        c.mSwitch.performClick();
        assertEquals(1, (int) DBService.getInstance(app).getVolumes().get(0).getState());
        // From 10:00 to 12:30 on the same day gives the 150-minute delay.
        assertVolumeAlarm(150, 9);
    }

    /** After a rotation the volume dialog opens on the new screen, not the destroyed one. */
    @Test
    public void theVolumeDialogBelongsToTheScreenAfterARotation() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle();
        add(screen.get(), 1).mAssist.performClick();
        ShadowDialog.getLatestDialog().dismiss();
        MainActivity rotated = screen.recreate().get();
        idle();
        add(rotated, 1).mAssist.performClick();
        // The dialog's context wraps an activity, and its base must be the recreated one.
        assertSame(rotated, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void switchAndDeleteRescheduleOrCancelAndDuplicatesAreRefused() {
        setNow(3, 10, 0);
        store(2, "3,", "5", "12:30", 1);
        store(2, "3,", "7", "12:30", 0);
        store(2, "4,", "3", "08:00", 1);
        ListView lv = list(start(app), 1);

        // Card 1 has the same day 3 at 12:30 as the enabled card 0, so switching it on shows the
        // duplicate-time toast and leaves it off.
        card(lv, 1).mSwitch.performClick();
        assertEquals("执行时间有重复！", toast());
        assertFalse(card(lv, 1).mSwitch.isChecked());

        // Switching card 0 off leaves day 4 at 08:00 as the only enabled time, which is 22 hours
        // after day 3 at 10:00.
        card(lv, 0).mSwitch.performClick();
        assertVolumeAlarm(22 * 60, 3);

        card(lv, 2).mEdit.performClick();
        card(lv, 2).mDelete.performClick();
        idle();
        // Once card 2 is deleted no card is on, so no alarm may remain.
        assertEquals(2, DBService.getInstance(app).getVolumes().size());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    /** The alarm firing: the music stream takes the value and the next change is set. */
    @Test
    public void executeVolumeTaskSetsTheVolumeAndSchedulesTheNext() {
        setNow(3, 12, 30);
        store(2, "3,", "9", "12:30", 1);
        store(2, "5,", "4", "18:00", 1);
        new ExecuteVolumeTask().onReceive(app, new Intent(app, ExecuteVolumeTask.class).putExtra("taskValue", 9));
        assertEquals(9, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        // At exactly 12:30 the matching time counts as the next one, so the same change is set
        // again with zero delay.
        assertVolumeAlarm(0, 9);

        setNow(3, 12, 31);
        new ExecuteVolumeTask().onReceive(app, new Intent(app, ExecuteVolumeTask.class).putExtra("taskValue", 9));
        // One minute later the next time is day 5 at 18:00, which is two days plus 5 h 29 min
        // away.
        assertVolumeAlarm(2 * 1440 + 5 * 60 + 29, 4);
    }

    /** find: an exact time, a time between two, and after the week's last (next week's first). */
    @Test
    public void executeFindsTheExactTheNextOrNextWeeksFirstTime() {
        // Each VolumeTime holds a minute of the week and a volume; taking setNow day 1 as minute
        // 0, 540 is day 1 at 09:00 and 3600 is day 3 at 12:00.
        List<VolumeTime> week = Arrays.asList(new VolumeTime(540, 3), new VolumeTime(2 * 1440 + 720, 5));
        setNow(1, 9, 0);
        VolumeCard.execute(app, new ArrayList<VolumeTime>(week));
        assertVolumeAlarm(0, 3);
        setNow(2, 10, 0);
        VolumeCard.execute(app, new ArrayList<VolumeTime>(week));
        // Day 2 at 10:00 is minute 2040, so the next time is 3600, which is 1560 minutes away.
        assertVolumeAlarm(1440 + 120, 5);
        setNow(6, 0, 0);
        VolumeCard.execute(app, new ArrayList<VolumeTime>(week));
        // Day 6 at 00:00 is minute 7200, past both times, so it wraps to next week's 540: 10080 +
        // 540 − 7200 = 3420.
        assertVolumeAlarm(2 * 1440 + 540, 3);

        VolumeCard.execute(app, new ArrayList<VolumeTime>());
        // An empty list schedules nothing.
        assertNull(alarms().peekNextScheduledAlarm());
    }
}
