/*
 * One habit plan for a day, with its time as an HH:mm:ss string. allowEditTime is a boolean,
 * unlike the int flags is_customized and status.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 某天的一个习惯计划
 */
public class HabitPlan implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public int habit_id;
	public int is_customized;//1 自定义习惯
	public int day;//已坚持天数
	public int status;//1 已执行
	public String time;//HH:mm:ss
	public String name;
	public String img;
	public String mp3_url;
	public String macid;
	public boolean allowEditTime;
}
