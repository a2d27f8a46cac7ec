/*
 * Registers an account from a phone number and a password. onClick validates both fields, posts
 * them in the background through submit, and on success stores the credentials in preferences and
 * returns to LoginActivity. submit and doneMessage are protected hooks, so a subclass can reuse
 * the same validation and flow with another endpoint and message.
 */
package com.dalvira.zhdd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;

import org.droidparts.annotation.inject.InjectView;

import java.util.HashMap;

/**
 * 注册：手机号和密码，成功后回到登录页并填好
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	@InjectView(id = R.id.register_phone)
	private EditText mPhone;
	@InjectView(id = R.id.register_password)
	private EditText mPassword;
	/**
	 * click = true routes taps on the submit button to this activity's onClick.
	 */
	@InjectView(id = R.id.register_submit, click = true)
	protected Button mSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		setTitle("注册");
	}

	@Override
	public void onClick(View v) {
		// Both values are trimmed, so spaces around the password are neither sent nor stored.
		final String phone = mPhone.getText().toString().trim();
		final String password = mPassword.getText().toString().trim();
		// The phone must be exactly eleven digits; ten digits or a leading "+" fail.
		if (!phone.matches("\\d{11}")) {
			toastShow("请输入正确的手机号");
			return;
		}
		// Length is counted after trimming, so "  abc12  " counts as 5 and is rejected.
		if (Tools.isEmpty(password) || password.length() < 6) {
			toastShow("密码至少6位");
			return;
		}
		showloading("正在提交...");
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity aty) {
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("mobile", phone);
				param_.put("password", password);
				param_.put("platform", "android");
				param_.put("key", "YOUR_API_KEY");
				return submit(param_);
			}

			@Override
			public void onRecieveData(Activity aty, ResponseResult rst) {
				dismissLoading();
				if (!rst.isSuccess()) {
					// Status -1 is shown as a network error, and any other failure shows the
					// server's text.
					toastShow(rst.status == -1 ? "请检查网络连接!" : rst.data);
					return;
				}
				toastShow(doneMessage());
				// 记下手机号和密码，重新打开的登录页会把它们填好
				getSharedPreferences("com.dalvira.zhdd.user", MODE_PRIVATE).edit()
						.putString("user_telephone", phone).putString("pwd", password).apply();
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				// CLEAR_TOP reuses a LoginActivity already in the stack and clears the screens
				// above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}).execute();
	}

	/** 后台提交，密码以MD5发送 */
	protected ResponseResult submit(HashMap<String, Object> param_) {
		return HttpUtils.startRequestEncrypt(HttpUtils.API_URL + "/api/2.0/member/register", param_, "POST");
	}

	protected String doneMessage() {
		return "注册成功";
	}
}
