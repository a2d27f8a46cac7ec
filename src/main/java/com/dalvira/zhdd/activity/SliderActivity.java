/*
 * Shows the web page named by the "link" extra in a WebView and turns links containing
 * "xiaoxiaoban:" into in-app navigation instead of loading them. isURLMatching catches such links
 * and parseURL reads them as type:id fields: album, radio and cartoon links open
 * StoryDetailActivity directly, while story links go through toDubDetail, which fetches the story
 * and then opens RecordActivity. When the "shouldshare" extra is true, the top-right image opens a
 * PopWindow whose share, delete and cancel callbacks come back to this activity. The delete
 * callback confirms in a dialog and then sends a DELETE request for photo_cloud_id. The back key
 * walks the WebView history before leaving the screen.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.CarlaClassicVo;
import com.dalvira.zhdd.model.CartoonVo;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.util.CommonUtil;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.widget.CustomCommonDialog;
import com.dalvira.zhdd.widget.PopWindow;

import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

public class SliderActivity extends BaseActivity implements PopWindow.OnMenuClickListener {

	/**
	 * Bound to the layout's R.id.webView through the InjectView annotation; initView uses it right
	 * after setContentView.
	 */
	@InjectView(id = R.id.webView)
	private WebView slider;
	private String mUrl;
	private boolean shouldshare;
	/**
	 * Read from the intent only when shouldshare is true, defaulting to 0; the delete request puts
	 * it into the request path.
	 */
	private int photo_cloud_id;
	/** URL prefix */
	private static final String PREFIX = "xiaoxiaoban:";
	/** URL separator */
	private static final String SEPARATOR = ":";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slider_webview);
		setTitle("内容展示");
		initView();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initView() {

		// Loads an empty HTML document with drawable resources as its base URL before the real
		// link is loaded.
		slider.loadDataWithBaseURL("file:///android_res/drawable/", "",
				"text/html", "UTF-8", null);
		shouldshare = getIntent().getBooleanExtra("shouldshare", false);
		if (shouldshare) {
			// The share menu exists only in share mode, so the top-right image stays hidden
			// otherwise.
			photo_cloud_id = getIntent().getIntExtra("photo_cloud_id", 0);
			img_upright.setVisibility(View.VISIBLE);
			img_upright.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PopWindow popWindow = new PopWindow(SliderActivity.this);
					popWindow.setOnMenuClickListener(SliderActivity.this);
					popWindow.showPopupWindow(img_upright);
				}
			});
		}
		// The same "link" extra is loaded again at the end of initView, after all WebView settings
		// are applied.
		mUrl = getIntent().getStringExtra("link");
		// 载入页面
		slider.loadUrl(mUrl);
		slider.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				// Returning true keeps the WebView from loading any prefixed URL, even when
				// parseURL finds nothing to open.
				if (isURLMatching(url)) {
					return true;
				} else {
					// 如果待打开的URL不是本地格式，交给WebView自行加载
					return false;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Once a page finishes, the loading indicator is cleared and the page's own title
				// replaces the fixed title set in onCreate.
				notifyLoadingStop();
				dismissLoading();
				setTitle(view.getTitle());
			}
		});
		WebSettings settings = slider.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSaveFormData(true);
		// 允许执行js
		settings.setJavaScriptEnabled(true);

		// 允许开启dom存储空间
		settings.setDomStorageEnabled(true);
		// 不允许访问文件数据
		settings.setAllowFileAccess(false);
		// Pages can reach neither local files nor other origins through file URLs.
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		// 设置允许js弹出窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置支持缩放
		settings.setSupportZoom(true);

		// 允许插件
		settings.setPluginState(WebSettings.PluginState.ON);
		// 开启缓存机制
		settings.setAppCacheEnabled(true);

		// 获取WebView焦点，用户可以在网页上移动和选择文本等
		slider.requestFocus();
		// 滚动条覆盖在内容之上
		slider.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// JavaScript sees an object named "interface" that exposes no methods.
		slider.addJavascriptInterface(new Object() {
		}, "interface");
		slider.loadUrl(getIntent().getStringExtra("link"));
	}

	/**
	 * 检查URL是否与本地语法匹配并且执行相应动作.
	 * 
	 * @param url
	 *            需要检查的URL.
	 * @return 如果URL是本地定义，则返回true，否则返回false.
	 */
	protected boolean isURLMatching(final String url) {
		// The prefix may appear anywhere in the URL, but parseURL always skips the first
		// PREFIX.length() characters. A URL that does not start with the prefix is therefore split
		// from the wrong position.
		if (url.contains(PREFIX)) {
			// 解析链接
			parseURL(url);
			// True is returned whether or not parseURL finds a usable link.
			return true;
		}
		return false;
	}

	/** xiaoxiaoban:类型:ID URL格式解析 */
	private void parseURL(String url) {
		int len = url.length();
		int beginIndex = PREFIX.length();
		// The first 12 characters are removed and the rest is split on ":". Example:
		// "xiaoxiaoban:album:5:x:2" gives ["album","5","x","2"], so size is 4, id is 5 and sort is
		// 2. parts[2] is never read. String.split drops trailing empty strings, so
		// "xiaoxiaoban:story:" yields a single part.
		String[] parts = url.substring(beginIndex, len).split(SEPARATOR);
		int size = parts.length;
		// Links with fewer than two fields, or any URL containing "lexiaobao", open nothing.
		if (size < 2 || url.contains("lexiaobao")) {
			return;
		}
		// 获取类型
		String type = parts[0];
		// 获取ID; a link without a numeric id opens nothing
		int id;
		try {
			id = Integer.valueOf(parts[1]);
		} catch (NumberFormatException e) {
			return;
		}

		Intent intent = new Intent();

		/** 专辑、电台、动画类型，直接跳转故事详情 */
		if (type.equals("album") || type.equals("radio")
				|| type.equals("cartoon")) {
			// Album, radio and cartoon links need exactly four fields, and the fourth must be
			// numeric.
			if (size != 4) {
				return;
			}
			int sort;
			try {
				sort = Integer.valueOf(parts[3]);
			} catch (NumberFormatException e) {
				return;
			}
			intent.setClass(SliderActivity.this, StoryDetailActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("sort", sort);
			startActivity(intent);

		} else if (type.equals("story")) {
			// Story links need only the type and id and are resolved through a server request.
			toDubDetail(SliderActivity.this, id);
		} else {
			return;
		}

	}

	/**
	 * 根据ID查询故事，然后跳转到故事详情页面
	 * 
	 * @param id
	 *            故事ID
	 */
	private void toCollectionStoryDetail(final int id, final int bannerId) {
		// Requests the album by id in the background. On a successful, non-empty response it
		// deserializes a CartoonVo and opens StoryDetailActivity with the cartoon and banner id,
		// using a left-push animation. A null result, a failed result or empty data opens nothing.
		new AsyncTask<Void, Void, ResponseResult>() {

			@Override
			protected void onPostExecute(ResponseResult result) {
				if (result != null && result.isSuccess()) {
					String data = result.data;
					if (Tools.isNotNullStr(data)) {
						CartoonVo cartoon = JsonSerializer.getInstance()
								.deserialize(data, CartoonVo.class);
						Intent intent = new Intent(SliderActivity.this,
								StoryDetailActivity.class);
						intent.putExtra("cartoon", cartoon);
						intent.putExtra("banner_id", bannerId);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}

			}

			@Override
			protected ResponseResult doInBackground(Void... params) {
				// Prefers the in-memory user and falls back to the stored one; its sno is sent as
				// a request parameter.
				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
				if (lu == null) {
					lu = Tools.restoreLeUser();
				}
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("key", "YOUR_API_KEY");
				param_.put("sno", lu.sno);
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/catalog/album/" + id, param_, "GET");
			}
		}.execute();
	}

	/**
	 * 根据ID 查询配音详情
	 * 
	 * @param context
	 * @param id
	 *            配音ID
	 */
	public static void toDubDetail(final Context context, final int id) {
		// Static and Context-based, so any context can call it; FLAG_ACTIVITY_NEW_TASK lets a
		// non-Activity context start RecordActivity.
		new AsyncTask<Void, Void, ResponseResult>() {

			@Override
			protected void onPostExecute(ResponseResult result) {
				if (Tools.isNotEmpty(result) && result.isSuccess()) {
					try {
						JSONObject jsonObject = new JSONObject(result.data);
						CarlaClassicVo ccv = new CarlaClassicVo();
						ccv.id = id;
						Intent intent = new Intent();
						// Each field is copied only when present and non-null, so missing fields
						// keep their CarlaClassicVo defaults; length is parsed from the value's
						// string form.
						if (!jsonObject.isNull("name")) {
							ccv.name = jsonObject.get("name").toString();

						}
						if (!jsonObject.isNull("lines")) {
							ccv.lines = jsonObject.get("lines").toString();
						}

						if (!jsonObject.isNull("length")) {
							ccv.length = Integer.parseInt(jsonObject.get(
									"length").toString());
						}
						if (!jsonObject.isNull("category_id")) {
							ccv.category_id = jsonObject.get("category_id").toString();
						}
						if (!jsonObject.isNull("url")) {
							ccv.url = jsonObject.get("url").toString();
						}

						if (!jsonObject.isNull("cover")) {
							ccv.cover = jsonObject.get("cover").toString();
						}
						intent.setClass(context, RecordActivity.class);
						intent.putExtra("carlaclassic", ccv);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			protected ResponseResult doInBackground(Void... params) {
				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
				if (lu == null) {
					lu = Tools.restoreLeUser();
				}
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", lu.sno);
				param_.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/catalog/story/" + id, param_, "GET");
			}
		}.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first steps back through the WebView history and leaves the activity only when no
		// earlier page remains.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && slider.canGoBack()) {
			slider.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onClickShare() {
		// Share only shows a toast.
		CommonUtil.showToask(this, "敬请期待!");
	}

	@Override
	public void onClickDelete() {

		// Cancel just closes the dialog; only the positive button sends the delete request.
		CustomCommonDialog.Builder cdb = new CustomCommonDialog.Builder(this).setMessage("确定要删除吗？删除后不可恢复。")
				.setTitle("删除提示").setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int id) {

						// Runs the DELETE request through CustomAsyncTask with the current user's
						// sno.
						new CustomAsyncTask(SliderActivity.this, new IAsyncTask() {

							@Override
							public ResponseResult doInbackground(Activity activity) {
								LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
								if (lu == null)
									lu = Tools.restoreLeUser();
								HashMap<String, Object> param_ = new HashMap<String, Object>();
								param_.put("sno", lu.sno);
								return HttpUtils.startRequest(HttpUtils.API_URL
										+ "/api/2.0/member/photocloud/"+photo_cloud_id, param_, "DELETE");
							}

							@Override
							public void onRecieveData(Activity activity, ResponseResult result) {
								// On success the dialog is closed and the screen is finished. On
								// failure the server message is shown as a toast. The loading
								// indicator is dismissed in both cases.
								if (result.isSuccess()) {
									dialog.dismiss();
									SliderActivity.this.finish();
								} else {
									toastShow(result.data);
								}
								dismissLoading();
							}
						}).execute();
					}
				});
		cdb.create().show();
	}

	/**
	 * Cancel needs no action here.
	 */
	@Override
	public void onClickCancel() {
	}
}
