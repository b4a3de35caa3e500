/*
 * Loads the profile once on creation and fills four rows. Each row carries an UpdatePersonalType
 * tag, so one click handler can open an input dialog for any field and start the save task. The
 * typed value stays in newValue until the save succeeds. The success callback then uses the
 * returned type's ordinal to pick both the row and its label.
 */
package com.gu.patientclient.tab.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.jsonbean.PersonalInfoJsonBean;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.me.task.GetPersonalInfoTask;
import com.gu.patientclient.tab.me.task.UpdatePersonalInfoTask;
import com.gu.patientclient.tab.me.task.UpdatePersonalInfoTask.UpdatePersonalType;

/**
 * Shows the user's gender, birthday, height and weight; tapping one asks for a new value and saves it.
 */
public class PersonalInfomationActivity extends Activity implements View.OnClickListener,
		GetPersonalInfoTask.GetPersonalInfoDelegator, UpdatePersonalInfoTask.UpdatePersonalInfoDelegator {
	/** Row labels, in the order of UpdatePersonalType. */
	private static final String[] LABELS = { "性别：", "生日：", "身高：", "体重：" };
	/**
	 * Indexed like LABELS and UpdatePersonalType, so a type's ordinal finds its row.
	 */
	private final TextView[] rows = new TextView[LABELS.length];
	/** The value being saved, shown once the save succeeds. */
	private String newValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_infomation);
		findViewById(R.id.arrow_back).setOnClickListener(this);
		// This order must match LABELS and the first four UpdatePersonalType constants, because
		// index i ties all three together.
		int[] ids = { R.id.gender_tv, R.id.birthday_tv, R.id.height_tv, R.id.weight_tv };
		for (int i = 0; i < rows.length; i++) {
			rows[i] = (TextView) findViewById(ids[i]);
			rows[i].setTag(UpdatePersonalType.values()[i]);
			rows[i].setOnClickListener(this);
		}
		new GetPersonalInfoTask(getApplicationContext(), this).execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back) {
			finish();
			return;
		}
		// Every clickable view other than the back arrow was given a type as its tag in onCreate,
		// so this cast holds.
		final UpdatePersonalType type = (UpdatePersonalType) v.getTag();
		final EditText ed = new EditText(this);
		new AlertDialog.Builder(this).setTitle(LABELS[type.ordinal()]).setView(ed).setNegativeButton("取消", null)
				.setPositiveButton("确定", (dialog, which) -> {
					newValue = ed.getText().toString();
					// Inside the lambda, this is still the activity, which receives the save
					// result.
					new UpdatePersonalInfoTask(getApplicationContext(), newValue, type, this).execute();
				}).show();
	}

	@Override
	public void onGetPersonalInfoSuc(PersonalInfoJsonBean bean) {
		// Listed in LABELS order; for a height of 170, row 2 reads "身高：170".
		String[] values = { bean.getGender(), bean.getBirthday(), bean.getBodyType_height(), bean.getBodyType_weight() };
		for (int i = 0; i < rows.length; i++) {
			rows[i].setText(LABELS[i] + values[i]);
		}
	}

	@Override
	public void onGetPersonalInfoFai(String str) {
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onUpdatePersonalInfoSuc(UpdatePersonalType type) {
		// The row shows newValue, the text typed before the save started, not a value read back
		// from the server.
		rows[type.ordinal()].setText(LABELS[type.ordinal()] + newValue);
	}

	@Override
	public void onUpdatePersonalInfoFai(String str) {
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	}
}
