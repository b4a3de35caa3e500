package com.gu.patientclient.tab.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gu.appapplication.jsonbean.RechargeTaskJsonBean;
import com.gu.patientclient.R;
import com.gu.patientclient.alipay.PayActivity;
import com.gu.patientclient.tab.finddoctor.task.RechargeTask;

/**
 * Recharges the account: asks for an amount, makes a recharge order with no order number and
 * opens PayActivity with it.
 */
public class SaveMoneyActivity extends Activity implements View.OnClickListener, RechargeTask.RechargeTaskDelegator {
	private EditText amount_ed;
	private String amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_money);
		findViewById(R.id.arrow_back).setOnClickListener(this);
		findViewById(R.id.confirm_tv).setOnClickListener(this);
		amount_ed = (EditText) findViewById(R.id.amount_ed);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back) {
			finish();
		} else if (v.getId() == R.id.confirm_tv) {
			amount = amount_ed.getText().toString();
			if (amount.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入充值金额", Toast.LENGTH_SHORT).show();
			} else {
				new RechargeTask(getApplicationContext(), null, amount, this).execute();
			}
		}
	}

	@Override
	public void onGetResult(RechargeTaskJsonBean bean) {
		// the order screens' extras; a recharge has no doctor, no caller to return to and no balance shown
		Intent intent = new Intent(getApplicationContext(), PayActivity.class);
		intent.putExtra("orderid", bean.getList());
		intent.putExtra("recharge", bean.getHospital());
		intent.putExtra("commodityName", bean.getSubject());
		intent.putExtra("costStr", amount);
		startActivity(intent);
	}
}
