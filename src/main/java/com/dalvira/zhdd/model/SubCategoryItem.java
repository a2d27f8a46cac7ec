/*
 * Serializable category entry with parent p_id, name, image and an integer enabled flag.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

public class SubCategoryItem implements Serializable {
	
	private static final long serialVersionUID = -2416860855280253264L;
	
	public int id;
	public int p_id;
	public String name;
	public String img;
	public int enabled;

}
