/*
 * Tests the Me tab of MainActivity and the screens it opens (orders, finance, settings, personal
 * info, profile edit and logout) against the test backend. openMe signs in, opens MainActivity
 * into main and taps the Me tab. start, back, nick and avatarWidth all read or drive main, so
 * openMe or an assignment to main must come first. Some tests block AsyncTask.SERIAL_EXECUTOR with
 * a latch, so a screen is seen before its background task answers. row drains the queued tasks and
 * the main looper before laying out list rows. Calling server.stop() partway through turns later
 * requests into failures.
 */
package com.gu.patientclient.tab.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.gu.appapplication.controller.*;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.BalanceDetailJsonBean;
import com.gu.imagescan.PicChooseAndClipActivity;
import com.gu.patientclient.BackendTest;
import com.gu.patientclient.R;
import com.gu.patientclient.forum.MyForumActivity;
import com.gu.patientclient.login.LoginActivity;
import com.gu.patientclient.main.MainActivity;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class MeTabTest extends BackendTest {
	/**
	 * The avatar address the Me tab loads; openMe clears its cache entry, and the upload test
	 * downloads it back.
	 */
	private static final String AVATAR = "http://pic.example/u/1/10001/avatar.jpg";
	private MainActivity main;

	private static <T extends Activity> T open(Class<T> type, Intent... it) {
		// The varargs lets callers leave out the intent, in which case null is passed.
		return Robolectric.buildActivity(type, it.length > 0 ? it[0] : null).setup().get();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Signs in and opens the Me tab; the avatar cache outlives a test. */
	private void openMe() {
		ImageLoader.getInstance().clearItem(AVATAR);
		signIn();
		main = open(MainActivity.class);
		main.findViewById(R.id.bottom_main_tab_me_layout).performClick();
	}

	private String nick() {
		return text(main, R.id.user_nickname_tv);
	}

	private int avatarWidth() {
		Drawable d = ((ImageView) main.findViewById(R.id.user_img_iv)).getDrawable();
		// Returns -1 for a drawable that is not a bitmap. A width of 64 identifies the backend's
		// avatar, and 100 identifies the picked image.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/** Taps the button, hands back a 100 px JPEG as the picker's result and waits for the toast. */
	private File pick(Activity activity, int button) throws IOException {
		activity.findViewById(button).performClick();
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertStarts(PicChooseAndClipActivity.class, it);
		// A 100x100 JPEG is written to the cache and its path is returned in the clippath extra,
		// in place of the clip picker's result.
		File f = new File(app.getCacheDir(), "clip.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The toast is reset first, so the wait sees only the upload's toast.
		ShadowToast.reset();
		shadowOf(activity).receiveResult(it, Activity.RESULT_OK, new Intent().putExtra("clippath", f.getPath()));
		waitUntil(() -> toast() != null);
		return f;
	}

	private void changeName(Activity activity, int button, String name) {
		activity.findViewById(button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editname_ed)).setText(name);
		d.findViewById(R.id.confirm_tv).performClick();
	}

	private static void assertStarts(Class<?> type, Intent it) {
		assertEquals(type.getName(), it.getComponent().getClassName());
	}

	private Intent start(int button) {
		main.findViewById(button).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Leaves the screen by its back arrow and hands its result to the Me tab. */
	private void back(Intent it, Activity screen) {
		screen.findViewById(R.id.arrow_back).performClick();
		// Hands main the screen's result code and intent as though the screen had finished, so the
		// Me tab can pick up the new name and avatar.
		shadowOf(main).receiveResult(it, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private void buy(String... configs) {
		for (String config : configs) {
			// Orders are placed directly through HttpController with the signed-in cookie,
			// bypassing the form screens; a null reply fails the test.
			assertNotNull(HttpController.submitOrder("http://app.clinic.example/ask/ordersubmit",
					DataManager.getInstance().getCookieStr(app), config, "头痛", "问诊", null));
		}
	}

	/** Tasks fill the adapter's list in the background: lay it out only after they have notified it. */
	private static View row(ListView lv, int n, int i) throws Exception {
		// Waits for at least n items, then runs the queued tasks and idles the main looper so
		// their notifications land, and only then lays out the rows. i indexes the laid-out
		// children, not the adapter.
		waitUntil(() -> lv.getAdapter().getCount() >= n);
		finishQueuedTasks();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(lv).populateItems();
		return lv.getChildAt(i);
	}

	@Test
	public void meShowsNicknameAndBackendAvatar() {
		// tasks run one at a time: holding the queue shows the tab before GetNickNameTask answers
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		openMe();
		assertEquals("获取中", nick());
		// Releasing the latch lets the nickname and avatar tasks run, after which the backend's
		// name and a 64 px avatar appear.
		hold.countDown();
		waitUntil(() -> "张小明".equals(nick()) && avatarWidth() == 64);
		// A freshly opened MainActivity shows the saved nickname immediately, with no waiting.
		DataManager.getInstance().saveNickName(app, "小明同学");
		main = open(MainActivity.class);
		assertEquals("小明同学", nick());
	}

	@Test
	public void avatarUploadShowsAndIsServed() throws IOException {
		openMe();
		waitUntil(() -> avatarWidth() == 64);
		File f = pick(main, R.id.user_img_iv);
		assertEquals("更新头像成功", toast());
		assertEquals(100, avatarWidth());
		// The avatar address now serves the uploaded bytes.
		assertArrayEquals(Files.readAllBytes(f.toPath()), HttpController.download(AVATAR));
		// With the server stopped, the next upload fails and shows the failure toast.
		server.stop();
		pick(main, R.id.user_img_iv);
		assertEquals("更新头像失败", toast());
	}

	@Test
	public void meTabChosenBeforeFirstLayoutShowsNewVersionBadge() {
		signIn();
		DataManager.getInstance().saveLastestVersion(app, "1.1");
		server.stop();
		// The Me tab is tapped after create but before start, resume and layout. With the server
		// down, the new-version badge must still show, based on the saved version 1.1.
		var c = Robolectric.buildActivity(MainActivity.class).create();
		c.get().findViewById(R.id.bottom_main_tab_me_layout).performClick();
		assertEquals(View.VISIBLE, c.start().resume().visible().get().findViewById(R.id.hasnewversion_iv).getVisibility());
	}

	@Test
	public void myForumGetsPersonId() {
		openMe();
		Intent it = start(R.id.my_forum_rl);
		assertStarts(MyForumActivity.class, it);
		assertEquals("10001", it.getStringExtra("personid"));
	}

	@Test
	public void ordersShowNumberTimesNameAndStatus() throws Exception {
		signIn();
		buy("1011", "1012", "1021", "1031"); // 1012 costs more than is left: unpaid
		// Statuses are set by order index for this patient. The rows must then read, in order:
		// completed, cancelled, unpaid and paid.
		server.setOrderStatus(PATIENT, 0, "O");
		server.setOrderStatus(PATIENT, 1, "C");
		ListView lv = open(MyOrderActivity.class).findViewById(R.id.order_lv);
		String[] status = { "已完成", "取消订单", "未支付", "已付款" };
		for (int i = 0; i < 4; i++) {
			View row = row(lv, 4, i);
			assertEquals(status[i], text(row, R.id.order_status_tv));
			assertTrue(text(row, R.id.order_num_tv).contains("-ASK-"));
			assertTrue(text(row, R.id.order_start_time_tv).startsWith("20"));
			// Only the unpaid row, at index 2, shows the time block.
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.order_time_ll).getVisibility());
		}
		assertEquals("张伟", text(row(lv, 4, 0), R.id.order_name_tv));
		assertTrue(text(row(lv, 4, 2), R.id.order_time_tv).startsWith("20"));
	}

	@Test
	public void noOrdersHideListAndFailureToasts() {
		signIn();
		MyOrderActivity a = open(MyOrderActivity.class);
		// With no orders, the list view is hidden rather than left empty.
		waitUntil(() -> a.findViewById(R.id.order_lv).getVisibility() == View.GONE);
		server.stop();
		open(MyOrderActivity.class);
		waitUntil(() -> "获取失败".equals(toast()));
	}

	@Test
	public void financeBalanceAndDetailPages() throws Exception {
		signIn();
		buy("1011");
		MyFinanceActivity a = open(MyFinanceActivity.class);
		// Buying the order that costs 30 leaves 70.
		waitUntil(() -> "70".equals(text(a, R.id.balance_tv)));
		a.findViewById(R.id.detail_1_rl).performClick();
		MyFinanceDetailActivity d = open(MyFinanceDetailActivity.class, shadowOf(a).getNextStartedActivity());
		ListView lv = d.findViewById(R.id.finance_detail_lv);
		// The list holds two entries: the order's row and the footer that loads more.
		View row = row(lv, 2, 0);
		assertTrue(text(row, R.id.detail_order_tv).contains("-ASK-"));
		assertEquals("30￥", text(row, R.id.amount_tv));
		assertEquals("添加了1条财务信息（点击获取更多）", text(d, R.id.finance_detail_lv_tail_tv));
		// the footer asks for page 2, which is empty (page 1 again would add the row twice)
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		waitUntil(() -> "没有更多的条财务信息了".equals(text(d, R.id.finance_detail_lv_tail_tv)));
		server.stop();
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		// A failed footer load leaves the count at 2, one row plus the footer.
		waitUntil(() -> "获取失败".equals(text(d, R.id.finance_detail_lv_tail_tv)));
		assertEquals(2, lv.getCount());
	}

	@Test
	public void financeScreensPausedOrLeftBeforeTheReply() throws Exception {
		signIn();
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		Robolectric.buildActivity(MyFinanceActivity.class).setup().pause().resume();
		Robolectric.buildActivity(MyFinanceDetailActivity.class).setup().destroy();
		hold.countDown();
		finishQueuedTasks();
		shadowOf(Looper.getMainLooper()).idle();
		// Whether the screen was paused and resumed, or destroyed, while the reply was held, no
		// dialog may still be showing once the tasks and the main looper have run.
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
	}

	@Test
	public void balanceStatusFalseShowsZeroAndFailureShowsToast() {
		MyFinanceActivity a = open(MyFinanceActivity.class); // signed out: status false
		waitUntil(() -> "0".equals(text(a, R.id.status_tv)));
		// The balance block stays hidden when the status is false.
		assertEquals(View.GONE, a.findViewById(R.id.balance_ll).getVisibility());
		server.stop();
		MyFinanceActivity b = open(MyFinanceActivity.class);
		waitUntil(() -> "获取失败".equals(text(b, R.id.status_tv)));
		// A failed request shows the failure text in the status field, together with a network
		// toast.
		assertEquals("请检查您的网络", toast());
	}

	@Test
	public void financeRowIconsAndColoursFollowIncomeAndKind() {
		List<BalanceDetailJsonBean> list = new ArrayList<>();
		// Entries 0 to 3 are income and 4 to 7 are spending. Icons are matched by i % 4, so DRAW
		// at 7 expects the same "alipay" icon base as ALPR at 3, but without the _income suffix.
		String[] kinds = { "RD", "TC", "ASK", "ALPR", "RD", "TC", "ASK", "DRAW" };
		for (int i = 0; i < kinds.length; i++) {
			// Each call appends one parsed entry to list; the JSON income field is the boolean i <
			// 4.
			JSONController.parseBalanceDetailList("{\"list\":[{\"orderno\":\"1-" + kinds[i] + "-1\",\"amount\":\"25.5\","
					+ "\"income\":" + (i < 4) + "}]}", list);
		}
		String[] icons = { "video", "phone", "chat", "alipay" };
		MyFinanceDetailAdapter adapter = new MyFinanceDetailAdapter(app, list);
		for (int i = 0; i < kinds.length; i++) {
			View row = adapter.getView(i, null, null);
			// Expected drawables are named like finance_video_detail_income and resolved to ids
			// through getIdentifier.
			int icon = app.getResources().getIdentifier("finance_" + icons[i % 4] + "_detail" + (i < 4 ? "_income" : ""),
					"drawable", app.getPackageName());
			assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.type_iv)).getDrawable()).getCreatedFromResId());
			assertEquals(i < 4 ? "充值" : "消费", text(row, R.id.income_tv));
			// Income amounts use the blue colour and spending the orange one.
			int colour = app.getColor(i < 4 ? R.color.finance_detail_blue : R.color.finance_detail_orange);
			assertEquals(colour, ((TextView) row.findViewById(R.id.amount_tv)).getCurrentTextColor());
			assertEquals("25.5￥", text(row, R.id.amount_tv));
		}
	}

	@Test
	public void settingsNameAndAvatarReachMeTab() throws IOException {
		openMe();
		waitUntil(() -> avatarWidth() == 64);
		Intent it = start(R.id.mysettings_rl);
		MySettingsActivity s = open(MySettingsActivity.class, it);
		// An empty name is refused with a toast.
		changeName(s, R.id.edit_name_rl, "");
		assertEquals("请输入一个名字", toast());
		changeName(s, R.id.edit_name_rl, "小明");
		waitUntil(() -> "更新姓名成功！".equals(toast()));
		pick(s, R.id.edit_header_rl);
		assertEquals("更新头像成功！", toast());
		back(it, s);
		// Once back has handed over the result, the Me tab shows the new name and the 100 px
		// avatar without reopening.
		assertEquals("小明", nick());
		assertEquals(100, avatarWidth());
		main = open(MainActivity.class); // the old avatar is no longer cached
		waitUntil(() -> avatarWidth() == 100 && "小明".equals(nick()));
	}

	@Test
	public void settingsVersionRow() {
		MySettingsActivity s = open(MySettingsActivity.class);
		// The version row shows 1.0. With no newer saved version, tapping it only toasts that this
		// is the latest.
		assertEquals("1.0", text(s, R.id.verson_tv));
		s.findViewById(R.id.verson_update_rl).performClick();
		assertEquals("您使用的已经是最新版", toast());
		DataManager.getInstance().saveLastestVersion(app, "1.1"); // as MainActivity keeps the backend's answer
		s = open(MySettingsActivity.class);
		// Saving 1.1 as the latest version shows the new-version mark on a fresh settings screen.
		// The update row then opens a dialog whose confirm button starts the download screen.
		assertEquals(View.VISIBLE, s.findViewById(R.id.verson_new_iv).getVisibility());
		s.findViewById(R.id.verson_update_rl).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.download_confirm_tv).performClick();
		assertStarts(DownloadApkActivity.class, shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void personalInfoLoadsAndSavesAChange() {
		signIn();
		PersonalInfomationActivity a = open(PersonalInfomationActivity.class);
		waitUntil(() -> "体重：68".equals(text(a, R.id.weight_tv)));
		// The three fields are joined so that a single assertion checks them all.
		assertEquals("性别：男生日：1990-05-01身高：175",
				text(a, R.id.gender_tv) + text(a, R.id.birthday_tv) + text(a, R.id.height_tv));
		a.findViewById(R.id.weight_tv).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("70");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "体重：70".equals(text(a, R.id.weight_tv)));
		// A new screen also loads 70, so the change was saved and not only displayed.
		PersonalInfomationActivity b = open(PersonalInfomationActivity.class);
		waitUntil(() -> "体重：70".equals(text(b, R.id.weight_tv)));
	}

	@Test
	public void editSelfInfoNameAndAvatar() throws IOException {
		openMe();
		waitUntil(() -> avatarWidth() == 64);
		Intent it = start(R.id.edit_person_ll);
		EditSelfInfoActivity s = open(EditSelfInfoActivity.class, it);
		changeName(s, R.id.edit_name_ll, "小明");
		waitUntil(() -> "更新姓名成功！".equals(toast()));
		pick(s, R.id.edit_head_ll);
		back(it, s);
		assertEquals("小明", nick());
		assertEquals(100, avatarWidth());
		main = open(MainActivity.class); // the old avatar is no longer cached
		waitUntil(() -> avatarWidth() == 100);
	}

	@Test
	public void logoutClearsUserAndOpensLogin() {
		openMe();
		main.findViewById(R.id.logout_rl).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A dialog shows during logout. On success, main finishes, LoginActivity starts, and the
		// stored cookie and nickname read as empty strings.
		waitUntil(() -> main.isFinishing());
		assertStarts(LoginActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("", DataManager.getInstance().getCookieStr(app));
		assertEquals("", DataManager.getInstance().getNickName(app));
	}

	@Test
	public void logoutFailureStays() {
		openMe();
		server.stop();
		main.findViewById(R.id.logout_rl).performClick();
		waitUntil(() -> "退出失败,网络问题".equals(toast()));
		// On a failed logout, main stays open and the stored user id still reads 10001.
		assertFalse(main.isFinishing());
		assertEquals("10001", DataManager.getInstance().getCookieId(app));
	}
}
