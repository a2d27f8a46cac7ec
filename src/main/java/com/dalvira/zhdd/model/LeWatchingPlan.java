/*
 * Holds only the date of a watching plan, as a string.
 */
package com.dalvira.zhdd.model;

/**
 * 某天的观看计划
 */
public class LeWatchingPlan {
	public String date;
}
