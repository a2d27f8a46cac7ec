/*
 * Serializable named collection of dubbing stories. The getters return the fields themselves, so
 * changing the returned list changes this item.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个配音故事合集：名称和其中的故事
 */
public class StoryCollectionItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public ArrayList<DubItem> story_collection;

	public String getName() {
		return name;
	}

	public ArrayList<DubItem> getStory_collection() {
		return story_collection;
	}
}
