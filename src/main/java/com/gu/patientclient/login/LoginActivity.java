/*
 * Login screen that checks the two input fields, shows a loading dialog and runs LoginTask with
 * the device's push installation id; the task reports back through onLoginSuc or onLoginFai. On
 * success, the status read from the saved cookie picks the path: "2" or "3" brings up a status
 * error dialog whose relogin buttons come back into onClick, while any other status fetches the
 * nickname and opens MainActivity. The scroll view reports keyboard-driven height changes to
 * onHeightChange, which stores the keyboard height once and posts a message to the handler. The
 * handler scrolls to the bottom and refocuses whichever field the touch listeners last flagged. A
 * downward fling on the scroll view hides the keyboard.
 */
package com.gu.patientclient.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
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
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVInstallation;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.view.MyScollView;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.patientclient.R;
import com.gu.patientclient.login.task.GetNickNameTask;
import com.gu.patientclient.login.task.LoginTask;
import com.gu.patientclient.login.task.LoginTask.LoginTaskDelegator;
import com.gu.patientclient.main.MainActivity;
import com.gu.patientclient.register.RegisterActivity;
import com.gu.patientclient.resetpassword.ResetAcitivity1;

public class LoginActivity extends Activity implements OnClickListener,SizeChangeListener,LoginTaskDelegator{
	
	int widthrecord;
	TextView register_tv;
	TextView findpw_tv;
	TextView loginBtn;
	ImageView uname_iv;
	ImageView pw_iv;
	ImageView clear_uname_iv;
	ImageView clear_pw_iv;
	EditText uname_ed;
	EditText pw_ed;
	LinearLayout pw_ed_layout;
	LinearLayout uname_ed_layout;
	MyScollView sv;
	String CONNECT_SUCCESS = "CONNECT_SUCCESS";
	String CONNECT_FAIL = "CONNECT_FAIL";
	String BINDACTION = "BINDACTION";
	/**
	 * Loading dialog for a running login; the result callbacks dismiss it.
	 */
	Dialog d;
	InputMethodManager imm;
	/**
	 * Kept in step with the field contents by the two text watchers.
	 */
	boolean unameEmpty = true;
	boolean pwEmpty = true;
	/**
	 * Set after the first keyboard height is saved, so each activity instance stores it only once.
	 */
	boolean heightsave = false;
	/**
	 * Makes onHeightChange ignore its first report.
	 */
	boolean firsttime = true;
	/**
	 * Which field was tapped last; the handler refocuses that field after scrolling.
	 */
	boolean uname_touched = false;
	boolean pw_touched = false;
	private String telstr;
	GestureDetector detector;
	/**
	 * The only message code the handler acts on.
	 */
	private final static int SCROLLTOBOTTOM = 1;
	private final static int SHOWREG = 2;
	private final static int DISMISS_SUC = 17;
	private final static int DISMISS_FAI = 18;
	/**
	 * Status error dialog shown after a login with status "2" or "3"; both relogin buttons dismiss
	 * it.
	 */
	Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		// Called right after setContentView and before any view lookups.
		initKeyboard();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		detector = new GestureDetector(this,new MyGestureListener()); //添加一个手势识别
		clear_uname_iv = (ImageView) findViewById(R.id.clear_uname_iv); //清除用户名按钮
		clear_pw_iv = (ImageView) findViewById(R.id.clear_pw_iv); //清除密码按钮
		clear_uname_iv.setOnClickListener(this);
		clear_pw_iv.setOnClickListener(this);
		uname_iv = (ImageView) findViewById(R.id.login_uname_iv); //取得username的icon
		pw_iv = (ImageView) findViewById(R.id.login_pw_iv); //取得password的icon
		uname_ed_layout = (LinearLayout) findViewById(R.id.login_uname_ed_layout);//取得uname外层的layout
		pw_ed_layout = (LinearLayout) findViewById(R.id.login_pw_ed_layout); //取得密码外层的layout
		sv = (MyScollView) findViewById(R.id.login_sv); //取得整体的scrollview
		sv.setSizeChangeListener(this); //实现了屏幕尺寸监听的回调接口
		// The gesture listener's callbacks all return false, so the scroll view keeps its own
		// scrolling while flings are still seen.
		sv.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event); //让手势识别在sv上可用
			}
			
		});
		register_tv = (TextView) findViewById(R.id.regist_tv); //注册按钮
		findpw_tv = (TextView) findViewById(R.id.find_pw_tv); //找回密码按钮
		register_tv.setOnClickListener(this);
		findpw_tv.setOnClickListener(this);
		uname_ed = (EditText) findViewById(R.id.ed1); //用户名输入框
		pw_ed = (EditText) findViewById(R.id.ed2); //密码输入框
		loginBtn = (TextView) findViewById(R.id.loginbtn_tv); //登陆按钮
		loginBtn.setOnClickListener(this);
		// Level 1 selects the normal look in the button background's level list.
		loginBtn.getBackground().setLevel(1); //登录按钮默认正常状态
		uname_ed.setOnTouchListener(new UnameOnTouchListener()); //名字edittext的touch监听
		pw_ed.setOnTouchListener(new PwOnTouchListener()); //密码edittext的touch监听
		uname_ed.addTextChangedListener(new UserNameTextWatcher()); //用户名edittext的watcher
		pw_ed.addTextChangedListener(new PwTextWatcher()); //密码edittext的watcher
		uname_ed.setOnFocusChangeListener(new UserNameEdFocusChangeListener()); //用户名edittext的焦点事件
		pw_ed.setOnFocusChangeListener(new PasswordEdFocusChangeListener()); //密码edittext的焦点事件
		uname_ed.requestFocus(); //默认用户名输入框为焦点
	}
	
	@Override
	protected void onResume() {
		// The password is always cleared on return to this screen. The phone number left in the
		// application fills the user name once, then is emptied so it is not reused; with none left,
		// the typed user name stays.
		pw_ed.setText(""); //onresume的时候密码为空
		String tel = ((AppApplication)getApplication()).getpTel();
		if(tel!=null&&tel.length()>0) uname_ed.setText(tel); //用户名为application中保存的tel
		((AppApplication)getApplication()).setpTel(""); //清空保存的tel
		super.onResume();
	}
	
	/**
	 * With ADJUST_RESIZE the window shrinks when the keyboard opens, so the scroll view changes
	 * size and onHeightChange fires. STATE_HIDDEN keeps the keyboard closed when the screen opens.
	 */
	private void initKeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("loginact destroy!------------");
		handler = null;
	}
	
	/**
	 * Dispatches on the clicked view id. Several ids, including the two relogin buttons from the
	 * status dialog, all arrive here.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.loginbtn_tv) {
			// The else further down pairs with this outer check, so an empty user name is reported
			// before the password is looked at. Each failed check shows a toast, shakes that
			// field's icon, focuses the field and returns.
			if(!uname_ed.getText().toString().equals(""))
				if(pw_ed.getText().toString().equals(""))
				{
					Toast.makeText(getApplicationContext(), "请填写密码", Toast.LENGTH_LONG).show();
					AnimationController.addAnimation(pw_iv);
					pw_ed.requestFocus();
					return;
				}
				else {
					d = DialogController.createLoadingDialogHorizontal(this, "登录中", uname_ed_layout);
					d.show();
					// The push installation id of this device is sent along with the credentials.
					String installtionId = AVInstallation.getCurrentInstallation().getInstallationId();
					// Runs asynchronously; the outcome comes back through onLoginSuc or
					// onLoginFai, which close the loading dialog.
					new LoginTask(getApplicationContext(),uname_ed.getText().toString(),pw_ed.getText().toString(),installtionId,this).execute(new String[][] {});
				}
			else {
				Toast.makeText(getApplicationContext(), "请填写用户名", Toast.LENGTH_LONG).show();
				AnimationController.addAnimation(uname_iv);
				uname_ed.requestFocus();
				return;
			}
		}
		if(v.getId()==R.id.regist_tv) {
			Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
			startActivity(intent);
		}
		if(v.getId()==R.id.find_pw_tv) {
			Intent intent = new Intent(getApplicationContext(), ResetAcitivity1.class);
			startActivity(intent);
		}
		if(v.getId()==R.id.clear_uname_iv) {
			uname_ed.setText("");
		}
		if(v.getId()==R.id.clear_pw_iv) {
			pw_ed.setText("");
		}
		// Clears the saved cookie so the status "2"/"3" session is dropped, then empties both
		// fields so a different account can be entered.
		if(v.getId()==R.id.relogin_confirm_tv) {
			dialog.dismiss();
			DataManager.getInstance().saveCookieStr(getApplicationContext(), "");
			uname_ed.setText("");
			pw_ed.setText("");
			uname_ed.requestFocus();
			Toast.makeText(getApplicationContext(), "请输入一个新的用户名", Toast.LENGTH_LONG).show();
		}
		// Also clears the cookie, then closes the login screen.
		if(v.getId()==R.id.relogin_cancel_tv) {
			dialog.dismiss();
			DataManager.getInstance().saveCookieStr(getApplicationContext(), "");
			finish();
		}
	}

	class UserNameTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		/**
		 * Reads the field itself rather than s; both hold the new text here.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//测试用户名是否为空,以自动显示清除图标
			if(uname_ed.getText().toString().equals("")) 
			{
				unameEmpty = true;
				clear_uname_iv.setVisibility(View.GONE);
			}
			else {
				unameEmpty = false;
				clear_uname_iv.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Records the tap only when the finger lifts. Returning false lets the EditText still handle
	 * the touch, so focus and the cursor still work.
	 */
	class UnameOnTouchListener implements OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_UP) {
				uname_touched = true;
				pw_touched = false;
			}
			return false;
		}
	}
	
	class PwOnTouchListener implements OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_UP) {
				pw_touched = true;
				uname_touched = false;
				// The user name field drops focus so its clear icon hides and its highlight turns
				// off.
				uname_ed.clearFocus();
			}
			return false;
		}
	}
	
	class PwTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//测试密码是否为空,以自动显示清除图标
			if(pw_ed.getText().toString().equals(""))
			{
				pwEmpty = true;
				clear_pw_iv.setVisibility(View.GONE);
			}
			else {
				pwEmpty = false;
				clear_pw_iv.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Background level 1 highlights the focused field and level 0 restores it. The clear icon
	 * shows on focus only if the field already has text, and it always hides on blur.
	 */
	class UserNameEdFocusChangeListener implements OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus) {
				AnimationController.addAnimation(uname_iv);
				uname_ed_layout.getBackground().setLevel(1);
				if(!uname_ed.getText().toString().equals(""))
					clear_uname_iv.setVisibility(View.VISIBLE);
			}
			else {
				uname_ed_layout.getBackground().setLevel(0);
				clear_uname_iv.setVisibility(View.GONE);
			}
		}
		
	}
	
	class PasswordEdFocusChangeListener implements OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus) {
				AnimationController.addAnimation(pw_iv);
				pw_ed_layout.getBackground().setLevel(1);
				if(!pw_ed.getText().toString().equals(""))
					clear_pw_iv.setVisibility(View.VISIBLE);
			}
			else {
				pw_ed_layout.getBackground().setLevel(0);
				clear_pw_iv.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Posting through this main-thread handler lets the scroll run after the resize from the
	 * height callback instead of inside it. The tapped field then asks for focus again.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        if(msg.what==SCROLLTOBOTTOM){
				sv.fullScroll(View.FOCUS_DOWN);//滚动到底部
				if(uname_touched)
					uname_ed.requestFocus();
				else if(pw_touched)
					pw_ed.requestFocus();
			}
		}
	};
	
	/**
	 * The status comes from the saved cookie. For example "3" or "2" returns true, and "1" returns
	 * false.
	 */
	private boolean isDoctor() {
		String result = DataManager.getInstance().getStatusFromCookie(getApplicationContext());
		if(result.equals("3")||result.equals("2"))
			return true;
		else return false;
	}
	
	private void hideKeyboard() {
		this.imm.hideSoftInputFromWindow(uname_ed.getWindowToken(), 0);
	}
	
	/**
	 * Called by the scroll view with the change in height. The first report comes from the initial
	 * layout and is skipped. After that, a drop of at least 200 px (e.g. -350) means the keyboard
	 * closed and is only logged. A rise of at least 200 px (e.g. +350) means it opened: the height
	 * is saved once and a scroll to the bottom is posted. Smaller changes such as 150 do nothing.
	 */
	@Override
	public void onHeightChange(int heightDifference) {
		if(firsttime) 
			firsttime = false;
		else {
			if(heightDifference<=-200) { //有软键盘被关闭
				System.out.println("键盘关闭，显示注册按钮");
			}
			else if(heightDifference>=200) { //调出软键盘
				if(!heightsave) { //保存软键盘高度值
					System.out.println("读出键盘高度="+heightDifference+",存储");
					DataManager.getInstance().saveKeyboardHeight(getApplicationContext(), heightDifference);
					heightsave = true;//只需要存储一次键盘高度就可以了
				}
				handler.sendEmptyMessage(SCROLLTOBOTTOM);
			}
		}
	}

	class MyGestureListener implements OnGestureListener{

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		/**
		 * A positive velocityY is a downward fling, which hides the keyboard. Returning false
		 * leaves the event unconsumed.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if(velocityY>0) { //下滑则把软键盘隐藏
				hideKeyboard();
			}
			return false;
		}
		
	}

	/**
	 * A status of "2" or "3" keeps the user on this screen and shows the status dialog. Any other
	 * status starts the nickname fetch without waiting for it, opens MainActivity with the typed
	 * user name as the "username" extra, and finishes so Back does not return here.
	 */
	@Override
	public void onLoginSuc() {
		if(isDoctor()) {
			d.dismiss();
			dialog = DialogController.createStatusErrorDialog(this,this,uname_ed_layout);
			dialog.show();
		}
		else {
			new GetNickNameTask(getApplicationContext()).execute(); //获取nickname
			if(d!=null) {
				d.dismiss();
				d = null;
			}
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.putExtra("username", uname_ed.getText().toString());
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Shows the message passed in by the login task.
	 */
	@Override
	public void onLoginFai(String s) {
		if(d!=null) {
			d.dismiss();
			d = null;
		}
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
	}
	
}
