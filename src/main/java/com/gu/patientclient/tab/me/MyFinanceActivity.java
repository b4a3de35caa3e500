/*
 * Shows the user's account balance and links to the recharge and detail screens. Each time the
 * screen resumes it shows a loading dialog and starts GetBalanceTask, and the task's callbacks
 * close the dialog and switch between the balance block and a status text.
 */
package com.gu.patientclient.tab.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.jsonbean.MessageJsonBean;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.me.task.GetBalanceTask;

public class MyFinanceActivity extends Activity implements View.OnClickListener,GetBalanceTask.GetBalanceTaskDelegator {
	private ImageView arrow_back;
	private TextView balance_tv;
	private RelativeLayout recharge_rl;
	/**
	 * Loading dialog of the most recent balance request; each onResume replaces it.
	 */
	private Dialog d;
	private RelativeLayout top,detail_1_rl;
	private LinearLayout balance_ll;
	private TextView status_tv;
	/**
	 * Last response handed to onGetBalanceSuc.
	 */
	private MessageJsonBean bean;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfinance_layout);
    	
    	detail_1_rl=(RelativeLayout) findViewById(R.id.detail_1_rl);
    	detail_1_rl.setOnClickListener(this);
    	top=(RelativeLayout) findViewById(R.id.top);
    	arrow_back=(ImageView) findViewById(R.id.arrow_back);
    	arrow_back.setOnClickListener(this);
    	balance_tv=(TextView) findViewById(R.id.balance_tv);
    	recharge_rl=(RelativeLayout) findViewById(R.id.recharge_rl);
    	recharge_rl.setOnClickListener(this);
    	status_tv=(TextView) findViewById(R.id.status_tv);
    	balance_ll=(LinearLayout) findViewById(R.id.balance_ll);
    	
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The balance is loaded in onResume, so it refreshes every time this screen returns to the
		// front, for example after SaveMoneyActivity. A dialog still shown from the last load is
		// dismissed first, as the callbacks dismiss only the newest.
		if(d!=null) d.dismiss();
		d=DialogController.createLoadingDialogHorizontal(this, "获取数据中", top);
		d.show();
		new GetBalanceTask(getApplicationContext(), this).execute();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed when the activity is destroyed, so it is not left attached to a
		// finished window.
		if(d!=null) d.dismiss();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.arrow_back){
			finish();
		}else if(v.getId()==R.id.recharge_rl){
			Intent it=new Intent(getApplicationContext(),SaveMoneyActivity.class);
			startActivity(it);
		}else if(v.getId()==R.id.detail_1_rl){
		    Intent it=new Intent(getApplicationContext(),MyFinanceDetailActivity.class);
		    startActivity(it);
			
		}
	}
	@Override
	public void onGetBalanceSuc(MessageJsonBean bean) {
		d.dismiss();
		// When the status is true, the message text is shown as the balance; otherwise the balance
		// block is hidden and the status text shows "0".
		if(bean.isStatus()){
			status_tv.setVisibility(View.GONE);
			balance_ll.setVisibility(View.VISIBLE);
			balance_tv.setText(bean.getMessage());
		}else{
			balance_ll.setVisibility(View.GONE);
			status_tv.setVisibility(View.VISIBLE);
			status_tv.setText("0");
		}
		this.bean=bean;
	}
	@Override
	public void onGetBalanceFai() {
		// On failure the balance block is hidden, the status text shows a failure message, and a
		// toast asks the user to check the network.
		balance_ll.setVisibility(View.GONE);
		status_tv.setVisibility(View.VISIBLE);
		status_tv.setText("获取失败");
		d.dismiss();
		Toast.makeText(getApplicationContext(), "请检查您的网络", Toast.LENGTH_SHORT).show();
	}
	
	
	
	

	

}
