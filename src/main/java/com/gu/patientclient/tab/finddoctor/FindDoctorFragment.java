/*
 * Hosts a screen of three image buttons, each of which opens another activity: a code-scan screen,
 * a doctor list or a forum index. onCreateView inflates the layout, wires the buttons to this
 * fragment's onClick and registers the view with MainActivity's pager at index 2. The scan button
 * also shows a horizontal loading dialog, which is kept in a field and closed in onPause once the
 * new activity covers this one.
 */
package com.gu.patientclient.tab.finddoctor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dtr.zxing.activity.CaptureActivity;
import com.gu.appapplication.controller.DialogController;
import com.gu.patientclient.R;
import com.gu.patientclient.forum.ForumIndexActivity;
import com.gu.patientclient.main.MainActivity;

public class FindDoctorFragment extends Fragment implements View.OnClickListener {
	
	private ImageView report_doc_iv,self_find_doc_iv;
	private ImageView forum_btn;
	View content;
	/**
	 * Created only on the scan-button click and released in onPause; null at any other time.
	 */
	private Dialog startQcodeDia;
	
	public static Fragment getInstance() {
		
		System.out.println("NEW FindDoctorFragment.getInstance()");
		
		return new FindDoctorFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		System.out.println("FindDoctorFragment.onCreateView()");
		
		View view = inflater.inflate(R.layout.fragment_find_doctor_layout, container, false);
		
		init(view);
		
		((MainActivity)getActivity()).getViewPager().setObjectForPosition(view, 2);
		
		return view;
	}
	@Override
	public void onResume() {
		
		System.out.println("FindDoctorFragment.onResume()");
		
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		// The launched activity pauses this fragment, which is when the loading dialog is closed;
		// nulling it stops a later pause from dismissing it twice.
		if(startQcodeDia != null) {
			startQcodeDia.dismiss();
			startQcodeDia = null;
		}
	}
	@Override
	public void onDestroyView() {
		System.out.println("FindDoctorFragment.onDestroyView()");
		
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		System.out.println("--------DESTROY-----------FindDoctorFragment.onDestroy()");
		super.onDestroy();
	}
	private void init(View view)
	{
		forum_btn = (ImageView) view.findViewById(R.id.forum_btn);

		forum_btn.setOnClickListener(this);
		self_find_doc_iv = (ImageView) view
				.findViewById(R.id.self_find_doc_iv);
		report_doc_iv = (ImageView) view.findViewById(R.id.report_doc_iv);
		self_find_doc_iv.setOnClickListener(this);
		report_doc_iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.report_doc_iv) {
			if (getActivity() != null) {
				// The dialog is built only while the fragment is attached, because it needs the
				// activity as its context.
				startQcodeDia = DialogController.createLoadingDialogHorizontal(
						getActivity(), "请稍后...", null);
				startQcodeDia.show();
			}
			// The intent is built from the application context but started through the fragment,
			// so the new activity opens on the host's task.
			Intent intent = new Intent(getActivity()
					.getApplicationContext(), CaptureActivity.class);
			this.startActivity(intent);
		}else if(v.getId()==R.id.self_find_doc_iv)
		{
			Intent intent = new Intent(getActivity()
					.getApplicationContext(), FindDoctorListActivityNew.class);
			this.startActivity(intent);
		}else if(v.getId()==R.id.forum_btn)
		{
			Intent it = new Intent(getActivity().getApplicationContext(), ForumIndexActivity.class);
			this.startActivity(it);
		}
	}	
}
