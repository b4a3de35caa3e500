/*
 * Exercises how the message tab handles push broadcasts and stored conversations under
 * Robolectric. The push helper sends the broadcast that a push arrives as, with a JSON payload
 * naming a channel, and then idles the main looper so the receiver has run before the test
 * asserts. The tests cover a push adding a row to an open tab and pushes that are ignored when
 * signed out or repeated. They also cover rows kept in the database reopening their channel or
 * chat screens after the in-memory list is cleared.
 */
package com.gu.patientclient.tab.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gu.appapplication.data.DataBaseUtil;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.MessageTabListItemData;
import com.gu.patientclient.BackendTest;
import com.gu.patientclient.R;
import com.gu.patientclient.main.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MessageFragmentTest extends BackendTest {

	/**
	 * rcvtime goes into the payload as a string; the repeated-push test sends two pushes with the
	 * same rcvtime, 100, and expects the first row to stay unchanged.
	 */
	private void push(String channel, String text, String rcvtime) {
		Intent push = new Intent("kanghubang");
		push.putExtra("com.avos.avoscloud.Channel", channel);
		push.putExtra("com.avos.avoscloud.Data", "{\"channelId\":\"" + channel + "\",\"channelName\":\"健康频道\","
				+ "\"top_title\":\"" + text + "\",\"rcvtime\":\"" + rcvtime + "\"}");
		app.sendBroadcast(push);
		// Robolectric delivers broadcasts on the main looper, so without idling it the receiver
		// would not have run by the time the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void pushAddsKanghubangRowToOpenTab() {
		signIn();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		push("CHANNEL_1", "今日健康提示", "100");
		View row = ((ListView) a.findViewById(R.id.msg_tab_lv)).getChildAt(0);
		assertEquals("健康频道", text(row, R.id.user_name_msgtab_tv));
		assertEquals("今日健康提示", text(row, R.id.user_chat_content_tv));
		assertEquals("1", text(row, R.id.msg_unread_num_tv));
	}

	@Test
	public void shownBeforeAttachedWaitsForResume() {
		// This test has no assertion: it passes as long as setting the hint on a fragment that has
		// no activity does not throw.
		new MessageFragment().setUserVisibleHint(true);
	}

	@Test
	public void pushIgnoredWhenSignedOutOrRepeatedOtherChannelsAsReceiverSays() {
		push("CHANNEL_1", "未登录", "99");
		signIn();
		// The test keeps this list and reads it again after later pushes, so it expects the
		// receiver to update this same list object rather than replace it.
		List<MessageTabListItemData> rows = DataManager.getInstance().getMessagetablistIfEmptyAutoLoad(app, "10001");
		// The push sent before signIn left no row.
		assertTrue(rows.isEmpty());
		push("CHANNEL_1", "第一条", "100");
		push("CHANNEL_1", "同一接收时间", "100");
		assertEquals("第一条", rows.get(0).getContent());
		assertEquals("1", rows.get(0).getMsgnewnum());
		push("CHANNEL_2", "公共", "101");
		// The CHANNEL_2 push is checked only through its toast; the row count of 2 after CHANNEL_9
		// shows that CHANNEL_2 added no row of its own.
		assertEquals("CHANNEL_2订阅者都能收到,一条康护帮公共数据", ShadowToast.getTextOfLatestToast());
		push("CHANNEL_9", "私有", "101");
		assertEquals(2, rows.size());
		assertEquals("CHANNEL_9", rows.get(1).getChannelId());
	}

	@Test
	public void rowsAfterRestartOpenTheirScreens() {
		signIn();
		for (String[] r : new String[][] { { "12", "张三" }, { "88888888", "系统订单" } }) {
			MessageTabListItemData row = new MessageTabListItemData();
			row.setName(r[0]);
			row.setNickName(r[1]);
			row.setContent("你好");
			// The show date is the name's length times 1000, so "12" (张三) gets 2000 and "88888888"
			// (系统订单) gets 8000; the expected order below puts 系统订单 ahead of 张三.
			row.setShowdate(r[0].length() * 1000L);
			DataBaseUtil.updateConversation(app, row);
		}
		push("CHANNEL_1", "今日健康提示", "100");
		DataManager.getInstance().getMessagetablistIfEmptyAutoLoad(app, "10001").clear(); // restart: the database stays
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.msg_tab_lv);
		String[] names = { "健康频道", "系统订单", "张三" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], text(lv.getChildAt(i), R.id.user_name_msgtab_tv));
			assertTrue(lv.getChildAt(i).findViewById(R.id.date_msg_tab_tv).isShown());
		}
		ImageView avatar = lv.getChildAt(2).findViewById(R.id.user_img_iv);
		waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable); // the contact's picture from the server

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent kanghubang = shadowOf(a).getNextStartedActivity();
		assertTrue(kanghubang.getComponent().getClassName().endsWith("KanghuBangServiceActivity"));
		assertEquals("CHANNEL_1", kanghubang.getStringExtra("channelId"));
		assertEquals("健康频道", kanghubang.getStringExtra("channelName"));
		// Opening the channel sets its unread count in the database to "0", but not at once, so
		// the test polls; the channel's conversation is the first one returned.
		waitUntil(() -> DataBaseUtil.getConversationList(app, "10001").get(0).getMsgnewnum().equals("0"));

		String first = null;
		// Row 2 is tapped twice so that the second tap can check it reuses the conversation id
		// from the first; row 1 is the system order row and opens the system chat screen.
		for (int i : new int[] { 2, 2, 1 }) {
			lv.performItemClick(lv.getChildAt(i), i, i);
			Intent chat = shadowOf(a).getNextStartedActivity();
			assertTrue(chat.getComponent().getClassName().endsWith(i == 2 ? ".ChatActivity" : ".SystemChatActivity"));
			assertEquals(names[i], chat.getStringExtra("tonickname"));
			// toname carries the stored name set above, while tonickname carries the name shown in
			// the row.
			assertEquals(i == 2 ? "12" : "88888888", chat.getStringExtra("toname"));
			if (i == 2) { // the second tap finds the conversation the first one created
				first = first == null ? chat.getStringExtra("conversationId") : first;
				assertEquals(first, chat.getStringExtra("conversationId"));
			}
		}
	}
}
