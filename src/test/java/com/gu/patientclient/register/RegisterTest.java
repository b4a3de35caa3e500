/*
 * Tests registration end to end. RegisterActivity checks the nickname, phone and password, then
 * asks the user to confirm the phone in a dialog. WriteSmsActivity sends the SMS code read from
 * the test server, which finishes sign-up and opens MainActivity. Further cases cover avatar
 * picking and cropping through PicChooseAndClipActivity, rejected input, a wrong code, an already
 * registered phone and the resend countdown.
 */
package com.gu.patientclient.register;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.imagescan.PicChooseAndClipActivity;
import com.gu.patientclient.BackendTest;
import com.gu.patientclient.R;
import com.gu.patientclient.login.LoginActivity;
import com.gu.patientclient.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends BackendTest {

	private static final String TEL = "13812345678";

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Reads a TextView from either a Dialog or an Activity, whichever is passed.
	 */
	private static String text(Object o, int id) {
		return ((TextView) (o instanceof Dialog ? ((Dialog) o).findViewById(id) : ((Activity) o).findViewById(id)))
				.getText().toString();
	}

	private static void register(RegisterActivity a, String nickname, String tel, String pw) {
		fill(a, R.id.nickname_ed, nickname);
		fill(a, R.id.tel_ed, tel);
		fill(a, R.id.pw_ed, pw);
		a.findViewById(R.id.regist_tv).performClick();
	}

	private static Dialog dialogWith(int id) {
		// Unlike a plain non-null check, this also requires the dialog to be showing and to hold
		// the given view.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Confirms the SMS dialog; opens the WriteSmsActivity it starts. */
	private WriteSmsActivity confirmSms(RegisterActivity a) {
		Dialog confirm = dialogWith(R.id.register_tel_confirm_tv);
		// The confirmation dialog repeats the phone number.
		assertEquals(TEL, text(confirm, R.id.register_tel_number_tv));
		confirm.findViewById(R.id.register_tel_confirm_tv).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WriteSmsActivity.class.getName(), next.getComponent().getClassName());
		// The code is sent in the background, so the test waits until the server has recorded one
		// for this number.
		waitUntil(() -> server.lastSmsCode(TEL) != null);
		// Starts the SMS screen from the intent RegisterActivity produced, carrying its extras.
		return Robolectric.buildActivity(WriteSmsActivity.class, next).setup().get();
	}

	private static void startedMain(Activity a) {
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newUserRegistersSignedInAndCanSignInAgain() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register(a, "新用户", TEL, "abcd1234");
		WriteSmsActivity sms = confirmSms(a);
		assertEquals(TEL, text(sms, R.id.tel_tv));
		// Types the code the server actually sent.
		fill(sms, R.id.verifycode_ed, server.lastSmsCode(TEL));
		sms.findViewById(R.id.regist_next_tv).performClick();
		startedMain(sms);
		waitUntil(() -> "新用户".equals(DataManager.getInstance().getNickName(app))); // needs the saved cookie

		// Clears the saved session, then signs in with the new phone and password to prove the
		// account exists.
		DataManager.getInstance().clearData(app);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, R.id.ed1, TEL);
		fill(login, R.id.ed2, "abcd1234");
		login.findViewById(R.id.loginbtn_tv).performClick();
		startedMain(login);
	}

	@Test
	public void pickedAvatarIsCroppedShownAndSentWithRegistration() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		a.findViewById(R.id.userimg_register_iv).performClick();
		Intent choose = shadowOf(a).getNextStartedActivity();
		PicChooseAndClipActivity pick = Robolectric.buildActivity(PicChooseAndClipActivity.class, choose).setup().get();
		Intent getContent = shadowOf(pick).getNextStartedActivity();
		// The picker asks the system for an image, and the test answers with a 300 by 200 PNG
		// file.
		assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
		File image = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(pick).receiveResult(getContent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		// The cropper's result names the clipped file in the clippath extra.
		Intent result = shadowOf(pick).getResultIntent();
		byte[] jpeg = Files.readAllBytes(new File(result.getStringExtra("clippath")).toPath());
		// 0xFFD8 is the JPEG start-of-image marker, so the clip was saved as JPEG.
		assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
		Bitmap clipped = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The 300 by 200 source becomes a 200 by 200 square, the length of its shorter edge.
		assertEquals(200, clipped.getWidth());
		assertEquals(200, clipped.getHeight());

		// Hands the crop result back to RegisterActivity, which then shows the avatar area.
		shadowOf(a).receiveResult(choose, Activity.RESULT_OK, result);
		assertEquals(View.VISIBLE, a.findViewById(R.id.userimg_show_layout).getVisibility());

		register(a, "头像用户", TEL, "abcd1234");
		WriteSmsActivity sms = confirmSms(a);
		fill(sms, R.id.verifycode_ed, server.lastSmsCode(TEL));
		sms.findViewById(R.id.regist_next_tv).performClick();
		startedMain(sms);
		// The avatar stored for new user 10002 is, byte for byte, the clipped JPEG.
		assertArrayEquals(jpeg, HttpController.download("http://pic.clinic.example/u/1/10002/avatar.jpg"));
	}

	@Test
	public void badPasswordOrPhoneGivesItsToastAndSendsNothing() {
		// Covers a password that is too short (6 characters), too long (13), contains an
		// underscore or starts with a space, and a phone number starting with 12.
		String[][] cases = { { TEL, "abc123", "密码必须是7-12位" }, { TEL, "abcdefghij123", "密码必须是7-12位" },
				{ TEL, "abc_12345", "密码只能包含数字和字母" }, { TEL, " abc12345", "密码起始和结束不能是空格" },
				{ "12812345678", "abcd1234", "手机号码输入错误" } };
		for (String[] c : cases) {
			RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
			register(a, "新用户", c[0], c[1]);
			// The password is used as the failure message, naming the case that broke.
			assertEquals(c[1], c[2], ShadowToast.getTextOfLatestToast());
			// No dialog is left showing, so the SMS confirmation step was not reached.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void wrongSmsCodeShowsServerMessageAndStays() {
		// Opens the SMS screen directly with tel and pw extras, skipping the registration form.
		Intent intent = new Intent(app, WriteSmsActivity.class).putExtra("tel", TEL).putExtra("pw", "abcd1234");
		WriteSmsActivity sms = Robolectric.buildActivity(WriteSmsActivity.class, intent).setup().get();
		fill(sms, R.id.verifycode_ed, "000000");
		sms.findViewById(R.id.regist_next_tv).performClick();
		// The toast shows the server's message for a wrong code.
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(sms).peekNextStartedActivity());
	}

	@Test
	public void registeredPhoneOffersLoginWithPhoneFilled() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register(a, "新用户", PATIENT, "abcd1234");
		// The seed patient's phone is already taken, so a relogin dialog appears instead of the
		// SMS one.
		Dialog d = dialogWith(R.id.register_confirm_relogin_tv);
		assertEquals(PATIENT, text(d, R.id.register_relogin_number_tv));
		d.findViewById(R.id.register_confirm_relogin_tv).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// The login screen opens with the phone number filled in.
		assertEquals(PATIENT, text(login, R.id.ed1));
	}

	@Test
	public void countdownRunsAndResendSendsNewCode() {
		Intent intent = new Intent(app, WriteSmsActivity.class).putExtra("tel", TEL);
		WriteSmsActivity sms = Robolectric.buildActivity(WriteSmsActivity.class, intent).setup().get();
		// Waits until the countdown shows 58, which proves it is ticking.
		waitUntil(() -> "58".equals(text(sms, R.id.time_tv)));
		sms.time = 0; // the countdown's end, without waiting a minute
		waitUntil(() -> sms.findViewById(R.id.resendsms_tv).getVisibility() == View.VISIBLE);
		sms.findViewById(R.id.resendsms_tv).performClick();
		assertEquals("已经发送,请查收", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> server.lastSmsCode(TEL) != null);
		// Resending restarts the countdown, which shows 59 again.
		assertEquals("59", text(sms, R.id.time_tv));
	}
}
