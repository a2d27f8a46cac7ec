/*
 * One answer choice; question_id names the question it belongs to.
 */
package com.dalvira.zhdd.model;

/**
 * 一道题的一个答案
 */
public class LeQuestionAnswer {
	public int id;
	public int question_id;
	public String content;
}
