/*
 * Tests MainActivity with a signed-in patient: the four bottom tabs, the top pop-up menu and scan
 * button, the subscribe and unsubscribe icons, the version check with its must-update and install
 * dialogs, the new-version badge and the unread-message badge. Version scenarios are set on the
 * test server before the activity is built, because the check runs when it starts. Dialogs are
 * awaited because the reply comes back on a background thread.
 */
package com.gu.patientclient.main;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.PushService;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.MessageTabListItemData;
import com.gu.patientclient.BackendTest;
import com.gu.patientclient.R;
import com.gu.patientclient.login.LoginActivity;
import com.gu.patientclient.tab.me.DownloadApkActivity;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends BackendTest {

	@Before
	public void signedIn() {
		// Every test starts with the seed patient's cookie saved.
		signIn();
	}

	private MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static View tab(MainActivity a, String tab, String view) {
		// Looks ids up by name; for example, tab "me" and view "iv" give bottom_main_tab_me_iv.
		return a.findViewById(a.getResources().getIdentifier("bottom_main_tab_" + tab + "_" + view, "id", a.getPackageName()));
	}

	private static Dialog dialogWith(int id) {
		// Waits until the latest dialog holds this view, so an earlier dialog of another kind is
		// not taken.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The bottom bar's badge (the me tab shows another view with the same id). */
	private static View versionBadge(MainActivity a) {
		return ((View) a.findViewById(R.id.bottom_main_tab_me_layout).getParent()).findViewById(R.id.hasnewversion_iv);
	}

	@Test
	public void tabsSwitchPagesAndBackGoesHome() {
		MainActivity a = main();
		String[] tabs = { "message", "address", "find_doctor", "me" }, titles = { "消息", "通讯录", "找医生", "我" };
		// Visits me, address, find doctor and then message, so the selected state is checked for
		// all four tabs.
		for (int t : new int[] { 3, 1, 2, 0 }) {
			tab(a, tabs[t], "layout").performClick();
			for (int frame = 0; frame < 60; frame++) { // frames drive the pager's scroll until it settles
				ShadowLooper.idleMainLooper(16, MILLISECONDS);
				a.getViewPager().computeScroll();
			}
			assertEquals(titles[t], ((TextView) a.findViewById(R.id.current_page_name_tv)).getText().toString());
			for (int i = 0; i < 4; i++) {
				// The selected tab has icon level 1 and green text; the other three have level 0
				// and gray text.
				assertEquals(i == t ? 1 : 0, ((ImageView) tab(a, tabs[i], "iv")).getDrawable().getLevel());
				assertEquals(a.getColor(i == t ? R.color.green_btn_normal : R.color.gray_color),
						((TextView) tab(a, tabs[i], "tv")).getCurrentTextColor());
			}
		}
		a.onBackPressed();
		// Back sends the user to the home screen instead of finishing the activity.
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(a.isFinishing());
	}

	@Test
	public void popMenuScanAndChannelIconsAct() {
		MainActivity a = main();
		a.findViewById(R.id.main_top_tool).performClick();
		ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popmenu_lv);
		String[] screens = { "forum.ForumIndexActivity", "zxing.activity.CaptureActivity",
				"addresslist.PublicServiceListActivity" };
		for (int i = 0; i < 3; i++) {
			// Menu positions 0 to 2 open the forum, the code scanner and the public service list.
			menu.performItemClick(null, i, i);
			assertTrue(shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith(screens[i]));
		}
		a.findViewById(R.id.main_top_scan).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith(screens[1]));
		assertTrue(a.findViewById(R.id.doaction).isShown() && a.findViewById(R.id.undoaction).isShown());
		// Unsubscribes first, then subscribes, checking PushService for CHANNEL_1 after each step.
		a.findViewById(R.id.undoaction).performClick();
		assertFalse(PushService.isSubscribed("CHANNEL_1"));
		a.findViewById(R.id.doaction).performClick();
		assertTrue(PushService.isSubscribed("CHANNEL_1"));
	}

	@Test
	public void mustUpdateDownloadsAndInstalls() {
		server.setVersions("1.1", "1.2");
		MainActivity a = main();
		// Choosing download closes MainActivity and starts DownloadApkActivity with the intent
		// read next.
		dialogWith(R.id.download_must_uptate_tv).findViewById(R.id.download_must_uptate_tv).performClick();
		assertTrue(a.isFinishing());
		DownloadApkActivity d = Robolectric.buildActivity(DownloadApkActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		TextView button = d.findViewById(R.id.btn_tv);
		// The button reads "安装" only after the download completes; the progress text is then 100%
		// and the file on disk is non-empty.
		waitUntil(() -> button.getText().toString().equals("安装"));
		assertEquals("100%", ((TextView) d.findViewById(R.id.apk_download_tv)).getText().toString());
		assertTrue(DataManager.getInstance().getApkFile(app).length() > 0);
		button.performClick();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install request is a view intent started from the application context, whose data is
		// the downloaded file.
		assertEquals(DataManager.getInstance().getApkFile(app).getPath(), install.getData().getPath());
	}

	@Test
	public void downloadedRequiredVersionOffersInstall() {
		server.setVersions("1.1", "1.1");
		// The first launch reaches the must-update dialog before the downloaded version 1.1 is
		// recorded; the next launch then offers to install instead of download.
		main();
		dialogWith(R.id.download_must_uptate_tv);
		DataManager.getInstance().saveApkDownloadVersion(app, "1.1");
		MainActivity a = main();
		dialogWith(R.id.setup_confirm_tv).findViewById(R.id.setup_confirm_tv).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void mustUpdateLogoutSignsOutOrClosesOnFailure() {
		server.setVersions("1.1", "1.1");
		MainActivity a = main();
		dialogWith(R.id.download_must_logout_tv).findViewById(R.id.download_must_logout_tv).performClick();
		// Logging out finishes the activity asynchronously, opens LoginActivity and empties the
		// cookie id.
		waitUntil(a::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", DataManager.getInstance().getCookieId(app));

		signIn();
		MainActivity b = main();
		Dialog must = dialogWith(R.id.download_must_logout_tv);
		// With the server gone the logout request fails, yet the activity still closes, showing a
		// toast and opening no login screen.
		server.stop();
		must.findViewById(R.id.download_must_logout_tv).performClick();
		waitUntil(b::isFinishing);
		assertEquals("退出失败,网络问题", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void newerVersionShowsBadgeEqualDoesNotBadReplyOrOfflineUsesSavedVersions() {
		server.setVersions("1.0", "1.1");
		MainActivity a = main();
		waitUntil(() -> versionBadge(a).getVisibility() == View.VISIBLE);
		server.setVersions("1.0", "1.0");
		MainActivity b = main();
		// A hidden badge is also the starting state, so the test waits until the reply has saved
		// the latest version before asserting it.
		waitUntil(() -> DataManager.getInstance().getLastestVersion(app).equals("1.0"));
		assertEquals(View.GONE, versionBadge(b).getVisibility());
		server.setVersions("1.1", "1.1");
		main();
		dialogWith(R.id.download_must_logout_tv);
		// Forgets the dialogs shown so far, so the next wait sees only the new launch's dialog.
		ShadowDialog.reset();
		// A non-JSON reply from the version URL still leads to the download dialog.
		server.fixedReplies.put("/patient/version/android", "<html>Bad Gateway</html>");
		main();
		dialogWith(R.id.download_must_uptate_tv);
		ShadowDialog.reset();
		server.stop();
		// Offline, the versions saved by earlier launches bring back the dialog and the badge.
		MainActivity offline = main();
		dialogWith(R.id.download_must_uptate_tv);
		assertEquals(View.VISIBLE, versionBadge(offline).getVisibility());
	}

	@Test
	public void unreadBadgeSumsRowsAndFollowsNumChange() {
		MainActivity a = main();
		TextView badge = a.findViewById(R.id.msg_num_tv);
		assertFalse(badge.isShown());
		for (String unread : new String[] { "2", "3" }) {
			MessageTabListItemData row = new MessageTabListItemData();
			row.setMsgnewnum(unread);
			// Adds two message rows for user 10001, with 2 and 3 unread.
			DataManager.getInstance().getMessagetablistIfEmptyAutoLoad(app, "10001").add(row);
		}
		app.sendBroadcast(new Intent("NUMCHANGE_PATIENT_RC_ACTION"));
		// Delivers the broadcast; the badge then shows 2 + 3 = 5.
		ShadowLooper.idleMainLooper();
		assertTrue(badge.isShown());
		assertEquals("5", badge.getText().toString());
	}
}
