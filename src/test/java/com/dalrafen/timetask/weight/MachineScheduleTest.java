/*
 * Robolectric tests of the machine power-off/on schedule. They cover the card UI that adds, edits
 * and switches rows, and the checks that refuse bad times. They also cover the static
 * MachineCard.getFilterList and execute, which turn rows into week events and pick the next
 * close/open pair. Times count minutes from the start of the week, 1440 per day. execute stores
 * the close and wake values and schedules ExecuteMachineTask with the open interval as an extra.
 * The last test checks how that task sets the hardware power times on each kind of board.
 */
package com.dalrafen.timetask.weight;

import static com.dalrafen.timetask.MainScreenTest.list;
import static com.dalrafen.timetask.MainScreenTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrafen.AppTest;
import com.dalrafen.aotoshutdown.R;
import com.dalrafen.timetask.MainActivity;
import com.dalrafen.timetask.db.DBService;
import com.dalrafen.timetask.db.Detail;
import com.dalrafen.timetask.model.MachineTime;
import com.dalrafen.timetask.receiver.ExecuteMachineTask;
import com.dalrafen.timetask.util.SharedUtil;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MachineScheduleTest extends AppTest {

    /** Picks hour:minute in the time picker that a tap on the text opens. */
    static void pick(MainActivity a, FunctionText text, int hour, int minute) {
        // Tapping the text opens the picker fragment tagged timepicker.
        text.performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) a.getSupportFragmentManager().findFragmentByTag("timepicker");
        ((RadialPickerLayout) picker.getView().findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(hour, minute);
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
        idle();
    }

    static CardBase card(ListView lv, int i) {
        return (CardBase) lv.getChildAt(i);
    }

    /** Adds a card on the tab and returns it, in edit mode. */
    static CardBase add(MainActivity a, int tab) {
        ListView lv = list(a, tab);
        a.findViewById(R.id.addCard).performClick();
        idle();
        // A new card is added as the list's last child.
        return card(lv, lv.getChildCount() - 1);
    }

    private List<Detail> rows() {
        return DBService.getInstance(app).getDetailsByType(0);
    }

    private void assertMachineAlarm(long minutes, long openInterval) {
        // Reads openTimeInterval from the ExecuteMachineTask alarm at the given delay, with -1 as
        // the default so a missing extra fails.
        assertEquals(openInterval, assertAlarm(ExecuteMachineTask.class, minutes).getLongExtra("openTimeInterval", -1));
    }

    /** Machine card: add, pick times, days, confirm, switch on. */
    @Test
    public void anAddedCardIsStoredAndSwitchedOnItSchedulesTheShutdown() {
        setNow(3, 10, 0);
        MainActivity a = start(app);
        CardBase c = add(a, 0);
        // A new card's default open time is 6:00, without a leading zero.
        assertEquals("6:00", c.mAssist.getMainValue());
        pick(a, c.mAssist, 6, 30);
        pick(a, c.mMain, 21, 0);
        // mWeeks is indexed by day number, so indexes 3 and 4 store "3,4,".
        c.mWeeks[3].performClick();
        c.mWeeks[4].performClick();
        c.mConfirm.performClick();

        // Confirm stores the row with state 0 and shows its switch.
        assertEquals(1, rows().size());
        Detail d = rows().get(0);
        assertEquals(Arrays.asList("3,4,", "06:30", "21:00", 0),
                Arrays.asList(d.getWeek(), d.getAssist_value(), d.getMain_value(), d.getState()));
        assertEquals(View.VISIBLE, c.mSwitch.getVisibility());

        c.mSwitch.performClick();
        idle();
        assertEquals(1, (int) rows().get(0).getState());
        // 2*1440 + 21*60 is 21:00 on day offset 2. The alarm fires 11*60 - 3 = 657 minutes after
        // 10:00, three minutes before 21:00, and the 570-minute open interval runs from 21:00 to
        // the next 06:30.
        assertEquals(2 * 1440 + 21 * 60, SharedUtil.getInstance(app).getMachineExecuteValue());
        assertMachineAlarm(11 * 60 - 3, 9 * 60 + 30);
        assertEquals("本次关机时间:本周三 21:00", ((TextView) a.findViewById(R.id.closeTimeTv)).getText().toString());
    }

    @Test
    public void mistakesAreRefusedWithTheirToastAndNothingIsStored() {
        setNow(3, 10, 0);
        MainActivity a = start(app);
        CardBase c = add(a, 0);
        // 21:00 and 21:02 are only 2 minutes apart, so the pair is refused.
        c.mAssist.setMainValue("21:00");
        c.mMain.setMainValue("21:02");
        c.mConfirm.performClick();
        assertEquals("时间相差要大于3分钟", toast());

        // A close at 10:01 on day 3 is one minute after now, so it is refused too.
        c.mAssist.setMainValue("06:00");
        c.mMain.setMainValue("10:01");
        c.mWeeks[3].performClick();
        c.mConfirm.performClick();
        assertEquals("关机时间与当前时间相差要大于3分钟", toast());
        // Nothing is stored, and confirm stays visible because the card is still in edit mode.
        assertTrue(rows().isEmpty());
        assertEquals(View.VISIBLE, c.mConfirm.getVisibility());
    }

    /** A card added beside the one stored task has to keep that task's open/close order. */
    @Test
    public void anAddedSecondTaskKeepsTheFirstTasksOrder() {
        setNow(3, 10, 0);
        // The stored day-3 task opens before it closes, under machine_rule 2.
        store(0, "3,", "06:00", "18:00", 1);
        SharedUtil.getInstance(app).setValueByRule("machine_rule", 2);
        CardBase c = add(start(app), 0);
        // The new card closes (08:00) before it opens (20:00), against the stored order, so it is
        // refused and the rule stays 2.
        c.mAssist.setMainValue("20:00");
        c.mMain.setMainValue("08:00");
        c.mWeeks[5].performClick();
        c.mConfirm.performClick();
        assertEquals("开机时间要早于关机时间，与已有任务一致", toast());
        assertEquals(1, rows().size());
        assertEquals(2, SharedUtil.getInstance(app).getValueByRule("machine_rule"));
    }

    /** Each rule of verifyMachine, through the switch of a stored card. */
    @Test
    public void verifyMachineRefusesEachBrokenRule() {
        setNow(3, 10, 0);
        // Three rows: card 0 on day 3 is enabled, card 1 closes at 01:00 after a 06:00 open, and
        // card 2 on day 5 opens before it closes.
        store(0, "3,", "06:00", "18:00", 1);
        store(0, "2,", "06:00", "01:00", 0);
        store(0, "5,", "06:00", "18:00", 0);
        SharedUtil.getInstance(app).setValueByRule("machine_rule", 1);
        ListView lv = list(start(app), 0);
        CardBase c = card(lv, 2);

        // Rule 1 requires close before open, so card 2's switch is refused and stays off.
        c.mSwitch.performClick();
        assertEquals("关机时间要早于开机时间，与已有任务一致", toast());
        assertFalse(c.mSwitch.isChecked());

        SharedUtil.getInstance(app).setValueByRule("machine_rule", 2);
        // Under rule 2, card 1's close-before-open order is refused.
        card(lv, 1).mSwitch.performClick();
        assertEquals("开机时间要早于关机时间，与已有任务一致", toast());

        // Edits card 2 to 00:01–23:59 with clicks on days 7, 1 and 5, then switches it on; only
        // the start of the toast is checked.
        c.mEdit.performClick();
        c.mAssist.setMainValue("00:01");
        c.mMain.setMainValue("23:59");
        c.mWeeks[7].performClick();
        c.mWeeks[1].performClick();
        c.mWeeks[5].performClick();
        c.mConfirm.performClick();
        c.mSwitch.performClick();
        assertTrue(toast().startsWith("边界测试"));

        // Edits card 2 to 05:00–07:00 with clicks on days 7 and 3. On day 3 that gives opens at
        // 05:00 and 06:00 (card 0) with no close between, which is refused.
        c.mEdit.performClick();
        c.mAssist.setMainValue("05:00");
        c.mMain.setMainValue("07:00");
        c.mWeeks[7].performClick();
        c.mWeeks[3].performClick();
        c.mConfirm.performClick();
        c.mSwitch.performClick();
        assertEquals("开机之后不能马上开机，关机之后不能马上关机", toast());
        assertFalse(c.mSwitch.isChecked());
    }

    @Test
    public void fliterListKeepsEnabledDaysSortedAndUsesTheEditedCopy() {
        List<Detail> stored = new ArrayList<Detail>();
        stored.add(new Detail(1L, 0, "2,", "06:00", "18:00", 1));
        stored.add(new Detail(2L, 0, "1,,3", "07:00", "19:00", 1));
        stored.add(new Detail(3L, 0, "4,", "08:00", "20:00", 0));
        stored.add(new Detail(4L, 0, null, "09:00", "21:00", 1));
        // The edited copy shares id 1, so it stands in for the first stored row.
        Detail edited = new Detail(1L, 0, "5,", "05:00", "17:00", 1);

        // Row 3 is off and row 4 has no week, so only row 2 and the edited copy count. "1,,3"
        // gives days 1 and 3, skipping the empty field: 07:00 is 420, and 2*1440 + 420 on day 3.
        // The edited copy's day 5 gives 4*1440 + 300 and 4*1440 + 1020. Opens (assist) are type 1,
        // closes (main) type 2, all sorted by time.
        List<MachineTime> list = MachineCard.getFilterList(stored, edited);
        int[] times = new int[list.size()];
        int[] types = new int[list.size()];
        for (int i = 0; i < times.length; i++) {
            times[i] = list.get(i).getTime();
            types[i] = list.get(i).getType();
        }
        assertArrayEquals(new int[] {420, 1140, 2880 + 420, 2880 + 1140, 5760 + 300, 5760 + 1020}, times);
        assertArrayEquals(new int[] {1, 2, 1, 2, 1, 2}, types);
    }

    @Test
    public void executeFindsTheNextPairUnderEitherRuleAndAcrossTheWeek() {
        setNow(1, 3, 0);
        List<MachineTime> rule1 = new ArrayList<MachineTime>(Arrays.asList(new MachineTime(60, 2),
                new MachineTime(360, 1), new MachineTime(1500, 2), new MachineTime(1800, 1)));
        // Now is day 1 at 03:00, minute 180, so the close at 60 is past. Rule 1 takes the next
        // close, 1500, and the open after it, 1800. The alarm is due in 1500 - 180 - 3 = 1317
        // minutes, with open interval 300.
        MachineCard.execute(app, rule1, 1);
        assertEquals(1500, SharedUtil.getInstance(app).getMachineExecuteValue());
        assertEquals(1800, SharedUtil.getInstance(app).getMachineWakeupValue());
        assertMachineAlarm(1500 - 180 - 3, 300);

        setNow(7, 20, 0);
        List<MachineTime> rule2 = new ArrayList<MachineTime>(Arrays.asList(new MachineTime(360, 1), new MachineTime(1080, 2)));
        // Day 7 at 20:00 is minute 9840, after both events, so the close wraps to next week at
        // 10080 + 1080. The following 06:00 open is 9360 minutes later, written 7*1440 - 720.
        MachineCard.execute(app, rule2, 2);
        assertEquals(10080 + 1080, SharedUtil.getInstance(app).getMachineExecuteValue());
        assertMachineAlarm(10080 + 1080 - 9840 - 3, 7 * 1440 - 720);
        assertEquals("下周一 18:00", lastSent("com.dalrafen.timetask.update.closetimetv").getStringExtra("closeTime"));
    }

    @Test
    public void theSameTaskIsOnlyRescheduledWhenAsked() {
        setNow(1, 3, 0);
        SharedUtil.getInstance(app).setMachineExecuteValue(1500);
        SharedUtil.getInstance(app).setMachineWakeupValue(1800);
        // The computed pair equals the stored execute and wake values, so no alarm is set.
        MachineCard.execute(app, new ArrayList<MachineTime>(Arrays.asList(new MachineTime(1500, 2), new MachineTime(1800, 1))), 1);
        assertNull(alarms().peekNextScheduledAlarm());

        // The trailing true forces rescheduling of the same pair.
        MachineCard.execute(app, new ArrayList<MachineTime>(Arrays.asList(new MachineTime(1500, 2), new MachineTime(1800, 1))), 1, true);
        assertMachineAlarm(1500 - 180 - 3, 300);

        // An empty list stores -1 and schedules nothing.
        MachineCard.execute(app, new ArrayList<MachineTime>(), 1);
        assertEquals(-1, SharedUtil.getInstance(app).getMachineExecuteValue());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    /** Edit, cancel, delete and the switch of a card. */
    @Test
    public void cardControlsRevertDiscardDeleteAndSwitch() {
        setNow(3, 10, 0);
        store(0, "3,", "06:00", "21:00", 0);
        MainActivity a = start(app);
        ListView lv = list(a, 0);
        CardBase c = card(lv, 0);

        c.mEdit.performClick();
        c.mMain.setMainValue("22:00");
        c.mWeeks[5].performClick();
        // Cancel restores the stored close time and week and leaves edit mode.
        c.mCancel.performClick();
        assertEquals("21:00", c.mMain.getMainValue());
        assertEquals("3,", c.getWeeksValue());
        assertEquals(View.VISIBLE, c.mEdit.getVisibility());

        CardBase added = add(a, 0);
        assertEquals(2, lv.getChildCount());
        // Cancelling a new, unsaved card removes it from the list without touching the stored row.
        added.mCancel.performClick();
        idle();
        assertEquals(1, lv.getChildCount());
        assertEquals(1, rows().size());

        c.mSwitch.performClick();
        assertEquals(1, (int) rows().get(0).getState());
        // Switching on schedules 657 minutes ahead for 21:00. The open interval 7*1440 - 15*60 =
        // 9180 reaches 06:00 a week later, since day 3 is the only day.
        assertMachineAlarm(11 * 60 - 3, 7 * 1440 - 15 * 60);
        c.mSwitch.performClick();
        // Switching off sets state 0 and cancels the alarm.
        assertEquals(0, (int) rows().get(0).getState());
        assertNull(alarms().peekNextScheduledAlarm());

        // The card is switched on before deletion, so deleting it must also clear the execute
        // value and the alarm.
        c.mSwitch.performClick();
        c.mEdit.performClick();
        c.mDelete.performClick();
        idle();
        assertEquals(0, lv.getChildCount());
        assertTrue(rows().isEmpty());
        assertEquals(-1, SharedUtil.getInstance(app).getMachineExecuteValue());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    /** The power-off alarm on both kinds of board. */
    @Test
    public void executeMachineTaskPowersOffAndOnByBoard() {
        // An open interval of 570 minutes, passed as a long extra.
        final Intent fire = new Intent(app, ExecuteMachineTask.class).putExtra("openTimeInterval", 9 * 60 + 30L);
        String out = printed(() -> new ExecuteMachineTask().onReceive(app, fire));
        // On the default board nothing is printed and the power times go out in a setpoweronoff
        // broadcast.
        assertFalse(out.contains("poweronoff"));
        Intent set = lastSent("android.56iq.intent.action.setpoweronoff");
        java.util.Calendar off = java.util.Calendar.getInstance();
        off.add(java.util.Calendar.MINUTE, 3);
        // The expected times are built the same way: power-off 3 minutes from now, power-on 570
        // minutes after that.
        java.util.Calendar on = (java.util.Calendar) off.clone();
        on.add(java.util.Calendar.MINUTE, 9 * 60 + 30);
        assertArrayEquals(fields(off), set.getIntArrayExtra("timeoff"));
        assertArrayEquals(fields(on), set.getIntArrayExtra("timeon"));
        assertTrue(set.getBooleanExtra("enable", false));

        ShadowBuild.setModel("SoftwinerEvb");
        out = printed(() -> new ExecuteMachineTask().onReceive(app, fire));
        // On this board the printed call carries 9 and 30, the interval's hours and minutes.
        assertTrue(out, out.contains("posix.poweronoff(9, 30, 0, 3, 3, 1)"));
    }

    private static int[] fields(java.util.Calendar c) {
        // Year, month (+1 because Calendar counts months from 0), day, hour and minute, the order
        // of the broadcast's arrays.
        return new int[] {c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH), c.get(java.util.Calendar.HOUR_OF_DAY), c.get(java.util.Calendar.MINUTE)};
    }
}
