/*
 * Wraps a server reply as a data string and an integer status, which the JSON constructors read
 * through HttpUtils. A status of 1 counts as success.
 */
package com.dalvira.zhdd.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseResult {
	public String data;
	public int status;

	public ResponseResult(JSONObject result) {
		data = HttpUtils.getData(result);
		status = HttpUtils.getStatus(result);		
	}
	/**
	 * Parses the text first, so malformed JSON throws JSONException before any field is set.
	 */
	public ResponseResult(String result) throws JSONException {
		this(new JSONObject(result));		
	}

	public ResponseResult(int code, String data, int status) {
		this.data = data;
		this.status = status;
	}

	public boolean isSuccess() {
		return status == 1;
	}


	@Override
	public String toString() {		
		return " "+data+" "+String.valueOf(status);
	}
}
