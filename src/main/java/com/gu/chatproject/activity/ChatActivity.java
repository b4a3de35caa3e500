package com.gu.chatproject.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gu.patientclient.R;

/**
 * Plain chat screen titled with the "tonickname" extra; the back arrow closes it.
 */
public class ChatActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		findViewById(R.id.arrow_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("tonickname"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
