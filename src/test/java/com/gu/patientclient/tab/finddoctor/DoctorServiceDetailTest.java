/*
 * Drives the doctor detail screen against the test backend. Each test opens the detail for a
 * doctor id, taps one service row, and goes through the service detail screen's single radio
 * option and buy button. It then checks which order form was started and the extras that form
 * receives. detail must be called before buy, because buy takes the detail activity and reads the
 * screen that activity started. Services the doctor has not opened end in a toast, and no screen
 * is started.
 */
package com.gu.patientclient.tab.finddoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gu.patientclient.BackendTest;
import com.gu.patientclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DoctorServiceDetailTest extends BackendTest {

	/**
	 * Returns only once the video price text is non-empty, so the asynchronously loaded detail is
	 * in place before any row is tapped.
	 */
	private DoctorDetailActivity detail(String id) {
		DoctorDetailActivity a = Robolectric.buildActivity(DoctorDetailActivity.class,
				new Intent().putExtra("id", id).putExtra("from", "test")).setup().get();
		waitUntil(() -> ((TextView) a.findViewById(R.id.video_cost_tv)).length() > 0);
		return a;
	}

	/** Taps the service, checks its one option, chooses it and buys: the form's intent. */
	private Intent buy(DoctorDetailActivity detail, int service, Class<?> form, String option) {
		detail.findViewById(service).performClick();
		// The service screen is built from the intent the detail screen started, so it gets the
		// same extras a real tap would pass.
		DoctorServiceDetailActivity s = Robolectric.buildActivity(DoctorServiceDetailActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		RadioGroup gp = s.findViewById(R.id.service_group);
		assertEquals(1, gp.getChildCount());
		// The radio label has two leading spaces before the price text, while the chosen-service
		// text at the bottom shows it without them.
		assertEquals("  " + option, ((RadioButton) gp.getChildAt(0)).getText().toString());
		// The buy bar stays hidden until an option is chosen; the checks on both sides of the
		// click pin that switch.
		assertEquals(View.GONE, s.findViewById(R.id.service_bottom).getVisibility());
		gp.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.service_bottom).getVisibility());
		assertEquals(option, ((TextView) s.findViewById(R.id.choose_service_tv)).getText().toString());
		s.findViewById(R.id.buy_tv).performClick();
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(form.getName(), next.getComponent().getClassName());
		assertEquals("王建国", next.getStringExtra("doctorName"));
		assertEquals(option, next.getStringExtra("costStr"));
		// The "from" extra given to the detail screen must survive both screens and reach the
		// form.
		assertEquals("test", next.getStringExtra("from"));
		return next;
	}

	@Test
	public void askOnceOptionOpensAskForm() {
		Intent next = buy(detail("101"), R.id.askonce_rl, WriteAskOrderDetailActivity.class, "30元/次");
		assertEquals("1011", next.getStringExtra("configid"));
		assertEquals("单次咨询", next.getStringExtra("commodityName"));
	}

	@Test
	public void eachServiceListsItsOptionsAndOpensItsForm() {
		DoctorDetailActivity d = detail("101");
		assertEquals("私人医生", buy(d, R.id.asklong_rl, WriteAskOrderDetailActivity.class, "200元/周").getStringExtra("commodityName"));
		assertEquals("1013", buy(d, R.id.tel_rl, WriteTelOrderDetailActivity.class, "50元/15分钟").getStringExtra("configid"));
		assertEquals("1014", buy(d, R.id.video_rl, WriteRdOrderDetailActivity.class, "80元/20分钟").getStringExtra("configid"));
		// 103 hides its private doctor option and has no video service
		DoctorDetailActivity hidden = detail("103");
		// For each tapped row, the refusal toast must show and nothing may start; the toast is
		// reset first so that a toast from an earlier row can't satisfy the check.
		for (int service : new int[] { R.id.asklong_rl, R.id.video_rl }) {
			ShadowToast.reset();
			hidden.findViewById(service).performClick();
			assertEquals("医生未开通服务", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(hidden).getNextStartedActivity());
		}
	}
}
