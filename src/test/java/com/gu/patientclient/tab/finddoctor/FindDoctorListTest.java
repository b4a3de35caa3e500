/*
 * Exercises the doctor list screen against the test backend: the first load, the three filter
 * menus, search, paging by pulling the refresh layout, and opening a doctor's detail. The list is
 * filled by background tasks that notify the adapter afterwards. So the helpers count adapter
 * notifications in changes and wait on that count, not on time. open registers the observer before
 * the activity starts so the first load is counted, and act snapshots the count before its action.
 * down switches the backend address through a system property, so one test can see failures and
 * then recovery.
 */
package com.gu.patientclient.tab.finddoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.gu.patientclient.BackendTest;
import com.gu.patientclient.R;
import com.gu.patientclient.forum.ForumIndexActivity;
import com.gu.patientclient.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FindDoctorListTest extends BackendTest {

	private int changes; // list notifications (tasks fill the list off the main thread, then notify)

	/**
	 * loads is how many notifications to wait for; open(0) is used when the backend is down and no
	 * load can succeed.
	 */
	private FindDoctorListActivityNew open(int loads, int... taps) {
		ActivityController<FindDoctorListActivityNew> c = Robolectric.buildActivity(FindDoctorListActivityNew.class).create();
		// The taps happen after create but before start, before the observer is registered and
		// before the activity is resumed.
		for (int tab : taps) { // while the first load is under way
			c.get().findViewById(tab).performClick();
		}
		lv(c.get()).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes++;
			}
		});
		// The controller is driven step by step instead of with setup(), so postCreate has to be
		// called here explicitly.
		c.start().postCreate(null).resume().visible();
		waitUntil(() -> changes >= loads);
		return c.get();
	}

	/** Does the action, then waits until the list has been notified n more times. */
	private void act(Runnable action, int n) {
		// The snapshot is taken before the action, so a notification fired synchronously inside
		// action.run() is still counted.
		int c = changes;
		action.run();
		waitUntil(() -> changes >= c + n);
	}

	private static ListView lv(FindDoctorListActivityNew a) {
		return (ListView) a.findViewById(R.id.doc_lv);
	}

	private static View row(FindDoctorListActivityNew a, int i) { // drawn by the app's adapter
		// Passing null as convertView makes the adapter inflate a fresh row on each call, so the
		// row reflects the adapter's current data.
		return lv(a).getAdapter().getView(i, null, lv(a));
	}

	private static String text(View v, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// Every field is followed by '|', so an empty view still appears as a lone "|" in the
			// result; the detail test relies on this to spot an unfilled name.
			s.append(((TextView) v.findViewById(id)).getText()).append('|');
		}
		return s.toString();
	}

	private static List<String> names(FindDoctorListActivityNew a) { // top to bottom
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv(a).getAdapter().getCount(); i++) {
			// With a single id, the separator is the only '|', and removing it leaves the bare
			// name.
			names.add(text(row(a, i), R.id.find_doc_tv1).replace("|", ""));
		}
		return names;
	}

	/** A finger pull on the refresh layout: positive dy pulls down, negative pulls up. */
	private static void pull(FindDoctorListActivityNew a, int dy) {
		// All four events share one down time, 50 ms apart: DOWN at y 300, MOVE at 300+dy/2, MOVE
		// and UP at 300+dy. With dy 400 that gives 300, 500, 700 and 700.
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			a.findViewById(R.id.refresh).dispatchTouchEvent(
					MotionEvent.obtain(t, t + i * 50, actions[i], 100, 300 + dy * Math.min(i, 2) / 2f, 0));
		}
	}

	private void chooseFromMenu(FindDoctorListActivityNew a, int tab, int position, String... expected) {
		a.findViewById(tab).performClick();
		// The menu is the latest popup window, whose content view is the ListView of choices.
		ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// A menu choice is expected to notify the list twice before its new contents are in place.
		act(() -> items.performItemClick(null, position, 0), 2);
		// Both sides are sorted, so the check is on which doctors are listed, not on their order.
		assertEquals(Arrays.stream(expected).sorted().toList(), names(a).stream().sorted().toList());
	}

	/** Points the app at a closed port (true) or back at the backend. */
	private void down(boolean down) {
		// Port 1 on the loopback address stands for a closed port; false restores the backend's
		// own port.
		System.setProperty("clinic.server", down ? "http://127.0.0.1:1" : "http://127.0.0.1:" + server.port());
	}

	@Test
	public void findDoctorButtonsOpenScannerListAndForum() {
		signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] buttons = { R.id.report_doc_iv, R.id.self_find_doc_iv, R.id.forum_btn };
		Class<?>[] screens = { CaptureActivity.class, FindDoctorListActivityNew.class, ForumIndexActivity.class };
		// Buttons and screens are paired by index, and each tap must start the matching screen.
		for (int i = 0; i < 3; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void firstRefreshLoadsDefaultListWithPrices() {
		FindDoctorListActivityNew a = open(1);
		int wang = names(a).indexOf("王建国");
		assertEquals("王建国|主任医师|北京协和医院|心内科|高血压、冠心病|单次咨询：30元 |私人医生：200元 |50元 |80元 |",
				text(row(a, wang), R.id.find_doc_tv1, R.id.find_doc_tv2, R.id.find_doc_tv4, R.id.find_doc_tv5,
						R.id.find_doc_tv6, R.id.chat_once_cost_tv, R.id.chat_long_cost_tv, R.id.tel_cost, R.id.video_cost));
		// The default list holds two doctors, so 1 - wang is the index of the other row.
		assertEquals("李秀英|未开通|未开通|", text(row(a, 1 - wang), R.id.find_doc_tv1, R.id.tel_cost, R.id.video_cost));
	}

	@Test
	public void beforeFirstLoadTabsAndSearchOnlyRefreshAgain() {
		down(true);
		FindDoctorListActivityNew a = open(0);
		// With the backend unreachable, open(0) awaits no load, and the test waits for the two
		// failure toasts instead.
		waitUntil(() -> ShadowToast.shownToastCount() == 2); // 加载失败, 刷新失败
		a.findViewById(R.id.tab1_ll).performClick();
		// Before any load has succeeded, a tab tap only retries the load: it gives two more
		// failure toasts and no menu popup.
		waitUntil(() -> ShadowToast.shownToastCount() == 4);
		assertNull(shadowOf(app).getLatestPopupWindow());
		down(false);
		((EditText) a.findViewById(R.id.search_ed)).setText("周敏");
		// Before the first successful load, the search button also acts as a retry: one
		// notification, and the list gets the default contents.
		act(() -> a.findViewById(R.id.start_search_iv).performClick(), 1);
		assertEquals(2, names(a).size()); // the default list, not the search
		assertNull(shadowOf(app).getLatestPopupWindow());
		a.findViewById(R.id.tab1_ll).performClick();
		// Once a load has succeeded, the same tab opens its menu.
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void tabTapsDuringFirstLoadLoadOnce() {
		// The two tab taps made during the first load only have to be followed by a single awaited
		// notification, and the default two doctors must be shown.
		FindDoctorListActivityNew a = open(1, R.id.tab2_ll, R.id.tab1_ll);
		assertEquals(2, names(a).size());
		chooseFromMenu(a, R.id.tab2_ll, 1, "张伟", "周敏");
	}

	@Test
	public void menusListOnlyMatchingDoctors() {
		FindDoctorListActivityNew a = open(1);
		chooseFromMenu(a, R.id.tab2_ll, 1, "张伟", "周敏"); // 神经内科
		chooseFromMenu(a, R.id.tab3_ll, 1, "刘芳", "陈志强"); // 上海瑞金医院
		chooseFromMenu(a, R.id.tab1_ll, 2, "张伟", "周敏"); // 头痛
		chooseFromMenu(a, R.id.tab1_ll, 3, "刘芳"); // 哮喘
	}

	@Test
	public void searchByNameOrSpecialtyEmptyOrSpacedSearchAndBackWhileSearching() throws Exception {
		FindDoctorListActivityNew a = open(1);
		EditText ed = (EditText) a.findViewById(R.id.search_ed);
		ed.setText("周敏");
		// A search is expected to notify the list twice.
		act(() -> a.findViewById(R.id.start_search_iv).performClick(), 2);
		assertEquals(Arrays.asList("周敏"), names(a));
		ed.setText("湿疹");
		act(() -> a.findViewById(R.id.start_search_iv).performClick(), 2);
		assertEquals(Arrays.asList("陈志强"), names(a));
		ed.setText("");
		// An empty search is refused with a toast, and nothing is awaited; the previous result
		// stays listed.
		a.findViewById(R.id.start_search_iv).performClick();
		assertEquals("请填写搜索内容", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("陈志强"), names(a));
		ed.setText("王 建国"); // a search, not a failure
		act(() -> a.findViewById(R.id.start_search_iv).performClick(), 2);
		assertEquals("没有搜索到更多的结果", ShadowToast.getTextOfLatestToast());
		// A second search is started and back is pressed before its reply arrives. The queued
		// tasks are then run, and the activity still has to finish.
		a.findViewById(R.id.start_search_iv).performClick();
		a.onBackPressed(); // before the answer
		finishQueuedTasks();
		waitUntil(a::isFinishing);
	}

	@Test
	public void pullsAskForTheNextPageAndRetryAFailedOne() {
		// A page size of 1 makes each pull fetch a single doctor, so pages can be counted by list
		// size.
		server.doctorPageSize = 1;
		FindDoctorListActivityNew a = open(1);
		// Pulling down, with positive dy, adds the next page at the head of the list.
		act(() -> pull(a, 400), 1); // page 2 of the default list, at the head
		assertEquals(Arrays.asList("李秀英", "王建国"), names(a));
		chooseFromMenu(a, R.id.tab3_ll, 0, "王建国"); // 北京协和医院: 王建国, 李秀英, 张伟
		act(() -> pull(a, -400), 1); // page 2, at the tail; the list now sits at its bottom
		down(true);
		// Pulling up while the backend is down gives the refresh-failed toast without adding a
		// page, so the next successful pull asks for page 3 again.
		pull(a, -400);
		waitUntil(() -> "刷新失败".equals(ShadowToast.getTextOfLatestToast()));
		down(false);
		act(() -> pull(a, -400), 1); // page 3 asked again
		assertEquals(Arrays.asList("王建国", "李秀英", "张伟"), names(a));
		act(() -> pull(a, -400), 1);
		// With all three matching doctors loaded, one more pull finds nothing new; the expected
		// toast text ends with a space.
		assertEquals("暂时没有新数据 ", ShadowToast.getTextOfLatestToast());
		assertEquals(3, names(a).size());
	}

	@Test
	public void rowOpensDetailWithNamePlaceAndPrices() {
		FindDoctorListActivityNew list = open(1);
		// The click goes to the item layout inside the drawn row, not through the ListView's item
		// click.
		row(list, names(list).indexOf("王建国")).findViewById(R.id.item_layout).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(DoctorDetailActivity.class.getName(), next.getComponent().getClassName());
		View d = Robolectric.buildActivity(DoctorDetailActivity.class, next).setup().get().getWindow().getDecorView();
		// Waits until the name field has text, since text() of an empty view is just "|".
		waitUntil(() -> !text(d, R.id.user_name_tv).equals("|"));
		assertEquals("王建国|北京协和医院|心内科|主任医师|30元/次|200元/周 |50元/15分钟 |80元/20分钟 |",
				text(d, R.id.user_name_tv, R.id.user_hospital_tv, R.id.user_keshi_tv, R.id.user_status_tv,
						R.id.askonce_cost_tv, R.id.asklong_cost_tv, R.id.tel_cost_tv, R.id.video_cost_tv));
	}
}
