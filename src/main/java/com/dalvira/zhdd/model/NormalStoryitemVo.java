/*
 * Numbered story entry; isNeedVip marks stories that require membership.
 */
package com.dalvira.zhdd.model;

/**
 * 带编号的故事：标题、简介，是否要会员
 */
public class NormalStoryitemVo {
	public int no;
	public String title;
	public String descrtion;
	public boolean isNeedVip;
}
