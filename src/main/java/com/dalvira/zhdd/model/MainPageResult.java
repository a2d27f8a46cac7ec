/*
 * Home page data for a day; growth_info and current_growth_info share the CurrentGrowth_info type.
 */
package com.dalvira.zhdd.model;

import java.util.ArrayList;

/**
 * 某天的首页数据：观看计划、亲子互动任务与成长阶段
 */
public class MainPageResult {
	public ArrayList<LeWatchingPlan> clause;
	public ArrayList<LeAudioActionPlan> audio_interaction;
	public CurrentGrowth_info growth_info;
	public CurrentGrowth_info current_growth_info;
}
