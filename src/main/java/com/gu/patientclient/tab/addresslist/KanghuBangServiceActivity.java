/*
 * Builds the list adapter over an empty list, starts the push-log download for the channel, and
 * fills the list when the task reports back; a network failure and a reply that cannot be parsed
 * show the same toast.
 */
package com.gu.patientclient.tab.addresslist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.kanghubang.KanghubangData;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.addresslist.task.GetKanghuBangPushMessageTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A 康护帮 service channel, titled with the "channelName" extra: lists the channel's push log
 * (the "channelId" extra); the back arrow closes it.
 */
public class KanghuBangServiceActivity extends Activity implements View.OnClickListener,
		GetKanghuBangPushMessageTask.GetKanghuBangPushMessageTaskDelegator {
	/**
	 * The adapter holds this same list, so entries the parse puts here appear after
	 * notifyDataSetChanged.
	 */
	private List<KanghubangData> list = new ArrayList<KanghubangData>();
	private KanghuBangListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kanghu_bang_service);
		findViewById(R.id.arrow_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("channelName"));
		ListView lv = (ListView) findViewById(R.id.kanghubang_lv);
		adapter = new KanghuBangListAdapter(this, list, lv, null);
		lv.setAdapter(adapter);
		// The application context goes to the task, while this activity itself is passed as the
		// delegator that receives the result.
		new GetKanghuBangPushMessageTask(getApplicationContext(), getIntent().getStringExtra("channelId"), this)
				.execute();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onGetKanghuBangPushMessageSuccess(String result) {
		// A reply that does not parse is treated as a failed download and shows the toast; the
		// list is still refreshed below.
		if (!JSONController.parseKanghuBangList(result, list)) {
			onGetKanghuBangPushMessageFail();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onGetKanghuBangPushMessageFail() {
		Toast.makeText(getApplicationContext(), "获取消息失败，请检查网络", Toast.LENGTH_SHORT).show();
	}
}
