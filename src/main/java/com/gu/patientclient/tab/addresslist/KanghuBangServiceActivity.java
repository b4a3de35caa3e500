package com.gu.patientclient.tab.addresslist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gu.patientclient.R;

/**
 * Plain screen of a 康护帮 service channel, titled with the "channelName" extra; the back arrow
 * closes it.
 */
public class KanghuBangServiceActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kanghu_bang_service);
		findViewById(R.id.arrow_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("channelName"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
