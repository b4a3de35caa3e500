/*
 * Shows one doctor's introduction page, looked up by the "id" extra passed in the starting intent.
 * onCreate binds the views and starts GetDoctorIntroductionTask with this activity as its
 * delegator. The task reports back through the success or failure callback. On success the name
 * line and three text sections are filled, and any section whose field is null is hidden. On
 * failure the error text is shown in a toast.
 */
package com.gu.patientclient.tab.finddoctor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.jsonbean.DoctorIntroductionJsonBean;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.finddoctor.task.GetDoctorIntroductionTask;

public class DoctorIntroductionActivity extends Activity implements View.OnClickListener,GetDoctorIntroductionTask.GetDoctorIntroductionDelegator{
	
	private LinearLayout ll1;
	private LinearLayout ll2;
	private LinearLayout ll3;
	
	private ImageView arrow_back;//返回箭头
	private TextView name_tv;
	private TextView self_introduction_tv;
	private TextView good_at_tv;
	private TextView team_introduction_tv;
	
	private static final String NAME_TITLE = "专家介绍";
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_edit_introduction_layout);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll3 = (LinearLayout) findViewById(R.id.ll3);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		name_tv = (TextView) findViewById(R.id.name_tv);
		self_introduction_tv = (TextView) findViewById(R.id.self_introduction_tv);
		good_at_tv = (TextView) findViewById(R.id.good_at_tv);
		team_introduction_tv = (TextView) findViewById(R.id.team_introduction_tv);
		
		id = getIntent().getStringExtra("id");
		new GetDoctorIntroductionTask(getApplicationContext(), id, this).execute();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.arrow_back){
			finish();
		}
	}
	
	@Override
	public void onGetDoctorIntroductionSuc(DoctorIntroductionJsonBean bean) {
		// A null bean leaves every view as the layout set it. Sections are only ever hidden here
		// and never made visible again, so each one starts visible from the layout.
		if(bean != null){
			if(bean.getResume() == null) ll1.setVisibility(View.GONE);
			if(bean.getDiseasestext() == null) ll2.setVisibility(View.GONE);
			if(bean.getTeam() == null) ll3.setVisibility(View.GONE);
			// A null nickname becomes an empty string, so the header still shows the fixed suffix
			// on its own rather than printing "null".
			name_tv.setText((bean.getNickname()==null?"":bean.getNickname())+NAME_TITLE);
			self_introduction_tv.setText(bean.getResume());
			good_at_tv.setText(bean.getDiseasestext());
			team_introduction_tv.setText(bean.getTeam());
		}
	}
	
	@Override
	public void onGetDoctorIntroductionFai(String errorstr) {
		toast(errorstr);
	}
	
	/**
	 * Uses the application context so the toast does not hold a reference to this activity.
	 */
	private void toast(String content){
		Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();
	}
}
