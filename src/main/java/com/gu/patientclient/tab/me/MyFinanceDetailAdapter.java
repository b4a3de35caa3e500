/*
 * Renders a list of balance entries as rows, one entry per row, each with an icon and with a type
 * label and amount coloured by whether the entry is income. The summary, order number and creation
 * time are shown as plain text. getView inflates a row only when no recycled view is given and
 * keeps its child views in a ViewTag set as the row tag. It then hands the position to three
 * helpers, each of which reads the entry from the list again. The list is held as passed, not
 * copied, so the caller must call notifyDataSetChanged after changing it.
 */
package com.gu.patientclient.tab.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gu.appapplication.jsonbean.BalanceDetailJsonBean;
import com.gu.patientclient.R;

import java.util.List;

public class MyFinanceDetailAdapter extends BaseAdapter
{

	private List<BalanceDetailJsonBean> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Appended after the amount text, so an amount of 12.5 shows as 12.5 followed by this sign.
	 */
	private static final String CURRENCY = "￥";
	/**
	 * Holder of the row being bound; getView resets it from each row's tag, so it only matters
	 * during one call.
	 */
	private ViewTag tag;
	
	public MyFinanceDetailAdapter(Context context,List<BalanceDetailJsonBean> list)
	{
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);

	}

	
	
	@Override
	public int getCount()
	{
		// A null list shows as empty instead of failing.
		return list == null?0:list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Child views are looked up once per inflated row; recycled rows reuse the lookups stored
		// in their tag.
		if (convertView == null)
        {
			convertView = inflater.inflate(R.layout.finance_detail_listview_item, parent, false);
			tag = new ViewTag();
			tag.type_iv = (ImageView)convertView.findViewById(R.id.type_iv);
			tag.detail_content_tv =(TextView)convertView.findViewById(R.id.detail_content_tv);
			tag.detail_order_tv = (TextView)convertView.findViewById(R.id.detail_order_tv);
			tag.time_tv = (TextView)convertView.findViewById(R.id.time_tv);
			tag.income_tv = (TextView)convertView.findViewById(R.id.income_tv);
			tag.amount_tv = (TextView)convertView.findViewById(R.id.amount_tv);
			convertView.setTag(tag);
        }

        // Read back on both paths, so new and recycled rows are bound the same way.
        tag = (ViewTag) convertView.getTag();
        chooseDrawable(tag.type_iv,position);
        changeIncomeTv(tag.income_tv,position);
        changeAmountTv(tag.amount_tv,position);
        tag.detail_content_tv.setText(list.get(position).getSummary());
        tag.detail_order_tv.setText(list.get(position).getOrderno());
        tag.time_tv.setText(list.get(position).getCreated());
        
		return convertView;
	}
	
	/**
	 * The icon follows a marker inside the order number, and the first match wins. Income checks
	 * -RD-, -TC-, -ASK-, -ALPR- and spending checks -DRAW- in its place. With no match the row
	 * shows no icon, also on a recycled row. A null order number throws here.
	 */
	private void chooseDrawable(ImageView iv,int position)
	{
		iv.setImageDrawable(null);
		if(list.get(position).isIncome())
		{
			if(list.get(position).getOrderno().indexOf("-RD-") != -1)
			{
				iv.setImageResource(R.drawable.finance_video_detail_income);
			}else if(list.get(position).getOrderno().indexOf("-TC-") != -1)
			{
				iv.setImageResource(R.drawable.finance_phone_detail_income);
			}else if(list.get(position).getOrderno().indexOf("-ASK-") != -1)
			{
				iv.setImageResource(R.drawable.finance_chat_detail_income);
			}else if(list.get(position).getOrderno().indexOf("-ALPR-") != -1)
			{
				iv.setImageResource(R.drawable.finance_alipay_detail_income);
			}
		}else if(!list.get(position).isIncome())
		{
			if(list.get(position).getOrderno().indexOf("-RD-") != -1)
			{
				iv.setImageResource(R.drawable.finance_video_detail);
			}else if(list.get(position).getOrderno().indexOf("-TC-") != -1)
			{
				iv.setImageResource(R.drawable.finance_phone_detail);
			}else if(list.get(position).getOrderno().indexOf("-ASK-") != -1)
			{
				iv.setImageResource(R.drawable.finance_chat_detail);
			}else if(list.get(position).getOrderno().indexOf("-DRAW-") != -1)
			{
				iv.setImageResource(R.drawable.finance_alipay_detail);
			}
		}
	}
	
	/**
	 * Sets the type label and its colour. Both branches set both, so a recycled row never keeps
	 * the other kind's text or colour.
	 */
	private void changeIncomeTv(TextView tv,int position)
	{
		if(list.get(position).isIncome())
		{
			tv.setText("充值");
			tv.setTextColor(context.getResources().getColor(R.color.finance_detail_blue));
		}else if(!list.get(position).isIncome())
		{
			tv.setText("消费");
			tv.setTextColor(context.getResources().getColor(R.color.finance_detail_orange));
		}
	}
	
	/**
	 * Colours the amount like the type label, blue for income and orange otherwise, and always
	 * rewrites the text.
	 */
	private void changeAmountTv(TextView tv,int position)
	{
		if(list.get(position).isIncome())
		{
			tv.setTextColor(context.getResources().getColor(R.color.finance_detail_blue));
		}else if(!list.get(position).isIncome())
		{
			tv.setTextColor(context.getResources().getColor(R.color.finance_detail_orange));
		}
		tv.setText(list.get(position).getAmount() + CURRENCY);
	}
	
	/**
	 * Holds one row's child views so getView does not search the layout again when the row is
	 * reused.
	 */
	class ViewTag
	{
		ImageView type_iv;
		TextView  detail_content_tv;
		TextView  detail_order_tv;
		TextView  time_tv;
		TextView  income_tv;
		TextView  amount_tv;
	}
}
