/*
 * Start-page data for assessments: age as text, test count, continue flag.
 */
package com.dalvira.zhdd.model;

/**
 * 测评开始页：宝宝年龄、已测次数、能否继续上次的测评
 */
public class ResultTestMain {
	public String age;
	public int test_counts;
	public boolean can_continue;
}
