/*
 * Builds the card that edits one scheduled volume change, and schedules the next change among all
 * switched-on entries. Each weekday of an entry becomes one point on a minute-of-week scale,
 * carrying its volume value. getFilterList sorts these points, verifyVolume rejects two points at
 * the same minute, and execute finds the first point from now on and asks TaskUtil to run task -2
 * then.
 */
package com.dalrafen.timetask.weight;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.CompoundButton;

import com.dalrafen.aotoshutdown.R;
import com.dalrafen.timetask.db.Detail;
import com.dalrafen.timetask.model.VolumeTime;
import com.dalrafen.timetask.util.DataUtil;
import com.dalrafen.timetask.util.TaskUtil;
import com.dalrafen.timetask.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VolumeCard extends CardBase {
	String volumeValue;
	
	public VolumeCard(Context context, FragmentManager fm) {
		super(context, fm);
	}
	
	@Override
	public void initValue() {
		super.initValue();
		if (mDetail != null) {
			mAssist.setValues(getResources().getString(R.string.volume_value_text), mDetail.getAssist_value());
			mAssist.currentDialog = FunctionText.DIALOG_NUMBER;
			mMain.setValues(getResources().getString(R.string.execute_time_text), mDetail.getMain_value());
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
				execute(ctx, getFilterList(mList, getCurrentDetail()));
			}
			
			@Override
			public boolean verify() {
				return verifyVolume(getCurrentDetail());
			}

			@Override
			public void fail() {
			
			}
		});
		
		mSwitch.setOnClickVerifyListener(new SwitchButton.OnClickVerifyListener() {
			@Override
			public boolean verify(SwitchButton sb) {
				// Only switching on is checked, with the entry marked on so that getFilterList
				// includes it.
				if (sb.isChecked()) return true;
				
				Detail d = getCurrentDetail();
				d.setState(Detail.STATE_ON);
				return verifyVolume(d);
			}
		});
		
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				updateDetail2DB();
				// When switched off, null is passed, so no entry is excluded by id.
				execute(ctx, getFilterList(mList, isChecked ? getCurrentDetail() : null));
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
				execute(ctx, getFilterList(mList, null));
			}
			
			@Override
			public void fail() {}
		});
	}
	/**
	 * Sorting puts equal times next to each other, so comparing neighbours finds every duplicate.
	 * Two entries on the same weekday with the same execute time give the same point.
	 */
	private boolean verifyVolume(Detail current) {
		List<VolumeTime> list = getFilterList(mList, current);
		for (int i = 0; i < list.size() - 1; i++) {
			if (list.get(i).getTime().intValue() == list.get(i+1).getTime().intValue()) {
				ToastUtil.show(getContext(), "执行时间有重复！");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Gathers the points of switched-on entries except the one sharing current's id, adds
	 * current's points if it is on, and sorts them by time.
	 */
	public static List<VolumeTime> getFilterList(List<Detail> mList, Detail current) {
		List<VolumeTime> list = new ArrayList<VolumeTime>();
		for (Detail d : mList) {
			if (d.getState() == Detail.STATE_ON && (current == null || current.getId() != d.getId())) {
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
		Collections.sort(list, new Comparator<VolumeTime>() {
			@Override
			public int compare(VolumeTime lhs, VolumeTime rhs) {
				return lhs.getTime().compareTo(rhs.getTime());
			}
		});
		return list;
	}
	
	private static void listAddItem(List<VolumeTime> list, String targetWeek, Detail d) {
		// Week "2" gives an offset of 1440, which is added to the parsed execute time. The volume
		// value is parsed as an integer.
		int weekAdd = (Integer.valueOf(targetWeek) - 1) * 24 * 60;
		int volumeValue = Integer.valueOf(d.getAssist_value());
		int executeTime = DataUtil.parseTime(d.getMain_value());
		list.add(new VolumeTime(weekAdd + executeTime, volumeValue));
	}

	/**
	 * Extends the list in place with a copy shifted by one week (10080 minutes), so a current time
	 * inside the first week has a later point to find. With no points, task -2 is cancelled
	 * instead.
	 */
	public static void execute(Context ctx, List<VolumeTime> list) {
		int volumeValue, currentTime, executeTimeIndex;
		long executeTimeInterval;
		if (list.size() != 0) {
			int size = list.size();
			// append the following week so a later entry always exists
			for (int j = 1; j < 2; j++) { 
				for (int i = 0; i < size; i++) {
					VolumeTime m = new VolumeTime(list.get(i).getTime() + j * 10080, list.get(i).getValue());
					list.add(m);
				}
			}			
			currentTime = DataUtil.getCurrentDayMinute();
			executeTimeIndex = find(list, currentTime);
			// The interval is in minutes, and it is 0 when a point falls on the current minute.
			executeTimeInterval = list.get(executeTimeIndex).getTime() - currentTime;
			volumeValue = list.get(executeTimeIndex).getValue();
			TaskUtil.getInstance().executeVolumeTask(ctx, -2, 
					executeTimeInterval, volumeValue);
			return;
		} 
		TaskUtil.getInstance().cancelTask(ctx, -2);
	}

	/**
	 * Binary search over the sorted times for a point at target or the first point after it. An
	 * exact match returns its index; otherwise the range [left, right) narrows to one element,
	 * returning left if target is smaller and right if it is larger. For example, with times 100,
	 * 500, 10180, 10580 and target 300: middle 2 sets right to 2, middle 1 sets right to 1, then
	 * 300 > 100 returns 1.
	 */
	private static int find(List<VolumeTime> list, int target) {
		boolean flag = true;
		int left = 0;
		int right = list.size();
		int middle = 0;
		int time = 0;
		while (flag) {
			middle = (right + left) / 2;
			time = list.get(middle).getTime();
			if (right - left == 1) {
				if (target < list.get(left).getTime()) {
					return left;
				} else if (target > list.get(left).getTime()) {
					return right;
				}
			}
			if (target < time) {
				right = middle;
			} else if (target > time) {
				left = middle;
			} else if (target == time) {
				System.out.println(middle + "-----result-----");
				return middle;
			}
		}
		return -1;
	}
}
