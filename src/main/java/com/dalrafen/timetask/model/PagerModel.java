/*
 * Holds a page title, a type number, and a list position that PagerModels.add fills in.
 */
package com.dalrafen.timetask.model;

public class PagerModel {
	public int index;
	public String title;
	public int dbTypeIndex;
	
	public PagerModel(){}

	public PagerModel(String title, int dbTypeIndex) {
		super();
		this.title = title;
		this.dbTypeIndex = dbTypeIndex;
	}
	
}
