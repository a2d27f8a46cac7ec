/*
 * A day's interaction id, date string and list of actions.
 */
package com.dalvira.zhdd.model;

import java.util.ArrayList;

/**
 * 某天的亲子互动任务
 */
public class LeAudioActionPlan {
	public String date;
	public int interaction_id;
	public ArrayList<LeAudioActionItem> actions;
}
