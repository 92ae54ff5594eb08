package com.dalrafen.timetask.model;

/**
 * One point of the machine week: minutes since Monday 00:00 and whether the machine opens
 * (Detail.MACHINE_TYPE_OPEN) or closes (Detail.MACHINE_TYPE_CLOSE) then.
 */
public class MachineTime {
	private Integer time;
	private int type;

	public MachineTime(int time, int type) {
		this.time = time;
		this.type = type;
	}

	public Integer getTime() {
		return time;
	}

	public int getType() {
		return type;
	}
}
