/*
 * Two-step async request: doInbackground builds a ResponseResult, and onRecieveData then receives
 * it with the activity.
 */
package com.dalvira.zhdd.intface;

import android.app.Activity;

import com.dalvira.zhdd.util.ResponseResult;

/**
 * 功  能：异步处理函数接口，处理网络异步请求-由后台线程执行该异步任务的步骤
 */

public interface IAsyncTask {
    ResponseResult doInbackground(Activity aty);
    void onRecieveData(Activity aty,ResponseResult rst);
}
