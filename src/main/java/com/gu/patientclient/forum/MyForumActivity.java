package com.gu.patientclient.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gu.patientclient.R;

/**
 * Plain "my posts" screen for the user given by the "personid" extra; the back arrow closes it.
 */
public class MyForumActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_forum);
		findViewById(R.id.arrow_back).setOnClickListener(this);
		((TextView) findViewById(R.id.content_tv)).setText("用户编号：" + getIntent().getStringExtra("personid") + "\n暂无帖子");
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
