/*
 * Drives the password reset flow in Robolectric against the backend that BackendTest provides. The
 * flow runs through the first reset screen (phone number and SMS code), the second screen (new
 * password) and then the login screen. Each screen is built from the intent the previous one
 * started, so extras such as the account carry forward. The first test chains the whole flow and
 * then checks that the old password is refused; the other two check the refusal toasts and dialog
 * on each screen.
 */
package com.gu.patientclient.resetpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gu.appapplication.controller.HttpController;
import com.gu.patientclient.BackendTest;
import com.gu.patientclient.R;
import com.gu.patientclient.login.LoginActivity;
import com.gu.patientclient.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ResetPasswordTest extends BackendTest {

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Builds a fresh first-step screen on each call, fills the phone field and taps the get-code
	 * button, then returns the screen so callers can wait on its views.
	 */
	private static ResetAcitivity1 askCode(String tel) {
		ResetAcitivity1 a = Robolectric.buildActivity(ResetAcitivity1.class).setup().get();
		fill(a, R.id.tel_ed, tel);
		a.findViewById(R.id.get_verifycode_tv).performClick();
		return a;
	}

	/**
	 * Waits until the activity has queued a start, then takes it with getNextStartedActivity, so a
	 * later call on the same activity sees the following start. The target is compared by class
	 * name.
	 */
	private static Intent started(Activity a, Class<?> expected) {
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void codeThenNewPasswordSignsInAndOldFails() {
		ResetAcitivity1 a = askCode(PATIENT);
		// Waits for two things: the server must have recorded a code for the number, and the
		// countdown text must have moved off "60", which shows the countdown has started.
		waitUntil(() -> server.lastSmsCode(PATIENT) != null && !"60".equals(text(a.findViewById(R.id.time_tv))));
		assertEquals("获取中", text(a.findViewById(R.id.get_verifycode_tv)));
		fill(a, R.id.verifycode_ed, server.lastSmsCode(PATIENT));
		a.findViewById(R.id.next_tv).performClick();
		Intent next = started(a, ResetAcitivity2.class);
		// The account extra is the only link that carries the phone number into the second screen.
		assertEquals(PATIENT, next.getStringExtra("account"));

		// Building from the started intent, not from a new one, keeps the account extra that the
		// save needs.
		ResetAcitivity2 b = Robolectric.buildActivity(ResetAcitivity2.class, next).setup().get();
		fill(b, R.id.pw_ed, "newpass99");
		b.findViewById(R.id.save_tv).performClick();
		Intent login = started(b, LoginActivity.class);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// The login screen fills its account field from the intent it was started with.
		assertEquals(PATIENT, text(l.findViewById(R.id.ed1)));
		fill(l, R.id.ed2, "newpass99");
		l.findViewById(R.id.loginbtn_tv).performClick();
		started(l, MainActivity.class);
		// Logging in with the original PASSWORD must now fail, because the reset replaced it.
		assertFalse(HttpController.checkStatus(HttpController.login(app, "https://app.clinic.example/logon", PATIENT,
				PASSWORD, "test")));
	}

	@Test
	public void badOrUnregisteredPhoneIsRefused() {
		// An empty number and a seven-digit number are refused with a toast right after the click.
		// The eleven-digit number below passes that check and reaches the server.
		askCode("");
		assertEquals("请先输入手机号", ShadowToast.getTextOfLatestToast());
		askCode("1381234");
		assertEquals("手机号输入错误", ShadowToast.getTextOfLatestToast());
		ResetAcitivity1 a = askCode("13812345678");
		// The code button becoming clickable again marks the end of the server request, and only
		// then is the dialog checked.
		waitUntil(() -> a.findViewById(R.id.get_verifycode_tv).isClickable());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("该手机号尚未注册", text(d.findViewById(me.drakeet.materialdialog.R.id.message)));
		// No code may have been sent to a number that is not registered.
		assertNull(server.lastSmsCode("13812345678"));
	}

	@Test
	public void wrongCodeOrBadNewPasswordShowsItsMessage() {
		ResetAcitivity1 a = Robolectric.buildActivity(ResetAcitivity1.class).setup().get();
		fill(a, R.id.tel_ed, PATIENT);
		// "000000" is not the code the server issued, so no next screen may start.
		fill(a, R.id.verifycode_ed, "000000");
		a.findViewById(R.id.next_tv).performClick();
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).peekNextStartedActivity());

		// Builds the second screen directly with the account extra, which skips the code step.
		Intent intent = new Intent(app, ResetAcitivity2.class).putExtra("account", PATIENT);
		ResetAcitivity2 b = Robolectric.buildActivity(ResetAcitivity2.class, intent).setup().get();
		// The underscore fails the digits-and-letters rule. The toast is asserted without waiting,
		// so the check runs on the click, before any request is made.
		fill(b, R.id.pw_ed, "abc_12345");
		b.findViewById(R.id.save_tv).performClick();
		assertEquals("密码只能包含数字和字母", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(b).peekNextStartedActivity());
	}
}
