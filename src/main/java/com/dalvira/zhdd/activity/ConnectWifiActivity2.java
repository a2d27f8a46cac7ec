/*
 * Binds a device to the signed-in user by sending the device number and the Wi-Fi name and
 * password to the server. The device field is pre-filled from the current baby. On success the
 * returned device is stored on the user, copied into global config fields, saved locally and set
 * on the application. The user then fills in baby info, unless the screen was opened from
 * DevicePropertyActivity. If there is no user, the app goes to the login page instead.
 */
package com.dalvira.zhdd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;

import org.droidparts.annotation.inject.InjectView;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * 绑定设备：设备编号，以及交给设备的Wi-Fi名称和密码。绑定后填写宝宝信息；从设备详情进入时回到设备详情
 */
public class ConnectWifiActivity2 extends BaseActivity implements View.OnClickListener {
	@InjectView(id = R.id.device_id_edit)
	private EditText mDeviceId;
	@InjectView(id = R.id.wifi_name_edit)
	private EditText mWifiName;
	@InjectView(id = R.id.wifi_password_edit)
	private EditText mWifiPassword;
	@InjectView(id = R.id.bind_submit, click = true)
	private View mSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_wifi_layout);
		setTitle("连接网络");
		// getBaby may restore the device from local storage; when one exists, its id pre-fills the
		// field.
		if (LeXiaoXiaoBanApp.getInstance().getBaby() != null) {
			mDeviceId.setText(LeXiaoXiaoBanApp.getInstance().getBaby().id);
		}
	}

	@Override
	public void onClick(View v) {
		final String deviceId = mDeviceId.getText().toString().trim();
		if (Tools.isEmpty(deviceId)) {
			toastShow("请输入设备编号");
			return;
		}
		final LeUser user = LeXiaoXiaoBanApp.getInstance().getLeUser();
		if (user == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		showloading("正在绑定设备...");
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity aty) {
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", user.sno);
				param_.put("machine_id", deviceId);
				param_.put("ssid", mWifiName.getText().toString());
				// The Wi-Fi fields are sent untrimmed and may be empty.
				param_.put("wifi_password", mWifiPassword.getText().toString());
				param_.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/machine", param_, "POST");
			}

			@Override
			public void onRecieveData(Activity aty, ResponseResult rst) {
				dismissLoading();
				LeMachine machine = rst.isSuccess() ? JsonSerializer.getInstance().deserialize(rst.data, LeMachine.class) : null;
				if (machine == null) {
					// A status of -1 or empty data shows the network message; otherwise the
					// server's data text is shown as the error.
					toastShow(rst.status == -1 || Tools.isEmpty(rst.data) ? "请检查网络连接!" : rst.data);
					return;
				}
				onBound(user, machine);
			}
		}).execute();
	}

	private void onBound(LeUser user, LeMachine machine) {
		user.machine = machine;
		LeConfig.isDeviceBinded = true;
		LeConfig.MAC_ID = machine.id;
		LeConfig.babyname = machine.name;
		LeConfig.marker = machine.marker;
		// machine.ip has the form host:port; the first token sets the server host and the second
		// the file port. A value without a colon makes the second nextToken throw.
		if (Tools.isNotNullStr(machine.ip)) {
			StringTokenizer tokens = new StringTokenizer(machine.ip, ":");
			LeConfig.g_ServerIP = tokens.nextToken();
			LeConfig.FILE_PORT = Integer.parseInt(tokens.nextToken());
		}
		LeXiaoXiaoBanApp.getInstance().setUser(user);
		LeXiaoXiaoBanApp.getInstance().setBaby(machine);
		// Saving both lets getLeUser and getBaby restore them after the process restarts.
		Tools.saveLeUser(user);
		Tools.saveLeBaby(machine);
		toastShow("绑定成功");
		// When opened from DevicePropertyActivity, the screen just closes back to it.
		if (!"DevicePropertyActivity".equals(getIntent().getStringExtra("fromPage"))) {
			Intent intent = new Intent(this, FillInfoPopupActivity.class);
			intent.putExtra("fromPage", "BindDeviceActivity");
			startActivity(intent);
		}
		finish();
	}
}
