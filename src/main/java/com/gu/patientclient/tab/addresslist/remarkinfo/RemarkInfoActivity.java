package com.gu.patientclient.tab.addresslist.remarkinfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gu.appapplication.AppApplication;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.addresslist.task.GetRemarkInfoTask;
import com.gu.patientclient.tab.addresslist.task.SaveRemarkInfoTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the remark name, remark and phone of the contact given by the "personid" extra, loaded from
 * the backend when the screen opens (a failed load shows a toast and leaves them empty). A saved
 * remark marks the contacts as changed and closes the screen; a failure shows a toast and stays.
 */
public class RemarkInfoActivity extends Activity implements View.OnClickListener, SaveRemarkInfoTask.SaveRemarkInfoDelegator,
		GetRemarkInfoTask.GetRemarkInfoDelegator {
	private EditText remark_name_ed, remark_ed, phone_ed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark_info);
		findViewById(R.id.arrow_back).setOnClickListener(this);
		findViewById(R.id.save_tv).setOnClickListener(this);
		remark_name_ed = (EditText) findViewById(R.id.remark_name_ed);
		remark_ed = (EditText) findViewById(R.id.remark_ed);
		phone_ed = (EditText) findViewById(R.id.phone_ed);
		new GetRemarkInfoTask(getApplicationContext(), getIntent().getStringExtra("personid"), this).execute();
	}

	@Override
	public void onGetRemarkInfoSuccess(String result) {
		try {
			JSONObject info = new JSONObject(result);
			remark_name_ed.setText(info.getString("remarkName"));
			remark_ed.setText(info.getString("remark"));
			phone_ed.setText(info.getString("phone"));
		} catch (JSONException e) {
			onGetRemarkInfoFail();
		}
	}

	@Override
	public void onGetRemarkInfoFail() {
		Toast.makeText(getApplicationContext(), "获取备注信息失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back) {
			finish();
		} else if (v.getId() == R.id.save_tv) {
			new SaveRemarkInfoTask(getApplicationContext(), remark_name_ed.getText().toString(),
					remark_ed.getText().toString(), phone_ed.getText().toString(),
					getIntent().getStringExtra("personid"), this).execute();
		}
	}

	@Override
	public void onSaveRemarkInfoSuccess(String result) {
		// the task reports every reply here, including a refused one
		if (result.indexOf("\"status\":false") != -1) {
			Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
		} else {
			// the list refreshes from the contacts in memory: give them the new remark name, as the backend does
			String remarkName = remark_name_ed.getText().toString();
			for (AddressListItemJsonBean bean : DataManager.getInstance().getUserQueue()) {
				if (!remarkName.isEmpty() && bean.getId().equals(getIntent().getStringExtra("personid"))) {
					bean.setDisplayName(remarkName);
				}
			}
			((AppApplication) getApplication()).setRemarkNameChanged(true);
			finish();
		}
	}

	@Override
	public void onSaveRemarkInfoFail() {
		Toast.makeText(getApplicationContext(), "保存失败，请检查网络", Toast.LENGTH_SHORT).show();
	}
}
