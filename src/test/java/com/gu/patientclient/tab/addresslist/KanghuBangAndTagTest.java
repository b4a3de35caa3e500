package com.gu.patientclient.tab.addresslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.kanghubang.KanghubangData;
import com.gu.patientclient.R;
import com.gu.patientclient.BackendTest;
import com.gu.patientclient.tab.addresslist.task.UpdateTagNewTask;
import com.gu.patientclient.tab.addresslist.task.UpdateTagTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class KanghuBangAndTagTest extends BackendTest {

	private static KanghubangData item(Calendar time, String title, String pic) {
		KanghubangData d = new KanghubangData();
		d.setRcvtime(String.valueOf(time.getTimeInMillis()));
		d.setTop_title(title);
		d.setContent_title(title + "：注意事项");
		d.setAbstract_text("摘要" + title);
		d.setText_pic_url(pic);
		return d;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowItemTextsAndOnlyGivenPicturesFromBackend() {
		Calendar c = Calendar.getInstance();
		c.set(2016, 2, 8, 9, 30);
		String pic = "http://pic.kanghubang.example/u/5/10005/avatar.jpg";
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView lv = new ListView(activity);
		lv.setAdapter(new KanghuBangListAdapter(activity, Arrays.asList(item(c, "春季养生", pic),
				item(c, "用药提醒", null)), lv, null));
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		View first = lv.getChildAt(0);
		assertEquals("2016年3月8日 09:30", text(first, R.id.tv_sendtime));
		assertEquals("2016年3月8日", text(first, R.id.content_date_tv));
		assertEquals("春季养生", text(first, R.id.top_title_tv));
		assertEquals("春季养生：注意事项", text(first, R.id.content_title_tv));
		assertEquals("摘要春季养生", text(first, R.id.content_describe_tv));
		assertEquals(View.VISIBLE, first.findViewById(R.id.pic_iv).getVisibility());
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.pic_iv).getVisibility());
		ImageView iv = first.findViewById(R.id.pic_iv);
		waitUntil(() -> iv.getDrawable() instanceof BitmapDrawable);
		assertSame(ImageLoader.getInstance().getBitmapFromMemCache(pic), ((BitmapDrawable) iv.getDrawable()).getBitmap());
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
		new UpdateTagTask(app, "101", "高血压", tag).execute();
		new UpdateTagNewTask(app, "102", "随访,复诊", tagNew).execute();
		waitUntil(() -> calls.size() == 2);
		assertEquals(Arrays.asList("ok {\"status\":true}", "new ok {\"status\":true}"), calls);
		String contacts = HttpController.getStringContent(app, Constant.GETADDRESSLISTURL,
				DataManager.getInstance().getCookieStr(app));
		assertTrue(contacts, contacts.contains("13900000002\",\"labels\":\"高血压\"")
				&& contacts.contains("13900000003\",\"labels\":\"随访,复诊\""));

		System.setProperty("clinic.server", "http://127.0.0.1:1");
		new UpdateTagTask(app, "101", "x", tag).execute();
		new UpdateTagNewTask(app, "101", "x", tagNew).execute();
		waitUntil(() -> calls.size() == 4);
		assertEquals(Arrays.asList("fail", "new fail"), calls.subList(2, 4));
	}
}
