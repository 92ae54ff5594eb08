/*
 * Builds the card that edits one scheduled shutdown and wakeup, checks a new or changed entry
 * against every other switched-on entry, and schedules the single next shutdown/wakeup pair. Each
 * weekday of each entry becomes a close point and an open point on one minute-of-week scale: the
 * day offset plus the time parsed by DataUtil. getFilterList sorts these points. For the first
 * entry, verifyMachine stores under "machine_rule" in SharedUtil whether open comes after close in
 * the day, and later entries must follow that order. execute reads the rule to pair the points,
 * and stores the chosen pair so an unchanged schedule is not set again.
 */
package com.dalrafen.timetask.weight;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.widget.CompoundButton;

import com.dalrafen.aotoshutdown.R;
import com.dalrafen.timetask.db.DBService;
import com.dalrafen.timetask.db.Detail;
import com.dalrafen.timetask.model.MachineTime;
import com.dalrafen.timetask.util.DataUtil;
import com.dalrafen.timetask.util.LogUtil;
import com.dalrafen.timetask.util.SharedUtil;
import com.dalrafen.timetask.util.TaskUtil;
import com.dalrafen.timetask.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MachineCard extends CardBase {
	public MachineCard(Context context, FragmentManager fm) {
		super(context, fm);
	}

	/**
	 * Fills the open-time and close-time fields from the stored detail, then attaches the
	 * listeners. Each save, switch change or delete ends by rebuilding the filtered list and
	 * calling execute.
	 */
	@Override
	public void initValue() {
		super.initValue();
		if (mDetail != null) {
			mAssist.type = FunctionText.TYPE_DIALOG_TIME_DEBUG;
			mAssist.offset = 10;
			mMain.offset = 5;
			mMain.type = FunctionText.TYPE_DIALOG_TIME_DEBUG;
			mAssist.setValues(getResources().getString(R.string.open_time_text), mDetail.getAssist_value());
			mAssist.currentDialog = FunctionText.DIALOG_TIME;
			mMain.setValues(getResources().getString(R.string.close_time_text), mDetail.getMain_value());
			mMain.currentDialog = FunctionText.DIALOG_TIME;
		}
		super.initEvent();
		mConfirm.setOnDoneClickListener(new CtrlWeight.OnDoneClickListener() {
			@Override
			public void success() {
				// isAdded() is true for a card not yet stored, so that card is inserted; a stored
				// card is updated.
				if (isAdded()) {
					insertDetail2DB();
				} else {
					updateDetail2DB();
				}
				// The rule is read only after verify has run, because verifyMachine may have just
				// stored it for the first entry.
				int rule = SharedUtil.getInstance(getContext()).getValueByRule("machine_rule");
				execute(getContext(), getFilterList(mList, getCurrentDetail()), rule);
			}
			
			@Override
			public boolean verify() {
				getCurrentDetail().testPrint();
				System.out.println("------------------");
				for (Detail d : mList) {
					d.testPrint();
				}
				return verifyMachine(getCurrentDetail());
			}

			@Override
			public void fail() {
			
			}
		});
		
		mSwitch.setOnClickVerifyListener(new SwitchButton.OnClickVerifyListener() {
			@Override
			public boolean verify(SwitchButton sb) {
				// Switching off needs no check. Switching on is checked as if the entry were
				// already on, because getFilterList only includes entries whose state is STATE_ON.
				if (sb.isChecked()) return true;
				
				Detail d = getCurrentDetail();
				d.setState(Detail.STATE_ON);
				return verifyMachine(d);
			}
		});
		
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The current detail replaces any copy with its id from mList, and it is left out
				// entirely when its state is not on.
				updateDetail2DB();
				int rule = SharedUtil.getInstance(getContext()).getValueByRule("machine_rule");
				execute(getContext(), getFilterList(mList, getCurrentDetail()), rule);
			}
		});
		
		mCancel.setOnDoneClickListener(new CtrlWeight.OnDoneClickListener() {
			@Override
			public void success() {}
			
			@Override
			public boolean verify() {return true;}
			
			@Override
			public void fail() {}
		});
		
		mDelete.setOnDoneClickListener(new CtrlWeight.OnDoneClickListener() {
			@Override
			public boolean verify() {
				return true;
			}

			@Override
			public void success() {
				int rule = SharedUtil.getInstance(getContext()).getValueByRule("machine_rule");
				// With null, no entry is excluded by id, so the list is built from mList as it
				// stands.
				execute(getContext(), getFilterList(mList, null), rule);
			}
			
			@Override
			public void fail() {}
		});
	}
	
	/**
	 * Shows a toast and returns false at the first rule that fails. As a side effect, it stores
	 * the machine rule when this is the first entry.
	 */
	private boolean verifyMachine(Detail current) {
		int openTime = DataUtil.parseTime(current.getAssist_value());
		int closeTime = DataUtil.parseTime(current.getMain_value());
		int rule = SharedUtil.getInstance(getContext()).getValueByRule("machine_rule");
		// This is positive when the open time is later in the day than the close time.
		int differValue = openTime - closeTime;
		
		// Rejects a close time less than 3 minutes either side of now, on a day whose number
		// appears in the entry's week string. For example, now 600 and close 602 differ by 2, so
		// the entry is rejected.
		if (current.getWeek().contains(DataUtil.getWeek() + "") && 
				(((DataUtil.getCurrentHourMinutes() - closeTime) < 3 && DataUtil.getCurrentHourMinutes() >= closeTime)
						|| ((closeTime - DataUtil.getCurrentHourMinutes()) < 3 && DataUtil.getCurrentHourMinutes() <= closeTime))) {
			ToastUtil.show(getContext(), R.string.toastRejectEqCurrentTime);
			return false;
		}
		
		// The open and close times of one entry must be at least 3 minutes apart, in either order.
		if(Math.abs(differValue) < 3) {
			ToastUtil.show(getContext(),
					R.string.toastRejectLess3);
			return false;
		}
		
		List<MachineTime> list = getFilterList(mList, current);
		
		// The first entry fixes the order that every later entry must keep: either open after
		// close (differValue > 0) or close after open.
		if (isAddFirstTask()) {
			int i = 0;
			if (differValue > 0) {
				i = SharedUtil.MACHINE_RULE_OPEN_Hight_CLOSE;
			} else {
				i = SharedUtil.MACHINE_RULE_CLOSE_Hight_OPEN;
			}
			SharedUtil.getInstance(getContext()).setValueByRule("machine_rule", i);			
		} else {
			// For example, under OPEN_Hight_CLOSE a close of 1320 and an open of 420 give -900, so
			// the entry is rejected.
			if (rule == SharedUtil.MACHINE_RULE_OPEN_Hight_CLOSE
					&& differValue < 0) {
				ToastUtil.show(getContext(),
						R.string.toastRejectSleepLessWake);
				return false;
			}
			if (rule == SharedUtil.MACHINE_RULE_CLOSE_Hight_OPEN
					&& differValue > 0) {
				ToastUtil.show(getContext(),
						R.string.toastRejectWakeLessSleep);
				return false;
			}
		}
		// 验证
		if (list.size() == 0) return true;
		// Walks the sorted points in pairs (0,1), (2,3) and so on. Each pair must mix a close and
		// an open and be at least 3 minutes apart; points lying between pairs are not compared
		// here.
		for (int i = 0; i < list.size() - 1; i += 2) {
			if (list.get(i).getType() == list.get(i+1).getType()) {
				ToastUtil.show(getContext(), "开机之后不能马上开机，关机之后不能马上关机");
				return false;
			}
			if(Math.abs(list.get(i).getTime() -list.get(i+1).getTime()) < 3) {
				ToastUtil.show(getContext(), R.string.toastRejectLess3);
				return false;
			}
			System.out.println(list.get(i) + "----" + list.get(i+1) + "----");
		}
		// Checks the gap across the week boundary, from the last point on day 7 to the first point
		// on day 1. Here differ equals last - first - 10080, the negative of that gap. For
		// example, first 2 and last 10079 give 1439 - 1442 = -3, which passes.
		if (list.get(0).getTime() < 1440 && list.get(list.size() - 1).getTime() > 8640) {
			int differ = (list.get(list.size() - 1).getTime() - 8640) - (list.get(0).getTime()+1440);
			if (Math.abs(differ) < 3) {
				ToastUtil.show(getContext(), "边界测试！关机时间与开机时间相差要大于3分钟，请注意周一与周日的开关机时间");
				return false;
			}
		}
		return true;
	}

	/**
	 * Collects the points of every switched-on entry in mList except the one sharing current's id,
	 * adds current's own points if it is on, and sorts them all by time. Entries with no parsed
	 * week add nothing.
	 */
	public static List<MachineTime> getFilterList(List<Detail> mList, Detail current) {
		List<MachineTime> list = new ArrayList<MachineTime>();
		for (Detail d : mList) {
			if (d.getState() == Detail.STATE_ON && (current == null || current.getId() != d.getId())) {
				if( d.getParsedWeek() == null) continue;
				for (String targetWeek : d.getParsedWeek()) {
					listAddItem(list, targetWeek, d);
				}
			}
		}
		if (current != null && current.getState() == Detail.STATE_ON && current.getParsedWeek() != null) {
			for (String targetWeek : current.getParsedWeek()) {
				listAddItem(list, targetWeek, current);
			}
		}
		// Collections.sort is stable, so a close and an open with equal times keep the close-first
		// order that listAddItem gives them.
		Collections.sort(list, new Comparator<MachineTime>() {
			@Override
			public int compare(MachineTime arg0, MachineTime arg1) {
				return arg0.getTime().compareTo(arg1.getTime());
			}
		});
		return list;
	}
	
	/**
	 * Adds the close point, then the open point, for one weekday; an empty week string adds
	 * nothing. For example, week "3" gives an offset of 2 * 1440 = 2880, so a close parsed as 1380
	 * becomes 4260.
	 */
	private static void listAddItem(List<MachineTime> list, String targetWeek, Detail d) {
		if (targetWeek == null || targetWeek.equals("")) return;
		int weekAdd = (Integer.valueOf(targetWeek) - 1) * 24 * 60;
		int dOpenTime = DataUtil.parseTime(d.getAssist_value());
		int dCloseTime = DataUtil.parseTime(d.getMain_value());
		list.add(new MachineTime(weekAdd + dCloseTime, Detail.MACHINE_TYPE_CLOSE));
		list.add(new MachineTime(weekAdd + dOpenTime, Detail.MACHINE_TYPE_OPEN));
	}
	
	/**
	 * True while no other type-0 detail is stored: none for a card not yet stored, only this one
	 * for a stored card.
	 */
	private boolean isAddFirstTask() {
		return DBService.getInstance(getContext()).getDetailsByType(Detail.TYPE_MACHINE).size() <= (isAdded() ? 0 : 1);
	}
	/**
	 * Schedules without forcing, so a pair equal to the stored one is left as it is.
	 */
	public static void execute(Context ctx, List<MachineTime> list, int rule) {
		execute(ctx, list, rule, false);
	}
	/**
	 * Picks the next close point at least 3 minutes ahead and the open point after it. Both are
	 * stored in SharedUtil, and TaskUtil is asked to close after closeTimeInterval minutes and to
	 * open differ minutes later. A state of true resets the task even when the pair is unchanged.
	 * The list passed in is extended in place.
	 */
	public static void execute(Context ctx, List<MachineTime> list, int rule, boolean state) {
		int currentTime;
		SharedUtil spUtil = SharedUtil.getInstance(ctx);
		// With no points, both stored values go back to -1 and task -1 is cancelled.
		if(list.size() == 0) {
			SharedUtil.getInstance(ctx).setMachineExecuteValue(-1);
			TaskUtil.getInstance().cancelTask(ctx, -1);
			spUtil.setMachineWakeupValue(-1);
			return;
		}
		int index;
		currentTime = DataUtil.getCurrentDayMinute();
		index = 0;
		// Under OPEN_Hight_CLOSE each day's close comes before its open, so closes sit at even
		// indexes. Under the other rule opens come first, so closes sit at odd indexes.
		if (rule != SharedUtil.MACHINE_RULE_OPEN_Hight_CLOSE) {
			index = 1;
		}
		// skip entries that are already due, stepping over close/open pairs
		while(index < list.size() && currentTime >= (list.get(index).getTime()-3)) {
			index += 2;
		}
		int targetCloseTime = 0;
		int targetOpenTime = 0;
		int size = list.size();
		// append the following two weeks so the next pair can always be found
		for (int j = 1; j < 3; j++) {
			// Each copy is offset by one week (10080 minutes) per pass, so the list grows to three
			// times its size.
			for (int i = 0; i < size; i++) {
				MachineTime m = new MachineTime(list.get(i).getTime() + j * 10080, list.get(i).getType());
				list.add(m);
			}
		}
		
		// For example, take one entry with close 60 and open 480, and now 100. The index moves to
		// 2, and the copies give 10140 and 10560, so the close is 10040 minutes away and the open
		// follows 420 minutes after it.
		if ((rule == SharedUtil.MACHINE_RULE_OPEN_Hight_CLOSE && index % 2 == 0) || 
				(rule == SharedUtil.MACHINE_RULE_CLOSE_Hight_OPEN && index % 2 != 0)) {
			targetCloseTime = list.get(index).getTime();
			targetOpenTime = list.get(index+1).getTime();
		} else if ((rule == SharedUtil.MACHINE_RULE_OPEN_Hight_CLOSE && index % 2 != 0) ||
				(rule == SharedUtil.MACHINE_RULE_CLOSE_Hight_OPEN && index % 2 == 0)) {
			targetCloseTime = list.get(index+1).getTime();
			targetOpenTime = list.get(index+2).getTime();
		} else {
			ToastUtil.show(ctx, "error");
		}
		int differ = targetOpenTime - targetCloseTime;
		int closeTimeInterval = targetCloseTime - currentTime;
		// When the pair equals the one stored last time, the task is set again only if state is
		// true.
		if (targetCloseTime == spUtil.getMachineExecuteValue() && 
				targetOpenTime == spUtil.getMachineWakeupValue()) {
			if (state) {
				TaskUtil.getInstance().executeMachineTask(ctx, -1, closeTimeInterval, differ);
				LogUtil.d(String.format("It is same task，update the task. "
						+ "Invoke close function after %d minutes , open the machine after close the machine %d minutes ", 
						closeTimeInterval, differ));
			} else {
				LogUtil.d("It is same task，not update the task");
			}
		} else {
			SharedUtil.getInstance(ctx).setMachineExecuteValue(targetCloseTime);
			SharedUtil.getInstance(ctx).setMachineWakeupValue(targetOpenTime);
			TaskUtil.getInstance().executeMachineTask(ctx, -1, closeTimeInterval, differ);
			LogUtil.d("targetOpenTime---------->" + targetOpenTime);
			LogUtil.d(String.format("Invoke close function after %d minutes , open the machine after close the machine %d minutes", 
					closeTimeInterval, differ));
			
		}
		// Sends the chosen close time as text to any receiver registered for this action.
		Intent intent = new Intent("com.dalrafen.timetask.update.closetimetv");
		intent.putExtra("closeTime", DataUtil.getTime2String(targetCloseTime));
		ctx.sendBroadcast(intent);
	}
}
