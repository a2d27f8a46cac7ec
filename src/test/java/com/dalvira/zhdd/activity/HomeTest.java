/*
 * Covers the home screen after login: its eight tabs, the category list loaded into a static
 * field, the back button and the device tab's three-entry grid. Also checks that a second member's
 * login fetches an IM signature and logs that member in through TIMManager and the relay stub. A
 * third test sets the server version to 1.1, so that accepting the update dialog starts
 * Net_Service and then an install view of the downloaded file. Started activities are read from
 * the intent queue through Driver.nextStarted.
 */
package com.dalvira.zhdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.service.Net_Service;
import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.util.LePreference;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The home screen: its tabs and tiles, the category list, the IM sig and the version check. */
public class HomeTest extends ServerTest {

    @Test
    public void homeShowsItsTabsAndOpensItsEntries() throws Exception {
        TabLessActivity home = home("13800000000", "123456");
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tablayout);
        // Eight tabs, running from the first label to the device settings tab at index 7.
        assertEquals(8, tabs.getTabCount());
        assertEquals("神童早教", tabs.getTabAt(0).getText());
        assertEquals("设置设备", tabs.getTabAt(7).getText());
        // The category list loads asynchronously into a static field; three categories are
        // expected, and the first child of the first category is checked by name.
        Driver.await(() -> TabLessActivity.mCategoryItemInfo != null && TabLessActivity.mCategoryItemInfo.size() == 3);
        assertEquals("听我讲故事", TabLessActivity.mCategoryItemInfo.get(0).child.get(0).name);

        home.findViewById(R.id.btn_back).performClick();
        // The back button leads to the mine screen rather than closing home.
        assertEquals(".activity.TabMineActivity", Driver.nextStarted().getComponent().getShortClassName());

        tabs.getTabAt(7).select();
        // The device tab's page only exists after that tab is selected, so it is awaited.
        Driver.await(() -> page(home, 7) != null);
        GridView grid = (GridView) page(home, 7).getView().findViewById(R.id.tab_grid);
        assertEquals(3, grid.getCount());
        grid.performItemClick(null, 0, 0);
        DevicePropertyActivity device = Driver.open(DevicePropertyActivity.class);
        // The device properties screen shows the bound device's id.
        assertEquals("A0B1C2D3E4F5", ((TextView) device.findViewById(R.id.macIdTextView)).getText().toString());
        grid.performItemClick(null, 1, 1);
        Driver.open(BreathLightActivity.class);
        grid.performItemClick(null, 2, 2);
        // The third entry starts Wi-Fi binding through the intent queue.
        assertEquals(".activity.ConnectWifiActivity2", Driver.nextStarted().getComponent().getShortClassName());
    }

    @Test
    public void imMemberGetsItsSigAndLogsIn() throws Exception {
        home("13900000000", "654321");
        // The IM login user becomes the member's phone number once the signature has been fetched.
        Driver.await(() -> "13900000000".equals(TIMManager.getInstance().getLoginUser()));
        assertTrue(server.relay.isOnline("13900000000"));
        // The stored usersig must contain the signature the server issued for this member.
        assertTrue(LePreference.getInstance().getString("usersig").contains(server.sigs.get("13900000000")));
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        server.version.put("value", "1.1");
        home("13800000000", "123456");
        Driver.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.update_positive).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Net_Service.class.getName(), service.getComponent().getClassName());
        Intent install = Driver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file the install intent points to must be 64 * 1024 = 65536 bytes long.
        assertEquals(64 * 1024, new File(install.getData().getPath()).length());
    }
}
