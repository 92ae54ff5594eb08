/*
 * Holds one scheduled setting row. type picks the kind of task, and week lists day numbers joined
 * by commas. assist_value and main_value carry two values whose meaning depends on the type:
 * ReceiverTask stores wakeup and sleep times for machine rows, and the volume level and run time
 * for volume rows. state switches the row on or off, and the helper methods turn state and week
 * into a checkbox flag and a day array.
 */
package com.dalrafen.timetask.db;

import java.io.Serializable;

public class Detail implements Serializable {

    private static final long serialVersionUID = 1089565309626016984L;
    private Long id;
    private Integer type;
    private String week;
    private String assist_value, main_value;
    private Integer state;
    
	public static final int MACHINE_TYPE_CLOSE = 2;
	public static final int MACHINE_TYPE_OPEN = 1;
    public static final int TYPE_MACHINE = 0;
    public static final int TYPE_SCREEN = 1;
    public static final int TYPE_VOLUME = 2;
    public static final int TYPE_ADB = 3;

    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;

    public static final String WEEK_SEPARATOR = ",";
    public static final Long ID_NOTHING = null;
    
    
    public Detail() {
	}

	public Detail(Long id) {
		this.id = id;
	}

	public Detail(Long id, Integer type, String week, String assist_value,
			String main_value, Integer state) {
		this.id = id;
		this.type = type;
		this.week = week;
		this.assist_value = assist_value;
		this.main_value = main_value;
		this.state = state;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getAssist_value() {
		return assist_value;
	}

	public void setAssist_value(String assist_value) {
		this.assist_value = assist_value;
	}

	public String getMain_value() {
		return main_value;
	}

	public void setMain_value(String main_value) {
		this.main_value = main_value;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

    // Extra Functions

    public void testPrint() {
        System.out.println(String.format("id--->%d,week-->%s,assist--->%s,main--->%s,type--->%d,state--->%d \n" ,id, week, assist_value, main_value, type, state ));
    }

    /**
     * Auto-unboxes state, so state must be set before this is called; any value other than
     * STATE_ON reads as unchecked.
     */
    public boolean getStateChecked() {

        return state == STATE_ON;
    }

    /**
     * Returns null rather than an empty array for a null or empty week; split drops trailing empty
     * pieces, so "1,5," yields ["1","5"].
     */
    public String[]  getParsedWeek() {
        String[] arrays = null;
        if (week != null && !week.equals("")) {
            arrays = week.split(WEEK_SEPARATOR);
        }
        return arrays;
    }

    /**
     * Adds a day without a leading separator: null or "" becomes "3", while "1" becomes "1,3".
     */
    public void appendWeek(String d) {
        week = week == null || week.equals("") ? d : week + WEEK_SEPARATOR + d;
    }

}
