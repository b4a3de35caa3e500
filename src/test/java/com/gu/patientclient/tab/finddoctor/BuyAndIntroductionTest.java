/*
 * Tests the payment result web page, which shows HTML passed in through the intent, and
 * SaveDoctorIntroductionTask, which the backend accepts only from a doctor account.
 */
package com.gu.patientclient.tab.finddoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.gu.appapplication.controller.HttpController;
import com.gu.patientclient.BackendTest;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.finddoctor.task.SaveDoctorIntroductionTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BuyAndIntroductionTest extends BackendTest {

	@Test
	public void buyPageShowsGivenHtmlAndBackCloses() {
		String html = "<html><body>支付成功</body></html>";
		BuyWebViewActivity activity = Robolectric.buildActivity(BuyWebViewActivity.class,
				new Intent(app, BuyWebViewActivity.class).putExtra("resultstr", html)).setup().get();
		// The HTML from the resultstr extra must be loaded into the WebView as data, unchanged.
		assertEquals(html, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadData().data);
		activity.findViewById(R.id.arrow_back).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Logs in as the given account, runs the save with fixed introduction and disease text, waits
	 * for the first callback, and returns what was recorded: "ok" or the error text.
	 */
	private List<String> save(String account) {
		assertTrue(HttpController.checkStatus(
				HttpController.login(app, "https://app.clinic.example/logon", account, PASSWORD, "test")));
		List<String> calls = new ArrayList<>();
		new SaveDoctorIntroductionTask(app, "新简介", "偏头痛",
				new SaveDoctorIntroductionTask.SaveDoctorIntroductionDelegator() {
					public void onSaveDoctorIntroductionSuc() { calls.add("ok"); }
					public void onSaveDoctorIntroductionFai(String e) { calls.add(e); }
				}).execute();
		waitUntil(() -> !calls.isEmpty());
		return calls;
	}

	@Test
	public void doctorSavesIntroductionPatientIsRefused() {
		assertEquals("[服务端错误]", save(PATIENT).toString());
		assertEquals("[ok]", save(DOCTOR).toString());
		// Doctor profile 101 is read, so the DOCTOR account's save is expected to have landed
		// there.
		String resume = HttpController.getStringContent(app, "http://app.clinic.example/my/profile/resume/101", "");
		assertTrue(resume, resume.contains("\"resume\":\"新简介\",\"diseasestext\":\"偏头痛\""));
	}
}
