/*
 * Runs the first step of a password reset: the user enters a phone number, requests an SMS code
 * and submits both for checking. Tapping the get-code button validates the number locally, then
 * runs TelValidNewTask. Its success callback starts RequestSmsTaskNew and a once-per-second Timer,
 * whose ticks pass through the Handler to drive a 60-second countdown. The code can be typed in or
 * filled by an RCVSMS broadcast, which also ends the countdown. The next button runs
 * ResetPwCheckTask and on success opens ResetAcitivity2 with the phone number.
 */
package com.gu.patientclient.resetpassword;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.view.MyScollView;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.patientclient.R;
import com.gu.patientclient.register.task.RequestSmsTaskNew;
import com.gu.patientclient.resetpassword.task.ResetPwCheckTask;
import com.gu.patientclient.resetpassword.task.ResetPwCheckTask.ResetPwCheckDelegator;
import com.gu.patientclient.resetpassword.task.TelValidNewTask;
import com.gu.patientclient.resetpassword.task.TelValidNewTask.TelValidTaskDelegator;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.drakeet.materialdialog.MaterialDialog;

public class ResetAcitivity1 extends Activity implements SizeChangeListener, OnClickListener, ResetPwCheckDelegator, TelValidTaskDelegator {
	/**
	 * Record which field was touched last, so that after the keyboard opens and the view scrolls
	 * to the bottom, focus can be handed back to that field.
	 */
	boolean tel_ed_touched = false;
	boolean verifycode_ed_touched = false;
	
	/**
	 * Each flag holds a field's emptiness as last seen by its text watcher. Each watcher reads the
	 * other's flag to decide whether next may be enabled.
	 */
	boolean verifycode_ed_empty = true;
	boolean tel_ed_empty = true;
	MyScollView sv;
	SMSReceiver receiver;
	LinearLayout bounce_time_layout;
	TextView next;
	TextView time_tv;
	ImageView back_iv;
	ImageView clear_tel_iv;
	ImageView clear_verifycode_iv;
	InputMethodManager imm;
	/**
	 * True between onResume and onPause; the SMS receiver ignores broadcasts while it is false.
	 */
	boolean resumed;
	/**
	 * Makes onHeightChange ignore its first call, whatever size it reports.
	 */
	boolean firsttime = true;
	EditText tel_ed;
	EditText verifycode_ed;
	LinearLayout tel_ed_layout;
	RelativeLayout verifycode_ed_layout;
	TextView get_verifycode_tv;
	/**
	 * The countdown timer is created anew for each SMS request. It is cancelled when the countdown
	 * ends, when a code arrives by broadcast, or when the activity is destroyed.
	 */
	Timer t;
	private MaterialDialog mMaterialDialog;

	 /**
	  * Created on the first get-code tap and reused afterwards; it is shown while TelValidNewTask
	  * runs.
	  */
	 private Dialog loadingDia;
	/**
	 * Seconds left in the countdown. Each tick decrements it, and it returns to 60 whenever the
	 * countdown stops.
	 */
	int time = 60;
	
	private static final int SCROLLTOBOTTOM = 1;
	private static final int BOUNCETIEM = 2;
	private static final int DISMISS_SUC = 17;
	private static final int DISMISS_FAI = 18;
	/**
	 * Loading dialog for the next-step check. A new one is made per tap and set to null after
	 * dismissal, so a later callback does not dismiss it again.
	 */
	Dialog d;
	/**
	 * Because the handler is created with the activity on the main thread, messages posted from
	 * the Timer thread are handled where views may be changed.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==SCROLLTOBOTTOM){
				// Scrolls to the bottom once the keyboard has appeared, then gives focus back to
				// whichever field was touched last.
				sv.fullScroll(ScrollView.FOCUS_DOWN);
				if(tel_ed_touched){
					tel_ed.requestFocus();
				}else if(verifycode_ed_touched){
					verifycode_ed.requestFocus();
				}

			}
			if(msg.what==BOUNCETIEM){
				time--;
				// The first tick fires at once, so with time starting at 60 the display reads 59
				// down to 0. The reset then happens on the 61st tick, about 60 seconds after the
				// start. It undoes what startGetSMSTask locked and restores the count.
				if(time==-1){
					if(t!=null){
						t.cancel();
					}
					time = 60;
					time_tv.setText("60");
					get_verifycode_tv.getBackground().setLevel(1);
					get_verifycode_tv.setText("获取");
					get_verifycode_tv.setClickable(true);
					verifycode_ed.setFocusableInTouchMode(true);
					verifycode_ed.setFocusable(true);
					verifycode_ed.setHint("填写短信验证码");
					tel_ed.setFocusableInTouchMode(true);
					tel_ed.setFocusable(true);
					bounce_time_layout.setVisibility(View.INVISIBLE);
				}else{
					System.out.println("更新时间");
					time_tv.setText(String.valueOf(time));
				}
			}
			
			// Does the same as onGetResetPwCheckSuc when this message is received.
			if(msg.what==DISMISS_SUC){
				if(d!=null){
					d.dismiss();
					d = null;
				}
				Intent it = new Intent(getApplicationContext(),ResetAcitivity2.class);
				it.putExtra("account", tel_ed.getText().toString());
				startActivity(it);
			}
			
			// Dismisses the check dialog and shows a network-status toast.
			if(msg.what==DISMISS_FAI){
				if(d!=null){
					d.dismiss();
					d = null;
				}
				Toast.makeText(getApplicationContext(), "请检测网络连接状态", Toast.LENGTH_SHORT).show();
			}

		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initKeyboard();
		// The receiver registered here is removed in onDestroy through unRegisterReceiver.
		initReceiver();
		setContentView(R.layout.reset_pw_layout1);
		clear_tel_iv = (ImageView)findViewById(R.id.clear_tel_iv);
		clear_verifycode_iv = (ImageView)findViewById(R.id.clear_verifycode_iv);
		clear_tel_iv.setOnClickListener(this);
		clear_verifycode_iv.setOnClickListener(this);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		back_iv = (ImageView)findViewById(R.id.arrow_back);
 
		back_iv.setOnClickListener(this);
		sv = (MyScollView)findViewById(R.id.reset_sv);
		sv.setSizeChangeListener(this);
		time_tv = (TextView)findViewById(R.id.time_tv);
		bounce_time_layout = (LinearLayout)findViewById(R.id.bounce_time_layout);
		next = (TextView)findViewById(R.id.next_tv);
		next.setOnClickListener(this);
		tel_ed = (EditText)findViewById(R.id.tel_ed);
		verifycode_ed = (EditText)findViewById(R.id.verifycode_ed);
		tel_ed_layout = (LinearLayout)findViewById(R.id.tel_ed_layout);
		verifycode_ed_layout = (RelativeLayout)findViewById(R.id.verifycode_ed_layout);
		get_verifycode_tv = (TextView)findViewById(R.id.get_verifycode_tv);
		get_verifycode_tv.setOnClickListener(this);
		// Background level 1 marks the get-code button as enabled, and onClick drops it to 0 while
		// a request is pending.
		get_verifycode_tv.getBackground().setLevel(1);
		
		tel_ed.setOnFocusChangeListener(new TelEdFocusChangeListener());
		verifycode_ed.setOnFocusChangeListener(new VerifyCodeEdFocusChangeListener());
		tel_ed.addTextChangedListener(new TelTextWatcher());
		verifycode_ed.addTextChangedListener(new VerifyCodeTextWatcher());
		tel_ed.setOnTouchListener(new TelOnTouchListener());
		verifycode_ed.setOnTouchListener(new VerifyCodeOnTouchListener());
		
		initDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(t!=null){
			t.cancel();
		}
		unRegisterReceiver();
		System.out.println("resetact1 destroy!------------");
	}

	@Override
	public void onHeightChange(int size) {
		if(firsttime){
			firsttime = false;
		}else if(size>-200&&size>=200){
			System.out.println("键盘弹出！");
			handler.sendEmptyMessage(SCROLLTOBOTTOM);
		}

	}

	private void initKeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}
	
	/**
	 * Accepts only 11 digits starting with 13, 15, 17 or 18, where 15 may not be followed by 4.
	 * For example, 13812345678 passes, while 15412345678 and 1381234567 fail. The pattern is
	 * anchored at both ends, so find succeeds at most once, and a count of exactly 1 means a full
	 * match.
	 */
	private boolean isValidTel(String tel){
		boolean valid = true;
        Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$"); 
        Matcher matcher = pattern.matcher(tel);
        int count=0;
        while (matcher.find()) {
            count++;
        }
        if(count!=1){  
        	valid = false;
        }
        return valid;
	}


	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.arrow_back){
			finish();
		}
		if(v.getId()==R.id.next_tv){
			
			// A fresh dialog is made per tap. ResetPwCheckTask reports back through
			// onGetResetPwCheckSuc or onGetResetPwCheckFai, and both dismiss it.
			d = DialogController.createLoadingDialogHorizontal(this, "检测中",bounce_time_layout);
			d.show();
			new ResetPwCheckTask(getApplicationContext(), tel_ed.getText().toString(), verifycode_ed.getText().toString(), this).execute();
		}
		
		if(v.getId()==R.id.get_verifycode_tv){
			closeKeyboard();
			if(!checkTelIsValid()){
				return;
			}
			// The button stays disabled and dimmed until TelValidNewTask answers.
			// onTelValidTaskFai re-enables it; on success it stays disabled until the countdown
			// ends or a code arrives.
			v.setClickable(false);
			v.getBackground().setLevel(0);
			if(loadingDia==null){
				loadingDia = DialogController.createLoadingDialogHorizontal(this, "请稍后...", null);
			}
			loadingDia.show();
			
			new TelValidNewTask(getApplicationContext(), tel_ed.getText().toString(), this).execute();
		}
		
		if(v.getId()==R.id.clear_tel_iv){
			tel_ed.setText("");
		}
		if(v.getId()==R.id.clear_verifycode_iv){
			verifycode_ed.setText("");
		}
		
	
	}
	
	/**
	 * Runs only after TelValidNewTask succeeds. It locks the phone field, clears the code field
	 * and starts the countdown at once (delay 0, period 1000 ms) alongside the SMS request. The
	 * countdown keeps running whatever the request returns.
	 */
	private void startGetSMSTask(View v){
		closeKeyboard();
		((TextView)v).setText("获取中");
		bounce_time_layout.setVisibility(View.VISIBLE);
		verifycode_ed.setText("");
		verifycode_ed.setHint("正在获取...");
		tel_ed.setFocusable(false);
		t = new Timer();
		t.schedule(new BounceTimerTask(), 0, 1000);
		new RequestSmsTaskNew(getApplicationContext(), tel_ed.getText().toString()).execute();
	}
	
	/**
	 * The toast tells an empty field apart from a malformed number, and focus moves to the phone
	 * field in both cases.
	 */
	private boolean checkTelIsValid(){
		boolean valid = false;
		if(!isValidTel(tel_ed.getText().toString())){
			if(tel_ed.getText()!=null&&!tel_ed.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(), "手机号输入错误", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "请先输入手机号", Toast.LENGTH_SHORT).show();
			}
			tel_ed.requestFocus();
		}else{
			valid = true;
		}
		return valid;
	}

	/**
	 * Listens for the RCVSMS action; onReceive reads the code from its verifyCode extra.
	 */
	private void initReceiver(){
		receiver = new SMSReceiver();
		IntentFilter filter = new IntentFilter("RCVSMS");
		registerReceiver(receiver, filter);
	}
	
	private void unRegisterReceiver(){
		unregisterReceiver(receiver);
		receiver = null;
	}

	public void closeKeyboard(){
		imm.hideSoftInputFromWindow(tel_ed.getWindowToken(), 0);
	}
	
	/**
	 * Returns false so the EditText still handles the touch as usual; only the last-touched flags
	 * change.
	 */
	class TelOnTouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			tel_ed_touched = true;
			verifycode_ed_touched = false;
			return false;
		}
		
	}
	class VerifyCodeOnTouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			tel_ed_touched = false;
			verifycode_ed_touched = true;
			return false;
		}
		
	}
	
	/**
	 * Runs on the Timer thread, so it only posts a message and leaves all view updates to the
	 * handler.
	 */
	class BounceTimerTask extends TimerTask{
		@Override
		public void run() {
			handler.sendEmptyMessage(BOUNCETIEM);
		}
		
	}
	
	class SMSReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// While the activity is paused the broadcast is ignored and the countdown keeps
			// running. Otherwise the code is filled in and the same reset as at countdown expiry
			// is applied, plus an animation on the code field.
			if(intent.getAction().equals("RCVSMS")&&resumed){
				verifycode_ed.setText(intent.getStringExtra("verifyCode"));
				if(t!=null){
					t.cancel();
				}
				time = 60;
				time_tv.setText("60");
				bounce_time_layout.setVisibility(View.INVISIBLE);
				get_verifycode_tv.setClickable(true);
				get_verifycode_tv.getBackground().setLevel(1);
				get_verifycode_tv.setText("获取");
				AnimationController.addScaleAnimationFromBigToSmall(verifycode_ed);//动画
				verifycode_ed.setFocusableInTouchMode(true);
				verifycode_ed.setFocusable(true);
				tel_ed.setFocusableInTouchMode(true);
				tel_ed.setFocusable(true);
				verifycode_ed.setHint("填写短信验证码");
			}
		}
		
	}
	
	class TelEdFocusChangeListener implements OnFocusChangeListener{

		/**
		 * On focus, the field background rises to level 1 and the clear icon shows only if there
		 * is text. Losing focus always hides the icon.
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				tel_ed_layout.getBackground().setLevel(1);
				if(!tel_ed.getText().toString().equals("")){
					clear_tel_iv.setVisibility(View.VISIBLE);
				}
			}else{
				tel_ed_layout.getBackground().setLevel(0);
				clear_tel_iv.setVisibility(View.GONE);
			}
			
		}
	}
	
	class VerifyCodeEdFocusChangeListener implements OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				verifycode_ed_layout.getBackground().setLevel(1);
				if(!verifycode_ed.getText().toString().equals("")){
					clear_verifycode_iv.setVisibility(View.VISIBLE);
				}
			}else{
				verifycode_ed_layout.getBackground().setLevel(0);
				clear_verifycode_iv.setVisibility(View.GONE);
			}
			
		}
	}
	
	class TelTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Next is disabled as soon as either field becomes empty. It is enabled only when this
			// field has text and the code watcher last saw its own field as non-empty. For
			// example, typing a phone number while the code field is still empty leaves next
			// disabled.
			if(tel_ed.getText().toString().equals("")){
				tel_ed_empty = true;
				next.getBackground().setLevel(0);
				next.setClickable(false);
				clear_tel_iv.setVisibility(View.GONE);
			}else{
				tel_ed_empty = false;
				if(verifycode_ed_empty==false){
					next.getBackground().setLevel(1);
					next.setClickable(true);
				}
				clear_tel_iv.setVisibility(View.VISIBLE);
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	
	/**
	 * Mirrors TelTextWatcher for the code field, checking tel_ed_empty before enabling next.
	 */
	class VerifyCodeTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(verifycode_ed.getText().toString().equals("")){
				verifycode_ed_empty = true;
				next.getBackground().setLevel(0);
				next.setClickable(false);
				clear_verifycode_iv.setVisibility(View.GONE);
			}else{
				verifycode_ed_empty = false;
				if(tel_ed_empty==false){
					next.getBackground().setLevel(1);
					next.setClickable(true);
				}
				clear_verifycode_iv.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}

	@Override
	public void onGetResetPwCheckSuc() {
		if(d!=null){
			d.dismiss();
			d = null;
		}
		Intent it = new Intent(getApplicationContext(),ResetAcitivity2.class);
		// Passes the entered phone number as the account extra for the next reset step.
		it.putExtra("account", tel_ed.getText().toString());
		startActivity(it);
	}

	@Override
	public void onGetResetPwCheckFai(String errorstr) {
		if(d!=null){
			d.dismiss();
			d = null;
		}
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
		
	}


	@Override
	public void onTelValidTaskSuc() {
		// loadingDia is only hidden, not cleared, so later taps reuse it.
		if(loadingDia!=null){
			loadingDia.dismiss();
		}
		startGetSMSTask(get_verifycode_tv);
	}

	@Override
	public void onTelValidTaskFai(String errorstr) {
		if(loadingDia!=null){
			loadingDia.dismiss();
		}
		// Restores the get-code button that onClick disabled so the user can retry, then shows the
		// server's error text in the shared dialog.
		if(get_verifycode_tv!=null){
			get_verifycode_tv.setClickable(true);
			get_verifycode_tv.getBackground().setLevel(1);
		}
		mMaterialDialog.setMessage(errorstr);
		mMaterialDialog.show();
		
	}

	/**
	 * Built once in onCreate and reused by onTelValidTaskFai, which changes only its message. Both
	 * its button and a tap outside it dismiss it.
	 */
	private void initDialog(){
		mMaterialDialog = new MaterialDialog(this)
				.setPositiveButton("知道了", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				}).setCanceledOnTouchOutside(true);
	}

}
