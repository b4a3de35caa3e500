/*
 * Shows a doctor's visiting plan as a grid of 21 TableLayoutItemView cells, found by the tags 0 to
 * 20 inside the scroll view. onCreate registers this activity as each cell's click callback and
 * shows a loading dialog. It then starts GetDoctorVisitPlanTask with the doctor id and the list
 * field. The success callback clears and refills the cells and lists each distinct work address.
 * Either callback dismisses the dialog. Cell clicks keep a running count of selected cells that
 * shows or hides the edit and delete buttons.
 */
package com.gu.patientclient.tab.finddoctor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.jsonbean.DoctorVisitPlanItemJsonBean;
import com.gu.appapplication.view.TableLayoutItemView;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.finddoctor.task.GetDoctorVisitPlanTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DoctorVisitingPlanChooseActivity extends Activity
implements View.OnClickListener,TableLayoutItemView.ClickCallback,GetDoctorVisitPlanTask.GetDoctorVisitPlanDelegator{
	
	private ImageView arrow_back;//返回箭头
	private ScrollView sv;
	private TableLayoutItemView[] viewItems;
	private List<DoctorVisitPlanItemJsonBean> list;
	/**
	 * One slot per grid cell: 1 while the cell is selected, 0 otherwise.
	 */
	private int[] selectArray = new int[21];
	private String doctorid;
	private Dialog loadingDia;
	
	private LinearLayout address_detail_ll;
	private TextView ad;
	
	private TextView edit_tv;
	private TextView delete_tv;
	/**
	 * The number of currently selected cells. A change from 0 to 1 or from 1 to 0 toggles the top
	 * buttons.
	 */
	private int selectedNum = 0;
	
	private final static int REQUEST_EDIT_PLAN=1<<0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_visit_plan_choose_layout);
		ad = (TextView) findViewById(R.id.ad);
		address_detail_ll = (LinearLayout) findViewById(R.id.address_detail_ll);
		
		list = new ArrayList<DoctorVisitPlanItemJsonBean>();
		viewItems = new TableLayoutItemView[21];//共有21个坐标
		sv = (ScrollView) findViewById(R.id.sv);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		edit_tv = (TextView) findViewById(R.id.edit_tv);
		delete_tv = (TextView) findViewById(R.id.delete_tv);
		edit_tv.setOnClickListener(this);
		delete_tv.setOnClickListener(this);
		arrow_back.setOnClickListener(this);
		setListener();
		initViewItems();
		
		// Built with the activity rather than the application context because a dialog needs an
		// activity window.
		if(loadingDia==null)
			loadingDia=DialogController.createLoadingDialogHorizontal(this, "请稍后...", null);
		
		loadingDia.show();
		
		doctorid= getIntent().getStringExtra("doctorid");
		
		new GetDoctorVisitPlanTask(getApplicationContext(), doctorid, list, this).execute();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearListener();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.arrow_back){
			finish();
		}
	}
	
	
	
	/**
	 * Resets every cell to no plan first so entries from an earlier load do not linger. Each
	 * entry's calendar value is parsed as the cell index: -1 skips the entry, and any other value
	 * must lie between 0 and 20. A non-numeric string throws NumberFormatException.
	 */
	private void updateViewByBean(List<DoctorVisitPlanItemJsonBean> list){
		if(viewItems == null){
			initViewItems();
		}
		for (int i = 0; i < viewItems.length; i++) {
			viewItems[i].setNoPlan();
		}
		for (int i = 0; i < list.size(); i++) {
			int index = Integer.valueOf(list.get(i).getDoctorWorkCalendar());
			if(index == -1) continue;
			viewItems[index].setPlan(list.get(i));
		}
	}
	
	/**
	 * A tag missing from the layout leaves a null slot, and updateViewByBean would then fail on
	 * it. The layout therefore needs all 21 tags.
	 */
	private void initViewItems(){
		for (int i = 0; i < 21; i++) {
			viewItems[i] = (TableLayoutItemView) sv.findViewWithTag(i);
			if(viewItems[i] != null){
				Log.i("tag", "通过tag"+i+"找到view");
			}
		}
	}
	
	private void setListener(){
		for (int i = 0; i < 21; i++) {
			TableLayoutItemView item = (TableLayoutItemView) sv.findViewWithTag(i);
			if(item != null) item.setListener(this);
		}
	}
	/**
	 * Called from onDestroy so the cells release this activity as their callback.
	 */
	private void clearListener(){
		for (int i = 0; i < 21; i++) {
			TableLayoutItemView item = (TableLayoutItemView) sv.findViewWithTag(i);
			if(item != null) item.clear();
		}
	}

	@Override
	public void onClicked(int index, boolean selected) {
		selectArray[index] = selected?1:0;
		if(selectedNum == 0 && selected){
			visableAnim();
			this.selectedNum = selected?selectedNum+1:selectedNum-1;
			Log.i("tag", "selectedNum="+selectedNum);
		}else{
			this.selectedNum = selected?selectedNum+1:selectedNum-1;
			if(selectedNum==0) invisableTopbtn();
			Log.i("tag", "selectedNum="+selectedNum);
		}
	}
	
	private void invisableTopbtn(){
		edit_tv.setVisibility(View.INVISIBLE);
		delete_tv.setVisibility(View.INVISIBLE);
	}
	private void visableAnim(){
		edit_tv.setVisibility(View.VISIBLE);
		delete_tv.setVisibility(View.VISIBLE);
		AnimationController.addScaleAnimation(edit_tv);
		AnimationController.addScaleAnimation(delete_tv);
	}

	@Override
	public void onGetDoctorVisitPlanSuc(List<DoctorVisitPlanItemJsonBean> list) {
		if(loadingDia!=null)loadingDia.dismiss();
		updateViewByBean(list);
		updateAddressView();
	}
	@Override
	public void onGetDoctorVisitPlanFai(String errorstr) {
		if(loadingDia!=null)loadingDia.dismiss();
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Reads the list field handed to the task, not the callback argument. removeAllViews keeps
	 * repeated loads from stacking rows. Entries with a null title are skipped, and
	 * "title:address" pairs already seen are dropped by the set. The "ad" label is shown only when
	 * at least one row was added.
	 */
	private void updateAddressView(){
		if(!list.isEmpty()){
			address_detail_ll.setVisibility(View.VISIBLE);
			address_detail_ll.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			Set<String> set = new HashSet<String>();
			boolean add = false;
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).getDoctorWorkAddressTitle() != null){
					String tmp = list.get(i).getDoctorWorkAddressTitle()+":"+list.get(i).getDoctorWorkAddress();
					if(set.add(tmp)){
						add = true;
						View view = inflater.inflate(R.layout.doctor_visit_plan_address_item, address_detail_ll, false);
						TextView doc_address_name_tv = (TextView) view.findViewById(R.id.doc_address_name_tv);
						TextView doc_address_value_tv = (TextView) view.findViewById(R.id.doc_address_value_tv);
						doc_address_name_tv.setText(list.get(i).getDoctorWorkAddressTitle());
						doc_address_value_tv.setText(list.get(i).getDoctorWorkAddress());
						address_detail_ll.addView(view);
					}else{
						Log.i("tag", "有重复数据");
					}
				}
			}
			set.clear();
			if(add){
				ad.setVisibility(View.VISIBLE);
			}else{
				ad.setVisibility(View.GONE);
			}
		}else{
			address_detail_ll.setVisibility(View.GONE);
		}
		
	}
	
}
