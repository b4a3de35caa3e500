package com.gu.patientclient.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayService;
import com.gu.patientclient.R;

/**
 * Shows what is being paid for (doctorName, commodityName, costStr, rmb extras) and hands the
 * "recharge" payment string to the payment service when the pay button is tapped.
 */
public class PayActivity extends Activity implements View.OnClickListener {
	private TextView status_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		findViewById(R.id.arrow_back).setOnClickListener(this);
		findViewById(R.id.pay_tv).setOnClickListener(this);
		status_tv = (TextView) findViewById(R.id.status_tv);
		Intent it = getIntent();
		// recharging from the finance screen has no doctor and no balance
		StringBuilder sb = new StringBuilder();
		appendLine(sb, "医生：", it.getStringExtra("doctorName"));
		appendLine(sb, "商品：", it.getStringExtra("commodityName"));
		appendLine(sb, "金额：", it.getStringExtra("costStr"));
		if (it.hasExtra("rmb")) {
			appendLine(sb, "账户余额：", String.valueOf(it.getExtras().get("rmb")));
		}
		((TextView) findViewById(R.id.detail_tv)).setText(sb);
	}

	private void appendLine(StringBuilder sb, String label, String value) {
		if (value != null) {
			sb.append(label).append(value).append('\n');
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back) {
			finish();
		} else if (v.getId() == R.id.pay_tv) {
			status_tv.setText(PayService.pay(getIntent().getStringExtra("recharge")) ? "支付成功" : "支付未完成");
		}
	}
}
