/*
 * Presents a paged idiom study screen. It fetches idioms from the server in batches of up to 10,
 * adds one ScrollLayout page per idiom, and loads another batch when the user reaches the last
 * page. Each page change and each speaker label sends a play command with an audio URL to a
 * device, over a socket or through the IM helper depending on LeConfig.marker. On the IM path,
 * onCreate first logs in if needed, using a cached or freshly fetched signature, and the connect
 * message is then sent from onIMLoginSuccess. mChengyuListAll holds every loaded idiom in page
 * order, so a page index from ScrollLayout addresses it directly, while mChengyuList holds only
 * the latest batch.
 */
package com.dalvira.zhdd.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.PageControlView;
import com.dalvira.zhdd.adapter.ScrollLayout;
import com.dalvira.zhdd.enums.MediaType;
import com.dalvira.zhdd.enums.PlayState;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.ChengYu;
import com.dalvira.zhdd.model.ImUserSig;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.socket.DeviceStateListener;
import com.dalvira.zhdd.socket.SocketThreadManager;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ImHelper;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.LePreference;
import com.dalvira.zhdd.util.OnDataReceivedListener;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*学习模式ui
* */
public class ChengyuStudyModeActivity extends BaseActivity implements View.OnClickListener,
        OnDataReceivedListener, ImHelper.OnIMCallbackListener, DeviceStateListener{
    /**
     * Running total of idioms received; updateUI adds each batch's size to it.
     */
    public int n = 0;
    private Context mContext;
    private ScrollLayout mScrollLayout;
    private PageControlView pageControl;
    private static final float APP_PAGE_SIZE = 1.0f;
    /**
     * Assigned only on the IM path, when LeConfig.marker is not 2; on the socket path it stays
     * null.
     */
    private ImHelper mImHelper;
    /**
     * IM signature, deserialized either from preferences or from the getTlsUserSig response.
     */
    private ImUserSig mUserSigWrapper;
    /**
     * Rebound after every batch so that its stored page count stays current.
     */
    private DataLoading dataLoad;
    /**
     * Only the latest batch; it is replaced on each load and is what updateUI turns into new
     * pages.
     */
    private ArrayList<ChengYu> mChengyuList = new ArrayList<ChengYu>();
    /**
     * Every idiom loaded so far, in the same order as the pages, so a page index from ScrollLayout
     * indexes this list.
     */
    private ArrayList<ChengYu> mChengyuListAll = new ArrayList<ChengYu>();
    /**
     * Index of the page on screen; updateUI replays that page's voice after each batch.
     */
    private int mCurIndex = 0 ;

    // 已登录时注册监听并请求设备信息
    private void bindService(){
        // Nothing is sent unless the helper exists and is already logged in.
        mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
        if(mImHelper != null && mImHelper.isLogin()) {
            mImHelper.setOnDataReceivedListener(this);
            mImHelper.setDeviceStateListener(this);
            try {
                JSONObject dataJson = new JSONObject();
                dataJson.put("code" , "app");
                dataJson.put("act" , "machineinfo");
                mImHelper.send(dataJson.toString());
            }catch (JSONException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testmode_layout);
        setTitle("学习模式");
        mContext = this;
        // Created before the first load so that updateUI can bind it when the first batch arrives.
        dataLoad = new DataLoading();
        mScrollLayout = (ScrollLayout)findViewById(R.id.ScrollLayoutTest);
        // The fetch is asynchronous, so pages appear later in updateUI, whichever channel is set
        // up below.
        loadChengyu(); //拉取内容
        // A marker of 2 selects the socket channel; any other value uses the IM helper.
        if (LeConfig.marker == 2){
            SocketThreadManager.getInstance().setDataReceivedListener(this);
            SocketThreadManager.getInstance().setDeviceStateListener(this);
        }
        else{
            // When already logged in, bindService registers the listeners and requests device
            // info, and the block below then also connects and sends the connect message.
            bindService();
            mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
            if(mImHelper != null && mImHelper.isLogin()) {
                mImHelper.setOnDataReceivedListener(this);
                mImHelper.setDeviceStateListener(this);
                // The device id comes from the app's current machine; the user id falls back to
                // the stored user when the app holds none.
                LeMachine lb = LeXiaoXiaoBanApp.getInstance().getBaby();

                mImHelper.connect(lb.id);

                LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
                if (lu == null) {
                    lu = Tools.restoreLeUser();
                }
                // Tells the device which user is connecting; onIMLoginSuccess sends the same
                // message once a delayed login completes.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code" , "app");
                    jsonObject.put("act" , "connect");
                    jsonObject.put("data" , lu.id);
                    mImHelper.send(jsonObject.toString());
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (mImHelper!= null ){
                String userSig = LePreference.getInstance().getString("usersig");
                if (Tools.isNotEmpty(userSig)) {
                    mUserSigWrapper = JsonSerializer.getInstance().deserialize(userSig, ImUserSig.class);
                }
                // Without a usable cached signature, getTlsUserSig fetches one from the server and
                // continues the same init-and-login sequence.
                if (Tools.isNotEmpty(mUserSigWrapper)) {
                    LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
                    if (lu == null) {
                        lu = Tools.restoreLeUser();
                    }
                    mImHelper.init(LeXiaoXiaoBanApp.getAppContext(),
                            mUserSigWrapper.AccountType,
                            mUserSigWrapper.SdkAppId,
                            lu.id,
                            mUserSigWrapper.Sig);

                    // Login completes asynchronously, and this registration routes its outcome to
                    // onIMLoginSuccess or onIMLoginError.
                    mImHelper.mOnIMCallbackListener = this;
                    mImHelper.login();
                } else {
                    getTlsUserSig();
                }
            }
        }
    }

    /**
     * Fetches an IM signature for the current user, then initializes the helper with it and logs
     * in, the same steps as the cached path in onCreate.
     */
    private void getTlsUserSig(){
        new CustomAsyncTask(this, new IAsyncTask() {
            @Override
            public void onRecieveData(Activity context, ResponseResult result) {
                // On failure, only a non-empty server message is shown as a toast; otherwise the
                // failure passes silently.
                if (result.isSuccess()) {
                    mUserSigWrapper = JsonSerializer.getInstance().deserialize(result.data, ImUserSig.class);
                    if (mUserSigWrapper != null) {
                        LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
                        if (lu == null) {
                            lu = Tools.restoreLeUser();
                        }

                        mImHelper.init(LeXiaoXiaoBanApp.getAppContext(),
                                mUserSigWrapper.AccountType,
                                mUserSigWrapper.SdkAppId,
                                lu.id,
                                mUserSigWrapper.Sig);

                        // Caching the raw response lets the next onCreate take the cached path and
                        // skip this request.
                        LePreference.getInstance().save("usersig", result.data);
                        mImHelper.mOnIMCallbackListener = ChengyuStudyModeActivity.this;
                        mImHelper.login();
                    }
                } else if (Tools.isNotNullStr(result.data)) {
                    Toast.makeText(ChengyuStudyModeActivity.this, result.data, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public ResponseResult doInbackground(Activity context) {
                HashMap<String, Object> param_ = new HashMap<String, Object>();
                LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
                if (lu == null) {
                    lu = Tools.restoreLeUser();
                }
                // The user id is posted so that the server issues the signature for that account.
                param_.put("user", lu.id);
                param_.put("key", "YOUR_API_KEY");
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/tls/login", param_, "POST");
            }
        }).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed from the same channel that onCreate chose, using the same marker
        // test.
        if (LeConfig.marker == 2){
            SocketThreadManager.getInstance().removeDataReceivedListener(this);
            SocketThreadManager.getInstance().removeDeviceStateListener(this);
        }else{
            if(mImHelper != null) {
                mImHelper.removeDataReceivedListener(this);
                mImHelper.removeDeviceStateListener(this);
            }
        }

    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes this screen and consumes the key; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	@Override
	public void onClick(View v) {
	}

    /*
	 * 绑定滚动布局，翻到最后一页时加载下一批成语
	 */
    class DataLoading {
        /**
         * Child count of the layout at the last bind, compared with the shown page to detect the
         * last page.
         */
        private int count;

        /**
         * Must be called again after each batch of pages is added, since count is captured only
         * here.
         */
        public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
            this.count = scrollViewGroup.getChildCount();
            scrollViewGroup
                    .setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad() {
                        @Override
                        public void onScreenChange(int currentIndex) {
                            generatePageControl(currentIndex);
                            mCurIndex = currentIndex;
                            // currentIndex can index mChengyuListAll because pages were added in
                            // the same order as that list.
                            push2Device(mChengyuListAll.get(currentIndex).voice);// 推送当前页成语的读音到设备

                        }
                    });
        }

        private void generatePageControl(int currentIndex) {
            // Example: after the first batch of 10 pages, count is 10, and reaching index 9 loads
            // another batch, whose updateUI rebinds and sets count to 20.
            if ( count == currentIndex + 1 ) {
                loadChengyu();// 取下一页
            }
        }
    }
    public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            System.out.println("position=" + position);

        }
    };

    /**
     * Each call appends pages after the existing ones and never clears earlier pages or idioms.
     */
    private void loadChengyu(){
        new CustomAsyncTask(ChengyuStudyModeActivity.this, new IAsyncTask() {
            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                if (Tools.isNotEmpty(result.data)) {
                    try {
                        // mChengyuList is replaced rather than extended, while mChengyuListAll
                        // keeps the cumulative list.
                        mChengyuList = JsonSerializer.getInstance().deserialize(result.data,ArrayList.class,ChengYu.class);
                        mChengyuListAll.addAll(mChengyuList);
                        // A batch that fails to parse adds no pages.
                        updateUI();
                    }catch (Exception e) {

                    }
                }
            }
            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, Object> param_ = new HashMap<>();
                param_.put("key", "YOUR_API_KEY");
                param_.put("num", 10);
                return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/xueban/chengyu", param_, "GET");
            }
        }).execute();
    }
    @Override
    public void onDataReceived(String data) {

    }
    @Override
    public void onNetWorkDisconn() {

    }
    @Override
    public void onRemoteLogin() {

    }
    @Override
    public void onConnectionChanged(boolean isConnected) {
    }

    /**
     * Reached after login() succeeds through mOnIMCallbackListener; repeats the logged-in setup
     * from onCreate: listeners, connect to the machine, then the connect message with the user id.
     */
    @Override
    public void onIMLoginSuccess() {
        LeMachine lb = LeXiaoXiaoBanApp.getInstance().getBaby();
        mImHelper.setOnDataReceivedListener(this);
        mImHelper.setDeviceStateListener(this);
        mImHelper.connect(lb.id);

        LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
        if (lu == null) {
            lu = Tools.restoreLeUser();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code" , "app");
            jsonObject.put("act" , "connect");
            jsonObject.put("data" , lu.id);
            mImHelper.send(jsonObject.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    @Override
    public void onIMLoginError(int errorCode, String errorInfo) {

    }
    @Override
    public void onIMSendSuccess() {

    }
    @Override
    public void onIMSendError(int errorCode, String errorInfo) {

    }
    @Override
    public void onPowerChanged(int power) {

    }
    @Override
    public void onUpgrade(int actionCode) {

    }
    @Override
    public void onCheckDeviceVersion(String version) {

    }

    @Override
    public void onPlayNextFailed() {

    }
    @Override
    public void onPlayPrevFailed() {

    }
    @Override
    public void onPlayMedia(PlayState playState, MediaType mediaType, final JSONObject data) {

    }

    @Override
    public void onReceivedVoiceMessage(String chatId) {

    }
    /**
     * Sends a play command for one audio URL over the channel LeConfig.marker selects, and the two
     * channels use different message shapes.
     */
    private void push2Device( String url ){
        if (LeConfig.marker == 2 ){
            JSONObject jsonObject = new JSONObject();
            try {
                // Socket format: numeric code 202, with url, op and starttime as top-level fields.
                jsonObject.put("code" , 202);
                jsonObject.put("act" , "playsingle");
                jsonObject.put("url" , url);
                jsonObject.put("op" , "");
                jsonObject.put("starttime",0);
                SocketThreadManager.getInstance().send(jsonObject.toString());
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else{
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code" , "app");
                jsonObject.put("act" , "playsingle");
                JSONObject dataJo = new JSONObject();
                dataJo.put("url" , url);
                dataJo.put("op" , "");
                dataJo.put("starttime",0);
                // IM format: code "app", with the play fields packed into data as a JSON string
                // rather than a nested object, since dataJo.toString() is what gets stored.
                jsonObject.put("data" , dataJo.toString());

                // If the helper is null, the command is dropped without any error.
                if(mImHelper != null)
                    mImHelper.send(jsonObject.toString());
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds one page per idiom of the latest batch after the existing pages, then rebinds the
     * page indicator and loader and plays the current page's idiom.
     */
    private void updateUI(){
        // Adds the batch size to n, one per idiom.
        for (int i = 0; i < mChengyuList.size(); i++) {
            n++;
        }
        // One page per idiom of the batch; loadChengyu asks for 10, the server may send fewer.
        int pageNo = mChengyuList.size();
        for (int i = 0; i < pageNo; i++) {// 每一页遍历取值
            LayoutInflater inflater = this.getLayoutInflater();
            View layout = inflater.inflate(R.layout.study_mode_page, null);
            TextView tv_jx = (TextView) layout.findViewById(R.id.tv_jx);
            TextView tv_zj = (TextView) layout.findViewById(R.id.tv_zj);
            TextView tv_jyc = (TextView) layout.findViewById(R.id.tv_jyc);
            TextView tv_fyc = (TextView) layout.findViewById(R.id.tv_fyc);

            TextView tv_labeljyc = (TextView) layout.findViewById(R.id.tv_labeljyc);
            // One drawable sized to 20dp square serves all four speaker labels;
            // setCompoundDrawables uses the bounds as already set, so setBounds must come first or
            // the icon has no size.
            Drawable drawable1 = getResources().getDrawable(R.drawable.speaker_yellow);
            drawable1.setBounds(0,0, Tools.getPixelByDip(this,20),Tools.getPixelByDip(this,20));
            tv_labeljyc.setCompoundDrawables(drawable1,null,null,null);

            TextView tv_labelfyc = (TextView) layout.findViewById(R.id.tv_labelfyc);
            tv_labelfyc.setCompoundDrawables(drawable1,null,null,null);

            TextView tv_labeljx = (TextView) layout.findViewById(R.id.tv_labeljx);
            TextView tv_labelzj = (TextView) layout.findViewById(R.id.tv_labelzj);
            tv_labeljx.setCompoundDrawables(drawable1,null,null,null);
            tv_labelzj.setCompoundDrawables(drawable1,null,null,null);

            TextView tv11 = (TextView) layout.findViewById(R.id.tv11);
            TextView tv22 = (TextView) layout.findViewById(R.id.tv22);
            TextView tv33 = (TextView) layout.findViewById(R.id.tv33);
            TextView tv44 = (TextView) layout.findViewById(R.id.tv44);

            tv_jx.setText(mChengyuList.get(i).analyze);
            tv_zj.setText(mChengyuList.get(i).sentence);

            // Each click listener keeps its own page's idiom: the next load replaces mChengyuList.
            final ChengYu item = mChengyuList.get(i);
            // Each speaker label plays its own field of item: similar_voice, opposite_voice,
            // analyze_voice or sentence_voice.
            tv_labeljyc.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    push2Device(item.similar_voice);
                }
            });
            tv_labelfyc.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    push2Device(item.opposite_voice);
                }
            });

            tv_labeljx.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    push2Device(item.analyze_voice);
                }
            });
            tv_labelzj.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    push2Device(item.sentence_voice);
                }
            });
            // Empty similar or opposite text hides only the value view; its speaker label stays
            // visible and clickable.
            if (Tools.isEmpty(mChengyuList.get(i).similar)){
                tv_jyc.setVisibility(View.GONE);
            }
            if (Tools.isEmpty(mChengyuList.get(i).opposite)){
                tv_fyc.setVisibility(View.GONE);
            }

            tv_jyc.setText(mChengyuList.get(i).similar);
            tv_fyc.setText(mChengyuList.get(i).opposite);

            // content is split into four single-character cells, so characters past the fourth are
            // not shown. A content shorter than four characters throws
            // StringIndexOutOfBoundsException, which loadChengyu's catch absorbs, and the pages
            // already added stay in place.
            tv11.setText(mChengyuList.get(i).content.substring(0,1));
            tv22.setText(mChengyuList.get(i).content.substring(1,2));
            tv33.setText(mChengyuList.get(i).content.substring(2,3));
            tv44.setText(mChengyuList.get(i).content.substring(3,4));

            mScrollLayout.addView(layout);
        }

        // Rebinding after every batch lets the indicator and the loader see the new page count.
        pageControl = (PageControlView) findViewById(R.id.pageControl);

        pageControl.bindScrollViewGroup(mScrollLayout);
        dataLoad.bindScrollViewGroup(mScrollLayout);
        // mCurIndex is 0 for the first batch, so the first idiom plays; after later batches the
        // page still on screen plays again.
        push2Device(mChengyuListAll.get(mCurIndex).voice);// 推送当前页成语的读音到设备

    }
}
