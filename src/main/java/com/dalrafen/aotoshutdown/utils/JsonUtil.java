/*
 * Fills a JSONObject with task fields: status is done, apikey is fixed, and the other fields are
 * empty strings.
 */
package com.dalrafen.aotoshutdown.utils;

import org.json.JSONObject;

public class JsonUtil {
	
	public String getJsonStr() {
		
		JSONObject jso = new JSONObject();
		
		try {
			jso.put("taskid", "");
			jso.put("status", "done");
			jso.put("task_type", "");
			jso.put("apikey", "0.0.0.1");
			jso.put("data", "");
			
			
		} catch (Exception e) {
		}
		
		return null;
	}
}
