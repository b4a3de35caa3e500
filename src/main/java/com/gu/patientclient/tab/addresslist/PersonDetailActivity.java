package com.gu.patientclient.tab.addresslist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;
import com.gu.patientclient.R;

/**
 * Plain detail screen of the contact whose id is the "id" extra, looked up in the contacts list;
 * the back arrow closes it.
 */
public class PersonDetailActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detail);
		findViewById(R.id.arrow_back).setOnClickListener(this);
		String id = getIntent().getStringExtra("id");
		for (AddressListItemJsonBean bean : DataManager.getInstance().getUserQueue()) {
			if (id.equals(bean.getId())) {
				((TextView) findViewById(R.id.content_tv)).setText(bean.getDisplayName());
			}
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
