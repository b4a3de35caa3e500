/*
 * Screen where a registering user enters the SMS code. onCreate reads the phone, nickname,
 * password, optional code and file path from the intent. It also listens for RCVSMS broadcasts
 * that fill the code field and starts a 59-second countdown. The Timer thread posts to the
 * main-thread handler, which updates the countdown and, at zero, swaps it for a resend link.
 * Resend restarts the countdown and requests a new SMS. Next runs RegistTask, whose callbacks
 * dismiss the loading dialog and, on success, open MainActivity.
 */
package com.gu.patientclient.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVInstallation;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.view.MyScollView;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.patientclient.R;
import com.gu.patientclient.login.task.GetNickNameTask;
import com.gu.patientclient.main.MainActivity;
import com.gu.patientclient.register.task.RegistTask;
import com.gu.patientclient.register.task.RequestSmsTaskNew;

import java.util.Timer;
import java.util.TimerTask;

public class WriteSmsActivity extends Activity implements View.OnClickListener,SizeChangeListener,RegistTask.RegistTaskDelegator{

	/**
	 * Has the same value as Constants.RCVSMS.
	 */
	private static final String RCVSMS = "RCVSMS";//自己声明广播确认的action

	private static final int TIMEROVER = 2;
	private static final int RESEND = 3;
	private static final int FULLSCROLL = 4;
	
	private final static int BOUNCE = 1;
	/**
	 * Starting value of the countdown, in seconds.
	 */
	private final static int PERIOD = 59;//倒计时秒数
	
	RelativeLayout write_sms_ed_layout;
	private ImageView arrow_back;
	EditText ed;
	TextView resend_sms_tv;
	Timer t;
	TextView timetv;
	TextView tel_tv;
	/**
	 * Seconds left; the handler decrements it on the main thread and BounceTimeTask reads it on
	 * the Timer thread.
	 */
	int time;
	LinearLayout bounce_time_layout;
	TextView next;
	/**
	 * Level 1 gives Next its active look and level 0 its inactive look; EditChange switches
	 * between them.
	 */
	LevelListDrawable next_ld; 
	
	String tel;
	String nickName;
	String pw;
	String verifyCode;
	String filepath;
	
	MyScollView sv;
	private Dialog dialog;
	
	SMSReceiver receiver;
	
	/**
	 * Views may only be touched on the main thread, so Timer ticks and size changes post message
	 * codes here instead.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == BOUNCE){
				// Post-decrement shows the value before lowering it: time 59 shows 59 and becomes
				// 58. After the tick that shows 1, time is 0 and the next run sends TIMEROVER.
				timetv.setText(String.valueOf(time--));
			}
			if(msg.what == TIMEROVER){
				if(t!=null) t.cancel();
				bounce_time_layout.setVisibility(View.GONE);
				resend_sms_tv.setVisibility(View.VISIBLE);
			}
			if(msg.what == RESEND){
				bounce_time_layout.setVisibility(View.VISIBLE);
				resend_sms_tv.setVisibility(View.GONE);
				// The old timer is cancelled before a fresh 59-second one starts, so only one task
				// posts ticks.
				destroyTimer();
				initTimer();
				
				new RequestSmsTaskNew(WriteSmsActivity.this,tel).execute(new String[][]{});
			}
			if(msg.what == FULLSCROLL){
				sv.fullScroll(View.FOCUS_DOWN);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_sms_layout);

		registerSMSReceiver();
		
		// Must run before the code field and phone label are filled further down.
		loadIntentData();

		// Also binds next and next_ld, which EditChange needs when the prefilled code is set
		// below.
		changeTitle();
		
		arrow_back = (ImageView)findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		
		sv = (MyScollView) findViewById(R.id.sv);
		sv.setSizeChangeListener(this);
		
		write_sms_ed_layout = (RelativeLayout) findViewById(R.id.write_sms_ed_layout);
		ed = (EditText)findViewById(R.id.verifycode_ed);
		ed.setOnFocusChangeListener(new SMSFocusChangeListener());
		// The watcher is added before setText, so a prefilled code enables Next right away.
		ed.addTextChangedListener(new EditChange());
		
		if(verifyCode!= null && !verifyCode.equals("")){
			ed.setText(verifyCode);//填入传入的验证码
		}
		
		resend_sms_tv = (TextView) findViewById(R.id.resendsms_tv);
		resend_sms_tv.setText(Html.fromHtml("<u>没有收到验证码？</u>"));
		resend_sms_tv.setOnClickListener(this);
		
	    bounce_time_layout = (LinearLayout) findViewById(R.id.bounce_time_layout);
	    tel_tv = (TextView) findViewById(R.id.tel_tv);
	    tel_tv.setText(tel);
	    
		// Runs after bounce_time_layout and resend_sms_tv are found, because the TIMEROVER
		// handling uses them.
		initTimer();
		
		initKeyboard();
	}

	private void changeTitle() {
		TextView tv = (TextView)findViewById(R.id.textView1);
		next = (TextView)findViewById(R.id.regist_next_tv);
		next.setOnClickListener(this);
		next_ld = (LevelListDrawable)next.getBackground();
		tv.setText("填写验证码");
	}

	private void loadIntentData() {
		tel = getIntent().getStringExtra("tel");
		nickName = getIntent().getStringExtra("nickName");
		pw = getIntent().getStringExtra("pw");
		verifyCode = getIntent().getStringExtra("verifyCode");
		filepath = getIntent().getStringExtra("filepath");
	}

	private void registerSMSReceiver() {
		receiver = new SMSReceiver();
		IntentFilter filter = new IntentFilter(RCVSMS);
		registerReceiver(receiver, filter);
	}
	
	private void unregisterSMSReceiver() {
		unregisterReceiver(receiver);
		receiver = null;
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before the handler is dropped, and the receiver registered in
		// onCreate is released here.
		destroyTimer();
		handler = null;
		unregisterSMSReceiver();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.resendsms_tv){//重新发送验证码
			Toast.makeText(getApplicationContext(), "已经发送,请查收", Toast.LENGTH_SHORT).show();
			// The two messages run in order: BOUNCE shows and lowers the old count, then RESEND
			// resets it to 59.
			handler.sendEmptyMessage(BOUNCE);
			handler.sendEmptyMessage(RESEND);//显示并重新计数
		}
		else if(v.getId() == R.id.regist_next_tv){//注册下一步
			// Either RegistTask callback dismisses this dialog.
			dialog = DialogController.createLoadingDialogHorizontal(this,"注册中",bounce_time_layout);
			dialog.show();
			String installtionId = AVInstallation.getCurrentInstallation().getInstallationId();
			new RegistTask(getApplicationContext(),nickName,tel,pw,ed.getText().toString(),filepath,installtionId,this).execute(new Void[]{});
		}
		else if(v.getId() == R.id.arrow_back){
			this.finish();
			return;
		}
	}
	
	private void changeNextClickable(boolean clickable){
		next.setClickable(clickable);
	}
	
	// 初始化计数器
	private void initTimer() {
		time = PERIOD;//初始化时间
		timetv = (TextView) findViewById(R.id.time_tv);
		timetv.setText(String.valueOf(time));
		
		t = new Timer();
		// The first run comes one second after scheduling, then every second, on the Timer's own
		// thread.
		t.schedule(new BounceTimeTask(), 1000, 1000);// t.schedule()在延迟指定的时间量后安排执行指定的 task
	}

	// 销毁计时器
	private void destroyTimer() {
		if (t != null) {
			t.cancel();
			t = null;
		}
	}
	
	// 定时任务
	class BounceTimeTask extends TimerTask {
		@Override
		public void run() {
			if (time != 0) {
				handler.sendEmptyMessage(BOUNCE);
			} else {
				handler.sendEmptyMessage(TIMEROVER);
			}
		}
	}
	
	private void initKeyboard(){
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	//高度变化较大时滚动到底部
	@Override
	public void onHeightChange(int size) {
		
		// Only height changes larger than 200 scroll the view to the bottom.
		if(size>200){
			System.out.println("size="+size);
			handler.sendEmptyMessage(FULLSCROLL);
		}
	}
	
	class EditChange implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String str = ed.getText().toString();
			if(str != null && !str.equals("")){
				// The level check keeps repeated keystrokes from setting the same state again.
				if(next_ld.getLevel()!=1){
					next_ld.setLevel(1);
					changeNextClickable(true);
				}	
			}
			else{
				// toString never returns null, so this branch means the field is empty: Next is
				// disabled and the hint comes back.
				if(str.equals("")){
					next_ld.setLevel(0);
					changeNextClickable(false);
					ed.setHint("请输入验证码");
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		
		}
	}

	class SMSFocusChangeListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				// The hint is cleared while the field has focus, and the layout background level
				// marks focus.
				ed.setHint("");
				write_sms_ed_layout.getBackground().setLevel(1);
			}
			else{
				write_sms_ed_layout.getBackground().setLevel(0);
			}
		}
		
	}

	@Override
	public void onRegistTaskSuc() {
		
		new GetNickNameTask(getApplicationContext()).execute();
		
		dialog.dismiss();
		Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(getApplicationContext(),MainActivity.class);
		// NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh task, so the
		// registration screens are no longer on the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@Override
	public void onRegistTaskFai(String errorstr) {
		dialog.dismiss();
		// The screen stays open, so the user can edit the code and press Next again.
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
	}
	
	class SMSReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(RCVSMS)){
			    // Setting the text fires EditChange, so a code that arrives by broadcast also
			    // enables Next.
			    ed.setText(intent.getStringExtra("verifyCode"));
			}
		}
		
	}

}
