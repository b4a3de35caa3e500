package com.gu.patientclient.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.gu.patientclient.R;

/**
 * Plain forum index screen: a title and a back arrow that closes it.
 */
public class ForumIndexActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_index);
		findViewById(R.id.arrow_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
