/*
 * One assessment question with its text, image and answer choices, plus the chosen answer_id.
 */
package com.dalvira.zhdd.model;

import java.util.ArrayList;

/**
 * 测评的一道题；answer_id 为已答的答案（0 为未答）
 */
public class LeQuestion {
	public int id;
	public String content;
	public String img;
	public int answer_id;
	public ArrayList<LeQuestionAnswer> answers;
}
