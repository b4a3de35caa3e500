/*
 * Drives a patient through a paged order form held in a ViewFlipper: an intro page, a title page,
 * a description page and a final page with an optional photo. The int status counts how far the
 * flipper has moved from its first child. The title and description Next buttons become clickable
 * only while their field has text. Their clicks hide the keyboard, and after 200 ms a Timer posts
 * DO1 or DO2 to the main-thread handler, which moves forward only when status matches. Submitting
 * runs SubmitOrderTask, whose callbacks either navigate away, or open a recharge dialog that leads
 * through RechargeTask to PayActivity. Form state and the photo path survive activity recreation
 * through the saved-instance Bundle.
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

/**
 * 填写详细看病信息界面
 * 
 */
public class WriteRdOrderDetailActivity extends Activity implements View.OnClickListener, SubmitOrderTask.SubmitOrderDelegator, RechargeTask.RechargeTaskDelegator,SizeChangeListener{
	
	/**
	 * Filled from Intent extras on first launch, or from the saved Bundle after recreation;
	 * getStringExtra returns null for a missing extra, so these can be null despite the ""
	 * defaults.
	 */
	private String commodityName = "";
	private String costStr = "";
	private String doctorName = "";
	private String from = "";
	/**
	 * Path of the chosen picture, sent with the order; stored as soon as a pick returns, even if
	 * the picture cannot be decoded.
	 */
	private String bmpath = "";
	/**
	 * Makes onHeightChange ignore its first call.
	 */
	boolean firsttime = true;	
	private ViewFlipper vf;
	/**
	 * Pages advanced past the first: 1 is the title page, 2 the description page, 3 the final
	 * page.
	 */
	private int status = 0;
	/*返回上一页*/
	private TextView vf_comeback_tv;
	/**
	 * Built on the main thread, so messages posted from Timer threads are handled on the UI
	 * thread. The status checks let DO1 act only on the title page and DO2 only on the description
	 * page, so a message that arrives after the user has gone back, or a second one from a double
	 * tap, cannot skip a page.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == FULLSCROLL){
				sv.fullScroll(View.FOCUS_DOWN);//向下滚动
			}else if(msg.what == DO1 && status == 1){
				status = 2;
				setNextAnimation();
				vf.showNext();
			}else if(msg.what == DO2 && status == 2){
				status = 3;
				setNextAnimation();
				vf.showNext();
			}
		};
	};
	
	/**
	 * Message codes for handler.what.
	 */
	private static final String TAG = "WriteRdOrderDetailActivity.class";
	public static final int FULLSCROLL = 2;
	private static final int DO1 = 3;
	private static final int DO2 = 4;
	private static final int DO3 = 5;
	/*本次的取号类型*/
	private String configid;


	/*左上角返回*/
	ImageView arrow_back;
	/*确认填写按钮*/
	TextView confirm_to_write_tv;
	
	/*标题文字编辑*/
	EditText title_ed;
	/*标题下一步*/
	TextView title_next_tv;
	/*病情描述文字编辑*/
	EditText content_ed;
	/*内容页面下一步*/
	TextView content_next_tv;
	/*最后提交订单*/
	TextView finish_write_order_tv;
	
	/*图片预览*/
	ImageView take_camera_iv;
	ImageView pic_preview_iv;
	
	/*拍照功能*/
	private static int REQUEST_CHOOSE_PIC = 3;
	
	/*加载等待*/
	Dialog loadingDialog;
	
	
	/**
	 * Wires up all views and listeners; the order-specific extras are read only when there is no
	 * saved state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView. ADJUST_RESIZE lets the window resize when the keyboard
		// opens, which is what reaches onHeightChange through MyScollView.
		initKeyboard();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);	
		setContentView(R.layout.place_rd_order_layout);
		/*初始化动画*/
		slide_in_left=AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_in_left);
		slide_in_right=AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_in_right);
		slide_out_left=AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_out_left);
		slide_out_right=AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_out_right);
		
		vf = (ViewFlipper) this.findViewById(R.id.vf);
		vf_comeback_tv = (TextView) findViewById(R.id.vf_comeback_tv);
		vf_comeback_tv.setOnClickListener(this);
		sv =(MyScollView) this.findViewById(R.id.sv);
		sv.setSizeChangeListener(this);
		System.out.println("获得的订单id="+configid);
		
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		confirm_to_write_tv = (TextView) findViewById(R.id.confirm_to_write_tv);
		confirm_to_write_tv.setOnClickListener(this);
		
		title_next_tv = (TextView) findViewById(R.id.title_next_tv);
		title_next_tv.setOnClickListener(this);
		// Must come after setOnClickListener, because setting a click listener makes the view
		// clickable again.
		title_next_tv.setClickable(false);
		
		content_next_tv = (TextView) findViewById(R.id.content_next_tv);
		content_next_tv.setOnClickListener(this);
		content_next_tv.setClickable(false);
		
		finish_write_order_tv = (TextView) findViewById(R.id.finish_write_order_tv);
		take_camera_iv = (ImageView) findViewById(R.id.take_camera_iv);
		finish_write_order_tv.setOnClickListener(this);
		// Level 1 is the level TextChangeListener gives an enabled Next button; the finish button
		// always starts at it.
		finish_write_order_tv.getBackground().setLevel(1);
		take_camera_iv.setOnClickListener(this);
	
		
		pic_preview_iv = (ImageView) findViewById(R.id.pic_preview_iv);
		pic_preview_iv.setOnClickListener(this);

		title_ed = (EditText) findViewById(R.id.title_ed);
		content_ed = (EditText) findViewById(R.id.content_ed);
		title_ed.addTextChangedListener(new TextChangeListener(title_ed, title_next_tv));
		content_ed.addTextChangedListener(new TextChangeListener(content_ed, content_next_tv));
		
		
		// On recreation these fields are filled instead by onRestoreInstanceState.
		if(savedInstanceState == null){
			configid = getIntent().getStringExtra("configid");
			commodityName = getIntent().getStringExtra("commodityName");
			costStr = getIntent().getStringExtra("costStr");
			doctorName = getIntent().getStringExtra("doctorName");
			from = getIntent().getStringExtra("from");
		}

	}

	/**
	 * Restores the fields written by onSaveInstanceState, then returns the flipper to the saved
	 * page and the preview image.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	
		bmpath = savedInstanceState.getString("bmpath");
		from = savedInstanceState.getString("from");
		configid = savedInstanceState.getString("configid");
		commodityName = savedInstanceState.getString("commodityName");
		costStr = savedInstanceState.getString("costStr");
		doctorName = savedInstanceState.getString("doctorName");
		status = savedInstanceState.getInt("status");
		if(status!=0)
			vf_comeback_tv.setVisibility(View.VISIBLE);
		// No animation has been set on the flipper yet, so the pages jump without sliding; for
		// example, status 2 means two showNext calls, which land on the description page.
		for(int i=0;i<status;i++){			
			vf.showNext();	
		}
		
		if(bmpath != null && !bmpath.equals(""))
			reloadBitmap(bmpath);
		
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Writes the same keys that onRestoreInstanceState reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e(TAG,"onSaveInstanceState存储数据!");
		outState.putString("from",from);
		outState.putString("configid",configid);
		outState.putString("commodityName",commodityName);
		outState.putString("costStr",costStr);
		outState.putString("doctorName",doctorName);
		outState.putInt("status", status);
	    outState.putString("bmpath",bmpath);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Clearing handler makes any pending TimerTask skip its message, and the preview bitmap is
	 * recycled.
	 */
	@Override
	protected void onDestroy() {
		Log.e(TAG,"onDestroy");
		super.onDestroy();
		handler = null;
		clearHistoryBitmap();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.arrow_back){
			this.finish();
		}else if(v.getId() == R.id.confirm_to_write_tv){
			vf_comeback_tv.setVisibility(View.VISIBLE);
			status = 1;
			setNextAnimation();
			vf.showNext();
		}else if(v.getId() == R.id.title_next_tv){
			// Every view in a window shares one window token, so content_ed's token also closes
			// the keyboard opened from title_ed.
			hideKeyboard(content_ed);
			// The task runs on the Timer's own thread, so it only posts DO1. It copies handler
			// into a local once, so a null set by onDestroy between the check and the call cannot
			// throw.
			Timer t = new Timer();
			t.schedule(new TimerTask() {
					
				@Override
				public void run() {
					Handler h = handler;
					if(h != null)
						h.sendEmptyMessage(DO1);
					Log.e(TAG,"TimerTask run!");
					t.cancel(); // ends the timer's thread
				}
			}, 200);
	
		}else if(v.getId() == R.id.content_next_tv){
			hideKeyboard(content_ed);
			Timer t = new Timer();
			t.schedule(new TimerTask() {
					
				@Override
				public void run() {
					Handler h = handler;
					if(h != null)
						h.sendEmptyMessage(DO2);
					Log.e(TAG,"TimerTask run!");
					t.cancel(); // ends the timer's thread
				}
			}, 200);

		}else if(v.getId() == R.id.finish_write_order_tv){		
			
			
				Log.e(TAG, "请求参数bmpath str="+bmpath);
				// With a path whose file has since disappeared, the click returns without
				// submitting and without showing the wait dialog.
				if(bmpath != null && !bmpath.equals("")){
					File file = new File(bmpath);
					if(!file.exists())
						return;
					new SubmitOrderTask(getApplicationContext(),"https://app.patientclient.example/app/rd/ordersubmit",configid, content_ed.getText().toString(), title_ed.getText().toString(), bmpath, this).execute();
				}else{
					new SubmitOrderTask(getApplicationContext(),"https://app.patientclient.example/app/rd/ordersubmit",configid, content_ed.getText().toString(), title_ed.getText().toString(), null, this).execute();
				}
						// Each SubmitOrderTask callback dismisses this dialog.
						waitSubmitOrderDialog = DialogController.createLoadingDialogHorizontal(this, "订单提交中，请稍后...", null);
						waitSubmitOrderDialog.show();
					
						
		}else if(v.getId() == R.id.take_camera_iv){
			Intent intent = new Intent(getApplicationContext(), PicChooseAndNoClipActivity.class);
			startActivityForResult(intent,REQUEST_CHOOSE_PIC);
		}else if(v.getId() == R.id.pic_preview_iv){
			// With no picture chosen, the click only logs and does nothing else.
			if(bmpath == null){
				Log.e(TAG,"error! bmpath=null!!");
				return;
			}
			File file = new File(bmpath);
			if(file.exists()){
				Intent intent = new Intent(getApplicationContext(),  SimplePreviewActivity.class);
				intent.putExtra("from","fromlocal");
				intent.putExtra("bitmapkey", bmpath);
				startActivity(intent);
			}
		}else if(v.getId() == R.id.recharge_cancel_tv){
			reChargeDialog.dismiss();
		}else if(v.getId() == R.id.recharge_confirm_tv){
			// bean is set by onSubmitOrderSucButNeedRecharge, which also creates the dialog
			// holding this button, so it is filled by the time this runs.
			new RechargeTask(getApplicationContext(), bean.getList().getOrderno(), String.valueOf(bean.getSubject()), this).execute();
			loadingDialog = DialogController.createLoadingDialogHorizontal(this,"请稍后...", null);
			reChargeDialog.dismiss();
			loadingDialog.show();
		}else if(v.getId() == R.id.vf_comeback_tv){
			// Moves back one page. Leaving the title page for the intro page hides the back link,
			// which onClick only shows again from confirm_to_write_tv.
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
		// Cancelled picks, and results without data, leave the current picture as it is.
		if(requestCode == REQUEST_CHOOSE_PIC && resultCode == RESULT_OK && data != null){
			changeCameraIv(data);
		}
	}
	
	/**
	 * Replaces the preview only when the new file decodes; otherwise the old bitmap stays on
	 * screen while bmpath already names the new path.
	 */
	private void changeCameraIv(Intent data) {
		bmpath = data.getStringExtra("clippath");
		if(bmpath != null){
			Bitmap tmp = decodeBitmap(bmpath);
			if(tmp!=null){
				clearHistoryBitmap();
				previewBitmap  = tmp;
				pic_preview_iv.setVisibility(View.VISIBLE);
				pic_preview_iv.setImageBitmap(previewBitmap);
			}
    	}
    }
	
	private Bitmap previewBitmap;

/**
 * Same display steps as changeCameraIv, for a path that is already known, such as one restored
 * from the Bundle.
 */
private void reloadBitmap(String bmpath) {
	Bitmap tmp = decodeBitmap(bmpath);
	if(tmp!=null){
		Log.e(TAG,"reloadBitmap suc!");
		clearHistoryBitmap();
		previewBitmap  = tmp;
		pic_preview_iv.setVisibility(View.VISIBLE);
		pic_preview_iv.setImageBitmap(previewBitmap);
	}
}
	
	/**
	 * Returns null for a missing file; otherwise whatever ImageLoader's decodeHeaderBitmap
	 * returns.
	 */
	private Bitmap decodeBitmap(String bmpath){
		File file = new File(bmpath);
		if(!file.exists())
			return null;
		return ImageLoader.getInstance().decodeHeaderBitmap(bmpath);
	}

/**
 * Detaches the bitmap from the ImageView before recycling it, so the view is not left holding a
 * recycled bitmap.
 */
private void clearHistoryBitmap() {
	if(previewBitmap != null && !previewBitmap.isRecycled()){
		pic_preview_iv.setImageBitmap(null); 
		previewBitmap.recycle();
        previewBitmap = null;
        Log.e(WriteRdOrderDetailActivity.class.toString(),"回收上一张图片!");
	}
}

	
	/**
	 * 显示充值界面
	 */
	Dialog reChargeDialog;

	/**
	 * Response from the last submit that needed a recharge; read by the recharge confirm click and
	 * by onGetResult.
	 */
	NeedRechargeJsonBean bean;

	/*加载等待*/
	Dialog waitSubmitOrderDialog;
	
	/**
	 * Passes this activity as the dialog's click listener, so its cancel and confirm buttons
	 * arrive in onClick. With no hospital object the amount shown is "0".
	 */
	@Override
	public void onSubmitOrderSucButNeedRecharge(	NeedRechargeJsonBean bean) {
		this.bean = bean;
		if(waitSubmitOrderDialog!=null)
			waitSubmitOrderDialog.dismiss();
		if(bean.getHospital() == null){
			reChargeDialog = DialogController.createReChargeDialog(this, String.valueOf(0), String.valueOf(bean.getSubject()), this, null);
		}else{
			reChargeDialog = DialogController.createReChargeDialog(this, String.valueOf(bean.getHospital().getRmb()), String.valueOf(bean.getSubject()), this, null);
		}
		reChargeDialog.show();
	}

	/**
	 * from is compared with ChatActivity.class.toString(), the "class " plus fully qualified name
	 * form. CLEAR_TOP with SINGLE_TOP returns to an existing instance of the target instead of
	 * stacking a new one, and the chat screen also gets buyresult=true.
	 */
	@Override
	public void onSubmitOrderSuc() {
		if(waitSubmitOrderDialog!=null)
			waitSubmitOrderDialog.dismiss();
		if(from != null && from.equals(ChatActivity.class.toString())){
			Intent intent = new Intent(this.getApplicationContext(),ChatActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("buyresult", true);
			setResult(RESULT_OK);	
			startActivity(intent);
		}else{
			Intent intent = new Intent(this.getApplicationContext(),MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}


	/**
	 * The user stays on the final page with the form intact and can submit again.
	 */
	@Override
	public void onSubmitOrderFail() {
		if(waitSubmitOrderDialog!=null)
			waitSubmitOrderDialog.dismiss();

	}

	/**
	 * Hands the recharge order to PayActivity. rmb comes from the earlier submit response, or
	 * falls back to the double 0.0 when that response had no hospital object.
	 */
	@Override
	public void onGetResult(RechargeTaskJsonBean rebean) {
		if(loadingDialog != null) loadingDialog.dismiss();
		Intent intent = new Intent(this.getApplicationContext(),PayActivity.class);
		intent.putExtra("orderid", rebean.getList());
		intent.putExtra("from", from);
		if(bean.getHospital()!=null){
			intent.putExtra("rmb",bean.getHospital().getRmb());
		}else{
			intent.putExtra("rmb",0.0);
		}
		intent.putExtra("recharge", rebean.getHospital());
		intent.putExtra("commodityName", rebean.getSubject());
		intent.putExtra("doctorName", doctorName);
		intent.putExtra("costStr", costStr);
		startActivity(intent);
	}

	InputMethodManager inputMethodManager;
	private void hideKeyboard(EditText ed){
		inputMethodManager.hideSoftInputFromWindow(ed.getWindowToken(),0);
	}
	
	private void initKeyboard(){
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | 
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Couples one EditText to its Next button. Any non-empty text sets the background level to 1
	 * and makes the button clickable; empty text sets level 0 and turns clicking off.
	 */
	class TextChangeListener implements TextWatcher{
		EditText ed;
		TextView nextbtn;
		public TextChangeListener(EditText ed,TextView nextbtn){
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
			if(!ed.getText().toString().equals("")){
				nextbtn.getBackground().setLevel(1);
				nextbtn.setClickable(true);
			}else{
				nextbtn.getBackground().setLevel(0);
				nextbtn.setClickable(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}

	/**
	 * After the first call, any reported size over 200 posts FULLSCROLL, so the scroll view jumps
	 * to its bottom. For example, a size of 350 scrolls, while 150 does nothing.
	 */
	@Override
	public void onHeightChange(int size) {
		if(firsttime){
			firsttime = false;
			return;
		}
		if(size>200){
			System.out.println("size="+size);
			handler.sendEmptyMessage(FULLSCROLL);
		}
	}

	private MyScollView sv;
	
	private Animation slide_in_left;
	
	private Animation slide_in_right;
	
	private Animation slide_out_left;
	
	private Animation slide_out_right;
	
	/**
	 * Called before each showNext: the new page slides in from the right as the old one leaves to
	 * the left; setPreviousAnimation mirrors this for showPrevious.
	 */
	private void setNextAnimation(){
		vf.setOutAnimation(slide_out_left);
		vf.setInAnimation(slide_in_right);
	}
	private void setPreviousAnimation(){
		vf.setOutAnimation(slide_out_right);
		vf.setInAnimation(slide_in_left);
	}
	
}
