/*
 * Timer task that posts one empty message with the stored code to the handler when its timer
 * fires.
 */
package com.gu.patientclient.login.task;

import android.os.Handler;

import java.util.TimerTask;

public class DelayDismissTask extends TimerTask {
	Handler handler;
	int what;

	public DelayDismissTask(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}
	
	@Override
	public void run() {
		if (handler != null) {
			handler.sendEmptyMessage(what);
			// Dropping the handler makes any later run send nothing.
			handler=null;
		}
	}
}
