/*
 * Shows a child's latest growth-test result: getDetail fetches it for the current user's sno, then
 * fillViews fills a six-axis hexagon, a summary, a score, a title and a scrollable histogram of
 * recent scores. onCreate reads the launch flags, computes the age in months and calls getDetail.
 * The network reply lands in onRecieveData, which stores the shared mTestResultDetail and then
 * runs fillViews; fillViews calls updateSixShape, updateBtnState and the histogram setup, so it
 * may only run once that field is set. Retesting goes through AbilityTestActivity for a result,
 * and onActivityResult repeats the onCreate setup and fetches again. The back key, the toolbar
 * back button and img_back can ask in a dialog whether to set up the course again.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.LeTestResult;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.util.CommonUtil;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.HexagonProgress;
import com.dalvira.zhdd.view.HistogramView;
import com.dalvira.zhdd.widget.CustomCommonDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;

@SuppressLint({ "ShowToast", "InflateParams" })
public class HistoryTestResultActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(id = R.id.test_explain_btn, click = false)
    private TextView test_explain_btn;

    @InjectView(id = R.id.tv_testconclusion, click = false)
    private TextView tv_testconclusion;

    @InjectView(id = R.id.tv_score, click = true)
    private TextView tv_score;
    @InjectView(id = R.id.h_scrollview, click = true)
    private HorizontalScrollView h_scrollview;

    private int total_score;

    @InjectView(id = R.id.hexagonProgress2, click = false)
    private HexagonProgress hexagonProgress2;

    @InjectView(id = R.id.img_back, click = true)
    private View img_back;

    private HistogramView mHistogramView;

    // Read from the launch intent or the retest result, and passed on unchanged to TabLessActivity
    // when view_jump2main is tapped.
    private boolean getScore;
    // When true, onCreate hides view_jump2main, which also stops the back key and back buttons
    // from asking the course dialog.
    private boolean frommainpage;

    @InjectView(id = R.id.view_jump2main, click = true)
    private View view_jump2main;

    @InjectView(id = R.id.tv_jump2main, click = false)
    private TextView tv_jump2main;

    private Drawable mDrawable;

    @InjectView(id = R.id.img_device, click = true)
    private ImageView img_device;

    @InjectView(id = R.id.img_gohome, click = true)
    private ImageView img_gohome;

    @InjectView(id = R.id.img_recustom, click = true)
    private ImageView img_recustom;

    private LeTestResult mTestResultDetail;

    private boolean isregisterflow;

    // totalMonth is filled by checkBabyAge2 as whole calendar months since the child's birth, with
    // a minimum of 1.
    private int score, totalMonth;

    // Each is a rating divided by its full rating, normally between 0 and 1, computed in
    // updateSixShape and handed to the hexagon view.
    private float cognition, fine_motion, social, self_caring, muscle, language;

    @InjectView(id = R.id.img_customclass, click = true)
    private ImageView img_customclass;

    // Comes from the "TEST_MODE" intent extra and defaults to -1, so any value other than 1 or 2
    // takes the default branch of updateBtnState.
    int TEST_MODE;

    // Request code that ties the retest started from img_recustom or img_customclass to the
    // matching branch in onActivityResult.
    private static final int REQUEST_ABILITY_TEST = 100;

    // TEST_MODE sets the first visibility state; when the result carries info, the can_test and
    // next_test_date check below then overrides the two course buttons.
    private void updateBtnState() {
        switch (TEST_MODE) {
        case 1:
            img_customclass.setVisibility(View.GONE);
            img_recustom.setVisibility(View.VISIBLE);
            view_jump2main.setVisibility(View.GONE);
            break;
        case 2:
            img_customclass.setVisibility(View.VISIBLE);
            test_explain_btn.setVisibility(View.GONE);
            img_recustom.setVisibility(View.GONE);
            view_jump2main.setVisibility(View.GONE);
            break;
        default:
            view_jump2main.setVisibility(View.VISIBLE);
            break;
        }

        // With no info object, the TEST_MODE visibility stays as set above.
        if (Tools.isEmpty(mTestResultDetail.info)) {
            return;
        }
        // A retest is offered only while can_test is false and a next test date exists; otherwise
        // the custom-course button replaces both the retest button and the next-test label.
        if (!mTestResultDetail.info.can_test && Tools.isNotEmpty(mTestResultDetail.info.next_test_date)) {
            img_customclass.setVisibility(View.GONE);
            img_recustom.setVisibility(View.VISIBLE);
        } else {
            img_customclass.setVisibility(View.VISIBLE);
            test_explain_btn.setVisibility(View.GONE);
            img_recustom.setVisibility(View.GONE);
        }
    }

    // Used only when the result has no info title. The month count uses year and month fields only
    // and ignores the day: born in November and viewed in March two calendar years later gives
    // 2*12 + (2-10) = 16 months, so year 1 and month 4 go into the title.
    private void checkBabyAge() {
        LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
        if (lu != null && Tools.isNotEmpty(lu.machine)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Calendar bef = Calendar.getInstance();
                bef.setTime(sdf.parse(lu.machine.dob));
                int monthDiff = Calendar.getInstance().get(Calendar.MONTH) - bef.get(Calendar.MONTH);
                int yearDiff = Calendar.getInstance().get(Calendar.YEAR) - bef.get(Calendar.YEAR);
                // Local variable that hides the totalMonth field, so this method changes only the
                // title.
                int totalMonth = yearDiff * 12 + monthDiff;
                // A child born in the current month counts as one month old.
                if (totalMonth == 0) {
                    totalMonth = 1;
                }
                if (totalMonth < 12) {
                    setTitle(totalMonth + "月龄成长概况");
                } else {
                    int year = totalMonth / 12;
                    int month = totalMonth % 12;
                    if (month > 0) {
                        setTitle(year + "岁" + month + "月龄成长概况");
                    } else {
                        setTitle(year + "岁龄成长概况");
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // Same month count as checkBabyAge, but stored in the totalMonth field and no title is set.
    private void checkBabyAge2() {
        LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
        if (lu != null && Tools.isNotEmpty(lu.machine)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Calendar bef = Calendar.getInstance();
                bef.setTime(sdf.parse(lu.machine.dob));
                int monthDiff = Calendar.getInstance().get(Calendar.MONTH) - bef.get(Calendar.MONTH);
                int yearDiff = Calendar.getInstance().get(Calendar.YEAR) - bef.get(Calendar.YEAR);
                totalMonth = yearDiff * 12 + monthDiff;
                if (totalMonth == 0) {
                    totalMonth = 1;
                }
            } catch (Exception e) {
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testresult);

        // Flags missing from the intent keep false, and TEST_MODE keeps -1.
        Intent it = this.getIntent();
        if (it != null) {
            isregisterflow = it.getBooleanExtra("registerflow", false);
            getScore = it.getBooleanExtra("getScore", false);
            frommainpage = it.getBooleanExtra("frommainpage", false);
            TEST_MODE = it.getIntExtra("TEST_MODE", -1);
        }
        checkBabyAge2();

        img_recustom.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);

        mDrawable = getResources().getDrawable(R.drawable.nextstep_icon);
        tv_jump2main.setText("立即查看宝宝成长计划");
        tv_jump2main.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        if (frommainpage) {
            view_jump2main.setVisibility(View.GONE);
        }
        // Starts the loading indicator and the request; views are filled later from the reply.
        getDetail();

        // The toolbar back button goes through recustomClassTip, so it asks the same question as
        // the back key.
        mBackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recustomClassTip();
            }
        });
    }

    // With view_jump2main visible, asks whether to set up the course again; with it hidden, the
    // activity simply closes.
    private void recustomClassTip() {
        if (view_jump2main.getVisibility() == View.VISIBLE) {
            CustomCommonDialog.Builder cdb = new CustomCommonDialog.Builder(this);
            // The "是" choice is attached to the negative button and opens
            // AbilityTestExplainActivity before finishing; "否" only closes the dialog.
            cdb.setMessage("是否重新定制课程？").setNegativeButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // 重新定制课程，跳转到测试说明界面
                    Intent it = new Intent(HistoryTestResultActivity.this, AbilityTestExplainActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(it);

                    finish();
                }
            }).setPositiveButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Showing a dialog on an activity that is already finishing would attach it to a
            // window that is going away.
            if (!isFinishing()) {
                cdb.create().show();
            }
        } else {
            finish();
        }
    }

    // The + 0.0f forces float division: a rating of 3 out of 5 gives 0.6, not 0. A full rating of
    // 0 gives Infinity, or NaN when the rating is also 0.
    private void updateSixShape() {
        if (Tools.isNotEmpty(mTestResultDetail) && Tools.isNotEmpty(mTestResultDetail.recently_test_result) && Tools.isNotEmpty(mTestResultDetail.recently_test_result.catalog)) {
            cognition = (mTestResultDetail.recently_test_result.catalog.cognition.rating + 0.0f) / (mTestResultDetail.recently_test_result.catalog.cognition.full_rating);
            fine_motion = (mTestResultDetail.recently_test_result.catalog.fine_motion.rating + 0.0f) / (mTestResultDetail.recently_test_result.catalog.fine_motion.full_rating);
            social = (mTestResultDetail.recently_test_result.catalog.social.rating + 0.0f) / (mTestResultDetail.recently_test_result.catalog.social.full_rating);
            self_caring = (mTestResultDetail.recently_test_result.catalog.self_caring.rating + 0.0f) / (mTestResultDetail.recently_test_result.catalog.self_caring.full_rating);
            muscle = (mTestResultDetail.recently_test_result.catalog.muscle.rating + 0.0f) / (mTestResultDetail.recently_test_result.catalog.muscle.full_rating);
            language = (mTestResultDetail.recently_test_result.catalog.language.rating + 0.0f) / (mTestResultDetail.recently_test_result.catalog.language.full_rating);
            hexagonProgress2.updateScore(cognition, fine_motion, social, self_caring, muscle, language);
        }

        // Runs whether or not the hexagon was updated, and is the usual place where the loading
        // shown by getDetail closes.
        dismissLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        switch (requestCode) {
        case REQUEST_ABILITY_TEST:
            // Only a completed retest triggers the refresh; a cancelled one leaves the screen as
            // it was.
            if (resultCode == RESULT_OK) {
                getScore = returnedIntent.getBooleanExtra("getScore", false);
                checkBabyAge2();

                img_recustom.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);

                mDrawable = getResources().getDrawable(R.drawable.nextstep_icon);
                tv_jump2main.setText("立即查看宝宝成长计划");
                tv_jump2main.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                getDetail();

                mBackImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recustomClassTip();
                    }
                });

                // Set after getDetail starts, so the button shows even when the activity was
                // opened with frommainpage.
                view_jump2main.setVisibility(View.VISIBLE);
            }
            break;
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.img_back:
            // Unlike recustomClassTip, this path does nothing at all while view_jump2main is
            // hidden.
            if (view_jump2main.getVisibility() == View.VISIBLE) {
                CustomCommonDialog.Builder cdb = new CustomCommonDialog.Builder(this);
                cdb.setMessage("是否重新定制课程？").setNegativeButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // 重新定制课程，跳转到测试说明界面
                        Intent it = new Intent(HistoryTestResultActivity.this, AbilityTestExplainActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(it);

                        finish();
                    }
                }).setPositiveButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                if (!isFinishing()) {
                    cdb.create().show();
                }
            }
            break;
        case R.id.img_device:
            // Without a login, the device button goes to LoginActivity instead.
            if (LeConfig.isLogin) {
                intent = new Intent(this, DevicePropertyActivity.class);
                startActivity(intent);
            } else {
                intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
            break;

        case R.id.view_jump2main:
            intent = new Intent(this, TabLessActivity.class);
            intent.putExtra("getScore", getScore);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        // Both buttons start the same test for a result; onActivityResult handles what comes back.
        case R.id.img_recustom:
        case R.id.img_customclass:
            intent = new Intent(this, AbilityTestActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("startActivityForResult", true);
            startActivityForResult(intent, REQUEST_ABILITY_TEST);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        case R.id.test_explain_btn:
            intent = new Intent(this, TestSpecificationActivity.class);
            intent.putExtra("title", "测试说明");
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            break;
        case R.id.img_gohome:
            intent = new Intent(this, TabLessActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press so the dialog can decide whether to leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (view_jump2main.getVisibility() == View.VISIBLE) {
                recustomClassTip();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void fillViews() {
        // Hexagon first, since updateSixShape also closes the loading indicator.
        updateSixShape();

        if (Tools.isNotEmpty(mTestResultDetail.recently_test_result)) {
            tv_testconclusion.setText(mTestResultDetail.recently_test_result.summary);
            // A first value for the score; it is replaced below when recently_scores has entries.
            tv_score.setText("" + mTestResultDetail.recently_test_result.score);
        }

        // A server title takes priority over the title computed from the date of birth.
        if (Tools.isNotEmpty(mTestResultDetail.info)) {
            test_explain_btn.setText("下次测评:" + mTestResultDetail.info.next_test_date);
            setTitle(mTestResultDetail.info.title + "成长概况");
        } else {
            checkBabyAge();
        }

        updateBtnState();

        if (mHistogramView == null) {
            mHistogramView = new HistogramView(HistoryTestResultActivity.this);
        }

        // A view created before stays in place and is only given new values.
        mHistogramView.initValues(mTestResultDetail.recently_scores);

        // Clears any histogram added before, so a refetch after a retest does not leave two of
        // them.
        h_scrollview.removeAllViews();
        h_scrollview.addView(mHistogramView);

        int size = mTestResultDetail.recently_scores.size();
        // The last entry is taken as the newest: test_score 40 and action_score 15 show "55".
        if (size >= 1) {
            tv_score.setText("" + (mTestResultDetail.recently_scores.get(size - 1).test_score + mTestResultDetail.recently_scores.get(size - 1).action_score));
        }
        // The 100 ms delay lets the newly added histogram be measured before scrolling, so its
        // right end, the newest bar, is in view.
        handler.postDelayed(new Runnable() {
            public void run() {
                h_scrollview.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100L);
    }

    // The loading indicator started here is closed through fillViews, or here when there is
    // nothing to fill.
    private void getDetail() {
        showloading("");
        if (mHistogramView == null) {
            mHistogramView = new HistogramView(HistoryTestResultActivity.this);
        }

        // doInbackground builds the request and onRecieveData handles its ResponseResult.
        new CustomAsyncTask(HistoryTestResultActivity.this, new IAsyncTask() {
            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                if (result.isSuccess()) {
                    // A reply that parses to an empty result closes the loading indicator without
                    // filling any views.
                    mTestResultDetail = JsonSerializer.getInstance().deserialize(result.data, LeTestResult.class);
                    if (Tools.isNotEmpty(mTestResultDetail)) {
                        fillViews();
                    } else {
                        dismissLoading();
                    }
                } else {
                    dismissLoading();
                    // On failure, result.data holds the message that is shown to the user.
                    toastShow(result.data);
                }
            }

            @Override
            public ResponseResult doInbackground(Activity activity) {
                LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
                // Falls back to the stored user when the app instance has none, so sno can still
                // be sent.
                if (lu == null) {
                    lu = Tools.restoreLeUser();
                }

                HashMap<String, Object> params = new HashMap<>();
                params.put("sno", lu.sno);

                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/operation/growth_test", params, "GET");

            }
        }).execute();
    }
}
