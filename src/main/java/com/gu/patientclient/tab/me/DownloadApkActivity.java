/*
 * Shows the progress of an app package download and lets the user install it or leave once the
 * download ends. onCreate starts a DownloadApkTask that updates the progress bar and percent text
 * itself and reports back through onDownloadApkSuc or onDownloadApkFai. The isloading flag is set
 * before the task starts and cleared by either callback, and it blocks back navigation until then.
 * The bottom button stays unclickable until a callback relabels it, and onClick picks its action
 * from that label.
 */
package com.gu.patientclient.tab.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.AppApplication;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.DownloadApkTask;
import com.gu.patientclient.R;

public class DownloadApkActivity  extends Activity implements DownloadApkTask.DownloadApkTaskDelegator , View.OnClickListener{
	/**标记*/
	private static final String TAG = "DownloadApkActivity"+".class" ;
	
	private ProgressBar pb ;
	private TextView tv , btn_tv , show_tv;
	private ImageView arrow_back ;
	private DownloadApkTask task ;
	private boolean isloading = false ;
	private String downloadVersion ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		setContentView(R.layout.downloading_apk_layout) ;
		
		pb = (ProgressBar) findViewById(R.id.apk_download_pb) ;
		tv = (TextView) findViewById(R.id.apk_download_tv) ;
		show_tv = (TextView) findViewById(R.id.show_tv) ;
		btn_tv = (TextView) findViewById(R.id.btn_tv) ;
		arrow_back = (ImageView) findViewById(R.id.arrow_back) ;
		arrow_back.setOnClickListener(this) ;
		btn_tv.setOnClickListener(this) ;
		
		// Kept unclickable while downloading; each callback re-enables it.
		btn_tv.setClickable(false) ;
		
		// Read before the download starts so the version recorded on success is the one current
		// when it began.
		downloadVersion = DataManager.getInstance().getLastestVersion(getApplicationContext()) ;
		
		//开启异步下载任务
		isloading = true ;
		task = new DownloadApkTask(getApplicationContext() , pb , tv , this) ;
		task.execute() ;
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if(isloading){
			toast("正在下载，请稍后！") ;
		}else{
			super.onBackPressed();
		}
	}
	
	private void toast(String content){
		Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show() ;
	}

	@Override
	public void onDownloadApkSuc() {
		isloading = false ;
		
		// Records which version's package was fetched; the failure path stores an empty string
		// instead.
		DataManager.getInstance().saveApkDownloadVersion(getApplicationContext(), downloadVersion) ;
		
		pb.setProgress(100) ;
		tv.setText("100%") ;
		btn_tv.setClickable(true) ;
		// Sets the background drawable to level 1, the same state the failure path uses.
		btn_tv.getBackground().setLevel(1) ;
		btn_tv.setText("安装") ;
		show_tv.setText("下载完成，是否安装？") ;
		
	}

	@Override
	public void onDownloadApkFai() {
		isloading = false ;
		
		DataManager.getInstance().saveApkDownloadVersion(getApplicationContext(), "") ;
		
		btn_tv.setClickable(true) ;
		btn_tv.getBackground().setLevel(1) ;
		btn_tv.setText("返回") ;
		show_tv.setText("下载失败") ;
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_tv){
			// The label acts as state: the return text is set only on failure and the install text
			// only on success, so each branch runs only after its callback.
			if(btn_tv.getText().toString().equals("返回")){
				((AppApplication)getApplication()).setTask(null) ;
				finish() ;
			}else if(btn_tv.getText().toString().equals("安装")){
				((AppApplication)getApplication()).setTask(null) ;
				DataManager.getInstance().setupAPK(getApplicationContext()) ;
				finish() ;
			}
		}else if(v.getId()==R.id.arrow_back){
			// Same guard as onBackPressed: leaving is refused while the task is running.
			if(isloading){
				toast("正在下载，请稍后！") ;
			}else{
				((AppApplication)getApplication()).setTask(null) ;
				finish() ;
			}
		}
	}
}
