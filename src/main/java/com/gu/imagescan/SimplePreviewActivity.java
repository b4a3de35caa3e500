package com.gu.imagescan;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gu.patientclient.R;

/**
 * Shows the image file whose path is the "bitmapkey" extra; the back arrow closes it.
 */
public class SimplePreviewActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_preview);
		findViewById(R.id.arrow_back).setOnClickListener(this);
		((ImageView) findViewById(R.id.preview_iv)).setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("bitmapkey")));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
