/*
 * Serializable category entry with parent p_id, a voice field and a list of SubCategoryItem
 * children, forming a two-level tree.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;
import java.util.List;

public class SubSubCategoryItem implements Serializable {
	
	private static final long serialVersionUID = -2416860855280253264L;
	
	public int id;
	public int p_id;
	public String name;
	public String img;
	public int enabled;
	public String voice;
	public List<SubCategoryItem> child;

}
