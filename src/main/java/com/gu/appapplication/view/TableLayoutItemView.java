package com.gu.appapplication.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.gu.appapplication.jsonbean.DoctorVisitPlanItemJsonBean;

/**
 * One cell of the 21-cell visit-plan grid. Its index comes from the layout's android:tag
 * ("0".."20"), kept as an Integer tag so the screen finds it with findViewWithTag(i). A cell
 * shows whether the doctor visits then; a tap toggles its selection and reports it through
 * ClickCallback.
 */
public class TableLayoutItemView extends TextView implements View.OnClickListener {

	public interface ClickCallback {
		void onClicked(int index, boolean selected);
	}

	private static final int COLOR_NO_PLAN = 0xFFFFFFFF;
	private static final int COLOR_PLAN = 0xFFD6F5E5;
	private static final int COLOR_SELECTED = 0xFF2BB673;

	private final int index;
	private boolean hasPlan = false;
	private boolean selected = false;
	private ClickCallback listener;

	public TableLayoutItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		index = Integer.valueOf(String.valueOf(getTag()));
		setTag(index);
		setGravity(Gravity.CENTER);
		setTextSize(12);
		setOnClickListener(this);
		refresh();
	}

	/** 该时段有出诊：显示出诊地点名称 */
	public void setPlan(DoctorVisitPlanItemJsonBean bean) {
		hasPlan = true;
		setText(bean.getDoctorWorkAddressTitle() == null ? "出诊" : bean.getDoctorWorkAddressTitle());
		refresh();
	}

	public void setNoPlan() {
		hasPlan = false;
		setText("");
		refresh();
	}

	public void setListener(ClickCallback listener) {
		this.listener = listener;
	}

	/** 解除回调，界面销毁时调用 */
	public void clear() {
		listener = null;
	}

	@Override
	public void onClick(View v) {
		selected = !selected;
		refresh();
		if (listener != null) {
			listener.onClicked(index, selected);
		}
	}

	private void refresh() {
		setBackgroundColor(selected ? COLOR_SELECTED : hasPlan ? COLOR_PLAN : COLOR_NO_PLAN);
		setTextColor(selected ? 0xFFFFFFFF : 0xFF2BB673);
	}
}
