/*
 * Serializable category record holding only an id and a name.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

public class TipWordCategoryItem implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int id;
	public String name;

}
