/*
 * Collects a phone-consultation order in four ViewFlipper pages (intro, phone, name, description),
 * then submits it and routes to payment if needed. The field status holds the page index, 0 to 3.
 * The three next buttons work only once their field has text. A tap hides the keyboard, and 200 ms
 * later a timer posts DO1, DO2 or DO3 to handler on the main thread, which validates, advances or
 * submits. Submission results return through the SubmitTelOrderTask callbacks, and the recharge
 * dialog chains RechargeTask into PayActivity.
 */
package com.gu.patientclient.tab.finddoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.jsonbean.NeedRechargeJsonBean;
import com.gu.appapplication.jsonbean.RechargeTaskJsonBean;
import com.gu.appapplication.view.MyScollView;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.chatproject.activity.ChatActivity;
import com.gu.patientclient.R;
import com.gu.patientclient.alipay.PayActivity;
import com.gu.patientclient.main.MainActivity;
import com.gu.patientclient.tab.finddoctor.task.RechargeTask;
import com.gu.patientclient.tab.finddoctor.task.SubmitTelOrderTask;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 填写电话预约详情
 */
public class WriteTelOrderDetailActivity extends Activity implements View.OnClickListener, SizeChangeListener, SubmitTelOrderTask.SubmitTelOrderDelegator, RechargeTask.RechargeTaskDelegator {
	private ImageView arrow_back;
	private TextView confirm_to_write_tv;
	private ViewFlipper vf;
	private Animation slide_in_left;
	private Animation slide_in_right;
	private Animation slide_out_left;
	private Animation slide_out_right;
	private TextView vf_comeback_tv;
	private MyScollView sv;
	// 电话输入框
	private EditText tel_ed;
	// 姓名输入框
	private EditText name_ed;
	// 描述输入框
	private EditText content_ed;
	private TextView tel_next_tv;
	private TextView name_next_tv;
	private TextView content_next_tv;
	
	private InputMethodManager imm;
	/**
	 * Order configuration id from the caller; it is passed unchanged to SubmitTelOrderTask.
	 */
	private String configid;
	// 套餐名
	private String commodityName = "";
	/**
	 * Price text from the caller, forwarded only to PayActivity.
	 */
	private String costStr = "";
	// 医生姓名
	private String doctorName = "";
	// 申请intent的Activity名称
	private String from = "";
	
	/**
	 * Message codes for handler: FULLSCROLL is 2 and DO1 to DO3 are 3 to 5, so all four stay
	 * distinct.
	 */
	public static final int FULLSCROLL = 2;
	private static final int DO1 = 3;
	private static final int DO2 = 4;
	private static final int DO3 = 5;
	private static final String TAG = WriteTelOrderDetailActivity.class.toString();
	/**
	 * Anchored by ^ and $, so a match must be the whole string: 11 digits with one of the prefixes
	 * listed in the pattern.
	 */
	private static final String TELPATTERN = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";
	/**
	 * Makes onHeightChange ignore its first call.
	 */
	boolean firsttime = true;
	// 用户输入电话号码
	private String telstr = "";
	// 用户输入描述
	private String contentstr = "";
	// 当前步骤
	private int status = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adjust-resize lets the window shrink when the keyboard opens, so the scroll view gets
		// size changes for onHeightChange.
		initKeyboard();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		setContentView(R.layout.place_tel_order_layout);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		slide_in_left = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_in_left);
		slide_in_right = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_in_right);
		slide_out_left = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_out_left);
		slide_out_right = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_out_right);
		sv = (MyScollView) findViewById(R.id.sv);
		sv.setSizeChangeListener(this);
		vf_comeback_tv = (TextView) findViewById(R.id.vf_comeback_tv);
		vf_comeback_tv.setOnClickListener(this);
		confirm_to_write_tv = (TextView) findViewById(R.id.confirm_to_write_tv);
		confirm_to_write_tv.setOnClickListener(this);
		tel_next_tv = (TextView) findViewById(R.id.tel_next_tv);
		tel_next_tv.setOnClickListener(this);
		// Next buttons start unclickable; TextChangeListener enables each one once its field is
		// non-empty.
		tel_next_tv.setClickable(false);
		name_next_tv = (TextView) findViewById(R.id.name_next_tv);
		name_next_tv.setOnClickListener(this);
		name_next_tv.setClickable(false);
		content_next_tv = (TextView) findViewById(R.id.content_next_tv);
		content_next_tv.setOnClickListener(this);
		content_next_tv.setClickable(false);
		tel_ed = (EditText) findViewById(R.id.tel_ed);
		name_ed = (EditText) findViewById(R.id.name_ed);
		content_ed = (EditText) findViewById(R.id.content_ed);
		tel_ed.addTextChangedListener(new TextChangeListener(tel_ed, tel_next_tv));
		name_ed.addTextChangedListener(new TextChangeListener(name_ed, name_next_tv));
		content_ed.addTextChangedListener(new TextChangeListener(content_ed, content_next_tv));
		vf = (ViewFlipper) findViewById(R.id.vf);
		// A fresh start reads the caller's extras; a recreated activity reads the same keys
		// written by onSaveInstanceState.
		if(savedInstanceState == null) {
			// 初始化状态
			configid = getIntent().getStringExtra("configid");
			commodityName = getIntent().getStringExtra("commodityName");
			costStr = getIntent().getStringExtra("costStr");
			doctorName = getIntent().getStringExtra("doctorName");
			from = getIntent().getStringExtra("from");
		} else {
			// 活动重启初始化
			from = savedInstanceState.getString("from");
			configid = savedInstanceState.getString("configid");
			commodityName = savedInstanceState.getString("commodityName");
			costStr = savedInstanceState.getString("costStr");
			doctorName = savedInstanceState.getString("doctorName");
			Log.e(WriteTelOrderDetailActivity.class.toString(),"savedInstanceState != null");
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// super.onRestoreInstanceState has already put back the EditText contents, so these reads
		// get the restored text.
		telstr = tel_ed.getText().toString();
		contentstr = content_ed.getText().toString();
		status = savedInstanceState.getInt("status");
		if(status != 0) {
			vf_comeback_tv.setVisibility(View.VISIBLE);
		}
		// Replays the page moves: status 2 calls showNext twice, reaching the name page again.
		for(int i = 0;i < status;++i) {
			vf.showNext();
		}
		Log.e(TAG,"onRestoreInstanceState telstr=" + telstr + ",contentstr=" + contentstr + ".");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys must match the ones onCreate reads from the bundle.
		outState.putString("from", from);
		outState.putString("configid", configid);
		outState.putString("commodityName",commodityName);
		outState.putString("costStr", costStr);
		outState.putString("doctorName", doctorName);
		Log.e(WriteTelOrderDetailActivity.class.toString(),"onSaveInstanceState telstr=" + telstr + ",contentstr=" + contentstr + ",status=" + status + ".");
		// Only the page index is saved here; the typed text comes back through the views' own
		// state.
		outState.putInt("status", status);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		Log.e(WriteTelOrderDetailActivity.class.toString(),"onDestroy");
		super.onDestroy();
		// A timer still pending then drops its message instead of acting on a destroyed activity.
		handler = null;
	}
	
	@Override
	public void onClick(View v) {
		// The recharge-dialog buttons also arrive here, because this activity is passed as the
		// listener to createReChargeDialog.
		if(v.getId() == R.id.confirm_to_write_tv) {
			vf_comeback_tv.setVisibility(View.VISIBLE);
			status = 1;
			setNextAnimation();
			vf.showNext();
		} else if(v.getId() == R.id.tel_next_tv) {
			// The TimerTask runs on the timer's own thread, so it only posts a message and the
			// handler changes pages on the main thread; a second quick tap posts a second DO1,
			// which the status check in handler then ignores.
			hideKeyboard(content_ed);
			Timer t = new Timer();
			t.schedule(new TimerTask(){
				@Override
				public void run() {
					Handler h = handler; // null once onDestroy ran
					if(h != null)
						h.sendEmptyMessage(DO1);
					Log.e(TAG,"TimerTask run!");
					t.cancel(); // ends the timer's thread
				}},200);
		} else if(v.getId() == R.id.name_next_tv) {
			hideKeyboard(content_ed);
			Timer t = new Timer();
			t.schedule(new TimerTask(){
				@Override
				public void run() {
					Handler h = handler; // null once onDestroy ran
					if(h != null)
						h.sendEmptyMessage(DO2);
					Log.e(TAG,"TimerTask run!");
					t.cancel(); // ends the timer's thread
				}},200);
		} else if(v.getId() == R.id.content_next_tv) {
			hideKeyboard(content_ed);
			Timer t = new Timer();
			t.schedule(new TimerTask(){
				@Override
				public void run() {
					Handler h = handler; // null once onDestroy ran
					if(h != null)
						h.sendEmptyMessage(DO3);
					Log.e(TAG,"TimerTask run!");
					t.cancel(); // ends the timer's thread
				}},200);
		} else if(v.getId() == R.id.vf_comeback_tv) {
			// Going back from page 1 to the intro hides the back link; from status 3 the step
			// lands on 2 and the link stays.
			hideKeyboard(content_ed);
			if(status == 1) {
				vf_comeback_tv.setVisibility(View.INVISIBLE);
			} 
			status = status - 1;
			setPreviousAnimation();
			vf.showPrevious();
		} else if(v.getId() == R.id.arrow_back) {
			hideKeyboard(content_ed);
			finish();
		} else if(v.getId() == R.id.recharge_cancel_tv) {
			reChargeDialog.dismiss();
		} else if(v.getId() == R.id.recharge_confirm_tv) {
			// Uses the order number and subject saved by onSubmitOrderSucButNeedRecharge; the
			// loading dialog is dismissed in onGetResult.
			new RechargeTask(getApplicationContext(), bean.getList().getOrderno(), String.valueOf(bean.getSubject()), this).execute();
			loadingDialog = DialogController.createLoadingDialogHorizontal(this, "请稍后...", null);
			reChargeDialog.dismiss();
			loadingDialog.show();
		}
		
	}

	// 动态调整滚动条
	@Override
	public void onHeightChange(int size) {
		if(firsttime) {
			firsttime = false;
			return;
		}
		// Only height changes of more than 200 scroll to the bottom, so the focused field stays in
		// view.
		if(size > 200) {
			System.out.println("size=" + size);
			handler.sendEmptyMessage(FULLSCROLL);
		}
	}

	/**
	 * Built during field setup with no Looper argument, so it binds to the thread creating the
	 * activity, the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == FULLSCROLL) {
				sv.fullScroll(View.FOCUS_DOWN);
			} else if(msg.what == DO1 && status == 1) {
				// An invalid number shows a toast and leaves status at 1, so the user stays on the
				// phone page.
				if(!isValidTel(tel_ed.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请输入正确的电话号码", Toast.LENGTH_LONG).show();
					return;
				}
				status = 2;
				setNextAnimation();
				vf.showNext();
			} else if(msg.what == DO2 && status == 2) {
				status = 3;
				setNextAnimation();
				vf.showNext();
			} else if(msg.what == DO3 && (waitSubmitOrderDialog == null || !waitSubmitOrderDialog.isShowing())) { // not again while the first submit waits
				// DO3 is not tied to status; the only guard is the wait dialog, which the task
				// callbacks dismiss.
				new SubmitTelOrderTask(getApplicationContext(), configid, tel_ed.getText().toString(), name_ed.getText().toString(), content_ed.getText().toString(),WriteTelOrderDetailActivity.this).execute();
				waitSubmitOrderDialog = DialogController.createLoadingDialogHorizontal(WriteTelOrderDetailActivity.this, "订单提交中，请稍后...", null);
				waitSubmitOrderDialog.show();
			}
		};
	};

	/**
	 * Forward moves slide the old page out left and the new one in from the right;
	 * setPreviousAnimation mirrors this.
	 */
	private void setNextAnimation() {
		vf.setOutAnimation(slide_out_left);
		vf.setInAnimation(slide_in_right);
	}
	
	private void setPreviousAnimation() {
		vf.setOutAnimation(slide_out_right);
		vf.setInAnimation(slide_in_left);
	}
	
	private void initKeyboard() {
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	/**
	 * Uses the window token of whichever field is passed; every caller passes content_ed.
	 */
	private void hideKeyboard(EditText ed) {
		imm.hideSoftInputFromWindow(ed.getWindowToken(),0);
	}
	
	/**
	 * Because the pattern is anchored, find succeeds at most once, so count is 0 or 1:
	 * "13812345678" gives 1 and true, "138" gives 0 and false.
	 */
	private boolean isValidTel(String tel) {
		Pattern pattern = Pattern.compile(TELPATTERN);
		Matcher matcher = pattern.matcher(tel);
		int count = 0;
		while (matcher.find()) {
			count++;
		}
		return count == 1;
	}
	/**
	 * Mirrors one field's emptiness onto its next button; onCreate creates one per field.
	 */
	class TextChangeListener implements TextWatcher {
		private EditText ed;
		private TextView nextbtn;
		
		public TextChangeListener(EditText ed, TextView nextbtn) {
			this.ed = ed;
			this.nextbtn = nextbtn;
		}
		
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Non-empty text sets background level 1 and enables the click; clearing the field
			// sets level 0 and disables it again.
			if (!ed.getText().toString().equals("")) {
				nextbtn.getBackground().setLevel(1);
				nextbtn.setClickable(true);
			} else {
				nextbtn.getBackground().setLevel(0);
				nextbtn.setClickable(false);
			}
		}
	}

	/**
	 * Each dialog is created when needed, so null checks guard the dismiss calls.
	 */
	private Dialog waitSubmitOrderDialog;
	private Dialog reChargeDialog;
	private Dialog loadingDialog;
	/**
	 * Response saved for the later recharge click and for the amount in onGetResult.
	 */
	private NeedRechargeJsonBean bean;
	@Override
	public void onSubmitOrderSucButNeedRecharge(final NeedRechargeJsonBean bean) {
		this.bean = bean;
		if(waitSubmitOrderDialog != null) {
			waitSubmitOrderDialog.dismiss();
		}
		// Without hospital data the dialog shows an amount of 0.
		if(bean.getHospital() == null) {
			reChargeDialog = DialogController.createReChargeDialog(WriteTelOrderDetailActivity.this, String.valueOf(0), String.valueOf(bean.getSubject()), this, null);
		} else {
			reChargeDialog = DialogController.createReChargeDialog(WriteTelOrderDetailActivity.this, String.valueOf(bean.getHospital().getRmb()), String.valueOf(bean.getSubject()), this, null);
		}
		reChargeDialog.show();
	}

	@Override
	public void onSubmitTelOrderSuc() {
		if(waitSubmitOrderDialog != null) {
			waitSubmitOrderDialog.dismiss();
		}
		// The caller must pass exactly ChatActivity.class.toString() as from; clear-top with
		// single-top brings the existing chat screen forward with buyresult set to true.
		if(from != null && from.equals(ChatActivity.class.toString())) {
			Intent intent = new Intent(getApplicationContext(),ChatActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("buyresult", true);
			setResult(RESULT_OK);
			startActivity(intent);
		} else {
			// Any other caller, including a null from, returns to MainActivity.
			Intent intent = new Intent(getApplicationContext(),MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}
	@Override
	public void onSubmitTelOrderFail() {
		// The user stays on the description page; once the dialog is gone, the content button can
		// submit again.
		if(waitSubmitOrderDialog != null) {
			waitSubmitOrderDialog.dismiss();
		}
	}
	@Override
	public void onGetResult(RechargeTaskJsonBean rebean) {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
		Intent intent = new Intent(getApplicationContext(),PayActivity.class);
		intent.putExtra("orderid", rebean.getList());
		intent.putExtra("from", from);
		if(bean.getHospital() != null) {
			intent.putExtra("rmb", bean.getHospital().getRmb());
		} else {
			intent.putExtra("rmb", 0.0);
		}
		intent.putExtra("recharge", rebean.getHospital());
		intent.putExtra("commodityName", rebean.getSubject());
		intent.putExtra("doctorName", doctorName);
		intent.putExtra("costStr", costStr);
		startActivity(intent);
	}

}
