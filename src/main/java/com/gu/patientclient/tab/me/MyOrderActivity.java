/*
 * Shows the user's orders in a list filled by a background load started in onCreate. onCreate
 * creates an empty list, binds the inner adapter to it, shows a loading dialog and starts
 * GetOrderTask with that same list and this activity as delegate. The task reports back through
 * onGetOrderSuc or onGetOrderFai, and each of them dismisses the dialog. On success with a nonzero
 * count the list is shown and redrawn; with a count of zero it is hidden. The inner adapter reads
 * the activity's list field directly, and getCount treats the null that onDestroy leaves behind as
 * empty.
 */
package com.gu.patientclient.tab.me;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.jsonbean.OrderJsonBean;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.me.task.GetOrderTask;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends Activity implements GetOrderTask.GetOrderTaskDelegator,View.OnClickListener {
	
	private ListView order_lv;
	private List<OrderJsonBean> datalist;
	private Adapter adapter;
	private Dialog loadingDia;
	private ImageView arrow_back;
	private RelativeLayout top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_layout);
		
		top = (RelativeLayout) findViewById(R.id.top);
		arrow_back = (ImageView)findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		
		order_lv = (ListView)findViewById(R.id.order_lv);
		datalist = new ArrayList<OrderJsonBean>();
		adapter = new Adapter();
		order_lv.setAdapter(adapter);
		loadingDia = DialogController.createLoadingDialogHorizontal(this, "加载中", top);
		loadingDia.show();
		// The task is given the very list the adapter reads. On success only a redraw is
		// requested, and no new list is passed.
		new GetOrderTask(getApplicationContext(), datalist, this).execute();
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here as well, in case the task has not yet reported back.
		loadingDia.dismiss();
		datalist.clear();
		datalist = null;
	}
	
	class Adapter extends BaseAdapter{

		private LayoutInflater inflater;
		private ViewTag tag;
		private TextView tv;
		private LinearLayout ll;
		
		public Adapter() {
			inflater = LayoutInflater.from(getApplicationContext());
		}
		
		@Override
		public int getCount() {
			// Gives zero rows once onDestroy has set the list to null.
			return datalist == null?0:datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.myorder_item_layout, parent,false);
				tag = new ViewTag();
				// tv and ll only carry each found view into the tag.
				tv = (TextView) convertView.findViewById(R.id.order_num_tv);
				tag.order_num_tv = tv;
				tv = (TextView) convertView.findViewById(R.id.order_start_time_tv);
				tag.order_start_time_tv = tv;
				tv = (TextView) convertView.findViewById(R.id.order_name_tv);
				tag.order_name_tv = tv;
				tv = (TextView) convertView.findViewById(R.id.order_status_tv);
				tag.order_status_tv = tv;
				tv = (TextView) convertView.findViewById(R.id.order_time_tv);
				tag.order_time_tv = tv;
				ll = (LinearLayout)convertView.findViewById(R.id.order_time_ll);
				tag.order_time_ll = ll;
				convertView.setTag(tag);
			}
			
			tag = (ViewTag)convertView.getTag();
			
			tag.order_num_tv.setText(datalist.get(position).getOrderno());
			tag.order_start_time_tv.setText(datalist.get(position).getCreated());
			// Orders without an end time hide the whole end-time block. The VISIBLE branch is
			// needed because a recycled row may have been hidden.
			if(datalist.get(position).getEndTime() == null)
			{
				tag.order_time_ll.setVisibility(View.GONE);
			}else
			{
				tag.order_time_ll.setVisibility(View.VISIBLE);
				tag.order_time_tv.setText(datalist.get(position).getEndTime());
			}
			tag.order_name_tv.setText(datalist.get(position).getRealName());
			tag.order_status_tv.setText(getStatus(datalist.get(position).getStatus()));
			
			return convertView;
		}
		class ViewTag
		{
			private TextView order_num_tv;
			private TextView order_start_time_tv;
			private TextView order_time_tv;
			private TextView order_name_tv;
			private TextView order_status_tv;
			private LinearLayout order_time_ll;
		}
	}
	@Override
	public void onGetOrderSuc(int datasize) {
		loadingDia.dismiss();
		// A count of 0 hides the list instead of showing an empty one.
		if(datasize != 0)
		{
			order_lv.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}else
		{
			order_lv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onGetOrderFai() {
		loadingDia.dismiss();
		// On failure the list keeps whatever visibility the layout gave it; only the dialog is
		// closed and a message shown.
		Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.arrow_back)
		{
			finish();
		}
	}
	
	/**
	 * Maps the one-letter status codes A, B, C and O to display text. Any other code gives an
	 * empty string, and a null status throws.
	 */
	private String getStatus(String status)
	{
		return status.equals("A")?"未支付":
			status.equals("B")?"已付款":
				status.equals("C")?"取消订单":
					status.equals("O")?"已完成":"";
	}

}
