/*
 * Drives the recharge screen under Robolectric. One test follows a recharge of 50 from the finance
 * screen through the pay screen, where the payment stays unfinished. The other checks that
 * confirming with no amount shows a toast and opens no screen.
 */
package com.gu.patientclient.tab.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.gu.patientclient.BackendTest;
import com.gu.patientclient.R;
import com.gu.patientclient.alipay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SaveMoneyTest extends BackendTest {

	@Test
	public void rechargeFromFinanceOpensPayWhichStaysUnpaid() {
		signIn();
		MyFinanceActivity finance = Robolectric.buildActivity(MyFinanceActivity.class).setup().get();
		finance.findViewById(R.id.recharge_rl).performClick();
		// The click on the finance screen only records the intent it started, so the recharge
		// screen is built from that intent and gets whatever extras the finance screen put in it.
		SaveMoneyActivity a = Robolectric.buildActivity(SaveMoneyActivity.class, shadowOf(finance).getNextStartedActivity()).setup().get();
		((EditText) a.findViewById(R.id.amount_ed)).setText("50");
		a.findViewById(R.id.confirm_tv).performClick();
		// The pay screen is not started at once after the click, so the test polls with peek,
		// which leaves the intent queued for the getNextStartedActivity call below.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("商品：余额充值\n金额：50\n", ((TextView) pay.findViewById(R.id.detail_tv)).getText().toString());
		pay.findViewById(R.id.pay_tv).performClick();
		assertEquals("支付未完成", ((TextView) pay.findViewById(R.id.status_tv)).getText().toString());
	}

	@Test
	public void emptyAmountGivesToast() {
		SaveMoneyActivity a = Robolectric.buildActivity(SaveMoneyActivity.class).setup().get();
		a.findViewById(R.id.confirm_tv).performClick();
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		// A null here shows that the empty amount stopped the flow before any screen was started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
