/*
 * Adds no fields to LeHotRecomStory; it declares only its own serial version.
 */
package com.dalvira.zhdd.model;

/**
 * 合集里一个可配音的故事，字段与推荐故事相同
 */
public class DubItem extends LeHotRecomStory {
	private static final long serialVersionUID = 1L;
}
