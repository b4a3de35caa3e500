// Stand-in for com.dtr.zxing.activity.CaptureActivity, the camera QR-code scanner of a zxing-based
// library (not on Maven Central). A camera is a device: this screen only says that scanning is not
// available here and closes again.
package com.dtr.zxing.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scanner screen: a title, a note that no camera scanner is available, and a close button.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(Color.BLACK);

		TextView title = new TextView(this);
		title.setText("扫一扫");
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		title.setPadding(0, 40, 0, 40);
		root.addView(title);

		TextView note = new TextView(this);
		note.setText("当前设备没有可用的摄像头，无法扫描二维码");
		note.setTextColor(Color.LTGRAY);
		note.setPadding(40, 40, 40, 40);
		root.addView(note);

		Button close = new Button(this);
		close.setText("返回");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(close);
		setContentView(root);
	}
}
