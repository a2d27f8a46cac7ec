/*
 * Covers binding a device, filling in the first-run profile, height and weight formats, and
 * editing the profile from the mine tab, all against the stub server that ServerTest provides.
 * pickPicture plays every step of a photo pick that leaves the app: it runs the photo popup, feeds
 * the popup a gallery result and hands the popup's result back to the calling screen. pickBirthday
 * accepts the date dialog's preset date. Assertions read the member JSON that the server keeps, so
 * that JSON records what each screen sent.
 */
package com.dalvira.zhdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.stub.ApiServer;
import com.dalvira.zhdd.util.StringInfoMatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Binding a device, the first-run profile and editing the profile. */
public class ProfileTest extends ServerTest {

    /** Picks a picture from the gallery through SelectPicPopupWindow for the screen's request. */
    private static void pickPicture(Activity screen) throws Exception {
        // The screen starts the photo popup for a result, and that request intent is needed later
        // to deliver the result.
        Intent toPicker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Discards the next entry in the started-activity queue so it does not appear in later
        // checks.
        shadowOf(screen).getNextStartedActivity();
        SelectPicPopupWindow picker = Robolectric.buildActivity(SelectPicPopupWindow.class, toPicker).setup().get();
        picker.findViewById(R.id.btn_pick_photo).performClick();
        Intent toGallery = shadowOf(picker).getNextStartedActivity();
        // Writes a real 400x300 PNG into the cache directory so the app has an image it can
        // decode. Both callers run in NATIVE graphics mode.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's answer is a file Uri to that PNG, and receiving it makes the popup finish.
        shadowOf(picker).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(picker.isFinishing());
        // Forwards the popup's result intent as the answer to the screen's original request, just
        // as the system would.
        shadowOf(screen).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /**
     * Opens the birthday field's date dialog and confirms whatever date it preselects.
     */
    private static void pickBirthday(TextView birth) {
        birth.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the updates the dialog posted before the caller reads or
        // submits the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bindTheDeviceThenFillTheProfile() throws Exception {
        // Removing "machine" leaves the member with no bound device, so logging in leads to the
        // bind screen.
        server.members.get("13900000000").remove("machine");
        login("13900000000", "654321");
        ConnectWifiActivity2 bind = Driver.open(ConnectWifiActivity2.class);
        ((EditText) bind.findViewById(R.id.device_id_edit)).setText("C0FFEE000001");
        ((EditText) bind.findViewById(R.id.wifi_name_edit)).setText("home");
        // Submitting binds the device, and the server records the Wi-Fi name as the machine's
        // "ssid".
        bind.findViewById(R.id.bind_submit).performClick();
        FillInfoPopupActivity fill = Driver.open(FillInfoPopupActivity.class);
        // The fill screen is told that it was reached from binding.
        assertEquals("BindDeviceActivity", fill.getIntent().getStringExtra("fromPage"));
        JSONObject member = server.members.get("13900000000");
        assertEquals("home", member.getJSONObject("machine").getString("ssid"));
        Driver.await(() -> !fill.isShowLoading());

        fill.findViewById(R.id.babyImageView).performClick();
        pickPicture(fill);
        // Waits for the avatar upload to reach the server before filling in the text fields.
        Driver.await(() -> server.files.keySet().stream().anyMatch(k -> k.startsWith("/uploads/")));
        ((EditText) fill.findViewById(R.id.parent_nickname_edit)).setText("小红爸爸");
        ((EditText) fill.findViewById(R.id.edittext_babyname)).setText("小红");
        pickBirthday((TextView) fill.findViewById(R.id.textview_birth));
        fill.findViewById(R.id.girllyt).performClick();
        ((EditText) fill.findViewById(R.id.edittext_tall)).setText("98.5");
        // The submit button is enabled once nickname, name, birthday, gender and height are all
        // set.
        assertTrue(fill.findViewById(R.id.click).isEnabled());
        fill.findViewById(R.id.click).performClick();

        // A finished first-run profile moves on to TabLessActivity.
        assertEquals(".activity.TabLessActivity", Driver.nextStarted().getComponent().getShortClassName());
        JSONObject machine = member.getJSONObject("machine");
        assertEquals("小红", machine.getString("name"));
        // The girl layout is saved as gender "0".
        assertEquals("0", machine.getString("gender"));
        assertEquals("98.5", machine.getString("height"));
        // The avatar is stored under the machine avatar path and names a file the server really
        // holds.
        assertTrue(machine.getString("avatar").startsWith("/uploads/member/machine/avatar/"));
        assertTrue(server.files.containsKey(machine.getString("avatar")));
        assertEquals("小红爸爸", member.getString("nickname"));
        // The app's cached baby is updated from the saved profile, not only the server.
        assertEquals("小红", LeXiaoXiaoBanApp.getInstance().getBaby().name);
        TabMineActivity mine = Robolectric.buildActivity(TabMineActivity.class).setup().get();
        assertNotNull(((ImageView) mine.findViewById(R.id.mine_baby_avatar)).getDrawable());
    }

    @Test
    public void aWrongHeightStopsTheProfile() throws Exception {
        home("13800000000", "123456");
        // This member is already bound, so the fill screen opens directly and loads the existing
        // profile.
        FillInfoPopupActivity fill = Robolectric.buildActivity(FillInfoPopupActivity.class).setup().get();
        Driver.await(() -> !fill.isShowLoading());
        ((EditText) fill.findViewById(R.id.parent_nickname_edit)).setText("小明妈妈");
        ((EditText) fill.findViewById(R.id.edittext_babyname)).setText("小明");
        pickBirthday((TextView) fill.findViewById(R.id.textview_birth));
        fill.findViewById(R.id.boylyt).performClick();
        // either radio takes the other's place
        fill.findViewById(R.id.radio1).performClick();
        // radio1 and radio2 act as a pair: checking one clears the other.
        assertFalse(((android.widget.RadioButton) fill.findViewById(R.id.radio2)).isChecked());
        ((EditText) fill.findViewById(R.id.edittext_tall)).setText("300");
        fill.findViewById(R.id.click).performClick();
        assertEquals("请输入正确身高!", ShadowToast.getTextOfLatestToast());
        // The server still holds the earlier height "105", which shows that the invalid form was
        // not saved.
        assertEquals("105", server.members.get("13800000000").getJSONObject("machine").getString("height"));
    }

    /**
     * Height allows at most one decimal place: "98.5" passes and "98.55" fails. Text such as "abc"
     * fails, and "20" is also refused. For weight "15" passes and "150" fails.
     */
    @Test
    public void heightAndWeightFormats() {
        StringInfoMatch match = new StringInfoMatch();
        assertTrue(match.ifMatchHeightFormat("98.5"));
        assertFalse(match.ifMatchHeightFormat("98.55"));
        assertFalse(match.ifMatchHeightFormat("abc"));
        assertFalse(match.ifMatchHeightFormat("20"));
        assertTrue(match.ifMatchWeightFormat("15"));
        assertFalse(match.ifMatchWeightFormat("150"));
    }

    @Test
    public void editTheProfileFromMine() throws Exception {
        home("13800000000", "123456");
        TabMineActivity mine = Robolectric.buildActivity(TabMineActivity.class).setup().get();
        assertEquals("小明妈妈", ((TextView) mine.findViewById(R.id.mine_nickname)).getText().toString());
        mine.findViewById(R.id.mine_personal_info).performClick();
        PersonalInformationActivity2 info = Driver.open(PersonalInformationActivity2.class);
        // Editing must wait until the current profile has loaded, or the typed values could be
        // overwritten.
        Driver.await(() -> !info.isShowLoading());
        ((EditText) info.findViewById(R.id.edit_parent_nickname)).setText("明明妈妈");
        ((EditText) info.findViewById(R.id.edit_baby_nickname)).setText("明明");
        info.findViewById(R.id.btn_upright).performClick();
        Driver.await(info::isFinishing);

        JSONObject member = server.members.get("13800000000");
        assertEquals("明明", member.getJSONObject("machine").getString("name"));
        assertEquals("明明妈妈", member.getString("nickname"));
        // Saving sends an "updatepersonalinfo" broadcast through the application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "updatepersonalinfo".equals(i.getAction())));
        // The mine screen, still alive from before, must end up showing the new nickname.
        Driver.await(() -> "明明妈妈".equals(((TextView) mine.findViewById(R.id.mine_nickname)).getText().toString()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aProfileWithoutACallnameSavesAndAFailedAvatarIsNotKept() throws Exception {
        home("13800000000", "123456");
        JSONObject member = server.members.get("13800000000");
        // The member has no "callname", to check that saving still works without it.
        member.remove("callname");
        // Every upload now fails with the server message "上传失败".
        server.on("POST", "/api/2.0/uploader", r -> {
            throw new ApiServer.Fail("上传失败");
        });
        TabMineActivity mine = Robolectric.buildActivity(TabMineActivity.class).setup().get();
        mine.findViewById(R.id.mine_personal_info).performClick();
        PersonalInformationActivity2 info = Driver.open(PersonalInformationActivity2.class);
        Driver.await(() -> !info.isShowLoading());
        info.findViewById(R.id.img_baby_avtar).performClick();
        pickPicture(info);
        // A condition that never holds is used as a pause of up to one second so the failed upload
        // can finish.
        Driver.waitFor(() -> false, 1000);
        // String.valueOf lets a null avatar pass, but the failure message must never be kept as
        // the avatar.
        assertFalse(String.valueOf(LeXiaoXiaoBanApp.getInstance().getBaby().avatar).contains("上传失败"));

        ((EditText) info.findViewById(R.id.edit_parent_nickname)).setText("明明妈妈");
        info.findViewById(R.id.btn_upright).performClick();
        // The save succeeds even though the avatar upload failed.
        Driver.await(info::isFinishing);
        assertEquals("明明妈妈", member.getString("nickname"));
        // The avatar stored on the server must not be the failure message either.
        assertFalse(String.valueOf(member.getJSONObject("machine").get("avatar")).contains("上传失败"));
    }
}
