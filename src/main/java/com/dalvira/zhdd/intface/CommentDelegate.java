/*
 * Callbacks for the like and publish-comment actions on the item at position.
 */
package com.dalvira.zhdd.intface;

/**
 * 功  能：点击委托
 */

public interface CommentDelegate {

    void likeDelegate(int position);
    void publishCommentDelegate(int position);
}
