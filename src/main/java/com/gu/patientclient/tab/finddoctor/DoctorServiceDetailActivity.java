/*
 * Lets the user pick one priced option of one service kind offered by a doctor, then hands the
 * choice to the matching order-form screen. The doctor arrives as a JSON string that Gson parses.
 * initView fills the header and avatar from it. The "servicetype" extra then chooses the title,
 * and parseServiceItem turns the doctor's configs into Item rows. initServiceGroup builds one
 * radio button per Item. The shared position index links a checked button to its Item and its
 * LevelListDrawable, and the buy click reads that Item to build the order intent.
 */
package com.gu.patientclient.tab.finddoctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.jsonbean.AskInfoJsonBean;
import com.gu.appapplication.jsonbean.DoctorListItemJsonBean;
import com.gu.appapplication.jsonbean.TelInfoJsonBean;
import com.gu.appapplication.jsonbean.VideoInfoJsonBean;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.finddoctor.task.DownLoadDoctorPicTask;

import java.util.ArrayList;
import java.util.List;

public class DoctorServiceDetailActivity extends Activity implements View.OnClickListener {
	
	private ImageView arrow_back;
	RadioGroup gp;
	TextView buy_tv;
	RelativeLayout service_bottom;
	TextView choose_service_tv;
	ImageView doc_iv;
	TextView find_doc_tv1;
	TextView find_doc_tv2;
	TextView find_doc_tv3;
	TextView find_doc_tv4;
	TextView find_doc_tv5;
	

	ArrayList<Item> serviceList;
	List<LevelListDrawable> drawableList;
	
	/**
	 * Values 0 to 3 pick the service kind. Any other value leaves the title and the list empty.
	 */
	int serviceType=0;
	
	/**
	 * Stays -1 until a radio button is checked. onClick reads serviceList at this index, so a
	 * choice must be made before buying.
	 */
	int position=-1;
	/**
	 * Ensures the bottom bar's reveal animation runs only on the first selection.
	 */
	boolean buybtnIsShow = false;
	
	private String beanstr;
	private DoctorListItemJsonBean data;
	private String commodityName= "";
	private String costStr="";
	private String doctorName="";
	private String from="";
	
	private TextView top_title_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_service_detail_layout);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		top_title_tv = (TextView) findViewById(R.id.top_title_tv);
		gp = (RadioGroup) findViewById(R.id.service_group);
		// Only beanstr and from are saved and restored. The service type is read from the intent
		// on every create.
		if(savedInstanceState==null){
			beanstr = this.getIntent().getStringExtra("beanstr");
			from = this.getIntent().getStringExtra("from");
		}
		else{
			beanstr = savedInstanceState.getString("beanstr");
			from = savedInstanceState.getString("from");

		}
		Gson gson = new Gson();
		// Everything after this line reads data, so beanstr must hold a valid doctor JSON.
		data = gson.fromJson(beanstr, DoctorListItemJsonBean.class);
		doctorName =data.getDisplayName();
		initView();

		drawableList = new ArrayList<LevelListDrawable>();

		serviceType = getIntent().getIntExtra("servicetype", 0);

		if(serviceType==0){
			top_title_tv.setText("购买单次咨询");
			commodityName = "单次咨询";
		}//单次咨询
		else if(serviceType==1){
			top_title_tv.setText("购买私人医生");
			commodityName = "私人医生";
		}//私人医生
		else if(serviceType==2){
			top_title_tv.setText("购买电话咨询");
			commodityName = "电话咨询";
		}//电话咨询
		else if(serviceType==3){
			top_title_tv.setText("购买视频咨询");
			commodityName = "视频咨询";
		}//视频咨询
		serviceList = new ArrayList<Item>();
		parseServiceItem(serviceList, serviceType);
		System.out.println("parse size="+serviceList.size());
		initServiceGroup(serviceList);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("beanstr", beanstr);
		outState.putString("from", from);
		super.onSaveInstanceState(outState);
	}

	private void initView(){
		buy_tv = (TextView) findViewById(R.id.buy_tv);
		buy_tv.setOnClickListener(this);
		choose_service_tv = (TextView) findViewById(R.id.choose_service_tv);
		service_bottom = (RelativeLayout) findViewById(R.id.service_bottom);
		doc_iv = (ImageView) findViewById(R.id.doc_iv);
		find_doc_tv1 = (TextView) findViewById(R.id.find_doc_tv1);
		find_doc_tv2 = (TextView) findViewById(R.id.find_doc_tv2);
		find_doc_tv3 = (TextView) findViewById(R.id.find_doc_tv3);
		find_doc_tv4 = (TextView) findViewById(R.id.find_doc_tv4);
		find_doc_tv5 = (TextView) findViewById(R.id.find_doc_tv5);
		long id =Long.valueOf(data.getId());
		String url= makeImageUrl(id);
		loadImage(url,doc_iv);
		find_doc_tv1.setText(data.getDisplayName());
		find_doc_tv2.setText(data.getJobposition());
		find_doc_tv3.setText(data.getStatus());
		find_doc_tv4.setText(data.getLastFirstInstitutionName());
		find_doc_tv5.setText(data.getLastSecondInstitutionName());
	}
	/**
	 * Builds the avatar address from the numeric id, using id % 1000 as a directory level. For
	 * example, id 123456 gives the path segments 456, 123456 and avatar.jpg.
	 */
	private String makeImageUrl(long id){
		StringBuilder sb = new StringBuilder();
		sb.append("http://pic.avatarhost.example/u/");
		sb.append(id%1000);
		sb.append("/");
		sb.append(id);
		sb.append("/");
		sb.append("avatar.jpg");
		return sb.toString();
	}
	/**
	 * Uses the bitmap from ImageLoader's memory cache when it is present. Otherwise
	 * DownLoadDoctorPicTask fetches it asynchronously into the given ImageView.
	 */
	private void loadImage(String url,ImageView iv){
		Bitmap bm = ImageLoader.getInstance().getBitmapFromMemCache(url);
		if(bm!=null)
			iv.setImageBitmap(bm);
		else{
			DownLoadDoctorPicTask t = new DownLoadDoctorPicTask(url,iv);
			t.execute();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		beanstr=null;
		from=null;
		// Runs after super.onDestroy, so no further check-change callbacks are expected to reach
		// these lists.
		drawableList.clear();
		drawableList = null;
		serviceList.clear();
		serviceList = null;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.buy_tv){
			
			Intent intent;
			
			//每种服务跳转
			if(serviceType==0||serviceType==1){
				intent  =new Intent(getApplicationContext(),WriteAskOrderDetailActivity.class);
			}
			else if(serviceType==2){
				intent  =new Intent(getApplicationContext(),WriteTelOrderDetailActivity.class);
			}
			else{//视频
				intent  =new Intent(getApplicationContext(),WriteRdOrderDetailActivity.class);
			}
			intent.putExtra("configid", serviceList.get(position).getId());
			costStr = serviceList.get(position).getCost();
			intent.putExtra("doctorName", doctorName);
			intent.putExtra("commodityName", commodityName);
			intent.putExtra("costStr", costStr);
			intent.putExtra("from", from);
			startActivity(intent);
			// Finishes this screen so Back from the order form skips the service picker.
			finish();
		}
		else if(v.getId()==R.id.arrow_back){
			finish();
		}
	}
	
	private void initServiceGroup(List<Item> list){
		if(list!=null){
			for (int i = 0; i < list.size(); i++) {
				// Inflated with gp as the parent but not attached, so the layout's params apply
				// and addView attaches it later.
				RadioButton rbtn = (RadioButton) LayoutInflater.from(getApplicationContext()).inflate(R.layout.radio_item, gp, false);
				rbtn.setText("  "+list.get(i).getCost());
				rbtn.setTextColor(getResources().getColor(R.color.black));
				// The tag stores the list index, which the listener reads back as position.
				rbtn.setTag(i);
				// Stored in the same order as the list, so drawableList index i matches
				// serviceList index i. This lets the listener highlight the choice by level.
				drawableList.add((LevelListDrawable) rbtn.getBackground());
				rbtn.setOnCheckedChangeListener(new ServiceCheckChangeListener());
				gp.addView(rbtn);
			}
		}
	}
	
	/**
	 * Acts only on the button becoming checked. On the first selection it reveals and animates the
	 * buy bar. It then records the index, shows the cost, and sets level 1 on the chosen
	 * background and 0 on all the others.
	 */
	class ServiceCheckChangeListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				if(!buybtnIsShow){
					service_bottom.setVisibility(View.VISIBLE);
					buybtnIsShow = true;
					AnimationController.addMoveUpAnimation(service_bottom);
				}
				
				position =(Integer)buttonView.getTag();
				
				choose_service_tv.setText(serviceList.get(position).getCost());
				for (int i = 0; i < drawableList.size(); i++) {
					if(i==position)drawableList.get(i).setLevel(1);
					else drawableList.get(i).setLevel(0);
				}
			}
		}
		
	}
	
	/**
	 * Appends one Item (display cost, config id as a string) for each config of the given kind.
	 * Types 0 and 1 read the ask configs and keep only visible entries of service type "O" or "L"
	 * respectively. Types 2 and 3 add every telephone or video entry. For example, a telephone
	 * entry with amount 50 and times 30 gives "50元/30分钟".
	 */
	public void parseServiceItem(List<Item> list,int serviceType){
		if(serviceType==0){//单次咨询
			List<AskInfoJsonBean> askinfo = this.data.getAskConfig();
			for (int i = 0; i < askinfo.size(); i++) {
				AskInfoJsonBean bean = askinfo.get(i);
				if(bean.getIsShow()&&bean.getServiceType().equals("O"))
					list.add(new Item(bean.getAmount()+"元/次",String.valueOf(bean.getId())));
			}
		}
		else if(serviceType==1){//私人医生
			List<AskInfoJsonBean> askinfo = this.data.getAskConfig();
			for (int i = 0; i < askinfo.size(); i++) {
				AskInfoJsonBean bean = askinfo.get(i);
				if(bean.getIsShow()&&bean.getServiceType().equals("L"))
					list.add(new Item(bean.getAmount()+"元/"+makeTime(bean.getTimes()),String.valueOf(bean.getId())));
			}
		}
		else if(serviceType==2){//电话咨询
			List<TelInfoJsonBean> telinfo = data.getTeleConsultationConfig();
			for (int i = 0; i < telinfo.size(); i++) {
				TelInfoJsonBean bean = telinfo.get(i);
				list.add(new Item(bean.getAmount()+"元/"+bean.getTimes()+"分钟",String.valueOf(bean.getId())));
			}
		}
		else if(serviceType==3){//视频咨询
			List<VideoInfoJsonBean> videoinfo = data.getDiagnosisConfig();
			for (int i = 0; i < videoinfo.size(); i++) {
				VideoInfoJsonBean bean = videoinfo.get(i);
				list.add(new Item(bean.getRd_amount()+"元/"+bean.getTimes()+"分钟",String.valueOf(bean.getId())));
			}
		}
	}
	
	/**
	 * Maps four specific hour counts to fixed period labels. Any other count is printed as the
	 * number followed by the hours suffix, so 24 gives "24小时".
	 */
	private String makeTime(long time){
		return time == 168?"周":time==744?"月":time == 4464?"半年":time == 8760?"年":time+"小时";
	}
	/**
	 * Holds one selectable option: the text shown on the radio button and the config id sent as
	 * the "configid" extra.
	 */
	class Item{
		private String cost;
		private String id;
		public Item(String cost,String id) {
			this.cost = cost;
			this.id = id;
		}
		public String getCost() {
			return cost;
		}
		public void setCost(String cost) {
			this.cost = cost;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
	}
}
