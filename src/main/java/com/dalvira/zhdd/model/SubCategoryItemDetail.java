/*
 * Serializable category entry with the same fields as SubCategoryItem plus explanation text and
 * voice strings for the item, its story and its explanation.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

public class SubCategoryItemDetail implements Serializable{
	
	private static final long serialVersionUID = -2416860855280253264L;
	
	public int id;
	public int p_id;
	public String name;
	public String img;
	public int enabled;
	public String explain;
	public String voice;
	public String story_name;
	public String story_voice;
	public String explain_voice;


}
