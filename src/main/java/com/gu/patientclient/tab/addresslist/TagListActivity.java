package com.gu.patientclient.tab.addresslist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.gu.patientclient.R;

/**
 * Plain contact tag list screen: a title and a back arrow that closes it.
 */
public class TagListActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_list);
		findViewById(R.id.arrow_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
