/*
 * Tests DoctorDetailActivity and the screens it leads to: introduction, visiting plan and the
 * report menu. The tests also cover unknown ids and server errors. open builds an activity from an
 * intent, detail opens a doctor by id, and follow taps a view, checks which screen was started,
 * and opens that screen from its intent.
 */
package com.gu.patientclient.tab.finddoctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.gu.patientclient.BackendTest;
import com.gu.patientclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DoctorDetailTest extends BackendTest {

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private DoctorDetailActivity detail(String id) {
		DoctorDetailActivity a = open(DoctorDetailActivity.class, new Intent().putExtra("id", id));
		// Either condition ends the wait: a known doctor fills the name, and an unknown one shows
		// a toast.
		waitUntil(() -> !text(a, R.id.user_name_tv).isEmpty() || ShadowToast.shownToastCount() > 0);
		return a;
	}

	/** Taps the view and opens the screen it starts. */
	private <T extends Activity> T follow(View v, Class<T> screen) {
		v.performClick();
		// The start is read from the application's shadow, so taps on dialog views are caught as
		// well.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return open(screen, next);
	}

	@Test
	public void jobPositionWithoutStatusClosedServiceAndUnknownDoctor() {
		DoctorDetailActivity a = detail("105");
		assertEquals("副主任医师", text(a, R.id.user_status_tv));
		// The cost text keeps a trailing space. The phone service is not opened for this doctor.
		assertEquals("1000元/年 ", text(a, R.id.asklong_cost_tv));
		assertEquals("未开通", text(a, R.id.tel_cost_tv));
		a = detail("999");
		assertEquals("没有找到该专家", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(a, R.id.user_name_tv));
	}

	@Test
	public void introductionShowsNameAndPresentSectionsOrParseError() {
		Activity a = follow(detail("101").findViewById(R.id.doc_intro_tv), DoctorIntroductionActivity.class);
		waitUntil(() -> text(a, R.id.name_tv).equals("王建国专家介绍"));
		// The three sections are joined into one string, so a missing or reordered section fails
		// the check.
		assertEquals("从事心血管内科临床工作三十年。高血压、冠心病心血管病诊疗团队", text(a, R.id.self_introduction_tv)
				+ text(a, R.id.good_at_tv) + text(a, R.id.team_introduction_tv));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll3).getVisibility());
		// Doctor 102 has no team text, so the team block is GONE.
		Activity b = open(DoctorIntroductionActivity.class, new Intent().putExtra("id", "102")); // no team
		waitUntil(() -> text(b, R.id.name_tv).equals("李秀英专家介绍"));
		assertEquals(View.GONE, b.findViewById(R.id.ll3).getVisibility());
		// An HTML reply in place of JSON must end in the parse-error toast.
		server.fixedReplies.put("/my/profile/resume/103", "<html>error</html>");
		open(DoctorIntroductionActivity.class, new Intent().putExtra("id", "103"));
		waitUntil(() -> "解析错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void visitPlanMarksCellsAndListsEachAddressOnce() {
		Activity a = follow(detail("101").findViewById(R.id.visit_plan_tv), DoctorVisitingPlanChooseActivity.class);
		ViewGroup addresses = (ViewGroup) a.findViewById(R.id.address_detail_ll);
		waitUntil(() -> addresses.getChildCount() > 0);
		for (int i = 0; i < 21; i++) { // tag = period * 7 + day: 0 周一上午, 7 周一下午, 15 周二晚上
			// Only cells 0, 7 and 15 have a plan, and every other cell must stay empty.
			String want = i == 0 || i == 7 ? "协和医院东院" : i == 15 ? "协和医院西院" : "";
			assertEquals("cell " + i, want, ((TextView) a.findViewById(R.id.sv).findViewWithTag(i)).getText());
		}
		// Three marked cells but only two distinct hospitals, so each address gets one row.
		assertEquals(2, addresses.getChildCount());
		assertEquals("北京市西城区大木仓胡同41号",
				((TextView) addresses.getChildAt(1).findViewById(R.id.doc_address_value_tv)).getText());
	}

	@Test
	public void cellSelectionTogglesEditDeleteAndFailureShowsToast() {
		// Doctor 999 makes the plan request fail with a server-error toast, but the grid can still
		// be tapped.
		Activity a = open(DoctorVisitingPlanChooseActivity.class, new Intent().putExtra("doctorid", "999"));
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("服务端错误", ShadowToast.getTextOfLatestToast());
		View sv = a.findViewById(R.id.sv), edit = a.findViewById(R.id.edit_tv), delete = a.findViewById(R.id.delete_tv);
		// With cells 3 and 20 selected, delete is shown. Deselecting 3 leaves one cell, which
		// shows edit. Deselecting 20 leaves none, which hides both.
		sv.findViewWithTag(3).performClick();
		sv.findViewWithTag(20).performClick();
		assertEquals(View.VISIBLE, delete.getVisibility());
		sv.findViewWithTag(3).performClick();
		assertEquals(View.VISIBLE, edit.getVisibility());
		sv.findViewWithTag(20).performClick();
		assertEquals(View.INVISIBLE, edit.getVisibility());
		assertEquals(View.INVISIBLE, delete.getVisibility());
	}

	@Test
	public void reportMenuScansOrRefusesFollowUpCode() {
		DoctorDetailActivity a = detail("101");
		a.findViewById(R.id.report_ll).performClick();
		// The scan option opens the QR capture screen.
		follow(ShadowDialog.getLatestDialog().findViewById(R.id.scan_report_tv), CaptureActivity.class);
		a.findViewById(R.id.report_ll).performClick();
		// The follow-up-code option only shows a "not supported" toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.suifangcode_report_tv).performClick();
		assertEquals("暂不支持该功能", ShadowToast.getTextOfLatestToast());
	}
}
