/*
 * Shows the balance history as a paged list whose footer row displays progress and status and also
 * acts as a load-more button. GetBalanceDetailTask gets the next page number and the list shared
 * with the adapter, adds the new records to that list and reports how many it added. The loading
 * flag allows only one request at a time, and the page number moves forward only when a page adds
 * records.
 */
package com.gu.patientclient.tab.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gu.appapplication.jsonbean.BalanceDetailJsonBean;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.me.task.GetBalanceDetailTask;

import java.util.ArrayList;
import java.util.List;

public class MyFinanceDetailActivity extends Activity implements GetBalanceDetailTask.GetBalanceDetailTaskDelegator,View.OnClickListener,AdapterView.OnItemClickListener{
/**
 * Shared by the adapter and every GetBalanceDetailTask, which adds records to it; set to null in
 * onDestroy.
 */
private List<BalanceDetailJsonBean> list;
private ListView lv;
private MyFinanceDetailAdapter adapter;
/**
 * Next page to request, starting at 1; it is not advanced after an empty or failed page, so a
 * later tap asks for the same page again.
 */
private int pagerindex;
private ImageView arrow_back;
private LinearLayout tail_ll;
private TextView tail_tv;
private ProgressBar pb;
/**
 * True while a request is running; both callbacks reset it, and onItemClick ignores footer taps
 * while it is set.
 */
private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finance_detail_layout);
		list=new ArrayList<BalanceDetailJsonBean>();
		initView();
		pagerindex=1;
		loading=true;
		new GetBalanceDetailTask(getApplicationContext(), pagerindex, list, this).execute();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		list.clear();
		list=null;
	}
	private void initView(){
		arrow_back=(ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		lv=(ListView) findViewById(R.id.finance_detail_lv);
		lv.setOnItemClickListener(this);
		// The footer is inflated without a parent and added before setAdapter, so it sits after
		// the last item.
		tail_ll=(LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.finance_detail_listview_item_tail, null,false);
		tail_tv=(TextView) tail_ll.findViewById(R.id.finance_detail_lv_tail_tv);
		pb=(ProgressBar) tail_ll.findViewById(R.id.balance_detail_tail_progressBar);
		pb.setVisibility(View.VISIBLE);
		tail_tv.setText("获取中...");
		lv.addFooterView(tail_ll);
		lv.setLayoutAnimation(getAnimationController());
		adapter=new MyFinanceDetailAdapter(getApplicationContext(), list);
		lv.setAdapter(adapter);
		
	}
	@Override
	public void onGetBalanceDetailSuc(int addnum) {
		// onDestroy drops the list, so a page that answers after the screen is gone is ignored.
		if(list==null) return;
		pb.setVisibility(View.GONE);
		// An empty list after a load means there are no records; list.size() is 0 in this message.
		if(list.isEmpty()){
			tail_tv.setText(list.size()+"无条财务信息");
		}else if(addnum!=0){
			// For example, if page 1 adds 10 records, the next request is for page 2, and
			// setSelection(10) scrolls to the footer right after them.
			pagerindex++;
			tail_tv.setText("添加了"+addnum+"条财务信息（点击获取更多）");
			adapter.notifyDataSetChanged();
			lv.setSelection(list.size());
			// The layout animation plays again after every page that adds rows.
			lv.startLayoutAnimation();
		}else if(addnum==0){
			// A non-empty list with zero new records means the end was reached; the footer stays
			// clickable and would ask for the same page again.
			tail_tv.setText("没有更多的条财务信息了");
		}
		loading=false;
		
	}
	@Override
	public void onGetBalanceDetailFai() {
		loading=false;
		pb.setVisibility(View.GONE);
		tail_tv.setText("获取失败");
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.arrow_back){
			finish();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// the footer sits right after the last list item
		if(position==list.size()&&!loading){
			System.out.println("MyFinanceDetailActivity.onClick()");
			loading=true;
			pb.setVisibility(View.VISIBLE);
			tail_tv.setText("获取中...");
			// Passing the same list lets the task add to the records the adapter already shows.
			new GetBalanceDetailTask(getApplicationContext(), pagerindex, list, this).execute();
		}
		
	}
	/**
	 * 生成一个（从左滑入）的动画控制器
	 */
	protected LayoutAnimationController getAnimationController() {
		// Each child fades in and slides in from one width to the left over 300 ms; a delay of 0.3
		// starts each child 90 ms after the one before it, from top to bottom.
		int duration = 300;
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.3f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}

}
