/*
 * Downloads the installer package in the background and writes it to DataManager's APK file in
 * fixed blocks. While it writes, it reports percent progress to a progress bar and a label on the
 * UI thread, then tells the delegate whether it succeeded. The constructor registers the task with
 * the application object before execute is called.
 */
package com.gu.appapplication.data;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.HttpController;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载新版本安装包并写入 DataManager.getApkFile()，写入时在进度条和文字上显示百分比。
 * 创建时把自己交给AppApplication保存。
 */
public class DownloadApkTask extends AsyncTask<Void, Integer, Boolean> {

	private static final String APK_URL = "http://app.clinic.example/patient/download/android";
	/**
	 * Write block size in bytes; each block produces one progress update.
	 */
	private static final int BLOCK = 8192;

	/** 回调接口 */
	public interface DownloadApkTaskDelegator {
		public void onDownloadApkSuc();

		public void onDownloadApkFai();
	}

	private Context context;
	private ProgressBar pb;
	private TextView tv;
	private DownloadApkTaskDelegator delegator;

	public DownloadApkTask(Context context, ProgressBar pb, TextView tv, DownloadApkTaskDelegator delegator) {
		this.context = context;
		this.pb = pb;
		this.tv = tv;
		this.delegator = delegator;
		((AppApplication) context.getApplicationContext()).setTask(this);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The whole body is fetched into memory first; null counts as a failed download.
		byte[] apk = HttpController.download(APK_URL);
		if (apk == null) {
			return false;
		}
		try (FileOutputStream out = new FileOutputStream(DataManager.getInstance().getApkFile(context))) {
			int done = 0;
			while (done < apk.length) {
				int n = Math.min(BLOCK, apk.length - done);
				out.write(apk, done, n);
				done += n;
				// Example with 20000 bytes: blocks of 8192, 8192 and 3616 report 40, 81 and 100
				// percent. The 100L makes the multiplication long, so large files do not overflow
				// int.
				publishProgress((int) (done * 100L / apk.length));
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Runs on the UI thread, so touching the views here is allowed.
		pb.setProgress(values[0]);
		tv.setText(values[0] + "%");
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// False covers both a null download and an IOException while writing; in either case
		// exactly one delegate callback runs, on the UI thread.
		if (result) {
			delegator.onDownloadApkSuc();
		} else {
			delegator.onDownloadApkFai();
		}
	}
}
