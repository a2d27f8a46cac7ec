/*
 * A local image, identified by media id and path. isSelected starts false and tracks picking.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 一张本机图片（媒体库中的 id 与文件路径），选择时带选中状态
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String imageId;
	public String sourcePath;
	public boolean isSelected = false;
}
