/*
 * Walks the ask, phone and video order forms from an intent like the one the service screen sends,
 * through their ViewFlipper pages, to submission against the test backend. form signs in, builds
 * the form and taps the confirm button that leads to the first input page. step and the helpers
 * built on it type into a page's field, tap its next button and wait for the flipper to reach the
 * given page. submit waits for the waiting dialog to appear and close, then returns the next
 * started screen. That is MainActivity when the balance pays, or null when the backend refuses or
 * a recharge dialog shows instead. recharge confirms that dialog and builds the PayActivity it
 * starts.
 */
package com.gu.patientclient.tab.finddoctor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.gu.imagescan.PicChooseAndNoClipActivity;
import com.gu.imagescan.SimplePreviewActivity;
import com.gu.patientclient.BackendTest;
import com.gu.patientclient.R;
import com.gu.patientclient.alipay.PayActivity;
import com.gu.patientclient.main.MainActivity;
import com.gu.patientclient.tab.me.MyFinanceActivity;
import com.gu.patientclient.tab.me.MyOrderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.IntFunction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WriteOrderTest extends BackendTest {

	/**
	 * Every form gets the same doctor name extra; only the config id and the cost text vary
	 * between tests.
	 */
	private <T extends Activity> T form(Class<T> c, String config, String cost) {
		signIn();
		T a = Robolectric.buildActivity(c, new Intent().putExtra("configid", config).putExtra("doctorName", "刘芳")
				.putExtra("costStr", cost)).setup().get();
		a.findViewById(R.id.confirm_to_write_tv).performClick();
		return a;
	}

	private static void step(Activity a, int ed, String text, int next, int page) {
		((EditText) a.findViewById(ed)).setText(text);
		a.findViewById(next).performClick();
		// Pages are counted from the flipper: page 1 after confirm, 2 after the first next and 3
		// after the second.
		waitUntil(() -> ((ViewFlipper) a.findViewById(R.id.vf)).getDisplayedChild() == page);
	}

	private static void askSteps(Activity a) {
		step(a, R.id.title_ed, "头痛", R.id.title_next_tv, 2);
		step(a, R.id.content_ed, "头痛三天", R.id.content_next_tv, 3);
	}

	private static Intent phoneSteps(Activity a) {
		step(a, R.id.tel_ed, "13812345678", R.id.tel_next_tv, 2);
		step(a, R.id.name_ed, "张小明", R.id.name_next_tv, 3);
		((EditText) a.findViewById(R.id.content_ed)).setText("头痛三天");
		return submit(a, R.id.content_next_tv);
	}

	/** Submits, waits until the waiting dialog closes and returns the screen started then, if any. */
	private static Intent submit(Activity a, int button) {
		// The number of dialogs already shown is recorded, so the new waiting dialog is found by
		// index even though earlier dialogs stay in the list.
		int shown = ShadowDialog.getShownDialogs().size();
		a.findViewById(button).performClick();
		waitUntil(() -> ShadowDialog.getShownDialogs().size() > shown);
		Dialog wait = ShadowDialog.getShownDialogs().get(shown);
		assertEquals("订单提交中，请稍后...", text(wait::findViewById, R.id.loading_tv));
		// Waiting for the dialog to close, rather than for a started screen, lets the same helper
		// return null when the order is refused.
		waitUntil(() -> !wait.isShowing());
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(IntFunction<View> find, int id) {
		return ((TextView) find.apply(id)).getText().toString();
	}

	private static void assertMain(Intent i) {
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
	}

	/** Confirms the recharge dialog: the PayActivity started. */
	private static PayActivity recharge(Activity a, String balance, String amount) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("账户余额：" + balance + "元", text(d::findViewById, R.id.recharge_balance_tv));
		assertEquals("还需支付：" + amount + "元", text(d::findViewById, R.id.recharge_amount_tv));
		d.findViewById(R.id.recharge_confirm_tv).performClick();
		// peek leaves the intent queued, so getNextStartedActivity below still returns it.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(PayActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	@Test
	public void askOrderPaidFromBalanceShowsInMyOrders() {
		WriteAskOrderDetailActivity a = form(WriteAskOrderDetailActivity.class, "1011", "30元/次");
		askSteps(a);
		assertMain(submit(a, R.id.finish_write_order_tv));
		// No photo was attached, so the backend recorded none.
		assertNull(server.lastOrderPicture());
		ListView lv = Robolectric.buildActivity(MyOrderActivity.class).setup().get().findViewById(R.id.order_lv);
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("王建国", text(row::findViewById, R.id.order_name_tv));
		assertEquals("已付款", text(row::findViewById, R.id.order_status_tv));
		TextView balance = Robolectric.buildActivity(MyFinanceActivity.class).setup().get().findViewById(R.id.balance_tv);
		// Paying 30 leaves 70 of the 100 that the recharge tests show as the starting balance.
		waitUntil(() -> balance.getText().toString().equals("70"));
	}

	@Test
	public void videoOrderWithTooLittleBalanceRechargesAndPaymentStaysUndone() {
		WriteRdOrderDetailActivity a = form(WriteRdOrderDetailActivity.class, "1044", "120元/30分钟");
		askSteps(a);
		// 120 is more than the balance of 100, so no screen starts; instead, the recharge dialog
		// asks for the 20 difference.
		assertNull(submit(a, R.id.finish_write_order_tv));
		PayActivity pay = recharge(a, "100", "20");
		assertEquals("医生：刘芳\n商品：视频咨询\n金额：120元/30分钟\n账户余额：100\n", text(pay::findViewById, R.id.detail_tv));
		pay.findViewById(R.id.pay_tv).performClick();
		// Tapping pay leaves the status showing the payment as not completed.
		assertEquals("支付未完成", text(pay::findViewById, R.id.status_tv));
	}

	@Test
	public void nextNeedsTextAndPhotoIsPreviewedAndSent() throws Exception {
		WriteAskOrderDetailActivity a = form(WriteAskOrderDetailActivity.class, "1011", "30元/次");
		EditText title = a.findViewById(R.id.title_ed);
		// The next button is clickable only while the title has text; it is checked for empty,
		// filled, then empty again.
		for (String t : new String[] { "", "头痛", "" }) {
			title.setText(t);
			assertEquals(t.length() > 0, a.findViewById(R.id.title_next_tv).isClickable());
		}
		askSteps(a);
		a.findViewById(R.id.take_camera_iv).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// The picker is built from the intent the form started for a result, and the picker in
		// turn starts its own activity for a result.
		PicChooseAndNoClipActivity p = Robolectric.buildActivity(PicChooseAndNoClipActivity.class, pick.intent).setup().get();
		File png = new File(a.getCacheDir(), "in.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The inner activity's result is a file URI for a 40x30 PNG in the cache. The picker's own
		// result, which carries the clippath extra, is then handed back to the form.
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		shadowOf(a).receiveResult(pick.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		String path = shadowOf(p).getResultIntent().getStringExtra("clippath");
		a.findViewById(R.id.pic_preview_iv).performClick();
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(SimplePreviewActivity.class.getName(), show.getComponent().getClassName());
		// The preview screen is given the same path as the picked image.
		assertEquals(path, show.getStringExtra("bitmapkey"));
		assertMain(submit(a, R.id.finish_write_order_tv));
		// The backend received exactly the bytes of the file at clippath.
		assertArrayEquals(Files.readAllBytes(Paths.get(path)), server.lastOrderPicture());
	}

	@Test
	public void refusedOrdersCloseTheWaitingDialog() {
		// 1032 is hidden; 1011 is no video service
		for (Activity a : new Activity[] { form(WriteAskOrderDetailActivity.class, "1032", "300元/月"),
				form(WriteRdOrderDetailActivity.class, "1011", "30元/次") }) {
			askSteps(a);
			// Either refusal must close the waiting dialog and start nothing.
			assertNull(submit(a, R.id.finish_write_order_tv));
		}
	}

	@Test
	public void destroyedWithinTheNextDelayDoesNotCrash() throws Exception {
		// The one-element array lets the handler lambda record an uncaught exception from any
		// thread.
		Throwable[] crash = { null };
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		WriteAskOrderDetailActivity a = form(WriteAskOrderDetailActivity.class, "1011", "30元/次");
		((EditText) a.findViewById(R.id.title_ed)).setText("头痛");
		a.findViewById(R.id.title_next_tv).performClick();
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a); // e.g. a rotation
		// The sleep spans the delay after next, so any delayed step runs after destroy; the
		// handler is cleared afterwards so that later tests are unaffected.
		Thread.sleep(400);
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(crash[0]);
	}

	@Test
	public void phoneOrderPaidFromBalanceOpensMain() {
		assertMain(phoneSteps(form(WriteTelOrderDetailActivity.class, "1013", "50元/15分钟")));
	}

	@Test
	public void badPhoneNumberStaysAndTooLittleBalanceRecharges() {
		WriteTelOrderDetailActivity a = form(WriteTelOrderDetailActivity.class, "1063", "300元/30分钟");
		((EditText) a.findViewById(R.id.tel_ed)).setText("12345");
		a.findViewById(R.id.tel_next_tv).performClick();
		waitUntil(() -> "请输入正确的电话号码".equals(ShadowToast.getTextOfLatestToast()));
		// A bad number keeps the flipper on page 1 and shows a toast.
		assertEquals(1, ((ViewFlipper) a.findViewById(R.id.vf)).getDisplayedChild());
		// The valid steps then run on the same form. The cost of 300 exceeds the balance of 100 by
		// 200, so submit returns null.
		assertNull(phoneSteps(a));
		// The pay screen receives the order's cost text as costStr.
		assertEquals("300元/30分钟", recharge(a, "100", "200").getIntent().getStringExtra("costStr"));
	}
}
