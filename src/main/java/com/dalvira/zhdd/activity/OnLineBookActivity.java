/*
 * Lists online textbooks fetched from a catalog endpoint, lets the user narrow them with a
 * drop-down filter, and records tapped books before opening their contents screen. onCreate wires
 * the top-right button to toggle the filter popup, loads the list once with no filter, and handles
 * list taps. The popup and initData share selectArr: taps in the popup flip its flags, and the
 * submit button reruns initData, which turns the flags into request parameters. Fetched books
 * replace mBookList, which the adapter displays and the tap handler indexes, so both stay aligned
 * by position.
 */
package com.dalvira.zhdd.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.OnlineBookListAdapter;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.BookItem;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.LePreference;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;

public class OnLineBookActivity extends BaseActivity {

    @InjectView(id = R.id.content_views)
    private ListView content_views;
    @InjectView(id = R.id.gray_layout)
    private View gray_layout;
    private OnlineBookListAdapter adapter;
    private PopupWindow popupwindow;
    private ArrayList<BookItem> mBookList = new ArrayList<BookItem>();
    /**
     * One flag per filter view, in tvList order. Indices 0-2 form one group and 3-12 another, and
     * a tap leaves at most one flag true per group. The array outlives each popup, so a rebuilt
     * popup shows the last choice.
     */
    private boolean[] selectArr = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false};
    private int currentPosition;

    private void initData() {
        // Entries 0-2 of selectArr select s_id, entries 3-12 select g_id
        int s_id = 0, g_id = 0;
        // The first set flag wins. With none set, s_id stays 0 and is left out of the request.
        // Example: selectArr[1] true gives s_id 2.
        for (int i = 0; i < 3; i++) {
            if (selectArr[i]) {
                s_id = i + 1;
                break;
            }
        }
        // Index 3 maps to g_id 1 and index 12 to g_id 10, so selectArr[5] true gives g_id 3.
        for (int i = 3; i < 13; i++) {
            if (selectArr[i]) {
                g_id = i - 2;
                break;
            }
        }

        // The anonymous task needs final copies. Values are captured now, so flag changes made
        // while the request runs do not alter it.
        final int finalSId = s_id, finalGId = g_id;
        new CustomAsyncTask(this, new IAsyncTask() {

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                // Without non-empty data and a success result, the current list is left as it is.
                if (Tools.isNotEmpty(result.data) && result.isSuccess()) {
                    ArrayList<BookItem> books = null;
                    try {
                        // Any exception here leaves books null, which the check below treats like
                        // an empty result.
                        books = JsonSerializer.getInstance().deserialize(result.data, ArrayList.class, BookItem.class);
                    } catch (Exception e) {
                    }
                    // A null or empty result leaves the list showing the previous books, which
                    // stay the ones a tap opens.
                    if (books != null && !books.isEmpty()) {
                        mBookList = books;
                        // The adapter is created on the first non-empty result and reused
                        // afterwards. It is handed the new list so its positions match mBookList.
                        if (adapter == null) {
                            adapter = new OnlineBookListAdapter(OnLineBookActivity.this, mBookList);
                            content_views.setAdapter(adapter);
                        } else {
                            adapter.updateData(mBookList);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, Object> param_ = new HashMap<String, Object>();
                param_.put("key", "YOUR_API_KEY");
                // Zero means nothing was chosen in that group, so the parameter is omitted rather
                // than sent as 0.
                if (finalSId > 0) {
                    param_.put("s_id", finalSId);
                }
                if (finalGId > 0) {
                    param_.put("g_id", finalGId);
                }
                return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/xueban/book", param_, "GET");
            }
        }).execute();
    }

    /**
     * Builds a new popup on each opening, colours every filter view from selectArr and attaches
     * its handlers. The caller must show it and reveal gray_layout.
     */
    public void initmPopupWindowView() {
        // 获取自定义布局文件popview_item.xml的视图
        View customView = getLayoutInflater().inflate(R.layout.popview_item, null, false);
        // 创建PopupWindow实例,宽度为屏幕宽度,高度自适应
        popupwindow = new PopupWindow(customView, Tools.getScreenWidth(this), LayoutParams.WRAP_CONTENT);
        // 设置动画效果
        popupwindow.setAnimationStyle(R.style.AnimationFade);
        popupwindow.setTouchable(true);
        popupwindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the window can dismiss it on older
        // platform versions.
        popupwindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Touches that reach the popup's own layout close it and hide the dimming overlay.
        // Returning false lets the event carry on.
        customView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                    gray_layout.setVisibility(View.GONE);
                }
                return false;
            }
        });

        final  TextView tv_english = (TextView) customView.findViewById(R.id.tv_english);
        final TextView tv_yuwen = (TextView) customView.findViewById(R.id.tv_yuwen);
        final TextView tv_math = (TextView) customView.findViewById(R.id.tv_math);
        final TextView tv_qimeng = (TextView) customView.findViewById(R.id.tv_qimeng);
        final TextView tv_grand1 = (TextView) customView.findViewById(R.id.tv_grand1);
        final TextView tv_grand2 = (TextView) customView.findViewById(R.id.tv_grand2);
        final TextView tv_grand3 = (TextView) customView.findViewById(R.id.tv_grand3);
        final TextView tv_grand4 = (TextView) customView.findViewById(R.id.tv_grand4);
        final TextView tv_grand5 = (TextView) customView.findViewById(R.id.tv_grand5);
        final TextView tv_grand6 = (TextView) customView.findViewById(R.id.tv_grand6);
        final TextView tv_grand7 = (TextView) customView.findViewById(R.id.tv_grand7);
        final TextView tv_grand8 = (TextView) customView.findViewById(R.id.tv_grand8);
        final TextView tv_grand9 = (TextView) customView.findViewById(R.id.tv_grand9);
        Button btn_submit = (Button) customView.findViewById(R.id.btn_submit);
        // Submitting closes the popup and refetches with the current flags. Taps have already
        // changed the flags, so closing without submitting keeps the selection but does not reload
        // the list.
        btn_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                    gray_layout.setVisibility(View.GONE);
                }
                initData();
            }
        });
        // This order must match the index layout of selectArr. The first three views feed s_id and
        // the remaining ten feed g_id in initData.
        final ArrayList<TextView> tvList = new ArrayList<TextView>();
        tvList.add(tv_english);
        tvList.add(tv_yuwen);
        tvList.add(tv_math);
        tvList.add(tv_qimeng);
        tvList.add(tv_grand1);
        tvList.add(tv_grand2);
        tvList.add(tv_grand3);
        tvList.add(tv_grand4);
        tvList.add(tv_grand5);
        tvList.add(tv_grand6);
        tvList.add(tv_grand7);
        tvList.add(tv_grand8);
        tvList.add(tv_grand9);
        for (int i = 0; i < 3; i++) {
            final int index = i;
            if (selectArr[i]) {
                tvList.get(i).setBackgroundResource(R.drawable.round_corner_with_blue_stroke);
            } else {
                tvList.get(i).setBackgroundResource(R.drawable.round_corner_with_gray_strokeonly);
            }
            tvList.get(i).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping toggles the flag. Turning it on clears the other two flags in
                    // indices 0-2, so a second tap on a selected view leaves that group empty. All
                    // thirteen backgrounds are then redrawn from the flags.
                    selectArr[index] = !selectArr[index];
                    if (selectArr[index]) {
                        for (int i = 0; i < 3; i++) {
                            if (i != index) {
                                selectArr[i] = false;
                            }
                        }
                    }
                    for (int i = 0; i < tvList.size(); i++) {
                        if (selectArr[i]) {
                            tvList.get(i).setBackgroundResource(R.drawable.round_corner_with_blue_stroke);
                        } else {
                            tvList.get(i).setBackgroundResource(R.drawable.round_corner_with_gray_strokeonly);
                        }
                    }
                }
            });
        }
        for (int i = 3; i < tvList.size(); i++) {
            final int index = i;
            if (selectArr[i]) {
                tvList.get(i).setBackgroundResource(R.drawable.round_corner_with_blue_stroke);
            } else {
                tvList.get(i).setBackgroundResource(R.drawable.round_corner_with_gray_strokeonly);
            }
            tvList.get(i).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same toggle for indices 3-12. Only this group is cleared, so the choice in
                    // indices 0-2 survives.
                    selectArr[index] = !selectArr[index];
                    if (selectArr[index]) {
                        for (int i = 3; i < tvList.size(); i++) {
                            if (i != index) {
                                selectArr[i] = false;
                            }
                        }
                    }
                    for (int i = 0; i < tvList.size(); i++) {
                        if (selectArr[i]) {
                            tvList.get(i).setBackgroundResource(R.drawable.round_corner_with_blue_stroke);
                        } else {
                            tvList.get(i).setBackgroundResource(R.drawable.round_corner_with_gray_strokeonly);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_book);
        setTitle("在线课本");
        mTvUpright.setVisibility(View.VISIBLE);
        mTvUpright.setText("筛选");
        mTvUpright.setTextColor(Color.BLACK);
        mTvUpright.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-null popupwindow is taken to mean the popup is open, so it is closed.
                // Otherwise a new one is built and shown 6dp below the button, converted to
                // pixels, with the overlay made visible.
                if (popupwindow != null) {
                    popupwindow.dismiss();
                    gray_layout.setVisibility(View.GONE);
                    popupwindow = null;
                } else {
                    initmPopupWindowView();
                    popupwindow.showAsDropDown(v, 0, Tools.getPixelByDip(OnLineBookActivity.this, 6));
                    gray_layout.setVisibility(View.VISIBLE);
                }
            }
        });
        // The first load runs with every flag false, so neither s_id nor g_id is sent.
        initData();
        content_views.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                // position indexes mBookList, which is the same list the adapter was given.
                intent.putExtra("bookitem", mBookList.get(position));
                final BookItem item = mBookList.get(position);
                // "clickBookInfo" holds a JSON array of tapped books. A book is added only if no
                // stored entry has the same name, ignoring case. The "modifybookinfo" broadcast is
                // sent only when a book is added.
                String bookList = LePreference.getInstance().getString("clickBookInfo");
                if (Tools.isNotEmpty(bookList)) {
                    ArrayList<BookItem> bkList = JsonSerializer.getInstance().deserialize(bookList, ArrayList.class, BookItem.class);
                    boolean find = false;
                    for (BookItem bk : bkList) {
                        if (bk != null && bk.name.equalsIgnoreCase(item.name)) {
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        bkList.add(item);
                        Intent it = new Intent();
                        it.setAction("modifybookinfo");
                        sendBroadcast(it);
                    }
                    // The list is written back even when no book was added.
                    LePreference.getInstance().save("clickBookInfo", JsonSerializer.getInstance().serialize(bkList));
                } else {
                    // With no stored list yet, a new one is started holding just this book, and
                    // the broadcast is sent.
                    ArrayList<BookItem> bkList = new ArrayList<BookItem>();
                    bkList.add(item);
                    Intent it = new Intent();
                    it.setAction("modifybookinfo");
                    sendBroadcast(it);
                    LePreference.getInstance().save("clickBookInfo", JsonSerializer.getInstance().serialize(bkList));
                }
                // The contents screen receives the tapped book under the "bookitem" extra.
                intent.setClass(OnLineBookActivity.this, MuLuActivity.class);
                startActivity(intent);
            }
        });
    }
}
