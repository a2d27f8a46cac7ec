/*
 * Single callback receiving the ResponseResult of a request.
 */
package com.dalvira.zhdd.intface;

import com.dalvira.zhdd.util.ResponseResult;

public interface IResponseListener {
    void onRecieveData(ResponseResult rst);
}
