/*
 * Lists the user's system messages in a pull-to-refresh list paged by mLastPage, and lets the user
 * select and delete them. loadData runs an Rx chain: the request runs on an io thread and results
 * arrive on the main thread. There a filter drops failed responses, the subscriber parses one page
 * into mSysMessageAdapterList, and doOnCompleted merges that buffer into mSysMessageList and
 * creates or refreshes the adapter. The title bar's right button toggles edit mode, where taps
 * toggle selection and the bottom bar offers select-all and delete; outside edit mode a tap opens
 * the message details. Deleting sends one request per selected message and removes them from the
 * list once all requests have completed.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.MyMessageAdapter;
import com.dalvira.zhdd.model.LeSysMessage;
import com.dalvira.zhdd.model.LeSysMessageWrapper;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.pulltorefresh.PullToRefreshLayout;
import com.dalvira.zhdd.pulltorefresh.PullableListView;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.LePreference;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

	@InjectView(id = R.id.content_views)
	private PullableListView listview;
    @InjectView(id = R.id.refresh_view)
    private PullToRefreshLayout pullToRefreshLayout;
    @InjectView(click = true, id = R.id.delete)
    private Button delete;
	@InjectView(click = true, id = R.id.select)
	private Button select;
	@InjectView(id = R.id.bottomlyt)
	private LinearLayout bottomlyt;
	@InjectView(id = R.id.emptyview)
	private ImageView emptyview;

	/**
	 * Last parsed page; its total is compared with the list size to detect that every message has
	 * been loaded.
	 */
	private LeSysMessageWrapper mLeSysMessageWrapper;
	/**
	 * deleteItemCount is the number of delete requests sent by one Delete press, and delIndex
	 * counts their completions; together they make the list update happen once per batch.
	 */
	private int deleteItemCount;
	private int delIndex;
	private MyMessageAdapter adapter;
	/**
	 * One-based page number sent with each request; onLoadMore increments it before loading, and
	 * failed or empty pages decrement it back.
	 */
	private int mLastPage = 1;
    private String xml = "";
    private LeUser mLeUser;
	/**
	 * Every message on screen; the adapter is built on this same list, so it is changed in place
	 * and never reassigned after onCreate.
	 */
	private List<LeSysMessage> mSysMessageList;
	/**
	 * Buffer for the latest page; the subscriber may swap in the wrapper's own list, and
	 * doOnCompleted appends it to mSysMessageList.
	 */
	private ArrayList<LeSysMessage> mSysMessageAdapterList;
	/**
	 * True only for a pull-down refresh, telling doOnCompleted to clear mSysMessageList before
	 * appending; it is reset after every completion.
	 */
	public boolean isrefreshlist = false;
	private boolean canLoadMore = true;
	/**
	 * Messages sent for deletion by the current Delete press; they are removed from
	 * mSysMessageList together.
	 */
	private List<LeSysMessage> mDeleteList;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mymessage);
        setTitle("我的消息");
        // Stores a flag under clickmymsg recording that this screen has been opened.
        LePreference.getInstance().save("clickmymsg", "1");
        mLeUser = LeXiaoXiaoBanApp.getInstance().getLeUser();
        mSysMessageList = new ArrayList<LeSysMessage>();
        mSysMessageAdapterList = new ArrayList<LeSysMessage>();
        mDeleteList = new ArrayList<LeSysMessage>();
        getbtn_right().setVisibility(View.VISIBLE);
        getbtn_right().setBackgroundResource(R.drawable.edit_btn);
        getbtn_right().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility of bottomlyt doubles as the edit-mode flag. Leaving edit mode
                // clears every selection, so nothing stays marked for the next edit.
                if (bottomlyt.isShown()) {
                    adapter.setSelectAll(false);
                    bottomlyt.setVisibility(View.GONE);
                    if (mSysMessageList != null && !mSysMessageList.isEmpty()) {
                        for (LeSysMessage ls : mSysMessageList) {
                            ls.selected = false;
                        }
                    }
                    adapter.setEditor(false);
                    adapter.notifyDataSetChanged();
                    getbtn_right().setBackgroundResource(R.drawable.edit_btn);
                } else {
                    bottomlyt.setVisibility(View.VISIBLE);
                    adapter.setEditor(true);
                    adapter.notifyDataSetChanged();
                    getbtn_right().setBackgroundResource(R.drawable.cancle);
                }
            }
        });
        listview.setOnItemClickListener(this);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh restarts at page 1 and sets isrefreshlist, so the finished load
                // replaces the list instead of appending to it.
                mLastPage = 1;
                isrefreshlist = true;
                // 下拉刷新操作
                loadData(true);

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                isrefreshlist = false;
                // 加载操作
                mLastPage++;
                loadData(true);
            }
        });
        loadData(true);

    }

    /**
     * isShow shows the loading indicator, which doOnCompleted dismisses; each call here passes
     * true.
     */
    private void loadData(boolean isShow) {
        if (isShow)
            showloading("");
        Async.start(new Func0<ResponseResult>() {

            @Override
            public ResponseResult call() {
                HashMap<String, Object> param_ = new HashMap<String, Object>();
                param_.put("sno", mLeUser.sno);
                param_.put("page", mLastPage);
                param_.put("key", "API_KEY_PLACEHOLDER");
                return HttpUtils.startRequest(
                        HttpUtils.API_URL + "/api/2.0/member/message", param_,
                        "GET");
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<ResponseResult, Boolean>() {
                    @Override
                    public Boolean call(ResponseResult result) {
                        // A null result, or one that Tools.isNotEmpty rejects, counts as a failure
                        // without calling isSuccess.
                        boolean success = result != null && Tools.isNotEmpty(result) ? result.isSuccess() : false;
                        if (!success) {
                            toastShow("获取系统信息失败");
                            // The subscriber skips a failed page, so its buffer and page are undone here.
                            if (mSysMessageAdapterList != null)
                                mSysMessageAdapterList.clear();
                            mLastPage--;
                        }
                        return success;
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // This runs after the subscriber and also when the filter dropped the
                        // page; in that case the cleared buffer adds no messages.
                        dismissLoading();

                        if (isrefreshlist) {
                            mSysMessageList.clear();
                        }
                        mSysMessageList.addAll(mSysMessageAdapterList);
                        // Example: refreshing when page 1 comes back empty lowers mLastPage to 0,
                        // which takes the else branch once the adapter exists.
                        if (mLastPage >= 1 || adapter == null) {
                            // The adapter is created on the first completed load, even an empty
                            // one, and gets emptyview so the image shows while the list has no
                            // rows.
                            if (adapter == null) {
                                if (Tools.isEmpty(mSysMessageList)) {
                                    adapter = new MyMessageAdapter(MyMessageActivity.this,
                                            (ArrayList<LeSysMessage>) mSysMessageList);
                                } else {
                                    adapter = new MyMessageAdapter(MyMessageActivity.this,
                                            (ArrayList<LeSysMessage>) mSysMessageList);
                                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                }
                                listview.setAdapter(adapter);
                                listview.setEmptyView(emptyview);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // When the list size equals the server's total, both pull directions
                            // finish with DONE; for example, a total of 25 is reached after pages
                            // of 20 and 5 are appended.
                            if (mSysMessageList != null && mLeSysMessageWrapper != null
                                    && mSysMessageList.size() == mLeSysMessageWrapper.total) {
                                canLoadMore = false;
                                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.DONE);
                                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.DONE);
                            } else {
                                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                            }
                        } else {
                            // mLastPage is below 1 and the adapter already exists, so both
                            // gestures end with FAIL.
                            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                        isrefreshlist = false;
                    }
                }).subscribe(new Action1<ResponseResult>() {
            @Override
            public void call(ResponseResult result) {
                if (Tools.isNotEmpty(result)) {
                    try {
                        // A parse failure leaves the wrapper null, which is handled below like an
                        // empty page.
                        mLeSysMessageWrapper = JsonSerializer.getInstance().deserialize(result.data, LeSysMessageWrapper.class);
                    } catch (Exception e) {
                        mLeSysMessageWrapper = null;
                    }

                    if (mSysMessageAdapterList != null)
                        mSysMessageAdapterList.clear();
                    if (mLeSysMessageWrapper != null) {
                        if (Tools.isNotEmpty(mLeSysMessageWrapper.data)) {
                            if (mSysMessageAdapterList != null)
                                mSysMessageAdapterList.clear();
                            // The buffer becomes the wrapper's own list, so doOnCompleted appends
                            // exactly this page.
                            mSysMessageAdapterList = (ArrayList<LeSysMessage>) mLeSysMessageWrapper.data;
                        } else {
                            // An empty or unparsable page undoes the increment, so the next
                            // load-more asks for the same page again.
                            mLastPage--;
                        }
                    } else {
                        mLastPage--;
                    }

                }
            }
        });
    }

	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return xml;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}

    /**
     * Sends one DELETE for the message id; doOnCompleted counts completions, so the list is
     * updated only after the batch's last request.
     */
    private void deleteMessage(LeSysMessage ls){
	    Async.start(new Func0<ResponseResult>() {
            @Override
            public ResponseResult call() {
                HashMap<String, Object> param_ = new HashMap<String, Object>();
                param_.put("sno", mLeUser.sno);
                param_.put("key", "API_KEY_PLACEHOLDER");
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/message/" + ls.id, param_, "DELETE");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<ResponseResult, Boolean>() {
                    @Override
                    public Boolean call(ResponseResult result) {
                        return result != null && Tools.isNotEmpty(result) ? result.isSuccess() : false;
                    }
                }).doOnCompleted(new Action0() {
            @Override
            public void call() {
                // Completion arrives whether or not the filter passed the result, so each request
                // of the batch advances delIndex.
                delIndex++;
                //如果删除的索引是最后的，那么就执行通知适配器数据，作用就是:只执行一次通知数据改变
                if (delIndex == deleteItemCount) {
                    mSysMessageList.removeAll(mDeleteList);
                    adapter.notifyDataSetChanged();
                }
            }

        }).subscribe(new Action1<ResponseResult>() {
            @Override
            public void call(ResponseResult result) {
                // Only results the filter passed reach here, so the toast appears once per
                // successful delete.
                if (result.isSuccess()) {
                    toastShow("删除信息成功");
                }
            }
        });
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.delete:
			// Batch state is reset before any request is sent, since each completion compares
			// delIndex with deleteItemCount.
			mDeleteList.clear();
			boolean hasDeleteItem = false;
			deleteItemCount = 0;
            delIndex = 0;
			// deleteItemCount is fixed in a first pass before the second pass sends requests, so
			// every completion compares against the full batch size.
			if(mSysMessageList != null && !mSysMessageList.isEmpty()){
				for(LeSysMessage ls : mSysMessageList){
					if(ls.selected){
						deleteItemCount++;
					}
				}
				for (LeSysMessage ls : mSysMessageList) {
					if (ls.selected) {
						hasDeleteItem = true;
						mDeleteList.add(ls);
                        deleteMessage(ls);
					}
				}
			}
			// With no selection nothing is sent and the user is prompted instead.
			if (!hasDeleteItem) {
				toastShow("请选择删除条目");
				return;
			}
			break;
		case R.id.select:
			// The button's own label tracks the state: the select-all label marks every message
			// and switches to the cancel label, which does the reverse; any other label does
			// nothing.
			if(select.getText().toString().equals("全选")){
				adapter.setSelectAll(true);
				for (LeSysMessage ls : mSysMessageList) {
					ls.selected = true; 
				}
				adapter.notifyDataSetChanged();
				select.setText("取消全选");
			}else if(select.getText().toString().equals("取消全选")){
				adapter.setSelectAll(false);
				for (LeSysMessage ls : mSysMessageList) {
					ls.selected = false; 
				}
				
				adapter.notifyDataSetChanged();
				select.setText("全选");
			}
			
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In edit mode a tap flips the row's checkbox, found as the row itself or its radiobtn
		// child, and copies the new state to the item's selected flag. With no checkbox, isChecked
		// stays false and the item becomes selected.
		if (adapter != null && adapter.isEditor()) {
			boolean isChecked = false;
			CheckBox cbx = null;
			if (view instanceof CheckBox) {
				cbx = (CheckBox) view;
			} else {
				cbx = (CheckBox) view.findViewById(R.id.radiobtn);
			}
			if (cbx != null) {
				isChecked = cbx.isChecked();
				cbx.setChecked(!isChecked);
			}
			if(mSysMessageList != null && !mSysMessageList.isEmpty()){
				LeSysMessage ls = mSysMessageList.get(position);
				if (ls != null) {
					ls.selected = !isChecked;
				}
			}
		} else {
			
			// Outside edit mode the message is marked read before the details screen opens with it
			// as a Serializable extra.
			LeSysMessage item = mSysMessageList.get(position);
			mSysMessageList.get(position).read = true;		
			Intent intent = new Intent();
			intent.setClass(this, MessageDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("MessageItem", item);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

    @Override
    protected void onResume() {
        // Rebinds the rows when the screen returns, for example from the details screen, so
        // changes made to the shared items, such as read, are drawn.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

}
