/*
 * Runs the "speak for you" chat screen: the parent types a message or picks a recommended video
 * album, and the choice goes to the device through an HTTP device/op request, is appended to the
 * chat list and is then saved on the server by uploadRecord. Older conversation pages load on
 * pull-to-refresh and are put above the existing rows. Device replies arrive through
 * onDataReceived, from the socket path when LeConfig.marker is 2 and from the IM helper otherwise,
 * and are added at the bottom. Tip-word categories and their words fill a tag row and pager. The
 * wallpaper comes from built-in drawables or from a camera or gallery image that is cropped, then
 * saved in LePreference and restored in onResume.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.AnyRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvira.zhdd.util.FileUtils;
import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.ChatWallPaperAapter;
import com.dalvira.zhdd.adapter.SpeakForYouItem;
import com.dalvira.zhdd.adapter.SpeakWordHistoryAdapter;
import com.dalvira.zhdd.adapter.VoicePlayClickListener;
import com.dalvira.zhdd.enums.MediaType;
import com.dalvira.zhdd.enums.PlayState;
import com.dalvira.zhdd.enums.PosterType;
import com.dalvira.zhdd.enums.SendState;
import com.dalvira.zhdd.enums.SpeakForYouType;
import com.dalvira.zhdd.event.OnMediaResendEvent;
import com.dalvira.zhdd.event.OnTextSelectEvent;
import com.dalvira.zhdd.fragment.GridViewFragment;
import com.dalvira.zhdd.fragment.TagsFragment;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.intface.OnRecommendItemClickListener;
import com.dalvira.zhdd.intface.PhotoSourceDelegate;
import com.dalvira.zhdd.model.AlbumCollectionItem;
import com.dalvira.zhdd.model.AlbumItem;
import com.dalvira.zhdd.model.ImUserSig;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.model.SpeakFouYouRecordItem;
import com.dalvira.zhdd.model.TipWordCategoryItem;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.socket.DeviceStateListener;
import com.dalvira.zhdd.socket.SocketThreadManager;
import com.dalvira.zhdd.util.Base64;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.DateUtils;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ImHelper;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.LePreference;
import com.dalvira.zhdd.util.LeXiaoXiaoBanLog;
import com.dalvira.zhdd.util.OnDataReceivedListener;
import com.dalvira.zhdd.util.PathUtil;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.tencent.TIMConnListener;
import com.tencent.TIMManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.widget.ClearableEditText;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 替你发声主界面
 */
@SuppressLint("InlinedApi")
public class SpeakForYouActivity extends BaseActivity implements View.OnClickListener, OnDataReceivedListener,
        SwipeRefreshLayout.OnRefreshListener, DeviceStateListener {
    private static final String TAG = SpeakForYouActivity.class.getSimpleName();
    /**
     * Request codes that onActivityResult switches on. The camera and gallery results both lead to
     * startPhotoZoom, whose result comes back under CROP_PHOTO.
     */
    private final static int CROP_PHOTO = 101;
    private static final int PHOTO_PICKED_WITH_DATA = 1001;
    private static final int CAMERA_WITH_DATA = 1002;
    /**
     * Folder on external storage for camera shots and crop output. startPhotoZoom and the camera
     * branch of the wallpaper picker create it on demand with mkdirs.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/CameraCache");
    /**
     * Timestamped name of the last camera shot. Being static, it keeps its value across instances
     * of this activity within the process, and onActivityResult uses it to rebuild
     * mCurrentPhotoFile when that field is null or the file is missing.
     */
    private static String fileName;
    /**
     * Source image for cropping: the camera output target, or the file resolved from a gallery
     * pick.
     */
    private File mCurrentPhotoFile;
    @InjectView(id = R.id.speak_root_layout)
    private RelativeLayout mRootLayout;
    @InjectView(id = R.id.refresh_layout)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * With click = true, clicks on this view and on the two image views below reach this
     * activity's onClick, which switches on their ids to open a panel.
     */
    @InjectView(click = true, id = R.id.ask_search_tv)
    private TextView mAskSearchTv;
    @InjectView(click = true, id = R.id.radio_img)
    private ImageView mRadioImg;
    @InjectView(click = true, id = R.id.ime_img)
    private ImageView mImeImg;
    @InjectView(click = true, id = R.id.chat_bg_img)
    private ImageView mChatBgImg;
    /**
     * Shows the chat wallpaper image. setChatBgWallpaper sets its URI.
     */
    @InjectView(id = R.id.change_bg_img)
    private ImageView mChangeBgImg;
    @InjectView(id = R.id.history_record_listview)
    private ListView mHistoryLV;// 历史对话显示
    /**
     * Bottom panel holding the tag pager, recommend pager and wallpaper grid. expandLayout gives
     * it 264dp at the bottom and foldLayout shrinks it to height 0.
     */
    @InjectView(id = R.id.input_selection_layout)
    private RelativeLayout mInputSelectionLayout;
    /**
     * Input area. Its ALIGN_PARENT_BOTTOM rule is toggled opposite to mInputSelectionLayout, so it
     * sits at the bottom only while the panel is folded.
     */
    @InjectView(id = R.id.center_layout)
    private RelativeLayout mCenterLayout;
    @InjectView(id = R.id.txt_to_send_edittext)
    private ClearableEditText mTxt2SendEtx;// 输入文字对话
    /**
     * Two-page pager of recommended albums, filled by setRecommendView. mCircleRg below marks the
     * current page.
     */
    @InjectView(id = R.id.recommend_pager)
    private ViewPager mRecommendVp;
    @InjectView(id = R.id.recommend_indicator_rg)
    private RadioGroup mCircleRg;
    /**
     * Indicator for the tip-word pager, driven by TagsViewPagerOnCahngeListener through rbIds.
     */
    @InjectView(id = R.id.radiogroup)
    private RadioGroup mViewPagerIndicators;
    /**
     * Row of category labels, rebuilt from tipWordList by initTextCategoryLayout.
     */
    @InjectView(id = R.id.text_category_layout)
    private LinearLayout mHLayout;
    @InjectView(id = R.id.text_selection_viewpager)
    private ViewPager mTagsViewPager;
    @InjectView(id = R.id.bottom_hs)
    private HorizontalScrollView bottomHS;
    /**
     * Wallpaper choices built by loadLocalBgResource. It is visible only in the Background panel.
     */
    @InjectView(id = R.id.bg_select_gv)
    private GridView mBgSelectGv;
    @InjectView(id = R.id.ask_layout)
    private View ask_layout;

    /**
     * Rows shown in the chat list. Sent items and live device messages are appended at the end,
     * and history pages are inserted at index 0. Every change must be followed by
     * sha.notifyDataSetChanged.
     */
    private List<SpeakForYouItem> historyWordList;
    private LayoutInflater mInflater;

    /**
     * May stay null if the application has no user. Each background task below restores it with
     * Tools.restoreLeUser before reading sno, because the tasks can run before or without init's
     * own restore.
     */
    private LeUser mLeUser;// 当前使用的部分用户信息

    /**
     * Adapter over historyWordList. It is created in init and replaced after every history page,
     * so callers check it for null before notifying.
     */
    private SpeakWordHistoryAdapter sha;

    private RecommendPagerAdapter mRecommendPagerAdapter;
    /**
     * Ids of the recommend-pager indicator buttons, 0 and 1. It is rebuilt by buildCircles and
     * indexed by page position.
     */
    private List<Integer> recommend_rbIds;// 推荐动画的指示器集合
    private List<Integer> rbIds;// viewpager 指示器id的集合
    /**
     * Default text colors of the first category label. highlightSelection restores these on every
     * label that is not selected.
     */
    private ColorStateList oldColors;

    private List<TextView> categoryTextViewList;
    /**
     * Id of the selected category label. It stays -1 until initTextCategoryLayout runs, and
     * highlightSelection does nothing while it is -1.
     */
    private int selectedTextViewId = -1;
    /**
     * Next history page to request. It starts at 1 and goes up by one only after a non-empty page,
     * so a pull-to-refresh asks for the next older page, and an empty reply leaves it unchanged.
     */
    private int mLastPage = 1;

    // 缓存语音提示词集合
    private SparseArray<List<TipWordCategoryItem>> tipWordListSpArray = new SparseArray<List<TipWordCategoryItem>>();

    // 提示累计
    int tipIndex = 0;
    /**
     * Tip-word categories from the server. It stays null until loadTipWordCategory succeeds. Its
     * size is the target for tipIndex, which counts finished per-category requests, and its
     * positions are the keys of tipWordListSpArray.
     */
    private List<TipWordCategoryItem> tipWordList;
    private ImUserSig mUserSigWrapper;
    /**
     * Assigned only in checkUserImSig's non-socket branch, so it is null on the LeConfig.marker 2
     * path; every IM use checks it first.
     */
    private ImHelper mImHelper;
    /**
     * Output file of the current crop. The CROP_PHOTO result reads it to set the wallpaper.
     */
    private File mCacheFile;
    /**
     * Set in uploadRecord's background step when the sent text matches a tip word of category 0.
     * The result callback then reloads that category so the tips shown are current.
     */
    private boolean needRefresh;

    public static final Uri getUriToResource(@NonNull Context context,
                                             @AnyRes int resId) throws Resources.NotFoundException {
        /** 返回android能理解的URI路径 */
        /* 由资源ID生成自定义格式(比如R.drawable.abc)的字符串 */
        Resources res = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + res.getResourcePackageName(resId)
                + '/' + res.getResourceTypeName(resId) + '/' + res.getResourceEntryName(resId));
    }

    /**
     * Asks the device for its state. On the socket path it calls requestDeviceDetails; otherwise
     * it sends {"code":"app","act":"machineinfo"} over a logged-in IM helper and registers this
     * activity so the reply reaches onDataReceived. In onCreate it runs before checkUserImSig
     * assigns mImHelper, so on that call the IM branch does not fire, and onResume sends the same
     * query later.
     */
    private void bindService() {
        if (LeConfig.marker == 2) {
            SocketThreadManager.getInstance().requestDeviceDetails();
        } else if (mImHelper != null && mImHelper.isLogin()) {
            // 设备在线状态查询指令
            mImHelper.setOnDataReceivedListener(this);
            JSONObject dataJson;
            try {
                dataJson = new JSONObject();
                dataJson.put("code", "app");
                dataJson.put("act", "machineinfo");
                mImHelper.send(dataJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private boolean mBackPressed;

    @Override
    public void onBackPressed() {
        mBackPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init and the rest of onCreate use the layout's views, so setContentView comes first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speak_for_u);
        setTitle("替你发声");
        device_view.setBlackColor();
        mBackImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBackPressed = true;
                finish();
            }
        });

        if (device_view != null) {
            device_view.setVisibility(View.VISIBLE);
            device_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The device indicator in the title bar opens the device details screen.
                    startActivity(new Intent(SpeakForYouActivity.this, DevicePropertyActivity.class));
                }
            });
        }
        // Only a toast: the loads started by init are still tried without a network.
        if (!Tools.isNetworkAvailable(this)) {
            toastShow("没有网络...");
        }

        // Target path for in-app images, read by createImageFile(true).
        mAvatarPath = PathUtil.getSpeakForYouWallpaperPath(getApplicationContext());

        init();
        // 绑定Socket服务
        bindService();
        // 注册Eventbus
        EventBus.getDefault().register(this);

        // Registers this activity as data and device-state listener on the socket manager or the
        // IM helper, and logs in or connects the helper. onDestroy removes the same listeners.
        checkUserImSig();
        // 初始化指示器小圆点
        buildCircles();
        // buildCircles has just created recommend_rbIds, so index 0 exists; this marks the first
        // recommend page before any albums load.
        mCircleRg.check(recommend_rbIds.get(0));
        mConnectState = ConnectState.NONE;
        mLiveUrl = LeConfig.MAC_ID;
        changeTextViewState(mConnectState);
        // On an IM disconnect, clears the global connection flag and shows the device indicator as
        // not playing. A reconnect does not set the flag back; onDataReceived sets it on a
        // Device_Login message.
        TIMManager.getInstance().setConnectionListener(new TIMConnListener() {

            @Override
            public void onWifiNeedAuth(String arg0) {

            }

            @Override
            public void onDisconnected(int arg0, String arg1) {
                LeConfig.isDeviceConnect = false;
                if (device_view != null) {

                    device_view.setPlaying(false);
                }
            }

            @Override
            public void onConnected() {
            }
        });

    }

    private boolean videoLoad;
    private final String CONNECTING = "视频连接中……";
    private final String CONNECTION_ERROR = "OPPS~视频加载失败，请退出重试";
    private ConnectState mConnectState;
    private String mLiveUrl = "";
    /**
     * Counts sent messages up to 3. While it is below 3, an empty input field is prefilled with
     * the device name and a Chinese comma, so the first few messages are addressed by name.
     */
    private int sendCount = 0;

    private void changeTextViewState(ConnectState cs) {
        switch (cs) {
            case NONE:
                break;

            case CONNECTTING:
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the list color (default #f1f1f1) and the wallpaper URI string that onPause
        // saved.
        mListViewColor = LePreference.getInstance().getInt("speak_for_you_listview_bg_color", Color.parseColor("#f1f1f1"));
        mChatBgPath = LePreference.getInstance().getString("speak_for_you_wallpaper");
        Uri uri = null;
        // An empty saved path leaves uri null. setChatBgWallpaper then clears the image and keeps
        // mChatBgPath as it is.
        if (Tools.isNotEmpty(mChatBgPath)) {
            uri = Uri.parse(mChatBgPath);
        }
        // If the device is known to be disconnected, the playing indicator is reset before the
        // status query below.
        if (!LeConfig.isDeviceConnect && device_view != null) {
            device_view.setPlaying(false);
        }
        // Socket path: sends a videostatu request with code 202. The IM path sends the same
        // machineinfo query as bindService. Replies come back asynchronously through the listener
        // methods.
        if (LeConfig.marker == 2) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 202);
                jsonObject.put("act", "videostatu");
                SocketThreadManager.getInstance().send(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mImHelper != null && mImHelper.isLogin()) {
            // 设备在线状态查询指令
            JSONObject dataJson;
            try {
                dataJson = new JSONObject();
                dataJson.put("code", "app");
                dataJson.put("act", "machineinfo");
                mImHelper.send(dataJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        setChatBgWallpaper(mListViewColor, uri);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the wallpaper state that onResume restores, so a change made in this visit
        // persists.
        LePreference.getInstance().save("speak_for_you_listview_bg_color", mListViewColor);
        LePreference.getInstance().save("speak_for_you_wallpaper", mChatBgPath);
        // currentPlayListener is static on VoicePlayClickListener. Any voice clip still playing is
        // stopped when the screen leaves the foreground.
        if (VoicePlayClickListener.currentPlayListener != null) {
            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate. The listener removal below uses the same
        // LeConfig.marker test as checkUserImSig, so it detaches from the source that was used.
        EventBus.getDefault().unregister(this);
        if (LeConfig.marker == 2) {
            SocketThreadManager.getInstance().removeDataReceivedListener(this);
            SocketThreadManager.getInstance().removeDeviceStateListener(this);
        } else if (mImHelper != null) {
            mImHelper.removeDataReceivedListener(this);
            mImHelper.removeDeviceStateListener(this);
        }

    }

    @Subscribe
    public void onEvent(OnTextSelectEvent event) {
        String msg = event.getContent();
        if (Tools.isNotEmpty(msg)) {
            mTxt2SendEtx.setText(mTxt2SendEtx.getText().toString().trim() + msg);
            mTxt2SendEtx.setSelection(mTxt2SendEtx.getText().length());
            mTxt2SendEtx.requestFocus();
            showSoftKeyboard();
            mTxt2SendEtx.setCursorVisible(true);
            foldLayout();
        }
    }

    @Subscribe
    public void onEvent(OnMediaResendEvent event) {
        SpeakForYouItem sfyi = event.getSfyi();

        switch (sfyi.SFYType) {
            case TEXT:
                speak(sfyi.Caption, sfyi);
                break;
            case VIDEO:
                playvideo(sfyi.episode_id, "cartoon", sfyi);
                break;

            default:
                break;
        }

    }

    /**
     * 初始化各控件
     */
    private void init() {
        // Pull-to-refresh calls onRefresh, which loads the next older history page.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3, R.color.refresh_progress_4);


        // Falls back to the stored user when the application has none. The background tasks repeat
        // this check because mLeUser can still be null.
        mLeUser = ((LeXiaoXiaoBanApp) getApplication()).getLeUser();
        if (mLeUser == null) {
            mLeUser = Tools.restoreLeUser();
        }
        // 历史数据初始化
        historyWordList = new ArrayList<SpeakForYouItem>();
        // Rows sent or received before any history page arrives show in this adapter too.
        sha = new SpeakWordHistoryAdapter(SpeakForYouActivity.this, historyWordList);
        // The adapter is attached at once so sent and received rows can show before the first
        // history page arrives.
        mHistoryLV.setAdapter(sha);
        // Four async loads start here in turn: history, tip categories (which then load each
        // category's words) and recommendations. Their replies can arrive in any order.
        getHistoryRecords();
        mInflater = LayoutInflater.from(this);
        loadTipWordCategory();

        // Keeps the tip pager's indicator in step with the page shown.
        mTagsViewPager.setOnPageChangeListener(new TagsViewPagerOnCahngeListener());
        loadRecommendationData();
        // Lets the input wrap to between 2 and 4 lines instead of scrolling sideways.
        mTxt2SendEtx.setHorizontallyScrolling(false);
        mTxt2SendEtx.setMinLines(2);
        mTxt2SendEtx.setMaxLines(4);

        // 聊天输入框监听
        mTxt2SendEtx.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {// 判断点击的是不是完成键
                    // do nothing
                    handled = true;
                }
                return handled;
            }
        });

        // On focus: sets the normal hint and folds the panel. The keyboard opens only while the
        // field's tag is null or true. displayRecommend(Text) sets it to false and only this
        // branch sets it back to true, so once the text panel has been opened, focus alone no
        // longer opens the keyboard; the click listener still does.
        mTxt2SendEtx.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTxt2SendEtx.setHint(getResources().getString(R.string.text_input_prompt));
                    mTxt2SendEtx.setCursorVisible(true);
                    foldLayout();
                    if (mTxt2SendEtx.getTag() == null || (Boolean) mTxt2SendEtx.getTag()) {
                        showSoftKeyboard();
                        mTxt2SendEtx.setTag(true);
                    }

                    // An empty field is prefilled with the device name while sendCount is under 3,
                    // then the cursor goes to the end.
                    if (Tools.isEmpty(mTxt2SendEtx.getText().toString().trim())) {
                        LeMachine lb = LeXiaoXiaoBanApp.getInstance().getBaby();
                        if (sendCount < 3) {
                            mTxt2SendEtx.setText(lb.name + "，");
                        }
                        mTxt2SendEtx.setSelection(mTxt2SendEtx.getText().length());
                        mTxt2SendEtx.setCursorVisible(true);
                    }

                } else {
                    hideSoftKeyboard();
                }
            }
        });
        // Send key handling. The text is trimmed, then checked: empty input is cleared with a
        // toast, and more than 100 characters keeps the text and shows a toast. Otherwise the
        // field is cleared, a Parent TEXT row with id -1 and episode -1 is appended, the list
        // scrolls down and speak sends it.
        mTxt2SendEtx.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {// 判断点击的是不是发送键
                    String msg = mTxt2SendEtx.getText().toString().trim();
                    if (Tools.isNotEmpty(msg)) {
                        // The limit applies to the trimmed text: 101 characters after trimming is
                        // rejected, and 100 is sent.
                        if (msg.length() > 100) {
                            showToastLong(SpeakForYouActivity.this, "输入不能超过100个字符!");
                        } else {

                            mTxt2SendEtx.setText("");// 清除输入框文本
                            SpeakForYouItem sfyi = new SpeakForYouItem(msg, SpeakForYouType.TEXT, true,
                                    PosterType.Parent, DateUtils.getNowDateString(), -1, -1);
                            historyWordList.add(sfyi);
                            if (sha != null) {
                                sha.notifyDataSetChanged();
                            }
                            scrollToBottom();
                            speak(msg, sfyi);
                        }
                    } else {
                        mTxt2SendEtx.setText("");// 清除输入框文本
                        showToastLong(SpeakForYouActivity.this, "输入字符串为空!");
                    }
                    handled = true;
                }
                return handled;
            }
        });
        // A tap focuses the field, then branches on the current hint by substring match, so both
        // branches depend on the wording of the hint text. The first opens the text panel; the
        // second prefills the device name when the field is empty. The keyboard is shown in every
        // case.
        mTxt2SendEtx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mTxt2SendEtx != null) {
                    mTxt2SendEtx.requestFocus();
                }
                if (mTxt2SendEtx != null && Tools.isNotEmpty(mTxt2SendEtx.getHint().toString())
                        && mTxt2SendEtx.getHint().toString().contains("给宝宝选个故事")) {
                    displayRecommend(ResourceType.Text);
                    mTxt2SendEtx.setCursorVisible(true);
                    foldLayout();
                }
                if (mTxt2SendEtx != null && Tools.isNotEmpty(mTxt2SendEtx.getHint().toString())
                        && mTxt2SendEtx.getHint().toString().contains("输入文字让智慧搭档")
                        && Tools.isEmpty(mTxt2SendEtx.getText().toString().trim())) {
                    LeMachine lb = LeXiaoXiaoBanApp.getInstance().getBaby();
                    if (sendCount < 3) {
                        mTxt2SendEtx.setText(lb.name + "，");
                    }
                    mTxt2SendEtx.setSelection(mTxt2SendEtx.getText().length());
                    mTxt2SendEtx.setCursorVisible(true);

                }

                showSoftKeyboard();

            }
        });

        // Builds the wallpaper grid last. Its click handler calls setChatBgWallpaper and the
        // camera and gallery launchers defined in this class.
        loadLocalBgResource();

    }

    private void loadLocalBgResource() {
        // Eight fixed choices with ids 1 to 8. The onPhotoSource switch below handles sources 1 to
        // 8 and shows a toast for any other value.
        ArrayList<AlbumCollectionItem> list = new ArrayList<AlbumCollectionItem>();

        AlbumCollectionItem defaultBg = new AlbumCollectionItem();
        defaultBg.setName("默认背景");
        defaultBg.setId(1);
        list.add(defaultBg);

        AlbumCollectionItem christmasBg = new AlbumCollectionItem();
        christmasBg.setName("圣诞礼物");
        christmasBg.setId(2);
        list.add(christmasBg);

        AlbumCollectionItem foggyBg = new AlbumCollectionItem();
        foggyBg.setName("保护自己");
        foggyBg.setId(3);
        list.add(foggyBg);

        AlbumCollectionItem newSpringBg = new AlbumCollectionItem();
        newSpringBg.setName("小小拜年");
        newSpringBg.setId(4);
        list.add(newSpringBg);

        AlbumCollectionItem throughUniverseBg = new AlbumCollectionItem();
        throughUniverseBg.setName("穿越星空");
        throughUniverseBg.setId(5);
        list.add(throughUniverseBg);

        AlbumCollectionItem loveBg = new AlbumCollectionItem();
        loveBg.setName("相亲相爱");
        loveBg.setId(6);
        list.add(loveBg);

        AlbumCollectionItem cameraBg = new AlbumCollectionItem();
        cameraBg.setName("现拍背景");
        cameraBg.setId(7);
        list.add(cameraBg);

        AlbumCollectionItem galleryBg = new AlbumCollectionItem();
        galleryBg.setName("相册选择");
        galleryBg.setId(8);
        list.add(galleryBg);

        ChatWallPaperAapter cwpa = new ChatWallPaperAapter(this, list);
        cwpa.setPhotoSourceDelegate(new PhotoSourceDelegate() {

            @Override
            public void onPhotoSource(int source) {
                Intent intentC;
                switch (source) {
                    case 1:
                        // Source 1 restores the gray list color of #f1f1f1 and sets the image to
                        // the platform's transparent color resource, so no picture shows behind
                        // the list.
                        setChatBgWallpaper(Color.parseColor("#f1f1f1"), getUriToResource(SpeakForYouActivity.this, android.R.color.transparent));
                        break;

                    case 2:
                        // Sources 2 to 6 put a theme drawable behind the list and pass
                        // android.R.color.transparent as the list color value.
                        setChatBgWallpaper(android.R.color.transparent, getUriToResource(SpeakForYouActivity.this, R.drawable.christmas_theme));
                        break;

                    case 3:
                        setChatBgWallpaper(android.R.color.transparent, getUriToResource(SpeakForYouActivity.this, R.drawable.foggy_theme));
                        break;

                    case 4:
                        setChatBgWallpaper(android.R.color.transparent, getUriToResource(SpeakForYouActivity.this, R.drawable.newspring_theme));
                        break;

                    case 5:
                        setChatBgWallpaper(android.R.color.transparent, getUriToResource(SpeakForYouActivity.this, R.drawable.through_universe_theme));
                        break;

                    case 6:

                        setChatBgWallpaper(android.R.color.transparent, getUriToResource(SpeakForYouActivity.this, R.drawable.love_theme));
                        break;

                    case 7:
                        // Source 7 needs mounted external storage. The shot goes to a timestamped
                        // .jpg in PHOTO_DIR, for example 1700000000000.jpg, and the name is also
                        // kept in the static fileName.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            if (!PHOTO_DIR.exists()) {
                                PHOTO_DIR.mkdirs();// 创建照片的存储目录
                            }
                            fileName = System.currentTimeMillis() + ".jpg";
                            mCurrentPhotoFile = new File(PHOTO_DIR, fileName);// 给新照的照片文件命名
                            intentC = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri imageUri = FileProvider.getUriForFile(SpeakForYouActivity.this, "com.dalvira.zhdd.fileprovider", mCurrentPhotoFile);

                                intentC.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                intentC.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            } else {

                                intentC.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
                            }

                            // The result arrives under CAMERA_WITH_DATA, which sends the shot to
                            // startPhotoZoom.
                            startActivityForResult(intentC, CAMERA_WITH_DATA);

                        } else {
                            toastShow("没有SD卡");
                        }
                        break;

                    case 8:
                        Intent intent = new Intent();
                        /* 开启Pictures画面Type设定为image */
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // Source 8 picks any image. Below KitKat it uses ACTION_GET_CONTENT, and
                        // later the document picker; the result comes back as
                        // PHOTO_PICKED_WITH_DATA.
                        intent.setType("image/*");
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                        } else {
                            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        }
                        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                        break;

                    default:
                        DateUtils.showToast(SpeakForYouActivity.this, "全新壁纸，尽情期待!");
                        break;
                }
            }
        });

        mBgSelectGv.setAdapter(cwpa);
    }

    // 当前列表背景色和壁纸Uri
    private int mListViewColor;
    private Uri mResultURI;
    private String mAvatarPath;

    /**
     * String form of the last wallpaper URI. onPause persists it and onResume parses it back.
     */
    private String mChatBgPath;

    /**
     * Applies a list background color and a wallpaper URI and remembers both for onPause. A null
     * URI clears the image but keeps the previous mChatBgPath.
     */
    private void setChatBgWallpaper(int listViewColor, Uri backgroundUri) {
        mHistoryLV.setBackgroundColor(listViewColor);
        mChangeBgImg.setImageURI(backgroundUri);
        if (backgroundUri != null) {
            mChatBgPath = backgroundUri.toString();
        }

        mListViewColor = listViewColor;
    }

    @SuppressLint("InlinedApi")
    public Intent getCropImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setIntentParams(intent);
        }
        return intent;
    }

    private void setIntentParams(Intent intent) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mResultURI);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

    }

    private void setIntentResult(Uri tmpFile) {
        LeXiaoXiaoBanLog.e(TAG, "set result");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("image", tmpFile.toString());
        setResult(RESULT_OK, resultIntent);
        LePreference.getInstance().save("speak_for_you_listview_bg_color", android.R.color.transparent);
        LePreference.getInstance().save("speak_for_you_wallpaper", tmpFile.toString());
        setChatBgWallpaper(android.R.color.transparent, tmpFile);

    }

    public void startPhotoZoom(Uri uri) {
        // The crop output goes to a new timestamped .jpg in PHOTO_DIR and is remembered in
        // mCacheFile for the CROP_PHOTO result.
        String fileName = System.currentTimeMillis() + ".jpg";
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
        }
        mCacheFile = new File(PHOTO_DIR, fileName);
        Uri outputUri = Uri.fromFile(new File(mCacheFile.getPath()));
        // Resolves the source URI to a file path through FileUtils. The N and KitKat branches
        // below build their URIs from this path.
        String url = FileUtils.getPath(this, uri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        // N and later share the image through the FileProvider with a read grant. KitKat to M uses
        // a file URI made from the resolved path, and older versions pass the original URI
        // through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri imageUri = FileProvider.getUriForFile(SpeakForYouActivity.this, "com.dalvira.zhdd.fileprovider", new File(url));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("noFaceDetection", true);//No face detection
            intent.setDataAndType(imageUri, "image/*");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            File imagePath = new File(url);
            Uri imageUri = Uri.fromFile(imagePath);
            intent.setDataAndType(imageUri, "image/*");

        } else {
            intent.setDataAndType(uri, "image/*");
        }

        // Crop settings: aspect 19:20, 600x500 output, JPEG written to outputUri. The result
        // returns as CROP_PHOTO.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 19);
        intent.putExtra("aspectY", 20);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 500);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", "JPEG");

        startActivityForResult(intent, CROP_PHOTO);
    }

    /**
     * 处理拍照、相册选择与裁剪的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, picker or crop returns here with no change. The crop case saves the
        // new wallpaper with a transparent list color to LePreference, applies it at once, and
        // also sets this activity's result with the image URI.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case CROP_PHOTO:
                if (Tools.isNotEmpty(mCacheFile)) {
                    Uri outputUri = Uri.fromFile(mCacheFile);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("image", outputUri.toString());
                    setResult(RESULT_OK, resultIntent);
                    LePreference.getInstance().save("speak_for_you_listview_bg_color", android.R.color.transparent);
                    LePreference.getInstance().save("speak_for_you_wallpaper", outputUri.toString());
                    setChatBgWallpaper(android.R.color.transparent, outputUri);
                }
                break;

            case CAMERA_WITH_DATA:
                // If the field was lost, for example after the activity was recreated, the file is
                // rebuilt from the static fileName in PHOTO_DIR.
                if (mCurrentPhotoFile == null || !mCurrentPhotoFile.exists()) {
                    mCurrentPhotoFile = new File(PHOTO_DIR, fileName);
                }

                startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
                break;

            case PHOTO_PICKED_WITH_DATA:
                // The picked content URI is resolved to a file path, and then the file is cropped
                // like a camera shot.
                Uri uri = data.getData();
                String selectedImagePath = FileUtils.getPath(this, uri);
                mCurrentPhotoFile = new File(selectedImagePath);
                startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
                break;

            default:
                break;
        }
    }

    private File createImageFile(boolean insideApp) throws IOException {
        // Create an image file name
        if (!insideApp) {
            String imageFileName = "PNG_tmp_";
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!storageDir.exists()) {
                boolean ret = storageDir.mkdir();
                if (!ret) {
                    storageDir.mkdirs();
                }
            }
            return File.createTempFile(imageFileName, /* prefix */
                    ".png", /* suffix */
                    storageDir /* directory */
            );
        } else {
            return new File(mAvatarPath);
        }

    }

    private String[][] getSubArray(String[][] ary, int index) {
        String[][] a = new String[1][];
        for (int i = index; i < index + 1; i++) {
            if (i < ary.length) {
                a[0] = Arrays.copyOfRange(ary[i], 0, ary[i].length);
            }
        }
        return a;
    }

    /**
     * 更新历史对话记录,并倒序
     */
    private void inflateHistoryData(List<SpeakFouYouRecordItem> sfyris) {
        // Each record is inserted at index 0, so a page is reversed and placed above the rows
        // already shown. For example, page [A, B, C] on top of [X] gives [C, B, A, X], and the
        // next page goes above C. Records without img become voice rows when the poster is
        // "device" and audio is set, Turing text rows when the poster is turing or tuling, and
        // otherwise Parent text rows; empty content is skipped. Records with img become video
        // rows.
        if (historyWordList != null) {
            int size = sfyris.size();
            for (int i = 0; i != size; i++) {
                SpeakFouYouRecordItem item = sfyris.get(i);
                if (Tools.isEmpty(item.img)) {
                    // A device voice row keeps the read flag and audio length so the adapter can
                    // show them.
                    if (Tools.isNotEmpty(item.audio) && Tools.isNotEmpty(item.poster) && item.poster.equals("device")) {
                        SpeakForYouItem sfyi = new SpeakForYouItem(item.audio, SpeakForYouType.VOICE, item.success,
                                PosterType.Child, item.created_at, item.id, item.episode_id);
                        sfyi.hasRead = item.audio_read;
                        sfyi.length = item.audio_length;
                        sfyi.id = item.id;
                        historyWordList.add(0, sfyi);
                    } else if (Tools.isNotEmpty(item.poster) && item.poster.equals("turing")
                            || Tools.isNotEmpty(item.poster) && item.poster.equals("tuling")) {
                        historyWordList.add(0, new SpeakForYouItem(item.content, SpeakForYouType.TEXT, item.success,
                                PosterType.Turing, item.created_at, item.id, item.episode_id));
                    } else {
                        if (Tools.isNotEmpty(item.content)) {
                            historyWordList.add(0, new SpeakForYouItem(item.content, SpeakForYouType.TEXT, item.success,
                                    PosterType.Parent, item.created_at, item.id, item.episode_id));
                        }
                    }

                } else {
                    historyWordList.add(0, new SpeakForYouItem(item.content, item.img, item.id, item.episode_id,
                            SpeakForYouType.VIDEO, item.success, PosterType.Parent, item.created_at));
                }

            }
            // A new adapter is attached for every page. setAdapter shows the list from the top,
            // which leaves the newly inserted older rows in view after a pull-to-refresh. Only the
            // first page scrolls to the bottom, in getHistoryRecords.
            sha = new SpeakWordHistoryAdapter(SpeakForYouActivity.this, historyWordList);
            mHistoryLV.setAdapter(sha);

            mHistoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    foldLayout();
                }
            });
            sha.notifyDataSetChanged();
        }

    }

    /**
     * 向服务器发送说话指令
     */
    private void speak(final String content, final SpeakForYouItem sfyi) {
        // sendCount stops at 3, which ends the name prefill in the input handlers.
        if (sendCount < 3)
            sendCount++;
        new CustomAsyncTask(this, new IAsyncTask() {

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                // Runs after the request. The row's state follows the reply, then uploadRecord
                // saves it with episode_id 0 so no episode is sent. For a new row the id is -1, so
                // the record is created and its created_id is written back to the row.
                if (result.isSuccess()) {
                    sfyi.State = SendState.SUCCESS;
                } else {
                    sfyi.State = SendState.FAILED;
                }
                uploadRecord(sfyi.id, sfyi.Src, sfyi.Caption, result.isSuccess(), 0, sfyi);
                if (sha != null) {
                    sha.notifyDataSetChanged();
                }
                // Shows the server's reply text whether the request succeeded or not.
                toastShow(result.data);
            }

            @Override
            public ResponseResult doInbackground(Activity activity) {
                // Marked SENDING from the worker thread. The list shows it at the next
                // notifyDataSetChanged, which happens after the reply.
                sfyi.State = SendState.SENDING;
                if (mLeUser == null) {
                    mLeUser = Tools.restoreLeUser();
                }
                HashMap<String, Object> param_ = new HashMap<String, Object>();
                param_.put("sno", mLeUser.sno);
                param_.put("op", "speech");
                param_.put("content", content);
                // mode=im is added except on the socket path, the same rule as in playvideo.
                if (LeConfig.marker != 2) {
                    param_.put("mode", "im");
                }
                param_.put("key", "YOUR_API_KEY");
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/device/op", param_, "GET");
            }
        }).execute();
    }

    private void scrollMyListViewToBottom() {
        // Posted so the selection runs after the list has taken its new adapter or rows. The index
        // is the last row, sha.getCount() - 1.
        mHistoryLV.post(new Runnable() {

            @Override
            public void run() {

                if (sha != null) {
                    // Select the last row so it will scroll into view...
                    mHistoryLV.setSelection(sha.getCount() - 1);
                }
            }
        });
    }

    /**
     * 获取历史对话
     */
    private void getHistoryRecords() {
        new CustomAsyncTask(this, new IAsyncTask() {

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                // The reply wraps the records in a "data" string. Only a non-empty page advances
                // mLastPage and is inserted. mLastPage becomes 2 after the first page, which is
                // the only time the list jumps to the newest row at the bottom.
                if (result.isSuccess()) {
                    try {
                        JSONObject jo = new JSONObject(result.data);

                        List<SpeakFouYouRecordItem> sfyris = JsonSerializer.getInstance().deserialize(
                                jo.getString("data"), ArrayList.class, SpeakFouYouRecordItem.class);
                        if (Tools.isNotEmpty(sfyris) && sfyris.size() != 0) {
                            mLastPage++;
                            inflateHistoryData(sfyris);
                            if (mLastPage == 2) {
                                scrollMyListViewToBottom();
                            }
                        }
                        // Ends the pull-to-refresh spinner once a reply has been parsed, including
                        // an empty page.
                        mSwipeRefreshLayout.setRefreshing(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public ResponseResult doInbackground(Activity activity) {
                if (mLeUser == null) {
                    mLeUser = Tools.restoreLeUser();
                }
                HashMap<String, Object> param_ = new HashMap<String, Object>();
                param_.put("sno", mLeUser.sno);
                param_.put("key", "YOUR_API_KEY");
                // Page number sent before the reply is handled, so two overlapping refreshes can
                // ask for the same page.
                param_.put("page", mLastPage);
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/history/sound", param_, "GET");
            }
        }).execute();
    }

    /**
     * 上传收听语音的历史记录
     */
    private void uploadRecord(final int id, final String imgUrl, final String content, final boolean success,
                              final int episode_id, final SpeakForYouItem sfyi) {
        // Reset before the task starts. The background step sets it again when the text matches a
        // tip word, and onRecieveData reads it after the request.
        needRefresh = false;
        new CustomAsyncTask(this, new IAsyncTask() {

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                // Only a new record (id -1) reads created_id from a successful reply, so a later
                // resend of this row updates that record instead of creating another.
                if (id == -1 && result.isSuccess()) {
                    try {
                        JSONObject jo = new JSONObject(result.data);
                        if (jo.has("created_id")) {
                            sfyi.id = jo.getInt("created_id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (needRefresh) {
                    // tipWordList is set here: a match needs a non-empty tip list at position 0 in
                    // tipWordListSpArray, and that is only filled after the categories loaded. The
                    // reload passes update = true, which rebuilds the category row at once.
                    loadTipWordsByCategory(0, tipWordList.get(0).id, true);
                }
            }

            @Override
            public ResponseResult doInbackground(Activity activity) {
                if (mLeUser == null) {
                    mLeUser = Tools.restoreLeUser();
                }
                final HashMap<String, Object> param_ = new HashMap<String, Object>();
                param_.put("sno", mLeUser.sno);
                param_.put("key", "YOUR_API_KEY");

                // Optional fields: img only when the row has a source image, episode_id only when
                // non-zero (playvideo passes the album id, speak passes 0), and success as 1 or 0.
                if (Tools.isNotEmpty(imgUrl)) {
                    param_.put("img", imgUrl);
                }
                param_.put("content", content);
                if (episode_id != 0) {
                    param_.put("episode_id", episode_id);

                }
                if (success) {
                    param_.put("success", 1);
                } else {
                    param_.put("success", 0);
                }
                int prompt_text_id = -1;
                // Only Parent text is matched against category 0's tip words, ignoring case. For
                // example, "Good night" matches a tip named "good night" with id 17, which sends
                // prompt_text_id 17 and sets needRefresh.
                if (sfyi.SFYType == SpeakForYouType.TEXT && sfyi.posterType == PosterType.Parent
                        && tipWordListSpArray != null && tipWordListSpArray.get(0) != null
                        && !tipWordListSpArray.get(0).isEmpty()) {
                    for (TipWordCategoryItem item : tipWordListSpArray.get(0)) {
                        if (content.equalsIgnoreCase(item.name)) {
                            prompt_text_id = item.id;
                            break;
                        }
                    }
                }
                if (prompt_text_id != -1) {
                    param_.put("prompt_text_id", prompt_text_id);
                    needRefresh = true;
                }

                // PUT to the record's id, or to "NA" when the row has no server id yet, which
                // creates it.
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/history/sound/"
                        + (id == -1 ? "NA" : id), param_, "PUT");
            }
        }).execute();
    }

    private void hideSoftKeyboard() {
        // Both keyboard helpers act on the currently focused view and do nothing when no view has
        // focus.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    private void showSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }

    }

    private void expandLayout() {
        // Opens the bottom panel at 264dp (converted to pixels) and stops pinning the input area
        // to the bottom, so the input sits above the panel.
        RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams) mInputSelectionLayout.getLayoutParams();
        iParams.height = Tools.getPixelByDip(SpeakForYouActivity.this, 264);
        iParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mInputSelectionLayout.setLayoutParams(iParams);

        RelativeLayout.LayoutParams cParams = (RelativeLayout.LayoutParams) mCenterLayout.getLayoutParams();
        cParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mCenterLayout.setLayoutParams(cParams);
    }

    private void foldLayout() {
        // Reverses expandLayout: the panel height becomes 0 and the input area is pinned to the
        // bottom. All three panel icons return to their normal state so none looks selected.
        RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams) mInputSelectionLayout.getLayoutParams();
        iParams.height = 0;
        iParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mInputSelectionLayout.setLayoutParams(iParams);
        RelativeLayout.LayoutParams cParams = (RelativeLayout.LayoutParams) mCenterLayout.getLayoutParams();
        cParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mCenterLayout.setLayoutParams(cParams);
        mRadioImg.setImageResource(R.drawable.radio_icon);
        mImeImg.setImageResource(R.drawable.ime_icon);
        mChatBgImg.setImageResource(R.drawable.chat_bg_icon);
    }

    /**
     * 推荐故事数据
     *
     */
    private void loadRecommendationData() {
        new CustomAsyncTask(this, new IAsyncTask() {

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                // This reply's data is the album array itself, unlike history, which wraps its
                // records. Nothing is built when the array is empty, so the pager stays without an
                // adapter.
                if (result.isSuccess()) {
                    List<AlbumItem> recommendAlbums = JsonSerializer.getInstance().deserialize(result.data,
                            ArrayList.class, AlbumItem.class);
                    if (Tools.isNotEmpty(recommendAlbums)) {
                        setRecommendView(recommendAlbums);
                    }

                }
            }

            @Override
            public ResponseResult doInbackground(Activity activity) {
                if (mLeUser == null) {
                    mLeUser = Tools.restoreLeUser();
                }
                HashMap<String, Object> param_ = new HashMap<String, Object>();
                param_.put("sno", mLeUser.sno);
                param_.put("key", "YOUR_API_KEY");
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/catalog/radio/recommand", param_, "GET");
            }
        }).execute();
    }

    /**
     * 加载语音提示词种类
     *
     */
    private void loadTipWordCategory() {
        new CustomAsyncTask(this, new IAsyncTask() {

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                // Starts one words request per category and passes its position, which becomes its
                // key in tipWordListSpArray. The category row is built only when the last of these
                // replies has arrived.
                if (result.isSuccess()) {
                    tipWordList = JsonSerializer.getInstance().deserialize(result.data, ArrayList.class,
                            TipWordCategoryItem.class);
                    if (Tools.isNotEmpty(tipWordList) && !tipWordList.isEmpty()) {
                        for (int i = 0; i < tipWordList.size(); i++) {
                            loadTipWordsByCategory(i, tipWordList.get(i).id, false);
                        }
                    }
                }
            }

            @Override
            public ResponseResult doInbackground(Activity activity) {
                if (mLeUser == null) {
                    mLeUser = Tools.restoreLeUser();
                }
                HashMap<String, Object> param_ = new HashMap<String, Object>();
                param_.put("sno", mLeUser.sno);

                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/operation/sounding_for_you/type", param_,
                        "GET");
            }
        }).execute();
    }

    /**
     * 根据语音提示词的种类加载对应的提示词列表
     */
    private void loadTipWordsByCategory(final int pos, final int type_id, final boolean update) {
        new CustomAsyncTask(this, new IAsyncTask() {

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                // Every reply counts, failed ones too, so the layout is built after
                // tipWordList.size() replies in any order. For 3 categories, the third reply
                // builds it, and a failed category leaves its slot empty. With update true the
                // layout is rebuilt at once and the counter is reset.
                tipIndex++;
                if (result.isSuccess()) {
                    List<TipWordCategoryItem> wlist = JsonSerializer.getInstance().deserialize(result.data,
                            ArrayList.class, TipWordCategoryItem.class);
                    tipWordListSpArray.put(pos, wlist);

                }
                if (tipIndex >= tipWordList.size() || update) {
                    tipIndex = 0;
                    initTextCategoryLayout();
                    if (update) {
                        needRefresh = false;
                    }
                }
            }

            @Override
            public ResponseResult doInbackground(Activity activity) {
                if (mLeUser == null) {
                    mLeUser = Tools.restoreLeUser();
                }
                HashMap<String, Object> param_ = new HashMap<String, Object>();
                param_.put("sno", mLeUser.sno);

                // The category id is part of the path, for example type_5/text for id 5.
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/operation/sounding_for_you/type_"
                        + type_id + "/text", param_, "GET");
            }
        }).execute();
    }

    /**
     * Selects what displayRecommend shows in the bottom panel.
     */
    private enum ResourceType {
        None, Text, Video, Background
    }

    private enum ConnectState {
        NONE, CONNECTTING, ERROR, TIMEOUT
    }

    /**
     * 初始化指示器
     */
    private void buildCircles() {
        // Two indicator buttons, one for each of the recommend pager's two pages. Their ids are
        // set to 0 and 1, so recommend_rbIds matches the page positions used in setRecommendView.
        int counts = 2;
        // Cleared on each call so the list holds only this call's two ids.
        recommend_rbIds = new ArrayList<>();// 每进一次界面都要清零重来
        for (int i = 0; i < counts; i++) {
            LinearLayout.LayoutParams rbParams = new LinearLayout.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            rbParams.setMargins(Tools.getPixelByDip(this, 10), 0, Tools.getPixelByDip(this, 10), 0);
            RadioButton rb = new RadioButton(this);
            rb.setButtonDrawable(R.drawable.gridview_pager_indicator);
            rb.setId(i);
            rb.setPadding(Tools.getPixelByDip(this, 5), 0, Tools.getPixelByDip(this, 5), 0);
            rb.setLayoutParams(rbParams);
            recommend_rbIds.add(rb.getId());
            mCircleRg.addView(rb);
        }
    }

    /**
     * 设置推荐页面内容
     */
    private void setRecommendView(List<AlbumItem> aiList) {
        // A tap on a recommended album appends a Parent VIDEO row with the album's title and
        // cover, scrolls down and sends the album id to playvideo. The row then goes through the
        // same state and upload steps as a resend.
        mRecommendPagerAdapter = new RecommendPagerAdapter(getSupportFragmentManager(), aiList, new OnRecommendItemClickListener() {
            @Override
            public void onRecommendItemClick(AlbumItem ai) {
                // 显示自己发送的数据
                // -1: the record is not on the server yet; the episode is the album item played.
                SpeakForYouItem sfyi = new SpeakForYouItem(ai.title, ai.album_cover, -1, ai.id,
                        SpeakForYouType.VIDEO, true, PosterType.Parent, DateUtils.getNowDateString());
                historyWordList.add(sfyi);
                if (sha != null) {
                    sha.notifyDataSetChanged();
                }
                // 滚到ListView最底部
                scrollToBottom();
                playvideo(ai.id, "cartoon", sfyi);

            }
        });
        mRecommendVp.setAdapter(mRecommendPagerAdapter);
        // Moves the indicator with the page. The bound check keeps a position with no indicator
        // from going past recommend_rbIds.
        mRecommendVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position < recommend_rbIds.size()) {
                    mCircleRg.check(recommend_rbIds.get(position));
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 调用播放视频接口
     */
    private void playvideo(final int sid, final String status, final SpeakForYouItem sfyi) {
        // Asks the server to play an episode on the device. id is sent only when sid is not -1,
        // ptype comes from LeConfig.PlayMode, and sno comes from mGlobalLeUser instead of mLeUser.
        // On success the row becomes SUCCESS and is saved with the episode id; on failure the row
        // becomes FAILED and the global device flag is cleared.
        new CustomAsyncTask(this, new IAsyncTask() {

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                if (result.isSuccess()) {
                    DateUtils.showToast(SpeakForYouActivity.this, "已推送到设备播放");
                    sfyi.State = SendState.SUCCESS;
                    if (sha != null) {
                        sha.notifyDataSetChanged();
                    }
                    uploadRecord(sfyi.id, sfyi.Src, sfyi.Caption, result.isSuccess(), sid, sfyi);
                } else {
                    DateUtils.showToast(SpeakForYouActivity.this, "设备不在线");
                    sfyi.State = SendState.FAILED;
                    LeConfig.isDeviceConnect = false;
                }
            }

            @Override
            public ResponseResult doInbackground(Activity activity) {
                sfyi.State = SendState.SENDING;
                HashMap<String, Object> param_ = new HashMap<String, Object>();
                param_.put("sno", mGlobalLeUser.sno);
                param_.put("key", "YOUR_API_KEY");
                param_.put("act", "play");
                param_.put("op", "cartoon");
                param_.put("type", "cartoon");
                if (LeConfig.marker != 2) {
                    param_.put("mode", "im");
                }
                if (sid != -1) {
                    param_.put("id", String.valueOf(sid));// 播放视频的唯一id
                }
                param_.put("ptype", String.valueOf(LeConfig.PlayMode));// 播放方式
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/device/op", param_, "GET");
            }
        }).execute();
    }

    /**
     * Same posted jump to the last row as scrollMyListViewToBottom, used after rows are appended
     * at the end.
     */
    private void scrollToBottom() {
        mHistoryLV.post(new Runnable() {

            @Override
            public void run() {

                if (sha != null) {
                    // Select the last row so it will scroll into view...
                    mHistoryLV.setSelection(sha.getCount() - 1);
                }
            }
        });

    }

    /**
     * Index of the category whose tips the pager shows, set in highlightSelection.
     */
    private int mCurTypeIndex = 0;

    /**
     * Colors the label whose id equals selectedTextViewId in blue and resets the others. It then
     * attaches a new single-page adapter with the tips stored for pos, which is null when that
     * category's request failed.
     */
    private void highlightSelection(int pos) {
        if (selectedTextViewId != -1) {
            for (TextView tv : categoryTextViewList) {
                if (tv.getId() == selectedTextViewId) {
                    tv.setTextColor(Color.argb(255, 43, 172, 252));
                } else {
                    tv.setTextColor(oldColors);
                }
            }
            mCurTypeIndex = pos;
            PagerAdapter pa = new TagsPagerAdapter(getSupportFragmentManager(), tipWordListSpArray.get(pos));
            mTagsViewPager.setAdapter(pa);
            pa.notifyDataSetChanged();
        }
    }

    // 初始化语音提示词分类布局
    private void initTextCategoryLayout() {
        // Rebuilds the category row from tipWordList and selects the first category every time,
        // including after a needRefresh reload. Each label's id is its index times 11 (0, 11, 22,
        // …), and its tag is the index that highlightSelection uses to find the tips.
        int size = tipWordList.size();
        rbIds = new ArrayList<>();// 每进一次界面都要清零重来
        categoryTextViewList = new ArrayList<>();
        mHLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            String cur = tipWordList.get(i).name;
            View hChild = mInflater.inflate(R.layout.text_category_item, null);
            final TextView categoryBtn = (TextView) hChild.findViewById(R.id.category_tv);
            categoryBtn.setText(cur);
            categoryBtn.setPadding(Tools.getPixelByDip(this, 20), 0, Tools.getPixelByDip(this, 20), 0);
            categoryBtn.setId(i * 11);
            categoryTextViewList.add(categoryBtn);
            // The first label sets the default colors and the starting selection.
            // highlightSelection(0) at the end relies on both.
            if (i == 0) {
                oldColors = categoryBtn.getTextColors();
                selectedTextViewId = categoryBtn.getId();
            }

            categoryBtn.setTag(i);
            categoryBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedTextViewId = categoryBtn.getId();
                    highlightSelection((Integer) categoryBtn.getTag());

                }
            });

            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            hChild.setLayoutParams(tvParams);
            mHLayout.addView(hChild);
        }
        highlightSelection(0);
    }

    @Override
    public void onClick(View v) {
        // The three icon views with click = true in their InjectView annotations end up here, each
        // opening its panel.
        switch (v.getId()) {
            case R.id.radio_img:
                displayRecommend(ResourceType.Video);
                break;

            case R.id.ime_img:
                displayRecommend(ResourceType.Text);
                break;

            case R.id.chat_bg_img:
                displayRecommend(ResourceType.Background);
                break;

            default:
                break;
        }
    }

    /**
     * 语音提示词布局 & 信息流Fragment切换
     *
     * @param rt
     */
    private void displayRecommend(ResourceType rt) {
        // Every panel switch hides the keyboard and clears the input first. Only the Text case
        // refills it with the name prefix and focuses it, and its tag false keeps the focus
        // listener from opening the keyboard.
        hideSoftKeyboard();
        // 清除用户上次输入框的文字信息
        mTxt2SendEtx.setText("");
        mTxt2SendEtx.setCursorVisible(false);
        switch (rt) {
            case Text:
                mTagsViewPager.setVisibility(View.VISIBLE);
                bottomHS.setVisibility(View.VISIBLE);
                mRecommendVp.setVisibility(View.GONE);
                mCircleRg.setVisibility(View.GONE);
                mBgSelectGv.setVisibility(View.GONE);
                mViewPagerIndicators.setVisibility(View.VISIBLE);
                mTxt2SendEtx.setHint(getResources().getString(R.string.quick_text_input_prompt));
                mRadioImg.setImageResource(R.drawable.radio_icon);
                mImeImg.setImageResource(R.drawable.ime_icon_highlight);
                mChatBgImg.setImageResource(R.drawable.chat_bg_icon);
                mTxt2SendEtx.setTag(false);
                if (Tools.isEmpty(mTxt2SendEtx.getText().toString().trim())) {
                    LeMachine lb = LeXiaoXiaoBanApp.getInstance().getBaby();
                    if (sendCount < 3) {
                        mTxt2SendEtx.setText(lb.name + "，");
                    }
                    mTxt2SendEtx.setSelection(mTxt2SendEtx.getText().length());
                    mTxt2SendEtx.requestFocus();
                    mTxt2SendEtx.setCursorVisible(true);
                }

                break;

            // Video shows the recommend pager and its circles and sets the story hint that the
            // input's click listener looks for.
            case Video:
                mTagsViewPager.setVisibility(View.GONE);
                bottomHS.setVisibility(View.GONE);
                mBgSelectGv.setVisibility(View.GONE);
                mRecommendVp.setVisibility(View.VISIBLE);
                mCircleRg.setVisibility(View.VISIBLE);
                mViewPagerIndicators.setVisibility(View.GONE);
                mTxt2SendEtx.setHint(getResources().getString(R.string.quick_story_input_prompt));
                mRadioImg.setImageResource(R.drawable.radio_icon_highlight);
                mImeImg.setImageResource(R.drawable.ime_icon);
                mChatBgImg.setImageResource(R.drawable.chat_bg_icon);
                break;

            // Background changes only the panel views and icons. The tip indicator and the hint
            // stay as the last panel left them.
            case Background:
                mBgSelectGv.setVisibility(View.VISIBLE);
                mTagsViewPager.setVisibility(View.GONE);
                bottomHS.setVisibility(View.GONE);
                mRecommendVp.setVisibility(View.GONE);
                mCircleRg.setVisibility(View.GONE);
                mRadioImg.setImageResource(R.drawable.radio_icon);
                mImeImg.setImageResource(R.drawable.ime_icon);
                mChatBgImg.setImageResource(R.drawable.chat_bg_icon_highlight);
                break;

            default:
                break;
        }
        // Runs for every value, so any call opens the bottom panel.
        expandLayout();
    }

    /**
     * 检查用户ImSig(已保存则直接取用,否则从服务器获取)
     */
    private void checkUserImSig() {
        // On the IM path, a userSig saved by getTlsUserSig is reused. If the helper is not logged
        // in, it logs in with the saved sig or fetches a new one. If it is logged in, this
        // activity subscribes, connects to the device id and sends an app connect message carrying
        // the user id.
        if (LeConfig.marker == 2) {
            //兼容腾讯IM与tcp自定义协议
            SocketThreadManager.getInstance().setDataReceivedListener(this);
            SocketThreadManager.getInstance().setDeviceStateListener(this);
        } else {

            String userSig = LePreference.getInstance().getString("usersig");
            if (Tools.isNotEmpty(userSig)) {
                mUserSigWrapper = JsonSerializer.getInstance().deserialize(userSig, ImUserSig.class);
            }

            mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
            if (!mImHelper.isLogin()) {
                if (Tools.isNotEmpty(mUserSigWrapper)) {
                    mImHelper.init(LeXiaoXiaoBanApp.getAppContext(), mUserSigWrapper.AccountType, mUserSigWrapper.SdkAppId, mLeUser.id,
                            mUserSigWrapper.Sig);
                    mImHelper.login();
                } else {
                    getTlsUserSig();
                }

            } else {
                LeMachine lb = LeXiaoXiaoBanApp.getInstance().getBaby();
                mImHelper.setOnDataReceivedListener(this);
                mImHelper.setDeviceStateListener(this);
                mImHelper.connect(lb.id);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", "app");
                    jsonObject.put("act", "connect");
                    jsonObject.put("data", mLeUser.id);
                    mImHelper.send(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * 第一次登录从服务器获取IMSig(userSig)
     */
    private void getTlsUserSig() {
        // Fetches the IM signature for the user's id by POST. On success it initializes the
        // helper, saves the raw reply under "usersig" (the key checkUserImSig reads on later
        // visits) and logs in. On failure the server's message is shown as a toast when there is
        // one.
        new CustomAsyncTask(this, new IAsyncTask() {

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                if (result.isSuccess()) {

                    mUserSigWrapper = JsonSerializer.getInstance().deserialize(result.data, ImUserSig.class);
                    if (mUserSigWrapper != null) {
                        mImHelper.init(LeXiaoXiaoBanApp.getAppContext(), mUserSigWrapper.AccountType, mUserSigWrapper.SdkAppId, mLeUser.id,
                                mUserSigWrapper.Sig);
                        LePreference.getInstance().save("usersig", result.data);
                        mImHelper.login();
                    }

                } else {
                    if (Tools.isNotNullStr(result.data)) {
                        Toast.makeText(SpeakForYouActivity.this, result.data, Toast.LENGTH_SHORT).show();
                    }

                }

            }

            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, Object> param_ = new HashMap<String, Object>();
                LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
                if (lu == null) {
                    lu = Tools.restoreLeUser();
                }
                param_.put("user", lu.id);
                param_.put("key", "YOUR_API_KEY");

                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/tls/login", param_, "POST");
            }
        }).execute();
    }

    @Override
    public void onDataReceived(final String data) {
        // Data may arrive on a non-UI thread, so parsing and list changes run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                boolean notEmpty = Tools.isNotEmpty(data);
                try {
                    if (notEmpty) {
                        JSONObject jsonData = new JSONObject(data);
                        if (Tools.isNotEmpty(jsonData) && !jsonData.isNull("act")) {
                            SpeakForYouItem sfyi = null, voiceSfyi = null;
                            String actStr = jsonData.getString("act");
                            // The act value is matched by substring. Audio replies carry a JSON
                            // string with id, src and length and become an unread Child voice row.
                            if (actStr.contains("audio")) {
                                String realData = jsonData.getString("data");
                                if (Tools.isNotEmpty(realData)) {
                                    JSONObject jo = new JSONObject(realData);
                                    int id = jo.getInt("id");
                                    String src = jo.getString("src");
                                    String length = jo.getString("length");

                                    sfyi = new SpeakForYouItem(src, SpeakForYouType.VOICE, true, PosterType.Child,
                                            DateUtils.getNowDateString(), id, -1);
                                    sfyi.id = id;
                                    sfyi.length = length;
                                    sfyi.hasRead = false;
                                }
                            } else if (actStr.contains("turing") || actStr.contains("tuling")) {
                                String realData = jsonData.getString("data");
                                if (Tools.isNotEmpty(realData)) {
                                    JSONObject jo = new JSONObject(realData);

                                    if (jo.has("content")) {
                                        String content = jo.getString("content");
                                        String src = jo.getString("src");
                                        int id = jo.getInt("id");
                                        int length = 0;
                                        if (jo.has("length")) {
                                            length = jo.getInt("length");
                                        }
                                        if (LeConfig.marker == 2) {
                                            byte[] decode = Base64.decode(content);
                                            String text = Tools.StringFilter(new String(decode));
                                            if (Tools.isNotEmpty(text)) {
                                                if (!text.contains("http")) {
                                                    voiceSfyi = new SpeakForYouItem(src, SpeakForYouType.VOICE, true,
                                                            PosterType.Child, DateUtils.getNowDateString(), id, -1);
                                                    sfyi = new SpeakForYouItem(Tools.unicodeToString(text),
                                                            SpeakForYouType.TEXT, true, PosterType.Turing,
                                                            DateUtils.getNowDateString(), id, -1);
                                                }

                                            } else {
                                                voiceSfyi = new SpeakForYouItem(src, SpeakForYouType.VOICE, true,
                                                        PosterType.Child, DateUtils.getNowDateString(), id, -1);
                                            }

                                            if (voiceSfyi != null) {
                                                voiceSfyi.length = "" + length;
                                            }

                                        } else {
                                            if (Tools.isNotEmpty(content)) {
                                                if (!content.contains("http")) {
                                                    sfyi = new SpeakForYouItem(content, SpeakForYouType.TEXT, true, PosterType.Turing,
                                                            DateUtils.getNowDateString(), id, -1);
                                                }

                                            } else {
                                                sfyi = new SpeakForYouItem(content, SpeakForYouType.TEXT, true, PosterType.Turing,
                                                        DateUtils.getNowDateString(), id, -1);
                                            }
                                        }
                                    } else {
                                        int id = jo.getInt("id");
                                        sfyi = new SpeakForYouItem(realData, SpeakForYouType.TEXT, true, PosterType.Turing,
                                                DateUtils.getNowDateString(), id, -1);
                                    }

                                }

                            } else if (actStr.contains("Device_Login")) {
                                // Device login and logout only change the global connection flag;
                                // no row is added.
                                LeConfig.isDeviceConnect = true;
                            } else if (actStr.contains("Device_Logout")) {
                                LeConfig.isDeviceConnect = false;
                            } else if (actStr.contains("Device_APP_Connection_Switched")) {

                            }

                            // The voice row is added before its text row, so the clip shows above
                            // the text. The list is refreshed and scrolled even when nothing was
                            // added.
                            if (voiceSfyi != null) {
                                historyWordList.add(voiceSfyi);
                            }
                            if (sfyi != null) {
                                historyWordList.add(sfyi);
                            }
                            if (sha != null) {
                                sha.notifyDataSetChanged();
                            }
                            scrollToBottom();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onRefresh() {
        // Loads the next older page, which getHistoryRecords puts above the existing rows.
        mSwipeRefreshLayout.setRefreshing(true);
        getHistoryRecords();
    }

    /**
     * Fixed two-page pager over the recommended albums. POSITION_NONE makes every page rebuild
     * when the adapter is notified.
     */
    private class RecommendPagerAdapter extends FragmentStatePagerAdapter {
        private List<AlbumItem> mAlbumItemList;
        private OnRecommendItemClickListener mOnRecommendItemClickListener;

        public RecommendPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public RecommendPagerAdapter(FragmentManager fm, List<AlbumItem> ais, OnRecommendItemClickListener listener) {
            this(fm);
            mAlbumItemList = ais;
            mOnRecommendItemClickListener = listener;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int pos) {
            // Two pages of up to 8 albums each, and pos % 2 keeps the slice on page 0 or 1. With
            // 11 albums, page 0 gets items 0–7 and page 1 gets items 8–10; with 8 or fewer, page 1
            // is empty. Albums past the 16th are never shown.
            int i = pos % 2;
            int startIndex = Math.min(i * 8, mAlbumItemList.size());
            int endIndex = Math.min((i + 1) * 8, mAlbumItemList.size());
            List<AlbumItem> list = mAlbumItemList.subList(startIndex, endIndex);
            return new GridViewFragment(list, mOnRecommendItemClickListener);
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    /**
     * Checks the indicator id stored in rbIds at the selected page's position.
     */
    private class TagsViewPagerOnCahngeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            mViewPagerIndicators.check(rbIds.get(position));
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    // 语音提示词内容
    private class TagsPagerAdapter extends FragmentStatePagerAdapter {
        private List<TipWordCategoryItem> tags;

        public TagsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public TagsPagerAdapter(FragmentManager fm, List<TipWordCategoryItem> strArray) {
            this(fm);
            this.tags = strArray;

        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int pos) {
            return TagsFragment.newInstance(tags);
        }

        @Override
        public int getCount() {
            return 1;
        }

    }

    /**
     * These device-state callbacks, through onPlayPrevFailed, take no action here. Only
     * onPlayMedia, onRemoteLogin and onNetWorkDisconn change the device indicator.
     */
    @Override
    public void onConnectionChanged(boolean connect) {
    }

    @Override
    public void onPowerChanged(int power) {

    }

    @Override
    public void onUpgrade(int updatingStatus) {

    }

    @Override
    public void onCheckDeviceVersion(String ver) {

    }

    @Override
    public void onPlayNextFailed() {

    }

    @Override
    public void onPlayPrevFailed() {

    }

    /**
     * Playing lights the device indicator, and any other play state turns it off. This runs on the
     * UI thread because the callback may come from another thread.
     */
    @Override
    public void onPlayMedia(final PlayState playState, MediaType type, JSONObject data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (device_view != null) {
                    if (playState.equals(PlayState.Playing)) {
                        device_view.setPlaying(true);

                    } else {
                        device_view.setPlaying(false);

                    }
                }
            }
        });
    }

    @Override
    public void onReceivedVoiceMessage(String data2) {

    }

    /**
     * When the account logs in elsewhere, the device indicator is shown as not playing.
     */
    @Override
    public void onRemoteLogin() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (device_view != null) {
                    device_view.setPlaying(false);
                }

            }
        });

    }

    /**
     * On a network loss the device indicator is shown as not playing.
     */
    @Override
    public void onNetWorkDisconn() {
        if (device_view != null) {
            device_view.setPlaying(false);
        }
    }

}
