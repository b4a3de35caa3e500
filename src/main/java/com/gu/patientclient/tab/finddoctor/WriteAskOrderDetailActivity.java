/*
 * Drives a multi-page ask form in a ViewFlipper: an intro page (status 0), a title page (1), a
 * content page (2) and a photo and submit page (3). The status field tracks the page shown, and it
 * is saved and restored together with the intent extras and the picked image path. The two next
 * buttons hide the keyboard and then, after 200 ms, post DO1 or DO2 to the handler, which flips
 * the page. Submitting runs SubmitOrderTask; its callbacks return to ChatActivity or MainActivity,
 * or show a recharge dialog whose confirm runs RechargeTask and then opens PayActivity.
 */
package com.gu.patientclient.tab.finddoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.jsonbean.NeedRechargeJsonBean;
import com.gu.appapplication.jsonbean.RechargeTaskJsonBean;
import com.gu.appapplication.view.MyScollView;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.chatproject.activity.ChatActivity;
import com.gu.imagescan.PicChooseAndNoClipActivity;
import com.gu.imagescan.SimplePreviewActivity;
import com.gu.patientclient.R;
import com.gu.patientclient.alipay.PayActivity;
import com.gu.patientclient.main.MainActivity;
import com.gu.patientclient.tab.finddoctor.task.RechargeTask;
import com.gu.patientclient.tab.finddoctor.task.SubmitOrderTask;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

//填写咨询问题
public class WriteAskOrderDetailActivity extends Activity implements View.OnClickListener, SubmitOrderTask.SubmitOrderDelegator,
		RechargeTask.RechargeTaskDelegator,SizeChangeListener {
	private static final String TAG = "WriteOrderDetailActivity.class";
	
	ImageView pic_preview_iv;
	TextView finish_write_order_tv;
	ImageView take_camera_iv;
	TextView title_next_tv,content_next_tv;
	private MyScollView sv;
	TextView confirm_to_write_tv;
	private TextView vf_comeback_tv;
	ImageView arrow_back;
	EditText title_ed, content_ed;
	
	private ViewFlipper vf;// 滑动布局
	
	
	private Animation slide_in_left, slide_in_right, slide_out_left, slide_out_right;
	
	/**
	 * Message codes for the handler: DO1 moves status 1 to 2 and DO2 moves status 2 to 3.
	 */
	private static final int DO1=3;
	private static final int DO2=4;
	private static final int DO3=5;

	/**
	 * Posted by onHeightChange to scroll sv to the bottom; its value 2 differs from the DO codes
	 * (3 and 4), so the handler can tell them apart.
	 */
	public static final int FULLSCROLL = 2;
	
	private String configid;//商品编号
	private String commodityName = "";//商品名称
	private String costStr = "";//商品定价
	private String doctorName = "";//医生名字
	
	/**
	 * Set in onSubmitOrderSucButNeedRecharge and read later by the recharge confirm click and
	 * onGetResult, so those steps depend on that callback having run first.
	 */
	NeedRechargeJsonBean bean;
	
	/**
	 * Compared with ChatActivity.class.toString() after a successful submit to choose where to
	 * return, and forwarded to PayActivity.
	 */
	private  String from = "";
	

	String absolutefilepath;
	String datataken;
	String filename;

	/**
	 * Request code matched in onActivityResult for the picture picker.
	 */
	private static int REQUEST_CHOOSE_PIC = 3;
	
	Dialog loadingDialog;
	InputMethodManager inputMethodManager;
	Dialog waitSubmitOrderDialog,reChargeDialog;
	View view_old,view_new;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sets the soft input mode before the content view is inflated, so the keyboard starts
		// hidden and the window resizes when it opens.
		initKeyboard();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.write_order_detail);
		slide_in_left = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_in_left);
		slide_in_right = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_in_right);
		slide_out_left = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_out_left);
		slide_out_right = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_out_right);
		vf = (ViewFlipper) findViewById(R.id.vf);
		vf_comeback_tv= (TextView) findViewById(R.id.vf_comeback_tv);
		vf_comeback_tv.setOnClickListener(this);
		sv=(MyScollView) findViewById(R.id.sv);
		sv.setSizeChangeListener(this);

		System.out.println("获得的订单id=" + configid);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);

		confirm_to_write_tv = (TextView) findViewById(R.id.confirm_to_write_tv);
		confirm_to_write_tv.setOnClickListener(this);

		title_next_tv = (TextView) findViewById(R.id.title_next_tv);
		title_next_tv.setOnClickListener(this);
		// Both next buttons start disabled; TextChangeListener enables each one once its EditText
		// holds text.
		title_next_tv.setClickable(false);

		content_next_tv = (TextView) findViewById(R.id.content_next_tv);
		content_next_tv.setOnClickListener(this);
		content_next_tv.setClickable(false);
		
		finish_write_order_tv = (TextView) findViewById(R.id.finish_write_order_tv);
		take_camera_iv = (ImageView) findViewById(R.id.take_camera_iv);
		finish_write_order_tv.setOnClickListener(this);
		// The finish button is drawn in its level 1 state from the start and is never disabled
		// here.
		finish_write_order_tv.getBackground().setLevel(1);
		take_camera_iv.setOnClickListener(this);
		
		pic_preview_iv = (ImageView) findViewById(R.id.pic_preview_iv);
		pic_preview_iv.setOnClickListener(this);
		

		title_ed = (EditText) findViewById(R.id.title_ed);
		content_ed = (EditText) findViewById(R.id.content_ed);

		title_ed.addTextChangedListener(new TextChangeListener(title_ed,
				title_next_tv));
		content_ed.addTextChangedListener(new TextChangeListener(content_ed,
				content_next_tv));
				
		//系统销毁后重建时不会执行此处
		if (savedInstanceState == null) {
			configid = getIntent().getStringExtra("configid");
			commodityName = getIntent().getStringExtra("commodityName");
			costStr = getIntent().getStringExtra("costStr");
			doctorName = getIntent().getStringExtra("doctorName");
			from = getIntent().getStringExtra("from");
		}
		

	}

	/**
	 * An empty or null path means no picture was chosen; the path is saved in the bundle so the
	 * preview survives recreation.
	 */
	private String bmpath="";
	/**
	 * Makes onHeightChange ignore its first report, which comes from the initial layout.
	 */
	boolean firsttime=true;
	private Bitmap previewBitmap;
	/**
	 * Index of the flipper child on screen, 0 to 3; restore replays showNext this many times, so
	 * it must always match the displayed child.
	 */
	private int status=0;
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// Runs after onCreate, which skipped the intent extras because the bundle was non-null, so
		// every field is taken from here. For example, a saved status of 2 calls showNext twice
		// and shows the back button.
		bmpath=savedInstanceState.getString("bmpath");

		from=savedInstanceState.getString("from");
		configid=savedInstanceState.getString("configid");
		commodityName=savedInstanceState.getString("commodityName");
		costStr=savedInstanceState.getString("costStr");
		doctorName=savedInstanceState.getString("doctorName");
		status=savedInstanceState.getInt("status");
		
		if(status!=0){
			vf_comeback_tv.setVisibility(View.VISIBLE);
		}
		for(int i=0;i<status;i++){
			vf.showNext();
		}
		//加载图片进行恢复
		if(bmpath!=null&&!bmpath.equals("")){
			reloadBitmap(bmpath);
		}
		
		super.onRestoreInstanceState(savedInstanceState);
		
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e(TAG,"onSaveInstanceState存储数据!");
		outState.putString("from", from);
		outState.putString("configid", configid);
		outState.putString("commodityName", commodityName);
		outState.putString("costStr", costStr);
		outState.putString("doctorName", doctorName);
		outState.putInt("status", status);
		outState.putString("bmpath",bmpath);
		
		super.onSaveInstanceState(outState);
		
		
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG,"onDestroy");
		super.onDestroy();
		// Timer tasks read handler and skip sending once it is null, so no page flip is posted
		// after the activity is gone.
		handler=null;
		clearHistoryBitmap();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back) {
			finish();
		} else if (v.getId() == R.id.confirm_to_write_tv) {//当前：状态0 下一个 状态1
			
			vf_comeback_tv.setVisibility(View.VISIBLE);
			
			
			status=1;
			setNextAnimation();
			vf.showNext();

		} else if (v.getId() == R.id.title_next_tv) {//当前：状态1 下一个：状态2
			hideKeyboard(content_ed);//要等待键盘隐藏之后，执行页面切换
			
			// The 200 ms delay lets the keyboard finish hiding before the page slides. The Timer
			// runs on its own thread, so the flip is posted to handler, which runs it on the main
			// thread, and cancel then ends the timer thread.
			Timer t=new Timer();
			t.schedule(new TimerTask() {
				
				@Override
				public void run() {
					Handler h = handler; // null once onDestroy ran
					if(h != null)
						h.sendEmptyMessage(DO1);
					Log.e(TAG,"TimerTask run!");
					t.cancel(); // ends the timer's thread
				}
			}, 200);			

		} else if (v.getId() == R.id.content_next_tv) {//当前状态：2 下一个：状态3，显示照相机
			hideKeyboard(content_ed);
			
			// Same delayed hand-off as the title step, posting DO2 to move from the content page
			// to the photo page.
			Timer t=new Timer();
			t.schedule(new TimerTask() {
				
				@Override
				public void run() {
					Handler h = handler; // null once onDestroy ran
					if(h != null)
						h.sendEmptyMessage(DO2);
					Log.e(TAG,"TimerTask run!");
					t.cancel(); // ends the timer's thread
				}
			}, 200);		

		} else if (v.getId() == R.id.finish_write_order_tv) {
			Log.e(TAG,"请求参数bmpath str="+bmpath);
			// With a picture path, the file must still exist; otherwise the click returns without
			// submitting and without showing a dialog. Without a path, the order is sent with a
			// null image.
			if(bmpath!=null&&!bmpath.equals("")){
				File f=new File(bmpath);
				if(!f.exists()){
					return;
				}
				new SubmitOrderTask(getApplicationContext(),
						"https://app.ordersite.example/ask/ordersubmit", configid, content_ed
								.getText().toString(), title_ed.getText()
								.toString(),bmpath, this)
						.execute();
					
			}else{
				new SubmitOrderTask(getApplicationContext(),
						"https://app.ordersite.example/ask/ordersubmit", configid, content_ed
								.getText().toString(), title_ed.getText()
								.toString(),null, this)
						.execute();
				
			}
			// Shown after the task starts; every submit callback dismisses it when it is non-null.
			waitSubmitOrderDialog = DialogController.createLoadingDialogHorizontal(this, "订单提交中，请稍后...", null);

			waitSubmitOrderDialog.show();
		} else if(v.getId()==R.id.take_camera_iv){
			Intent intent=new Intent(getApplicationContext(),PicChooseAndNoClipActivity.class);
			startActivityForResult(intent, REQUEST_CHOOSE_PIC);
		} else if(v.getId()==R.id.pic_preview_iv){
			// Only null is rejected here; an empty path gives a File that does not exist, so the
			// preview simply does not open.
			if(bmpath==null){
				Log.e(TAG,"error! bmpath=null!!");
				return;
			}
			File f=new File(bmpath);
			if(f.exists()){
				Intent intent=new Intent(getApplicationContext(),SimplePreviewActivity.class);
				intent.putExtra("from","fromlocal");
				intent.putExtra("bitmapkey",bmpath);
				startActivity(intent);
			}
		}else if(v.getId()==R.id.recharge_cancel_tv){
			// The recharge dialog buttons reach this method because this activity is passed as
			// their click listener in onSubmitOrderSucButNeedRecharge.
			reChargeDialog.dismiss();
		}else if(v.getId()==R.id.recharge_confirm_tv){
			// Uses the order number and subject from the bean kept by the need-recharge callback.
			new RechargeTask(getApplicationContext(),bean.getList().getOrderno(),String.valueOf(bean.getSubject()),this).execute();
			loadingDialog = DialogController.createLoadingDialogHorizontal(this, "请稍后...", null);
			reChargeDialog.dismiss();
			loadingDialog.show();

		}else if(v.getId()==R.id.vf_comeback_tv){

			// Steps back one page. Only leaving page 1 hides the back button, because page 0 has
			// none. For example, status 3 becomes 2 and the flipper shows the previous child with
			// the reverse slide.
			hideKeyboard(content_ed);
			if(status==2){
				
			}else if(status==3){
				
			}else if(status==1){
				vf_comeback_tv.setVisibility(View.INVISIBLE);
			}
			status--;
			setPreviousAnimation();
			vf.showPrevious();

		}
			
			
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled picks and results without data.
		if (requestCode == REQUEST_CHOOSE_PIC && resultCode == Activity.RESULT_OK &&data != null) {
			changeCameraIv(data);
		} 
	}
	private void changeCameraIv(Intent data){
		// bmpath is replaced even if decoding then fails, so a later submit uses the new path.
		bmpath = data.getStringExtra("clippath");
		Log.e(TAG,"获取缩略图地址！！！bmpath="+bmpath);
		if(bmpath!=null){
			Bitmap tmp=decodeBitmap(bmpath);
			if(tmp!=null){
				// The old bitmap is recycled only after a replacement has decoded, so a failed
				// pick keeps the current preview.
				clearHistoryBitmap();
				previewBitmap=tmp;
				pic_preview_iv.setVisibility(View.VISIBLE);
				pic_preview_iv.setImageBitmap(previewBitmap);
			}
		}
		
	}
	
	//恢复原有界面的图片
	private void reloadBitmap(String bmpath){
		// Same display steps as changeCameraIv, used when the saved path is restored after
		// recreation.
		Bitmap tmp=decodeBitmap(bmpath);
		if(tmp!=null){
			Log.e(TAG,"reloadBitmap suc!");
			
			clearHistoryBitmap();
			previewBitmap=tmp;
			pic_preview_iv.setVisibility(View.VISIBLE);
			pic_preview_iv.setImageBitmap(previewBitmap);
		}
	}
	
	//解析图片
	private Bitmap decodeBitmap(String bmpath){
		// A missing file gives null, which callers treat as nothing to show.
		File f=new File(bmpath);
		if(!f.exists()){
			return null;
		}
		return ImageLoader.getInstance().decodeHeaderBitmap(bmpath);
	}
	
	//回收图片
	private void clearHistoryBitmap(){
		// The view is detached before recycle() so it never draws a recycled bitmap. previewBitmap
		// is nulled so a second call does nothing.
		if(previewBitmap!=null&&!previewBitmap.isRecycled()){
			pic_preview_iv.setImageBitmap(null);
			previewBitmap.recycle();
			previewBitmap=null;
			Log.e(WriteAskOrderDetailActivity.class.toString(),"回收上一张图片!");
		}
	}
	

	//在提交订单后，后台返回需要充值后，显示对话框，跳转充值
	@Override
	public void onSubmitOrderSucButNeedRecharge(final NeedRechargeJsonBean bean) {
		this.bean=bean;
		if(waitSubmitOrderDialog!=null){
			waitSubmitOrderDialog.dismiss();
		}
		
		// Without hospital data, the dialog shows 0 as the amount.
		if(bean.getHospital()==null){
			reChargeDialog = DialogController.createReChargeDialog(this,String.valueOf(0),String.valueOf(bean.getSubject()) , this, null);
			
		}else{
			reChargeDialog = DialogController.createReChargeDialog(this,String.valueOf(bean.getHospital().getRmb()),String.valueOf(bean.getSubject()) , this, null);
			
		}
		reChargeDialog.show();
	}

	@Override
	public void onSubmitOrderSuc() {
		if(waitSubmitOrderDialog!=null){
			waitSubmitOrderDialog.dismiss();
		}
		// When the form was opened from ChatActivity, it returns there with CLEAR_TOP and
		// SINGLE_TOP, sets buyresult, and marks this result as OK. Otherwise it goes back to
		// MainActivity.
		if(from!=null&&from.equals(ChatActivity.class.toString())){
			Intent intent=new Intent(getApplicationContext(),ChatActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("buyresult", true);
			setResult(Activity.RESULT_OK);
			startActivity(intent);
		}else{
			Intent intent = new Intent(
					getApplicationContext(),
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onSubmitOrderFail() {
		if(waitSubmitOrderDialog!=null){
			waitSubmitOrderDialog.dismiss();
		}
	}

	// 拿到结果之后跳转到PayActivity
	@Override
	public void onGetResult(RechargeTaskJsonBean rebean) {
	
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
		// Needs bean from the need-recharge callback for the rmb amount, and falls back to 0.0
		// when the bean has no hospital.
		Intent intent=new Intent(getApplicationContext(),PayActivity.class);
		intent.putExtra("orderid", rebean.getList());
		intent.putExtra("from",from);
		if(bean.getHospital()!=null){
			intent.putExtra("rmb", bean.getHospital().getRmb());
		}else{
			intent.putExtra("rmb", 0.0);
		}
		intent.putExtra("recharge", rebean.getHospital());
		intent.putExtra("commodityName",rebean.getSubject());
		intent.putExtra("doctorName", doctorName);
		intent.putExtra("costStr", costStr);
		startActivity(intent);
	}
	
	//隐藏键盘
	private void hideKeyboard(EditText ed) {
		inputMethodManager.hideSoftInputFromWindow(ed.getWindowToken(), 0);
	}

	// 初始隐藏键盘，键盘弹出时调整布局大小
	private void initKeyboard() {
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	/**
	 * Created on the main thread as a field, so its messages run there. Each page flip is checked
	 * against status, so a duplicate or stale message does nothing. For example, two quick taps on
	 * the title next button queue two DO1 messages: the first moves status from 1 to 2, and the
	 * second finds status 2 and is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == FULLSCROLL) {
				sv.fullScroll(ScrollView.FOCUS_DOWN);
				
			}else if(msg.what==DO1&&status==1){//当前状态1，下一个状态2
				status=2;
				setNextAnimation();
				vf.showNext();
			}else if(msg.what==DO2&&status==2){//当前状态2，下一个状态3，显示相机
				status=3;
		        setNextAnimation();
        		vf.showNext();
			}

		}

	};

	// 获取屏幕的实时高度
	@Override
	public void onHeightChange(int size) {
		
		// Skips the first height report; later reports above 200 post FULLSCROLL so the bottom of
		// the form stays visible.
		if(firsttime){
			firsttime=false;
		}else{
			if(size>200){
				System.out.println("size="+size);
				handler.sendEmptyMessage(FULLSCROLL);
			}
		}
		
	}

	/**
	 * Forward slide: the old page leaves to the left and the new one enters from the right.
	 */
	private void setNextAnimation() {
		vf.setOutAnimation(slide_out_left);
		vf.setInAnimation(slide_in_right);
	}

	/**
	 * Reverse slide, used by the back button.
	 */
	private void setPreviousAnimation() {
		vf.setOutAnimation(slide_out_right);
		vf.setInAnimation(slide_in_left);
	}

	/**
	 * Enables nextbtn only while ed is non-empty, switching its background level between 1
	 * (enabled) and 0 (disabled) to match.
	 */
	class TextChangeListener implements TextWatcher {
		EditText ed;

		TextView nextbtn;

		public TextChangeListener(EditText ed, TextView nextbtn) {
			this.ed = ed;
			this.nextbtn = nextbtn;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Reads the EditText's full current text instead of the changed span, so deleting the
			// last character disables the button again.
			if (!ed.getText().toString().equals("")) {
				nextbtn.getBackground().setLevel(1);
				nextbtn.setClickable(true);
			} else {
				nextbtn.getBackground().setLevel(0);
				nextbtn.setClickable(false);

			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

}
