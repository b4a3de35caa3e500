/*
 * Drives LoginActivity against the test backend. Each test fills the account and password fields
 * and taps the login button, then checks which screen opens, what toast appears and what
 * DataManager stored. Cases cover the patient, empty fields, a wrong password, and a doctor
 * account that gets a relogin dialog.
 */
package com.gu.patientclient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.gu.appapplication.data.DataManager;
import com.gu.patientclient.BackendTest;
import com.gu.patientclient.R;
import com.gu.patientclient.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends BackendTest {

	private LoginActivity login(String account, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.ed1)).setText(account);
		((EditText) activity.findViewById(R.id.ed2)).setText(password);
		// Login runs asynchronously, so callers wait for its outcome.
		activity.findViewById(R.id.loginbtn_tv).performClick();
		return activity;
	}

	@Test
	public void launcherIsLoginActivity() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	public void patientSignsInToMainWithCookieAndNickname() {
		LoginActivity activity = login(PATIENT, PASSWORD);
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The cookie id is the seed patient's user id and is stored by the time MainActivity
		// starts.
		assertEquals("10001", DataManager.getInstance().getCookieId(app));
		// The nickname comes from a later request, so it needs its own wait.
		waitUntil(() -> "张小明".equals(DataManager.getInstance().getNickName(app)));
	}

	@Test
	public void emptyFieldsShowToastAndSendNothing() {
		login("", PASSWORD);
		assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
		login(PATIENT, "");
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
		// No dialog appeared and the cookie string is still empty, so neither click sent a login.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("", DataManager.getInstance().getCookieStr(app));
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		LoginActivity activity = login(PATIENT, "wrong123");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast text is the server's own message.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void doctorAccountGetsStatusErrorAndEachButtonClearsCookie() {
		// Each button is tried on its own fresh activity and sign-in.
		for (int button : new int[] { R.id.relogin_confirm_tv, R.id.relogin_cancel_tv }) {
			LoginActivity activity = login(DOCTOR, PASSWORD);
			waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.relogin_confirm_tv) != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The doctor's cookie is saved before the dialog shows, and either button must then
			// clear it.
			assertEquals("101", DataManager.getInstance().getCookieId(app));
			dialog.findViewById(button).performClick();
			assertEquals("", DataManager.getInstance().getCookieStr(app));
			assertNull(shadowOf(activity).peekNextStartedActivity());
			// Only the cancel button closes the login screen; confirm keeps it open.
			assertEquals(button == R.id.relogin_cancel_tv, activity.isFinishing());
		}
	}
}
