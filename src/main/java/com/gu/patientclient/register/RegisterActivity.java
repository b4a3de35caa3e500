/*
 * Runs the registration screen: it collects a nickname, phone number, password and an optional
 * cropped avatar, then hands them to the SMS verification step. Three text watchers keep the empty
 * flags current and light the register button only when all three fields hold text. Clicking
 * register validates the password and then the phone number locally, and starts TelValidTask.
 * Broadcasts for TELLNOTREG and TELLHASREG swap in a confirm dialog. Keyboard show and hide is
 * inferred from scroll view height changes, which post messages to the handler that show, hide or
 * scroll the register button area.
 */
package com.gu.patientclient.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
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

import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.view.MyScollView;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.imagescan.PicChooseAndClipActivity;
import com.gu.patientclient.R;
import com.gu.patientclient.login.LoginActivity;
import com.gu.patientclient.register.task.RequestSmsTaskNew;
import com.gu.patientclient.register.task.TelValidTask;

import java.io.File;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 *@Description :注册界面，进行手机号码验证等操作
 */
public class RegisterActivity extends Activity implements OnClickListener,SizeChangeListener{
	
	ImageView clear_nickname_iv,clear_tel_iv,back_iv,camera_iv;
	EditText nickname_ed,tel_ed,pw_ed;
	TextView register_tv,law_tv,title_tv;
	ImageView show_pw_iv;
	/**
	 * True only between onResume and onPause; the RCVSMS branch of the receiver uses it so that a
	 * code arriving while the screen is paused does not open the next screen.
	 */
	boolean resumed = false;
	/**
	 * Filled by isValidPw with the message for the first rule that failed; onClick shows it in a
	 * toast.
	 */
	String pwError = "";
	
	/** 输入框是否为空 */
	boolean nicknameEmpty = true,telEmpty = true;
	/**
	 * Same meaning as the two flags above. All three start true, so the button stays disabled
	 * until each watcher has seen text.
	 */
	boolean pwEmpty = true;
	/**
	 * At most one of these is true at a time. They record the field last touched, set through
	 * setTouchflag.
	 */
	boolean pw_ed_touched = false,nickname_ed_touched = false,tel_ed_touched = false;
	/**
	 * Each background is a level list: level 1 marks the focused or enabled look, and level 0 the
	 * idle or disabled one.
	 */
	LevelListDrawable show_pw_ld,tel_ld,pw_ld,nickname_ld,register_ld;
	int record = 0;
	MyScollView sv;
	InputMethodManager imm;
	/**
	 * The single dialog currently on screen: the loading, confirm-SMS or confirm-login dialog.
	 * Each new dialog first dismisses the one held here.
	 */
	Dialog d;
	/** 刚进界面改变sv高度，不显示注册按钮 */
	boolean firsttime = true;
	int keyboardheight = 0;
	/**
	 * Cancelled and set to null both by the CANCELTIMER message and by the RCVSMS branch, so
	 * whichever runs first stops it and the other skips it.
	 */
	Timer updatePbTimer;
	RegisterBroadcastReceiver receiver;
	/** 注册界面手势识别器 */
	GestureDetector detecor;
	boolean edclicked = false;
	
	private LinearLayout userimg_show_layout;//用户头像显示layout
	private LinearLayout userimg_register_layout;//用户头像注册layout
	private ImageView userimg_shou_iv;//用户头像iv
	/**
	 * Request code for PicChooseAndClipActivity; onActivityResult accepts a result only when the
	 * code matches and the result is RESULT_OK.
	 */
	private static int REQUEST_CHOOSE_PIC = 3;
	String nickname = "",tel = "";
	private Bitmap headBitmap;//历史bitmap对象,用于回收，因为太占内存。
	/**
	 * Keeps the keyboard height from being written to DataManager more than once for each instance
	 * of this activity.
	 */
	private boolean heightsave = false;
	/**
	 * Assigned from the picker result before the file is checked, and read back in
	 * onRestoreInstanceState, where it can become null. It is passed on as the filepath extra.
	 */
	private String clippath = "";//图片的路径，需要在数据恢复的时候加载bitmap
	
	/**
	 * The handler is created in a field initializer, so it is bound to the main thread's looper.
	 * Messages posted from the listeners therefore change views on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			/** 收起键盘 */
			if(msg.what == CLOSEKEYBOARD){
				// The button is shown before its enabled state is set. Moving focus to the title
				// takes focus away from every EditText, so their blur listeners run, including the
				// phone check.
				visableRegisterBtn();
				title_tv.requestFocus();
				
				/** 如果三个文本框恰好都有内容了，让注册按钮亮起来 */
				if(allNotEmpty()){
					setRegisterBtnEnable();
				}else{
					setRegisterBtnDisable();
				}
			}
			
			/** 隐藏注册按钮 */
			if(msg.what == GONEREGISTERBTN){
				goneRegisterBtn();
			}
			
			if(msg.what == AUTO_SCROLLDOWN){
				visableRegisterBtn();

			
				/** 如果三个文本框恰好都有内容了，让注册按钮亮起来 */
				if(allNotEmpty()){
					setRegisterBtnEnable();
				}else{
					setRegisterBtnDisable();
				}
				// Scrolls to the bottom so the password box and the register button stay above the
				// keyboard, then puts focus back on the password box.
				sv.fullScroll(MyScollView.FOCUS_DOWN);	
			
				pw_ed.requestFocus();
			}
			
			if(msg.what == REQUESTFOCUS){
				pw_ed.requestFocus();
			}
			if(msg.what == CANCELTIMER){	
				if(updatePbTimer!=null){
					System.out.println("handler中，计时线程，取消  ");
					updatePbTimer.cancel();
					updatePbTimer = null;
				}
				
				if(d != null){
					d.dismiss();
					d = null;
				}

				// An empty code tells startWriteSMSActivity that no SMS was caught, and it only
				// logs the difference.
				startWriteSMSActivity("");
			}
		};
	};	
	/**
	 * Message codes for the handler. They must stay distinct from each other; REQUEST_CHOOSE_PIC
	 * shares a value with one of them, but it is used for activity results, not messages.
	 */
	private static final int GONEREGISTERBTN = 3;
	private static final int AUTO_SCROLLDOWN = 4;
	private static final int CLOSEKEYBOARD = 2;
	private static final int REQUESTFOCUS = 8;
	private static final int CANCELTIMER = 7;
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved state is only logged here; the avatar is reloaded in onRestoreInstanceState,
		// after the views below exist.
		if(savedInstanceState != null){
			Log.e("被重新加载", "被重新加载");
		}
		
		setContentView(R.layout.register_layout);
		detecor = new GestureDetector(this,new MyGestureListener());
		// The soft input mode is set before the layout is used. The receiver registered here is
		// the one onDestroy unregisters.
		initKeyboard();
		initReceiver();

		 LinearLayout tel_ed_layout = (LinearLayout) this.findViewById(R.id.tel_ed_layout);
		 LinearLayout pw_ed_layout = (LinearLayout) this.findViewById(R.id.pw_ed_layout);
		 LinearLayout nickname_ed_layout = (LinearLayout) this.findViewById(R.id.nickname_ed_layout);
		 
		 // These casts need each layout background to be a level-list drawable, or onCreate throws
		 // a ClassCastException.
		 tel_ld = (LevelListDrawable) tel_ed_layout.getBackground();
		 pw_ld = (LevelListDrawable) pw_ed_layout.getBackground();
		 nickname_ld = (LevelListDrawable) nickname_ed_layout.getBackground();
		 
		 clear_nickname_iv = (ImageView) this.findViewById(R.id.clear_nickname_iv);
		 clear_nickname_iv.setOnClickListener(this);
		 clear_tel_iv = (ImageView) this.findViewById(R.id.clear_tel_iv);
		 clear_tel_iv.setOnClickListener(this);
	     title_tv = (TextView) this.findViewById(R.id.textView1);
		 // Gives the title the initial focus so no input field starts focused and the hidden
		 // keyboard state holds.
		 title_tv.requestFocus();
	     back_iv = (ImageView) this.findViewById(R.id.arrow_back);
	     back_iv.setOnClickListener(this);
	      
	     nickname_ed = (EditText) this.findViewById(R.id.nickname_ed);
	     tel_ed = (EditText) this.findViewById(R.id.tel_ed);
		 tel_ed.addTextChangedListener(new TelTextWatcher());	
		 nickname_ed.addTextChangedListener(new NicknameWatcher());
		 
	     pw_ed = (EditText) this.findViewById(R.id.pw_ed);
	     pw_ed.addTextChangedListener(new PwTextWatcher());		
	     	     
	     // Each touch listener returns false so that the EditText still gets the event and takes
	     // focus and the cursor as usual.
	     nickname_ed.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					setTouchflag(0);
				}
				return false;
			}});
	     tel_ed.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {			
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					setTouchflag(1);
				}			
				return false;
			}  } );	     
	     // The password box reacts on ACTION_UP, not ACTION_DOWN. Because the flag is set just
	     // before the check, every finger lift on it posts AUTO_SCROLLDOWN.
	     pw_ed.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					setTouchflag(2);
					if(pw_ed_touched){
						handler.sendEmptyMessage(AUTO_SCROLLDOWN);
					}
				}	
				return false;
			}});
	     
	     register_tv = (TextView) this.findViewById(R.id.regist_tv);
	     show_pw_iv = (ImageView) this.findViewById(R.id.show_pw_iv);
	     camera_iv = (ImageView) this.findViewById(R.id.userimg_register_iv);
	       
	     register_tv.setOnClickListener(this);
		 show_pw_iv.setOnClickListener(this);
		 camera_iv.setOnClickListener(this);
		 
		userimg_show_layout = (LinearLayout) this.findViewById(R.id.userimg_show_layout);
		 userimg_register_layout = (LinearLayout) this.findViewById(R.id.userimg_register_layout);
		 userimg_shou_iv = (ImageView) this.findViewById(R.id.userimg_shou_iv);
		 userimg_shou_iv.setOnClickListener(this);
		 
		 register_ld = (LevelListDrawable) register_tv.getBackground();
		 law_tv = (TextView) this.findViewById(R.id.agree_law_article_tv);
		 
	     sv = (MyScollView) this.findViewById(R.id.register_sv);	
	     show_pw_ld = (LevelListDrawable) show_pw_iv.getDrawable();
		 imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		 
		 // Height changes of the scroll view come back through onHeightChange; this is how
		 // keyboard show and hide is detected.
		 sv.setSizeChangeListener(this);
		 // Every touch on the scroll view goes to the gesture detector, and its result is returned
		 // as whether the touch was consumed.
		 sv.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				return detecor.onTouchEvent(event);
			}});
		 
	     nickname_ed.setOnFocusChangeListener(new NickNameFocusChangeListener());
	     tel_ed.setOnFocusChangeListener(new TelFocusChangeListener());
	     pw_ed.setOnFocusChangeListener(new PwFocusChangeListener());

	}
	/**
	 * Only the avatar path is saved; the field text is left to the views' own state saving.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("clippath", clippath);
		Log.e("存储", "存储clippath="+clippath);
		super.onSaveInstanceState(outState);
	}
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getString returns null when the key is absent, and changeUserHeader(String) returns
		// early on null.
		clippath = savedInstanceState.getString("clippath");
		Log.e("恢复", "恢复clippath="+clippath);
		changeUserHeader(clippath);//加载bitmap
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
		// One unregister call removes all four filters, because they were all registered with this
		// same receiver object.
		unregisterReceiver(receiver);
		receiver = null;
		super.onDestroy();
	}
	
	/**
	 * 初始化所有广播接收器并注册之
	 */
	private void initReceiver() {
		
		// Action strings shared with the senders of these broadcasts. They must match exactly,
		// because onReceive compares them with equals.
		IntentFilter telNotRegFilter = new IntentFilter("TELLNOTREG");
		IntentFilter telHasRegFilter = new IntentFilter("TELLHASREG");
		IntentFilter requestSmsSucFilter = new IntentFilter("REQUESTSMSSUC");
		IntentFilter rcvSmsFilter = new IntentFilter("RCVSMS");
		
		receiver = new RegisterBroadcastReceiver();

		
		registerReceiver(receiver,telNotRegFilter);
		registerReceiver(receiver,telHasRegFilter);
		registerReceiver(receiver,requestSmsSucFilter);
		registerReceiver(receiver,rcvSmsFilter);
	}
	/**
	 * Only onFling does anything. Every other callback returns false or is empty, so scrolling and
	 * taps pass through untouched.
	 */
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
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {			
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// A positive velocityY is a downward fling, since screen Y grows downward; it hides
			// the keyboard.
			if(velocityY > 0){
				hideKeyboard();
			}
			return false;
		}		
	}
	/**
	 * Each branch reads the phone number from tel_ed at the time the broadcast arrives, not when
	 * the request was made.
	 */
	class RegisterBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {			
			if(intent.getAction().equals("TELLNOTREG")){
				System.out.println("收到电话没注册过消息！");
				if(d!= null){
					d.dismiss();
				}
				
				// The dialog is built with this activity as its click listener. Its buttons come
				// back to onClick as register_tel_confirm_tv and register_tel_cancel_tv.
				d = DialogController.createConfirmSendSMSDialog(RegisterActivity.this, 
						tel_ed.getText().toString(), RegisterActivity.this, null);
				d.show();
			}
		
			if(intent.getAction().equals("TELLHASREG")){
				if(d!= null){
					d.dismiss();
				}

				d = DialogController.createConfirmLoginDialog(RegisterActivity.this, 
						tel_ed.getText().toString(),RegisterActivity.this,null);
				d.show();
				
			}

			if(intent.getAction().equals("RCVSMS")){
				// A code that arrives while paused is dropped, and no later retry is made in this
				// class.
				if(!resumed){//onresume状态才跳转
					System.out.println("11111注册页面 收到一条短信,但是是onPause状态，不提醒");
				}else{
					if(updatePbTimer != null){
						System.out.println("计时线程到时，取消");
						updatePbTimer.cancel();
						updatePbTimer = null;
				
					}
					if(d!= null){
						d.dismiss();
						d = null;
					}
						
					System.out.println("11111注册页面 收到一条短信");
					// Passes the code from the verifyCode extra. It may be null, which
					// startWriteSMSActivity treats like an empty code.
					startWriteSMSActivity(intent.getStringExtra("verifyCode"));
				}
			}
		}
		
	}
	/**判断手机号码是否合法*/
	private boolean isValidTel(String telNumber) {
		// The pattern is anchored at both ends, so find() can succeed at most once. A count of
		// exactly 1 therefore means the whole string matched.
		boolean result = true;
		// The number must be 11 digits long and start with 13, 15, 17 or 18. After 15 the third
		// digit may be any digit but 4. For example 13812345678 passes, while 15412345678 and
		// 1381234567 fail.
		String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";
		Pattern pattern = Pattern.compile(telRegex);
		Matcher matcher = pattern.matcher(telNumber);
		int count = 0;

		while (matcher.find()) {
			count++;
		};

		if (count != 1) {
			result = false;
		}

		return result;
	}
	/**判断密码是否合法*/
	private boolean isValidPw(String pw){
		// The rules are checked in order, and the first failure sets pwError: length 7 to 12, then
		// edge spaces, then characters. For example "abc123" has length 6 and gets the length
		// message, while " abc1234" gets the space message.
		if(pw== null || pw.length() <=6 || pw.length() > 12){
			pwError = "密码必须是7-12位";
			return false;
		}
		if(pw.startsWith(" ") || pw.endsWith(" ")){
			pwError = "密码起始和结束不能是空格";
			return false;
		}

		// Only ASCII digits and letters are allowed. A space, a symbol or a non-Latin letter in
		// the middle fails here.
		for(int i = 0 ; i < pw.length(); i++){
			char c = pw.charAt(i);
			if(c >= '0' && c <= '9')
				continue;
			else if(c >= 'a' && c <= 'z' )
				continue;
			else if(c >= 'A' && c <= 'Z' )
				continue;
			else{
				pwError = "密码只能包含数字和字母";
				return false;	
			}
		};

		return true;
	}	
	@Override
	public void onClick(View v) {
		// The click handlers below are checked in turn, with no else, so one click can match only
		// the block for its view id.
		if(v.getId() == R.id.arrow_back){
			clearHistoryBitmap();
			this.finish();
		}
		if(v.getId() == R.id.regist_tv){			
			// The keyboard is hidden first, so the loading dialog and any toast are not covered.
			hideKeyboard();

			d = DialogController.createLoadingDialogHorizontal(RegisterActivity.this, "验证中", null);
			d.show();
		
			// The password is checked before the phone number. With both invalid, only the
			// password message shows, and the loading dialog is dismissed before the early return.
			if(!isValidPw(pw_ed.getText().toString())){
				d.dismiss();
				d = null;
				Toast.makeText(getApplicationContext(), pwError, Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			if(!isValidTel(tel_ed.getText().toString())){
				d.dismiss();
				d = null;
				Toast.makeText(getApplicationContext(), "手机号码输入错误", Toast.LENGTH_SHORT).show();
				
				return;
			}
			System.out.println("777777777777777777777777");
		    // The loading dialog stays in d. The TELLNOTREG and TELLHASREG branches of the
		    // receiver dismiss whatever d holds before showing their own dialog.
		    TelValidTask task = new TelValidTask(getApplicationContext(),tel_ed.getText().toString());
		    task.execute();
		}
		if(v.getId() == R.id.show_pw_iv){
			// Level 0 means the password is masked. Each click flips the level and the input type
			// together, so the icon and the text always agree.
			if(show_pw_ld.getLevel() == 0){
				show_pw_ld.setLevel(1);			
				pw_ed.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}else{
				show_pw_ld.setLevel(0);
				pw_ed.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
		// The empty avatar placeholder and the avatar already shown both open the same picker with
		// the same request code.
		if(v.getId() == R.id.userimg_register_iv){
			
			/** 开启头像选择并截取页面，拍照或者本地相册 */
			Intent intent = new Intent(getApplicationContext(),PicChooseAndClipActivity.class);
			startActivityForResult(intent, REQUEST_CHOOSE_PIC);
		}
	
		
		if(v.getId() == R.id.userimg_shou_iv){  
			
			Intent intent = new Intent(getApplicationContext(),PicChooseAndClipActivity.class);
			startActivityForResult(intent, REQUEST_CHOOSE_PIC); 

		}
		if(v.getId() == R.id.clear_tel_iv){
			tel_ed.setText("");
		}    
		if(v.getId() == R.id.clear_nickname_iv){
			nickname_ed.setText("");
		}  
		// These ids are not wired up in onCreate. They belong to the confirm dialogs, which were
		// given this activity as their listener.
		if(v.getId() == R.id.register_tel_confirm_tv){
			if(d != null){
				d.dismiss();
			}
			new RequestSmsTaskNew(getApplicationContext(),tel_ed.getText().toString()).execute();
			
			// The SMS screen opens right away with an empty code and does not wait for the SMS
			// request or for an RCVSMS broadcast.
			startWriteSMSActivity("");
		}
		if(v.getId() == R.id.register_tel_cancel_tv){
			if(d != null){
				d.dismiss();
			}
		}
		
		if(v.getId() == R.id.register_cancel_relogin_tv){
			if(d != null){
				d.dismiss();
				d = null;
			}	
		}

		if(v.getId() == R.id.register_confirm_relogin_tv){
			if(d != null){
				d.dismiss();
				d = null;
			}
			
			/** 去登陆 */
			Intent i = new Intent(getApplicationContext(),LoginActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing login activity in the task and finishes
			// the activities above it, this one included. The phone number is stored in the
			// application first.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			((AppApplication)getApplication()).setpTel(tel_ed.getText().toString());
			startActivity(i);
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or empty result leaves the current avatar and clippath as they are.
		if(requestCode == REQUEST_CHOOSE_PIC && resultCode == RESULT_OK && data != null){
			changeUserHeader(data);
		}
	}
	@Override
	public void onBackPressed() {
		// The avatar bitmap is recycled before leaving, both here and on the back arrow.
		clearHistoryBitmap();
		super.onBackPressed();
	}
	private void changeUserHeader(Intent data) {
		// The field is updated before the checks, so a missing or undecodable file still replaces
		// the saved path while the old image stays on screen.
		clippath = data.getStringExtra("clippath");
		
		if(clippath == null || clippath.equals("")){
			return;
		}
		
		/**选择图片返回的信息校验*/
		File file = new File(clippath);
		if(!file.exists()){
			return;
		}
		
		// A failed decode returns before anything is recycled, so the previous avatar stays
		// usable.
		Bitmap tmp = ImageLoader.getInstance().decodeHeaderBitmap(clippath);
		if(tmp == null){
			return;
		}
		
		// The old bitmap is recycled only after the new one has decoded. Then the shown layout
		// replaces the placeholder layout.
		clearHistoryBitmap();//回收之前的bitmap显示图片
		headBitmap = tmp;
		userimg_shou_iv.setImageBitmap(headBitmap);

		userimg_show_layout.setVisibility(LinearLayout.VISIBLE);
		userimg_register_layout.setVisibility(LinearLayout.GONE);
	}
	
	/** 改变头像 */
	private void changeUserHeader(String clippath) {
		// The parameter hides the field and is never written back. Callers must set the field
		// themselves, as onRestoreInstanceState does.
		if(clippath == null || clippath.equals("")){
			return;
		}
		
		/**选择图片返回的信息校验*/
		File file = new File(clippath);
		if(!file.exists()){
			return;
		}
		
		Bitmap tmp = ImageLoader.getInstance().decodeHeaderBitmap(clippath);
		if(tmp == null){
			return;
		}
		
		clearHistoryBitmap();//回收之前的bitmap显示图片
		headBitmap = tmp;
		userimg_shou_iv.setImageBitmap(headBitmap);

		userimg_show_layout.setVisibility(LinearLayout.VISIBLE);
		userimg_register_layout.setVisibility(LinearLayout.GONE);
		
	}
	
	/** 清空上一个bitmap对象 */
	private void clearHistoryBitmap(){
		// The ImageView is cleared before recycle, because drawing a recycled bitmap throws at
		// draw time.
		if(headBitmap != null && !headBitmap.isRecycled()){
			
			/**注销iv*/
			userimg_shou_iv.setImageBitmap(null);
			
			headBitmap.recycle();
			headBitmap = null;
			Log.e("回收", "回收上一张历史图片!");
		}
	}

	/**
	 * 初始化手机键盘，使手机键盘出现在窗口最下方不覆盖其他组件
	 */
	private void initKeyboard() {
		// STATE_HIDDEN keeps the keyboard closed on entry. ADJUST_RESIZE lets the keyboard shrink
		// the window, which is what changes the scroll view's height.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	public void openKeyboardForce(){
		System.out.println("open force!");
		// This is a toggle, so calling it while the keyboard is already open closes it.
		imm.toggleSoftInputFromWindow(nickname_ed.getWindowToken(), 0, 0);
	}
	private void goneRegisterBtn(){
		register_tv.setVisibility(TextView.GONE);
		law_tv.setVisibility(TextView.GONE);
	}
	private void visableRegisterBtn(){
		register_tv.setVisibility(TextView.VISIBLE);
		law_tv.setVisibility(TextView.VISIBLE);	
	}
	@Override
	public void onHeightChange(int size) {
		// The first height change, from the initial layout, is ignored. After that, only changes
		// larger than 200 in either direction count.
		if(firsttime){
			firsttime = false;
		}else{
			// For example, a size of -600 posts CLOSEKEYBOARD, while -150 or 150 does nothing.
			if(size < -200){
				handler.sendEmptyMessage(CLOSEKEYBOARD);	
			}
			if(size > 200){	
				// The first change above 200 is stored as the keyboard height. Later ones still
				// scroll but are not saved.
				if(!heightsave){
					System.out.println("读出键盘高度="+size+",存储");
					DataManager.getInstance().saveKeyboardHeight(getApplicationContext(),size);
					heightsave = true;
				}
				if(pw_ed_touched){
					handler.sendEmptyMessage(AUTO_SCROLLDOWN);
				}
			}	
		}
	}
	/**
	 * 记录最后被点击的输入框
	 */
	private void setTouchflag(int flag){
		// 0 is nickname, 1 is phone and 2 is password. Any other value leaves all three flags as
		// they were.
		if(flag == 0){
			nickname_ed_touched = true;
			tel_ed_touched =  false;
			pw_ed_touched = false;
		}
		if(flag == 1){
			nickname_ed_touched =  false;
			tel_ed_touched =  true;
			pw_ed_touched = false;
		}
		if(flag == 2){
			nickname_ed_touched =  false;
			tel_ed_touched =  false;
			pw_ed_touched = true;
		}	
	}
    /** 判断三个输入框是不是都有内容 */
    private boolean allNotEmpty(){
    	// For example, with nickname and phone filled, the first character typed in the password
    	// box makes this true, and PwTextWatcher enables the button.
    	return !telEmpty&&!pwEmpty&&!nicknameEmpty;
    }
    private void setRegisterBtnDisable(){
    	// Disabling changes both the look and clickability, so a disabled button gets no click and
    	// onClick never sees regist_tv.
    	register_ld.setLevel(0);
    	register_tv.setClickable(false);
    }    
    private void setRegisterBtnEnable(){
    	register_ld.setLevel(1);
    	register_tv.setClickable(true);
    }
    /**隐藏键盘*/
	private void hideKeyboard() {
		// The nickname box's window token serves for the whole window, so this hides the keyboard
		// whichever field has focus.
		imm.hideSoftInputFromWindow(nickname_ed.getWindowToken(), 0);
	}
	class PwFocusChangeListener implements OnFocusChangeListener{
		@Override
		public synchronized void onFocusChange(View v, boolean hasFocus) {
			// Only the background level changes; the password box has no clear icon.
			if(hasFocus){
				pw_ld.setLevel(1);
			}else{
				pw_ld.setLevel(0);
			}
		}	
	}
	class NickNameFocusChangeListener implements OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				// The clear icon appears on focus only if there is text. The watcher shows and
				// hides it while typing.
				if(!nickname_ed.getText().toString().equals("")){
					clear_nickname_iv.setVisibility(ImageView.VISIBLE);
				}			
				nickname_ld.setLevel(1);			
			}else{
				nickname_ld.setLevel(0);
				clear_nickname_iv.setVisibility(ImageView.GONE);
			}
		}
	}
	class TelFocusChangeListener implements OnFocusChangeListener{
		@Override
		public synchronized void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){

				if(!tel_ed.getText().toString().equals("")){
					clear_tel_iv.setVisibility(ImageView.VISIBLE);
				}			
				tel_ld.setLevel(1);			
			}else{
				tel_ld.setLevel(0);
				// On blur, a non-empty invalid number gets a toast at once. Empty text is skipped,
				// so clearing the field gives no warning.
				String telText = tel_ed.getText().toString();
				if(!telText.equals("")){
					if(!isValidTel(telText)){
					Toast.makeText(getApplicationContext(), "手机号码输入错误", Toast.LENGTH_SHORT).show();
					}
				}

				clear_tel_iv.setVisibility(ImageView.GONE);	
			}
		}
	}		 
	/**
	 * Gives callers outside this class the current dialog. It may be null.
	 */
	public Dialog getDialog(){
		return d;
	}
	class NicknameWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {		
			/** 当文字改变的时候,看看有没有文字，没有就不让注册按钮可用 */
			if(nickname_ed.getText().length() == 0){
				// This reads the EditText, not s, so the flag reflects the field's full current
				// text.
				nicknameEmpty = true;
				clear_nickname_iv.setVisibility(ImageView.GONE);
				// Unlike the phone and password watchers, this one disables only when the button
				// is currently clickable.
				if(register_tv.isClickable()){
					setRegisterBtnDisable();
				}		
			}else{
				if(clear_nickname_iv.getVisibility() == ImageView.GONE){
					clear_nickname_iv.setVisibility(ImageView.VISIBLE);					
				}
				/** 虽然输入框有东西了，但是还要看另外两个输入框是否也有内容。*/
				nicknameEmpty = false;
				if(allNotEmpty()){
					setRegisterBtnEnable();
				}
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	class TelTextWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public synchronized void onTextChanged(CharSequence s, int start, int before,
				int count) {		
			/** 当文字改变的时候,看看有没有文字，没有就不让注册按钮可用 */
			if(tel_ed.getText().length() == 0){
				// Clearing the phone number always disables the button and hides the clear icon,
				// whatever the other fields hold.
				telEmpty = true;
				clear_tel_iv.setVisibility(ImageView.GONE);
				setRegisterBtnDisable();
			}else{
				telEmpty = false;
				if(allNotEmpty()){
					setRegisterBtnEnable();
				}
				if(clear_tel_iv.getVisibility() != ImageView.VISIBLE){
					clear_tel_iv.setVisibility(ImageView.VISIBLE);
				}
			}
			
		}	 
		@Override
		public void afterTextChanged(Editable s) {		
		}				
	}
	class PwTextWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public synchronized void onTextChanged(CharSequence s, int start, int before,
				int count) {
			/** 当文字改变的时候,看看有没有文字，没有就不让注册按钮可用 */
			if(pw_ed.getText().length() == 0){
				// The password watcher has no clear icon to manage; it only tracks emptiness and
				// the button state.
				pwEmpty = true;
				setRegisterBtnDisable();
			}else{
				pwEmpty = false;
				if(allNotEmpty()){
					setRegisterBtnEnable();
				}
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
		
		}
		
	}
	/**
	 * 跳入注册界面2短信监听分支
	 * 传递填过的手机号给第二个界面
	 */
	private void startWriteSMSActivity(String verifyCode) {
		// The verify code only decides which log line is written; the extras below are the same
		// either way.
		if(verifyCode !=null && !verifyCode.equals("")){
			Log.e("短信监听", "监听到收到短信");
		}else{
			Log.e("短信监听", "未监听到收到短信，超时自动跳转");
		}
		
		// The extras carry the typed phone number, nickname and password as they are right now,
		// plus clippath as the filepath extra, which may be empty or null.
		Intent intent = new Intent(getApplicationContext(),WriteSmsActivity.class);
		intent.putExtra("tel", tel_ed.getText().toString());
		intent.putExtra("nickName", nickname_ed.getText().toString());
		intent.putExtra("pw", pw_ed.getText().toString());
		intent.putExtra("verifyCode", verifyCode);
		intent.putExtra("filepath", clippath);
		
		startActivity(intent);
	}
}
