/*
 * Serializable pair of an image string and a title.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

public class Type implements Serializable {
	private static final long serialVersionUID = 1L;

	public String img;
	public String title;

}
