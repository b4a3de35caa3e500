/*
 * Shows one doctor's profile and the prices of four services. onCreate gets the doctor id and the
 * "from" tag and starts GetDoctorTask. onGetDoctorSuccess parses the returned JSON into data,
 * keeps the raw string in beanstr, and only then calls init to bind the views, listeners, avatar
 * and price labels. onClick opens the introduction, visit plan, report menu or service-detail
 * screens, passing on beanstr and from. The price label text also decides whether a service can be
 * opened.
 */
package com.gu.patientclient.tab.finddoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dtr.zxing.activity.CaptureActivity;
import com.google.gson.Gson;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.jsonbean.AskInfoJsonBean;
import com.gu.appapplication.jsonbean.DoctorListItemJsonBean;
import com.gu.appapplication.jsonbean.TelInfoJsonBean;
import com.gu.appapplication.jsonbean.VideoInfoJsonBean;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.finddoctor.task.DownLoadDoctorPicTask;
import com.gu.patientclient.tab.finddoctor.task.GetDoctorTask;

import java.util.List;

public class DoctorDetailActivity extends Activity implements View.OnClickListener, GetDoctorTask.GetDoctorDelegator{
	private ImageView arrow_back;
	ImageView doc_pic_iv;
	
	
	private String doctorId;
	TextView user_name_tv,user_hospital_tv,user_keshi_tv,user_status_tv, askonce_cost_tv,asklong_cost_tv,tel_cost_tv,video_cost_tv;
	private TextView doc_intro_tv;
	private Dialog dialog,startQcodeDia;
	
	private TextView visit_plan_tv;
	
	DoctorListItemJsonBean data;
	LinearLayout report_ll,askonce_rl,asklong_rl,tel_rl,video_rl;
	
	/**
	 * The price texts are built by appending and are never reset. They start empty, so each is
	 * correct only after a single init call.
	 */
	String askonce_str="",asklong_str="",tel_str="",video_str="";
	private String from="",beanstr="";
	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.doc_intro_tv){
			Intent intent = new Intent(getApplicationContext(),DoctorIntroductionActivity.class);
			intent.putExtra("id", doctorId);
			startActivity(intent);
		}else if(view.getId()==R.id.visit_plan_tv){
			//点击看出诊安排的监听
			Intent intent = new Intent(getApplicationContext(),DoctorVisitingPlanChooseActivity.class);
			intent.putExtra("doctorid", doctorId);
			startActivity(intent);
		}else if(view.getId()==R.id.report_ll){
			System.out.println("报到！");
			// The menu dialog is kept in a field so the scan and follow-up-code branches below can
			// dismiss it. Their clicks arrive in this same onClick.
			dialog = DialogController.createReportMenuDialog(this, this, report_ll);
			dialog.show();
		}else if(view.getId()==R.id.scan_report_tv){
			dialog.dismiss();
			// This loading dialog stays up while CaptureActivity starts. onPause dismisses it once
			// this activity leaves the foreground.
			startQcodeDia = DialogController.createLoadingDialogHorizontal(this, "请稍后...", null);
			startQcodeDia.show();
			Intent intent = new Intent(getApplicationContext(),CaptureActivity.class);
			startActivity(intent);
		}else if(view.getId()==R.id.suifangcode_report_tv){
			dialog.dismiss();
			Toast.makeText(getApplicationContext(), "暂不支持该功能", Toast.LENGTH_SHORT).show();
			
			
		}else if(view.getId()==R.id.askonce_rl){
			// init writes the not-offered marker into the label when there is no price. Matching
			// that text shows a toast instead of opening the service.
			if(askonce_cost_tv.getText().equals("未开通")){
				Toast.makeText(getApplicationContext(), "医生未开通服务", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(getApplicationContext(),DoctorServiceDetailActivity.class);
				// servicetype follows the row: 0 is single ask, 1 is long-term ask, 2 is phone and
				// 3 is video.
				intent.putExtra("servicetype", 0);
				intent.putExtra("beanstr", beanstr);
				intent.putExtra("from", from);
				startActivity(intent);
			}
		}else if(view.getId()==R.id.asklong_rl){
			if(asklong_cost_tv.getText().equals("未开通")){
				Toast.makeText(getApplicationContext(), "医生未开通服务", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(getApplicationContext(),DoctorServiceDetailActivity.class);
				intent.putExtra("servicetype", 1);
				intent.putExtra("beanstr", beanstr);
				intent.putExtra("from", from);
				startActivity(intent);
			}
			
			
		}else if(view.getId()==R.id.tel_rl){
			if(tel_cost_tv.getText().equals("未开通")){
				Toast.makeText(getApplicationContext(), "医生未开通服务", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(getApplicationContext(),DoctorServiceDetailActivity.class);
				intent.putExtra("servicetype", 2);
				intent.putExtra("beanstr", beanstr);
				intent.putExtra("from", from);
				startActivity(intent);
			}
			
		}else if(view.getId()==R.id.video_rl){
			if(video_cost_tv.getText().equals("未开通")){
				Toast.makeText(getApplicationContext(), "医生未开通服务", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(getApplicationContext(),DoctorServiceDetailActivity.class);
				intent.putExtra("servicetype", 3);
				intent.putExtra("beanstr", beanstr);
				intent.putExtra("from", from);
				startActivity(intent);
			}
		}else if(view.getId()==R.id.arrow_back){
			this.finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_detail_layout);	
		arrow_back = (ImageView)findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		
		// After recreation, the id and from values saved in onSaveInstanceState replace the intent
		// values. The doctor is fetched again in both cases, since data is not saved.
		if(savedInstanceState==null)
		{
			doctorId = getIntent().getStringExtra("id");		
			from = getIntent().getStringExtra("from");
		}else{
			doctorId = savedInstanceState.getString("doctorId");
			from = savedInstanceState.getString("from");
		}
		
		new GetDoctorTask(doctorId,this).execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("doctorId", doctorId);
		outState.putString("from", from);
		super.onSaveInstanceState(outState);
	}




	/**
	 * The header views are always bound. The report button, service rows and price labels are
	 * bound only when data is non-null, so without data those rows get no listener.
	 */
	private void init(){
		doc_intro_tv = (TextView)findViewById(R.id.doc_intro_tv);
		doc_intro_tv.setOnClickListener(this);
		visit_plan_tv = (TextView)findViewById(R.id.visit_plan_tv);
		visit_plan_tv.setOnClickListener(this);
		user_name_tv = (TextView)findViewById(R.id.user_name_tv);
		user_hospital_tv = (TextView)findViewById(R.id.user_hospital_tv);
		user_keshi_tv = (TextView)findViewById(R.id.user_keshi_tv);
		user_status_tv = (TextView)findViewById(R.id.user_status_tv);
		
		doc_pic_iv = (ImageView)findViewById(R.id.doc_pic_iv);
		if(data!=null){
			user_name_tv.setText(data.getDisplayName());
			user_hospital_tv.setText(data.getLastFirstInstitutionName());
			user_keshi_tv.setText(data.getLastSecondInstitutionName());
			
			
			// A non-empty status wins over the job position. If both are null or empty, the line
			// is hidden.
			if(data.getStatus()!=null&&!data.getStatus().equals("")){
				user_status_tv.setText(data.getStatus());
			}else if(data.getJobposition()!=null&&!data.getJobposition().equals("")){
				user_status_tv.setText(data.getJobposition());
			}else{
				user_status_tv.setVisibility(View.GONE);
			}
			
			report_ll = (LinearLayout) findViewById(R.id.report_ll);
			report_ll.setOnClickListener(this);
			askonce_rl = (LinearLayout) findViewById(R.id.askonce_rl);
			askonce_rl.setOnClickListener(this);
			asklong_rl = (LinearLayout)findViewById(R.id.asklong_rl);
			asklong_rl.setOnClickListener(this);
			tel_rl = (LinearLayout) findViewById(R.id.tel_rl);
			tel_rl.setOnClickListener(this);
			video_rl = (LinearLayout)findViewById(R.id.video_rl);
			video_rl.setOnClickListener(this);
			long id = Long.valueOf(data.getId()).longValue();
			
			loadImage(makeImageUrl(id),doc_pic_iv);
			
			askonce_cost_tv = (TextView)findViewById(R.id.askonce_cost_tv);
			asklong_cost_tv = (TextView)findViewById(R.id.asklong_cost_tv);
			tel_cost_tv = (TextView)findViewById(R.id.tel_cost_tv);
			video_cost_tv = (TextView)findViewById(R.id.video_cost_tv);
			
			List<AskInfoJsonBean> asklist = data.getAskConfig();
			List<TelInfoJsonBean> tellist = data.getTeleConsultationConfig();
			List<VideoInfoJsonBean> videolist = data.getDiagnosisConfig();
			
			// These calls fill askonce_str, asklong_str, tel_str and video_str before the labels
			// below read them.
			boolean askonceflag = makeAskOnceConfig(asklist);
			boolean asklongflag = makeAskLongConfig(asklist);
			boolean telconfig = makeTelConfig(tellist);
			boolean rdconfig = makeRdConfig(videolist);
			
			if(askonceflag){
				askonce_cost_tv.setText(askonce_str);
			}else{
				askonce_cost_tv.setText("未开通");
			}
			
			if(asklongflag){
				asklong_cost_tv.setText(asklong_str);
			}else{
				asklong_cost_tv.setText("未开通");
			}
			
			if(telconfig){
				tel_cost_tv.setText(tel_str);
			}else{
				tel_cost_tv.setText("未开通");
			}
			if(rdconfig){
				video_cost_tv.setText(video_str);
			}else{
				video_cost_tv.setText("未开通");
			}
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The field is cleared after dismissing, so a later onPause does not dismiss the same
		// dialog again.
		if(startQcodeDia!=null){
			startQcodeDia.dismiss();
			startQcodeDia=null;
		}
	}
	
	/**
	 * Avatars are grouped by the id's last three digits. For example, id 123456 gives
	 * ".../u/456/123456/avatar.jpg" and id 7 gives ".../u/7/7/avatar.jpg".
	 */
	private String makeImageUrl(long id){
		return "http://pic.clinic.example/u/"+id%1000+"/"+id+"/avatar.jpg";
	}
	
	/**
	 * A cached bitmap is shown at once. Otherwise DownLoadDoctorPicTask gets the URL and the
	 * ImageView to fill.
	 */
	private void loadImage(String url,ImageView iv){
		Bitmap bm = ImageLoader.getInstance().getBitmapFromMemCache(url);
		if(bm != null){
			iv.setImageBitmap(bm);
		}else{
			new DownLoadDoctorPicTask(url, iv).execute();
		}
	}
	
	
	/**
	 * Appends "<amount>元/次" for each shown entry whose service type is "O". Several matches are
	 * joined with no separator. The return is true whenever askonce_str is non-empty, which counts
	 * text left from any earlier call.
	 */
	private boolean makeAskOnceConfig(List<AskInfoJsonBean> list){
		
		
		boolean result = false;
		if(list==null||list.size()==0){
			return result;
		}
		for(int i=0;i<list.size();i++){
			AskInfoJsonBean askinfo = list.get(i);
			if(askinfo.getIsShow()&&askinfo.getServiceType().equals("O")){
				
				askonce_str+=askinfo.getAmount()+"元/次";
				
			}
		}
		if(askonce_str!=null&&!askonce_str.equals("")){
			result=true;
		}
		return result;
	}
	private boolean makeAskLongConfig(List<AskInfoJsonBean> list){
		
		
		boolean result = false;
		if(list==null||list.size()==0){
			return result;
		}
		for(int i=0;i<list.size();i++){
			AskInfoJsonBean askinfo = list.get(i);
			if(askinfo.getIsShow()&&askinfo.getServiceType().equals("L")){
				String time="";
				// Times are in hours: 168 is a week, 744 a month, 4464 half a year and 8760 a
				// year. Any other value is shown as hours. For example, amount 30 with 744 gives
				// "30元/月 ", and 48 hours gives "30元/48小时 ".
				if(askinfo.getTimes()==168){
					time="周";
				}else if(askinfo.getTimes()==744){
					time="月";
				}else if(askinfo.getTimes()==4464){
					time="半年";
				}else if(askinfo.getTimes()==8760){
					time="年";
				}else{
					time=askinfo.getTimes()+"小时";
				}
				asklong_str+=askinfo.getAmount()+"元/"+time+" ";
				
			}
		}
		if(asklong_str!=null&&!asklong_str.equals("")){
			result=true;
		}
		return result;
	}
	private boolean makeTelConfig(List<TelInfoJsonBean> list){
		
		boolean result = false;
		if(list==null||list.size()==0){
			return result;
		}
		for(int i=0;i<list.size();i++){
			// Phone entries are not filtered by isShow. Every entry adds "<amount>元/<minutes>分钟 ",
			// so amount 50 for 15 gives "50元/15分钟 ".
			tel_str+=list.get(i).getAmount()+"元/"+list.get(i).getTimes()+"分钟 ";
			
		}
		if(tel_str!=null&&!tel_str.equals("")){
			result=true;
		}
		return result;
	}
	private boolean makeRdConfig(List<VideoInfoJsonBean> list){
		
		boolean result = false;
		if(list==null||list.size()==0){
			return result;
		}
		for(int i=0;i<list.size();i++){
			// Works like the phone list, but the price comes from getRd_amount.
			video_str+=list.get(i).getRd_amount()+"元/"+list.get(i).getTimes()+"分钟 ";
			
		}
		if(video_str!=null&&!video_str.equals("")){
			result=true;
		}
		return result;
	}
	@Override
	public void onGetDoctorSuccess(String beanstr) {
		Gson gson = new Gson();
		// Gson throws JsonSyntaxException when beanstr is malformed JSON, so init then does not
		// run.
		DoctorListItemJsonBean bean = gson.fromJson(beanstr, DoctorListItemJsonBean.class);
		
		this.data = bean;
		this.beanstr=beanstr;
		init();
	}

	@Override
	public void onGetDoctorFail(String errorstr) {
		// An error string of "null" is shown as the not-found message; any other text is shown as
		// it is.
		Toast.makeText(getApplicationContext(), errorstr.equals("null")?"没有找到该专家":errorstr, Toast.LENGTH_LONG).show();
	}
}
