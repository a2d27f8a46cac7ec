/*
 * Callback receiving the AlbumItem that was clicked in a recommendation grid.
 */
package com.dalvira.zhdd.intface;

import com.dalvira.zhdd.model.AlbumItem;

public interface OnRecommendItemClickListener {
    void onRecommendItemClick(AlbumItem item);
}
