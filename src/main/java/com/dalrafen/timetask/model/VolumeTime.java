package com.dalrafen.timetask.model;

/**
 * One point of the volume week: minutes since Monday 00:00 and the volume (0-15) to set then.
 */
public class VolumeTime {
	private Integer time;
	private int value;

	public VolumeTime(int time, int value) {
		this.time = time;
		this.value = value;
	}

	public Integer getTime() {
		return time;
	}

	public int getValue() {
		return value;
	}
}
