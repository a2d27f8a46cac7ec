/*
 * Holds a single growth-stage number in growth_period.
 */
package com.dalvira.zhdd.model;

/**
 * 成长阶段
 */
public class CurrentGrowth_info {
	public int growth_period;
}
