/*
 * Converts between clock times and minute counts and formats them as labelled strings. A week
 * position counts minutes from Monday 00:00 of the current week and spans 14 days. The parseTime
 * overloads turn "H:mm" text or {hour, minute} into minutes of the day and back. getWeek maps
 * Calendar's Sunday-first day numbers to Monday=1 through Sunday=7, and getCurrentDayMinute
 * combines it with the clock into the present week position. judgeMachineRule compares two times
 * in a Detail to pick one of SharedUtil's machine rule constants.
 */
package com.dalrafen.timetask.util;

import com.dalrafen.timetask.db.Detail;

import java.text.DecimalFormat;
import java.util.Calendar;

public class DataUtil {

    /**
     * Indexed by whole days since Monday of this week: 0 to 6 are this week, 7 to 13 are next
     * week.
     */
    public static final String[] WEEK = {"本周一", "本周二", "本周三", "本周四", "本周五", "本周六", "本周日", "下周一", "下周二", "下周三", "下周四", "下周五", "下周六", "下周日"};

    /**
     * "08:15" gives 8*60+15 = 495; text without ':' throws ArrayIndexOutOfBoundsException, and
     * non-digits throw NumberFormatException.
     */
    public static int parseTime(String time) {
        String[] arrays = time.split(":");
        return Integer.parseInt(arrays[0]) * 60 + Integer.parseInt(arrays[1]);
    }

    public static int parseTime(int[] time) {
        return time[0] * 60 + time[1];
    }

    /**
     * Reduces modulo one day before splitting, so 3375 gives 495 and then {8, 15}; a negative
     * input yields negative parts.
     */
    public static int[] parseTime(int time) {
        int i = time % (24 * 60);
        return new int[]{
                i / 60, i % 60
        };
    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so Sunday becomes 7 and Monday to Saturday
     * shift down by one.
     */
    public static int getWeek() {
        Calendar c = Calendar.getInstance();
        int flag = c.get(Calendar.DAY_OF_WEEK);
        int week = -1;
        if (flag >= 2 && flag <= 6) {
            week = flag - 1;
        } else if (flag == 1) {
            week = 7;
        } else if (flag == 7) {
            week = 6;
        }

        return week;
    }

    public static int[] getCurrentHourMinute() {
        Calendar c = Calendar.getInstance();
        return new int[]{
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)
        };
    }

    public static int getCurrentHourMinutes() {
        return parseTime(getCurrentHourMinute());
    }


    /**
     * 返回当前分钟在本周位的结果
     */
    public static int getCurrentDayMinute() {
        // Wednesday at 08:15 gives (3-1)*1440 + 495 = 3375.
        return (getWeek() - 1) * 24 * 60 + parseTime(getCurrentHourMinute());
    }

    public static String getTime2String(int time) {
        DecimalFormat df = new DecimalFormat("00"); // format 00
        int totalMinutes = time % (24 * 60);
        int weekIndex = time / (24 * 60);
        int minutes = totalMinutes % 60;
        int hours = totalMinutes / 60;

        // Week-minutes 3375 give "本周三 08:15"; only 0 to 20159 fall inside the 14 labels, other
        // values (-1 when nothing is scheduled) give "error".
        return weekIndex <= 13 && time >= 0 ? WEEK[weekIndex] + " " + df.format(hours) + ":" + df.format(minutes) : "error";
    }


    /**
     * Inverse of a week position as {1-based day, hour, minute}: 3375 gives {3, 8, 15}; a null
     * argument throws on unboxing.
     */
    public int[] parseTimeOfWeek(Integer time) {
        int[] arrays = {
                time / (24 * 60) + 1, time % (24 * 60) / 60, time % (24 * 60) % 60
        };
        return arrays;
    }

    /**
     * assist_value is read as the open time and main_value as the close time. Open 22:00 and close
     * 07:00 give OPEN_Hight_CLOSE, while equal times give CLOSE_Hight_OPEN.
     */
    public static int judgeMachineRule(Detail detail) {
        int openTime = parseTime(detail.getAssist_value());
        int closeTime = parseTime(detail.getMain_value());

        return openTime - closeTime > 0 ? SharedUtil.MACHINE_RULE_OPEN_Hight_CLOSE : SharedUtil.MACHINE_RULE_CLOSE_Hight_OPEN;

    }

}
