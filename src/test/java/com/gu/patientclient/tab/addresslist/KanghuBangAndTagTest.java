/*
 * Covers two paths. The first test sends a push broadcast that adds a channel row to the message
 * tab, opens that row into KanghuBangServiceActivity, and checks the message rows, dates and
 * asynchronous picture loading. The second runs UpdateTagTask and UpdateTagNewTask, checks their
 * delegate callbacks, and checks that the labels appear in the contact list. Both tests then set
 * the "clinic.server" system property to an unreachable loopback address and expect the failure
 * path.
 */
package com.gu.patientclient.tab.addresslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.data.DataManager;
import com.gu.patientclient.R;
import com.gu.patientclient.BackendTest;
import com.gu.patientclient.main.MainActivity;
import com.gu.patientclient.tab.addresslist.task.UpdateTagNewTask;
import com.gu.patientclient.tab.addresslist.task.UpdateTagTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class KanghuBangAndTagTest extends BackendTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void pushedChannelRowOpensItsLoggedMessagesWithPicture() {
		signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The broadcast carries the channel under one extra and a JSON payload under another:
		// channel id and name, top title, and receive time in milliseconds.
		Intent push = new Intent("kanghubang");
		push.putExtra("com.avos.avoscloud.Channel", "CHANNEL_1");
		push.putExtra("com.avos.avoscloud.Data", "{\"channelId\":\"201\",\"channelName\":\"健康频道\","
				+ "\"top_title\":\"饮水提示\",\"rcvtime\":\"1457487000000\"}");
		app.sendBroadcast(push);
		// Idling the main looper delivers the broadcast before the message tab is read.
		ShadowLooper.idleMainLooper();
		ListView tab = main.findViewById(R.id.msg_tab_lv);
		tab.performItemClick(tab.getChildAt(0), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		KanghuBangServiceActivity a = Robolectric.buildActivity(KanghuBangServiceActivity.class, open).setup().get();
		assertEquals("健康频道", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
		ListView lv = a.findViewById(R.id.kanghubang_lv);
		waitUntil(() -> lv.getAdapter().getCount() > 0);
		// Only the two messages of channel 201 are listed.
		assertEquals(2, lv.getAdapter().getCount()); // channel 202's message is not shown
		// A ListView has no child rows until it is measured and laid out. A 480 by 4000 exact size
		// leaves room for both rows.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		View newest = lv.getChildAt(0), older = lv.getChildAt(1);
		assertEquals("饮水提示", text(newest, R.id.top_title_tv));
		assertEquals("少量多次，不要等口渴再喝。", text(newest, R.id.content_describe_tv));
		// The date is formatted in the default time zone, so the expected text is built with the
		// same pattern instead of being fixed.
		assertEquals(new SimpleDateFormat("yyyy年M月d日").format(new Date(1457487000000L)),
				text(newest, R.id.content_date_tv));
		// The newest message has no picture, so its image view is GONE.
		assertEquals(View.GONE, newest.findViewById(R.id.pic_iv).getVisibility());
		assertEquals("春季养生", text(older, R.id.top_title_tv));
		assertEquals("春季养生：注意事项", text(older, R.id.content_title_tv));
		assertEquals("早睡早起，适当运动。", text(older, R.id.content_describe_tv));
		ImageView iv = older.findViewById(R.id.pic_iv);
		// The picture loads asynchronously. assertSame then checks that the view shows the very
		// bitmap that ImageLoader cached under that URL.
		waitUntil(() -> iv.getDrawable() instanceof BitmapDrawable);
		assertSame(ImageLoader.getInstance().getBitmapFromMemCache("http://pic.kanghubang.example/kanghubang/pic/1.jpg"),
				((BitmapDrawable) iv.getDrawable()).getBitmap());

		System.setProperty("clinic.server", "http://127.0.0.1:1");
		// A second screen built from the same intent with the server address changed must show the
		// network failure toast.
		Robolectric.buildActivity(KanghuBangServiceActivity.class, open).setup();
		waitUntil(() -> "获取消息失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void updateTagTasksStoreLabelsAndReportNetworkFailure() {
		signIn();
		List<String> calls = new ArrayList<>();
		UpdateTagTask.UpdateTagTaskDelegator tag = new UpdateTagTask.UpdateTagTaskDelegator() {
			public void onUpdateTagSuccess(String s) { calls.add("ok " + s); }
			public void onUpdateTagFail() { calls.add("fail"); }
		};
		UpdateTagNewTask.UpdateTagNewTaskDelegator tagNew = new UpdateTagNewTask.UpdateTagNewTaskDelegator() {
			public void onUpdateTagNewSuccess(String s) { calls.add("new ok " + s); }
			public void onUpdateTagNewFail() { calls.add("new fail"); }
		};
		// Contact 101 gets one label and 102 gets two comma-separated labels. The success
		// callbacks receive the raw response body.
		new UpdateTagTask(app, "101", "高血压", tag).execute();
		new UpdateTagNewTask(app, "102", "随访,复诊", tagNew).execute();
		waitUntil(() -> calls.size() == 2);
		assertEquals(Arrays.asList("ok {\"status\":true}", "new ok {\"status\":true}"), calls);
		String contacts = HttpController.getStringContent(app, Constant.GETADDRESSLISTURL,
				DataManager.getInstance().getCookieStr(app));
		// The labels are located through the phone number that comes just before each one in the
		// contact JSON.
		assertTrue(contacts, contacts.contains("13900000002\",\"labels\":\"高血压\"")
				&& contacts.contains("13900000003\",\"labels\":\"随访,复诊\""));

		System.setProperty("clinic.server", "http://127.0.0.1:1");
		// With the address changed, both tasks must call their failure callbacks, which become
		// entries 2 and 3 of calls.
		new UpdateTagTask(app, "101", "x", tag).execute();
		new UpdateTagNewTask(app, "101", "x", tagNew).execute();
		waitUntil(() -> calls.size() == 4);
		assertEquals(Arrays.asList("fail", "new fail"), calls.subList(2, 4));
	}
}
