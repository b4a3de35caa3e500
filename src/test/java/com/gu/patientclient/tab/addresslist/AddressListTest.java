/*
 * Drives the contacts tab of MainActivity in Robolectric. The tests check where the list comes
 * from: the backend, the local database written through AddresslistDataUpdater, or the user queue
 * in DataManager's memory. They also check how rows, letter headers, the side bar, the detail and
 * remark screens, and failures are shown. One ActivityController held in a field is reused by
 * every openTab call within a test, so repeated tab switches act on the same activity. rows()
 * renders each adapter row as an optional "[letter]" prefix plus its title and joins them with
 * commas, so the whole list can be compared as one string.
 */
package com.gu.patientclient.tab.addresslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.AddresslistDataUpdater;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;
import com.gu.patientclient.BackendTest;
import com.gu.patientclient.R;
import com.gu.patientclient.forum.ForumIndexActivity;
import com.gu.patientclient.main.MainActivity;
import com.gu.patientclient.tab.addresslist.remarkinfo.RemarkInfoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressListTest extends BackendTest {
	/**
	 * The expected rendering of the seeded account: three fixed header rows, then the contacts. A
	 * letter prefix appears only on the first row of each section, so 刘芳 and Lucy both fall under
	 * L, and 赵磊 sits under Z after 张伟.
	 */
	private static final String SEED_ROWS = "标签,服务窗,健康论坛,[C]陈静,[H]黄丽,[L]李秀英,刘芳,Lucy,[W]王建国,[Y]杨洋,[Z]张伟,赵磊";
	/**
	 * Stays null until openTab or the test itself builds the activity, and is then kept for the
	 * rest of the test.
	 */
	private ActivityController<MainActivity> controller;
	private AddresslistDataUpdater updater;

	@Before
	public void contactsDatabase() {
		// A new updater for each test, used to read and seed the contacts database directly.
		updater = new AddresslistDataUpdater(app);
	}

	private ListView list() {
		return controller.get().findViewById(R.id.address_listview);
	}

	private String footer() {
		return ((TextView) list().findViewById(R.id.find_doc_lv_tail)).getText().toString();
	}

	/** Goes to the contacts tab (from the message tab) and waits for the list. */
	private ListView openTab() {
		// Only the first call builds the activity; later calls switch tabs on the existing one.
		if (controller == null) {
			controller = Robolectric.buildActivity(MainActivity.class).setup();
		}
		// Selecting the message tab first makes the contacts tab be chosen again, so every call
		// triggers a fresh load.
		controller.get().findViewById(R.id.bottom_main_tab_message_layout).performClick();
		controller.get().findViewById(R.id.bottom_main_tab_address_layout).performClick();
		// Waits until the footer has left its loading text, whether the load ended in a count, an
		// empty message or a failure.
		waitUntil(() -> !"更新联系人...".equals(footer()));
		return list();
	}

	private String rows() {
		List<String> rows = new ArrayList<>();
		// getCount() - 1 skips the footer row. getView is given a null convertView, so each row is
		// inflated fresh.
		for (int i = 0; i < list().getAdapter().getCount() - 1; i++) { // the footer is last
			View row = list().getAdapter().getView(i, null, list());
			TextView catalog = row.findViewById(R.id.catalog);
			rows.add((catalog.getVisibility() == View.VISIBLE ? "[" + catalog.getText() + "]" : "")
					+ ((TextView) row.findViewById(R.id.title)).getText());
		}
		return String.join(",", rows);
	}

	private String get(String url) {
		// Sends the cookie stored in DataManager, so the request runs as the signed-in user.
		return HttpController.getStringContent(app, url, DataManager.getInstance().getCookieStr(app));
	}

	/**
	 * Builds a contact that has only a display name, for seeding the database or the memory queue.
	 */
	private static AddressListItemJsonBean contact(String name) {
		AddressListItemJsonBean bean = new AddressListItemJsonBean();
		bean.setDisplayName(name);
		return bean;
	}

	@Test
	public void newFlagLoadsContactsFromBackendAndSavesThem() {
		signIn();
		openTab();
		assertEquals("一共9位联系人", footer());
		// After a load caused by a new change flag, the server's flag is saved as the local
		// timestamp.
		assertEquals(HttpController.getMessage(get(Constant.GETADDRESSCHANGEFLAGURL)), DataManager.getInstance().getTimestamp(app));
		List<AddressListItemJsonBean> saved = new ArrayList<>();
		// The backend load was also written to the database under user "10001": 9 rows.
		updater.loadDataFromDatabase("10001", saved);
		assertEquals(9, saved.size());
	}

	@Test
	public void listShowsHeaderRowsThenContactsUnderLetters() {
		signIn();
		openTab();
		assertEquals(SEED_ROWS, rows());
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.sidrbar).getVisibility());
	}

	@Test
	public void tappingContactOpensItsDetail() {
		signIn();
		// Position 4 is 黄丽 (0 标签, 1 服务窗, 2 健康论坛, 3 陈静, 4 黄丽), whose contact id is 10005.
		openTab().performItemClick(null, 4, 4);
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("10005", intent.getStringExtra("id"));
		PersonDetailActivity detail = Robolectric.buildActivity(PersonDetailActivity.class, intent).setup().get();
		assertEquals("黄丽", ((TextView) detail.findViewById(R.id.content_tv)).getText().toString());
	}

	@Test
	public void editedRemarkIsSavedAndShownBackInList() {
		signIn();
		ListView lv = openTab();
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 4, 4);
		ShadowDialog.getLatestDialog().findViewById(R.id.edit).performClick();
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("10005", intent.getStringExtra("personid"));
		// Pausing and stopping the main activity lets the later restart and resume refresh the
		// list.
		controller.pause().stop();
		RemarkInfoActivity remark = Robolectric.buildActivity(RemarkInfoActivity.class, intent).setup().get();
		EditText phone = remark.findViewById(R.id.phone_ed);
		waitUntil(() -> phone.getText().toString().equals("13800000005")); // the stored values load
		assertEquals("大学同学", ((EditText) remark.findViewById(R.id.remark_ed)).getText().toString());
		// The remark name starts empty, so the list shows the display name until it is set.
		assertEquals("", ((EditText) remark.findViewById(R.id.remark_name_ed)).getText().toString());
		((EditText) remark.findViewById(R.id.remark_name_ed)).setText("9号");
		remark.findViewById(R.id.save_tv).performClick();
		waitUntil(remark::isFinishing);
		assertTrue(get(Constant.GETADDRESSLISTURL).contains(
				"{\"id\":\"10005\",\"displayName\":\"9号\",\"phone\":\"13800000005\",\"remark\":\"大学同学\",\"remarkName\":\"9号\"}"));
		controller.restart().resume();
		// After renaming 黄丽 to "9号", the H section disappears because 黄丽 was its only contact, and
		// the contact appears by its new name at the end, under 其他.
		assertEquals(SEED_ROWS.replace("[H]黄丽,", "") + ",[其他]9号", rows());
	}

	@Test
	public void unchangedFlagLoadsFromMemoryElseDatabaseElseBackend() {
		signIn();
		// Saving the server's current flag makes the tab treat the data as unchanged. It then
		// tries memory, then the database, then the backend.
		DataManager.getInstance().saveTimestamp(app, HttpController.getMessage(get(Constant.GETADDRESSCHANGEFLAGURL)));
		openTab(); // memory and database empty: the backend
		assertEquals("一共9位联系人", footer());
		// Emptying the memory queue leaves the database as the next source. The database is seeded
		// with the single contact 周, which shows as [Z]周.
		DataManager.getInstance().getUserQueue().clear();
		updater.clearAndUpdateDataBase("10001", Arrays.asList(contact("周")));
		openTab(); // memory empty: the database
		assertEquals("标签,服务窗,健康论坛,[Z]周", rows());
		// The database now holds two contacts, but the footer still counts one, which proves the
		// memory copy from the previous load was used.
		updater.clearAndUpdateDataBase("10001", Arrays.asList(contact("周"), contact("吴")));
		openTab(); // memory
		assertEquals("一共1位联系人", footer());
	}

	@Test
	public void contactWithEmptyNameIsListedUnderOther() {
		signIn();
		DataManager.getInstance().saveTimestamp(app, HttpController.getMessage(get(Constant.GETADDRESSCHANGEFLAGURL)));
		// An empty name in memory gives one row under 其他 with an empty title.
		DataManager.getInstance().getUserQueue().add(contact(""));
		openTab();
		assertEquals("标签,服务窗,健康论坛,[其他]", rows());
	}

	@Test
	public void tabChosenBeforeLayoutLoadsOnceItsViewExistsAndLeavingWhileLoadingIsQuiet() throws Exception {
		signIn();
		// Only create runs before the tab click, so the tab is chosen before start, resume and
		// visible. The load must still finish once those run.
		controller = Robolectric.buildActivity(MainActivity.class).create();
		controller.get().findViewById(R.id.bottom_main_tab_address_layout).performClick();
		controller.start().resume().visible();
		waitUntil(() -> "一共9位联系人".equals(footer()));
		// leaving while the tab loads again
		controller.get().findViewById(R.id.bottom_main_tab_message_layout).performClick();
		controller.get().findViewById(R.id.bottom_main_tab_address_layout).performClick();
		// The activity is destroyed while the second load is pending. finishQueuedTasks and the
		// trivial wait let any late callbacks run, and the test fails if one of them throws.
		controller.pause().stop().destroy();
		finishQueuedTasks();
		waitUntil(() -> true);
	}

	@Test
	public void backendFailureShowsGetFail() {
		signIn();
		// With the server stopped, the failure text appears both as a toast and in the footer.
		server.stop();
		openTab();
		assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
		assertEquals("获取失败", footer());
	}

	@Test
	public void newUserHasNoContactsAndNoSideBar() {
		// Registers a new number with the SMS code the server issued, so the account has no
		// contacts.
		String tel = "13812345678";
		get("http://app.clinic.example/sendsmsverifycode/" + tel);
		assertTrue(HttpController.checkStatus(HttpController.regist(app, "http://app.clinic.example/signup", tel,
				PASSWORD, server.lastSmsCode(tel), "新用户", null, "test")));
		openTab();
		assertEquals("您还没有联系人", footer());
		assertEquals("标签,服务窗,健康论坛", rows());
		assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.sidrbar).getVisibility());
	}

	@Test
	public void sideBarLettersSelectTheirSections() {
		signIn();
		ListView lv = openTab();
		SideBar bar = controller.get().findViewById(R.id.sidrbar);
		// letter slot (顶, A..Z, 其他, 底) -> selected row; A has no contacts and leaves the selection
		int[][] touches = { { 8, 4 }, { 28, 11 }, { 0, 0 }, { 1, 0 }, { 26, 10 } };
		for (int[] touch : touches) {
			float y = (touch[0] + 0.5f) * bar.getHeight() / 29;
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
			assertEquals(touch[1], lv.getSelectedItemPosition());
		}
	}

	@Test
	public void headerRowsOpenTagServiceAndForumScreens() {
		signIn();
		ListView lv = openTab();
		Class<?>[] screens = { TagListActivity.class, PublicServiceListActivity.class, ForumIndexActivity.class };
		// The three header rows, in order, each start their own screen.
		for (int i = 0; i < 3; i++) {
			lv.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void failedRemarkSaveShowsToastAndStays() {
		signIn();
		// Each case is a contact id and its expected toast. The server is stopped before the
		// second case and stays stopped.
		String[][] cases = { { "999", "保存失败" }, { "10005", "保存失败，请检查网络" } }; // unknown contact; no network
		for (String[] c : cases) {
			if (c[0].equals("10005")) {
				server.stop();
			}
			RemarkInfoActivity remark = Robolectric.buildActivity(RemarkInfoActivity.class,
					new Intent(app, RemarkInfoActivity.class).putExtra("personid", c[0])).setup().get();
			((EditText) remark.findViewById(R.id.remark_name_ed)).setText("9号");
			remark.findViewById(R.id.save_tv).performClick();
			waitUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
			// The stored values also failed to load, so the fields stay empty.
			assertTrue(ShadowToast.showedToast("获取备注信息失败")); // the load failed too: the fields stay empty
			assertEquals("", ((EditText) remark.findViewById(R.id.phone_ed)).getText().toString());
			assertFalse(remark.isFinishing());
			// A failed save must leave the application's remark-changed flag unset and the screen
			// open.
			assertFalse(((AppApplication) app).isRemarkNameChanged());
		}
	}
}
