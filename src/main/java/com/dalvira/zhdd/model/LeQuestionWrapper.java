/*
 * Holds an assessment's info text together with the questions asked in it.
 */
package com.dalvira.zhdd.model;

import java.util.ArrayList;

/**
 * 一次成长测评：标题与题目
 */
public class LeQuestionWrapper {
	public String info;
	public ArrayList<LeQuestion> questions;
}
