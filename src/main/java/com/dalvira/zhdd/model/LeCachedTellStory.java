/*
 * Serializable type declaring no fields beyond its serial version.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 本地缓存的故事列表，以JSON保存在LePreference中
 */
public class LeCachedTellStory implements Serializable {
	private static final long serialVersionUID = 1L;
}
