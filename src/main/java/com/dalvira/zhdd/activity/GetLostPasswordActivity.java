/*
 * Reuses the registration form to reset a password; only the title, button text, encrypted PUT
 * request to the password endpoint and done message differ from RegisterActivity.
 */
package com.dalvira.zhdd.activity;

import android.os.Bundle;

import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ResponseResult;

import java.util.HashMap;

/**
 * 找回密码：手机号和新密码，成功后回到登录页并填好
 */
public class GetLostPasswordActivity extends RegisterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("找回密码");
		mSubmit.setText("重置密码");
	}

	@Override
	protected ResponseResult submit(HashMap<String, Object> param_) {
		return HttpUtils.startRequestEncrypt(HttpUtils.API_URL + "/api/2.0/member/password", param_, "PUT");
	}

	@Override
	protected String doneMessage() {
		return "密码已重置";
	}
}
