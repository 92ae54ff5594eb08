/*
 * List of pages whose add stamps each page's position counting from one, so the first page added
 * gets index 1.
 */
package com.dalrafen.timetask.model;

import java.util.ArrayList;

public class PagerModels extends ArrayList<PagerModel>{
	private static final long serialVersionUID = -5756740563115824837L;

	public boolean add(PagerModel object) {
		boolean re =super.add(object);
		object.index = this.size();
		return re;
	}
}
