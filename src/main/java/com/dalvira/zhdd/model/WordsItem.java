/*
 * Serializable word entry with its own id, parent p_id, text and an integer type.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

public class WordsItem implements Serializable {

	private static final long serialVersionUID = -2416860855280253264L;

	public int id;
	public int p_id;
	public String words;
	public int type;

}
