/*
 * Applies schedule settings pushed by the APP_SETTING broadcast. It parses the "data" JSON into
 * Detail rows, replaces the stored rows of that type through DBService, and re-runs MachineCard or
 * VolumeCard for machine and volume types. It then reports the task as done with a SendMsg
 * broadcast built from "task_data". Payloads without a "type" key use an older per-weekday layout
 * handled by old() and addList(); the others carry a "settings" array read by setList(). All three
 * helpers fill the shared list field, which onReceive resets for each broadcast.
 */
package com.dalrafen.timetask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalrafen.timetask.db.DBService;
import com.dalrafen.timetask.db.Detail;
import com.dalrafen.timetask.util.DataUtil;
import com.dalrafen.timetask.util.SharedUtil;
import com.dalrafen.timetask.weight.MachineCard;
import com.dalrafen.timetask.weight.VolumeCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReceiverTask extends BroadcastReceiver {

    private List<Detail> list;
    /**
     * Day names in order; a day's number is its index plus one, so monday is 1 and sunday is 7.
     */
    private String[] week = {"monday", "tuesday", "wednesday", "thursday",
            "friday", "saturday", "sunday"};
    public int volume = 1;
    public int machine = 2;
    public int screen = 3;
    boolean editSp;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("com.ebanswer.Broadcast.Clock.APP_SETTING")) {
            list = new ArrayList<Detail>();

            String json = intent.getStringExtra("data");
            String task_data = intent.getExtras().getString("task_data");

            System.out.println(json);
            System.out.println(task_data);

            try {
                JSONObject jsonObject = new JSONObject(json);

                // The old layout is always treated as machine settings.
                if (!jsonObject.has("type")) {
                    old(jsonObject);
                    // Every stored machine row is replaced, even when no day is switched on, which
                    // leaves no machine rows at all.
                    DBService.getInstance(context).deleteAllByType(Detail.TYPE_MACHINE);
                    for (Detail detail : list) {
                        DBService.getInstance(context).createDetail(detail);
                    }
                    List<Detail> details = DBService.getInstance(context).getDetailsByType(Detail.TYPE_MACHINE);
                    if (details.size() > 0) {
                        // Only the first row decides the rule, which is saved under "machine_rule"
                        // for replay at boot and passed to MachineCard.execute.
                        int rule = DataUtil.judgeMachineRule(details.get(0));
                        SharedUtil.getInstance(context).setValueByRule("machine_rule", rule);
                        MachineCard.execute(context, MachineCard.getFilterList(details, null), rule);
                    }

                } else {
                    int type = jsonObject.getInt("type");
                    setList(type, jsonObject);
                    // setList has already thrown on any broken item, so rows are deleted only for
                    // a fully parsed payload; a type other than machine or volume leaves list
                    // empty and just clears that type.
                    DBService.getInstance(context).deleteAllByType(type);
                    for (Detail detail : list) {
                        DBService.getInstance(context).createDetail(detail);
                    }
                    if (type == Detail.TYPE_MACHINE) {
                        List<Detail> details = DBService.getInstance(context).getDetailsByType(type);
                        if (details.size() > 0) {
                            int rule = DataUtil.judgeMachineRule(details.get(0));
                            SharedUtil.getInstance(context).setValueByRule("machine_rule", rule);
                            MachineCard.execute(context, MachineCard.getFilterList(details, null), rule);
                        }

                    } else if (type == Detail.TYPE_VOLUME) {
                        VolumeCard.execute(context, VolumeCard.getFilterList(DBService.getInstance(context).getDetailsByType(Detail.TYPE_VOLUME), null));
                    }
                }

            } catch (JSONException e) {
                // Nothing was applied, so the task is not reported done.
                e.printStackTrace();
                return;
            }
            requestTask(context, task_data);
        }

    }

    /**
     * Builds the done report: TK_ID and TK_TYPE from task_data become taskid and task_type. They
     * fall back to empty strings when task_data cannot be parsed, and the report is sent even
     * then.
     */
    public void requestTask(Context c, String task_data) {

        JSONTokener jsonParser = new JSONTokener(task_data);
        String taskid = "";
        String task_type = "";
        try {
            JSONObject jsonobject = (JSONObject) jsonParser.nextValue();
            taskid = jsonobject.getString("TK_ID");
            task_type = jsonobject.getString("TK_TYPE");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("taskid", taskid);
            jsonObject.put("status", "done");
            jsonObject.put("task_type", task_type);
            jsonObject.put("apikey", "0.0.0.1");
            jsonObject.put("data", "");

            Intent intent = new Intent("com.dalrafen.Broadcast.SendMsg");
            intent.putExtra("data", jsonObject.toString());
            c.sendBroadcast(intent);
            Log.i("log", "request task!!!");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads each weekday object on its own, so a missing or broken day is logged and skipped while
     * the others still load; only days whose "switch" string is "true" become rows.
     */
    private void old(JSONObject jsonObject) {
        for (int i = 0; i < week.length; i++) {
            try {
                JSONObject jObject = jsonObject.getJSONObject(week[i]);

                String sleepTime = jObject.getString("sleepTime");
                String wakeupTime = jObject.getString("wakeupTime");

                if (jObject.getString("switch").equals("true")) {
                    addList(wakeupTime, sleepTime, i + 1);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Merges days that share the same wakeup and sleep times into one row: monday and tuesday with
     * the same pair give one Detail with week "1,2". assist_value holds wakeupTime and main_value
     * holds sleepTime.
     */
    private void addList(String wakeupTime, String sleepTime, int week) {
        boolean isContainList = false;
        for (Detail d : list) {
            if (d.getAssist_value().equals(wakeupTime)
                    && d.getMain_value().equals(sleepTime)) {
                d.appendWeek(week + "");

                isContainList = true;
                break;
            }
        }

        if (!isContainList) {
            list.add(new Detail(null, Detail.TYPE_MACHINE, week + "", wakeupTime, sleepTime,
                    Detail.STATE_ON));
        }

    }

    /**
     * Unlike old(), any broken item stops the whole parse by rethrowing, which leaves list partly
     * filled; it is never saved, because onReceive then returns.
     */
    private void setList(int type, JSONObject jsonObject) throws JSONException {

        try {
            JSONArray settings = jsonObject.getJSONArray("settings");

            if (type == Detail.TYPE_MACHINE) {
                Detail d;
                for (int i = 0; i < settings.length(); i++) {
                    d = new Detail();
                    JSONObject json = (JSONObject) settings.get(i);
                    JSONArray weeks = json.getJSONArray("week");

                    d.setState(json.getBoolean("switch") ? Detail.STATE_ON : Detail.STATE_OFF);

                    // Same field mapping as addList: the wakeup time goes in assist_value and the
                    // sleep time in main_value.
                    d.setAssist_value(json.getString("wakeupTime"));
                    d.setMain_value(json.getString("sleepTime"));
                    d.setWeek(parseWeeks(weeks));
                    d.setType(Detail.TYPE_MACHINE);
                    list.add(d);
                }

            } else if (type == Detail.TYPE_VOLUME) {
                Detail d;
                for (int i = 0; i < settings.length(); i++) {
                    d = new Detail();
                    JSONObject json = (JSONObject) settings.get(i);
                    JSONArray weeks = json.getJSONArray("week");

                    d.setState(json.getBoolean("switch") ? Detail.STATE_ON : Detail.STATE_OFF);
                    // For volume rows, assist_value holds the 0 to 15 level and main_value holds
                    // the execute time.
                    d.setAssist_value(parseVolumeValue(json.getString("volumeValue")));
                    d.setMain_value(json.getString("executeTime"));
                    d.setWeek(parseWeeks(weeks));
                    d.setType(Detail.TYPE_VOLUME);
                    list.add(d);
                }
            }
        } catch (JSONException e) {
            // A broken item fails the whole setting, so the stored ones are not replaced.
            e.printStackTrace();
            throw e;
        }

        for (Detail d : list) {
            d.testPrint();
        }
    }

    /**
     * 音量配置为0-100 , 换算为0-15的音量值
     */
    private String parseVolumeValue(String value) {
        // Truncates after scaling: 50 gives 7.5 and then 7, while 100 gives 15.
        int realValue = (int) (Integer.parseInt(value) / 100.0 * 15);
        return realValue + "";
    }

    /**
     * Each day number is followed by a comma, so ["monday","friday"] gives "1,5,", and an empty
     * array gives an empty string.
     */
    private String parseWeeks(JSONArray weeks) {
        StringBuilder sb = new StringBuilder();
        String day = "";
        for (int i = 0; i < weeks.length(); i++) {
            try {
                day = (String) weeks.get(i);
                int week = matchWeek(day);
                sb.append(week + ",");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Matches case-insensitively; an unknown name returns 0, which still ends up in the week
     * string.
     */
    private int matchWeek(String day) {
        int index = 0;

        for (int i = 0; i < week.length; i++) {
            if (week[i].toLowerCase().equals(day
                    .toLowerCase())) {
                index = i + 1;
                break;
            }
        }
        return index;
    }
}
