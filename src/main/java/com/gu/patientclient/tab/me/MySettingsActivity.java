/*
 * Lets the user change their name and avatar, open the personal information screen and check for a
 * newer app version. Clicks from the screen's rows and from the dialogs it builds all arrive in
 * onClick, which dispatches on view id. A rename or an avatar upload runs as a background task
 * whose callbacks dismiss the shared loading dialog and record whether the change succeeded.
 * Leaving by the back arrow or the back key goes through selfFinish. It returns RESULT_OK with the
 * changed name and avatar path as extras, or RESULT_CANCELED when neither changed.
 */
package com.gu.patientclient.tab.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.data.DataManager;
import com.gu.imagescan.PicChooseAndClipActivity;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.me.task.ChangeNameTask;
import com.gu.patientclient.tab.me.task.ChangeUserHeadTask;

import java.io.File;

public class MySettingsActivity extends Activity implements View.OnClickListener ,ChangeNameTask.ChangeNameTaskDelegator , ChangeUserHeadTask.ChangeUserHeadTaskDelegator{
	
	/**
	 * Request code matched in onActivityResult to recognise the picture chooser's reply.
	 */
	private static int REQUEST_CHOOSE_PIC = 3;
	private RelativeLayout verson_update_rl;
	private RelativeLayout edit_name_rl;
	private RelativeLayout personal_information_rl;
	private RelativeLayout edit_header_rl;
	private TextView verson_tv;
	private TextView verson_new_iv;
	private ImageView arrow_back;
	private Dialog confirmSetupDia;
	/**
	 * One loading dialog field shared by the rename and avatar flows; each callback dismisses
	 * whichever dialog was created last.
	 */
	private Dialog loadingDialog;
	private Dialog editNameDialog;

	/**
	 * Name typed into the dialog, kept until onChangeNameSuc copies it into updateName.
	 */
	private String edName = "";
	private String updateName = "";
	private String updatePath = "";
	private String path = "";
	
	/**
	 * Flags read by selfFinish. Each is set on the matching success and cleared on failure, so a
	 * failed retry after a success drops that change from the result.
	 */
	private boolean headChanged = false;
	private boolean nameChanged = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysettings_layout);
		
		verson_new_iv = (TextView) findViewById(R.id.verson_new_iv);
		
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		verson_update_rl = (RelativeLayout) findViewById(R.id.verson_update_rl);

		arrow_back.setOnClickListener(this);
		verson_update_rl.setOnClickListener(this);
		verson_tv = (TextView) findViewById(R.id.verson_tv);
		String version = DataManager.getInstance().getCurrentVersion(getApplicationContext());
		
		verson_tv.setText(version);
		// The new-version marker is set once here and is not refreshed while the screen stays
		// open.
		if(DataManager.getInstance().hasNewVersion(getApplicationContext()))
		{
			verson_new_iv.setVisibility(View.VISIBLE);
		}else
		{
			verson_new_iv.setVisibility(View.GONE);
		}
		
		personal_information_rl = (RelativeLayout) findViewById(R.id.personal_information_rl);
		personal_information_rl.setOnClickListener(this);
		edit_name_rl = (RelativeLayout) findViewById(R.id.edit_name_rl);
		edit_header_rl = (RelativeLayout) findViewById(R.id.edit_header_rl);
		edit_header_rl.setOnClickListener(this);
		edit_name_rl.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.arrow_back)
		{
			selfFinish();
		}else if(v.getId() == R.id.verson_update_rl)
		{
			if(!DataManager.getInstance().hasNewVersion(getApplicationContext()))
			{
				Toast.makeText(getApplicationContext(), "您使用的已经是最新版", Toast.LENGTH_LONG).show();
			}else
			{
				// The activity is passed as the dialog's click listener, which is why the download
				// buttons' ids are handled in this method.
				confirmSetupDia = DialogController.createConfirmDownloadDialog(this,this,null);
				confirmSetupDia.show();
			}
		}else if(v.getId() == R.id.download_confirm_tv)
		{
			confirmSetupDia.dismiss();
			startActivity(new Intent(getApplicationContext(), DownloadApkActivity.class));
		}else if(v.getId() == R.id.download_cancel_tv)
		{
			confirmSetupDia.dismiss();
		}else if(v.getId() == R.id.personal_information_rl)
		{
			Intent intent = new Intent(getApplicationContext(),PersonalInfomationActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.edit_name_rl)
		{
			// The name dialog likewise gets this activity, so its confirm_tv and cancel_tv clicks
			// come back to this method.
			editNameDialog = DialogController.createChangeNameDialog(this, this,edit_name_rl);
			editNameDialog.show();
		}else if(v.getId() == R.id.edit_header_rl)
		{
			Intent intent = new Intent(getApplicationContext(), PicChooseAndClipActivity.class);
			startActivityForResult(intent, REQUEST_CHOOSE_PIC);
		}else if(v.getId() == R.id.confirm_tv)
		{
			EditText ed = (EditText)editNameDialog.findViewById(R.id.editname_ed);
			// An empty entry keeps the dialog open and only shows a prompt.
			if(ed.getText() == null || ed.getText().toString().equals(""))
			{
				Toast.makeText(getApplicationContext(), "请输入一个名字", Toast.LENGTH_LONG).show();
			}else
			{
				// Saved before the task starts because the success callback gets no name back.
				edName = ed.getText().toString();
				editNameDialog.dismiss();
				loadingDialog = DialogController.createLoadingDialogHorizontal(this, "名字更新中...", null);
				loadingDialog.show();
				new ChangeNameTask(getApplicationContext(),ed.getText().toString(),this).execute();
			}
		}else if(v.getId() == R.id.cancel_tv)
		{
			editNameDialog.dismiss();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the chooser or returning no data leaves everything unchanged, and so does a
		// path to a file that does not exist.
		if(requestCode == REQUEST_CHOOSE_PIC && resultCode == Activity.RESULT_OK && data != null)
		{
			path = data.getStringExtra("clippath");
			File f = new File(path);
			if(f.exists())
			{
				loadingDialog = DialogController.createLoadingDialogHorizontal(this, "头像更新中...", null);
				loadingDialog.show();
				new ChangeUserHeadTask(getApplicationContext(), f, this).execute();
			}
		}
	}

	@Override
	public void onChangeNameSuc() {
		loadingDialog.dismiss();
		updateName = edName;
		nameChanged = true;
		Toast.makeText(getApplicationContext(), "更新姓名成功！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onChangeNameFai(String errostr) {
		loadingDialog.dismiss();
		updateName = "";
		nameChanged = false;
		Toast.makeText(getApplicationContext(), errostr, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onChangeHeaderSuc() {
		loadingDialog.dismiss();
		updatePath = path;
		headChanged = true;
		// The cookie id must parse as a number, or Long.valueOf throws.
		long id = Long.valueOf(DataManager.getInstance().getCookieId(getApplicationContext()));
		// drop the cached avatar so the new one is loaded
		String key = "http://pic.example/u/" + id % 1000 + "/" + id + "/avatar.jpg";
		// The evicted key puts the id modulo 1000 before the full id, so id 12345 gives the
		// segments 345 then 12345. It has to equal the key the loader cached the avatar under for
		// the eviction to take effect.
		ImageLoader.getInstance().clearItem(key);
		Toast.makeText(getApplicationContext(), "更新头像成功！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onChangeHeaderFai(String errostr) {
		loadingDialog.dismiss();
		updatePath = "";
		headChanged = false;
		Toast.makeText(getApplicationContext(), errostr, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Both extras can be sent together. For example, a new avatar with a failed rename sends only
	 * clippath, with RESULT_OK.
	 */
	private void selfFinish()
	{
		Intent intent = new Intent();
		if(headChanged)
			intent.putExtra("clippath", updatePath);
		if(nameChanged)
			intent.putExtra("realName", updateName);
		if(!headChanged && !nameChanged)
		{
			setResult(Activity.RESULT_CANCELED);
		}else
		{
			setResult(Activity.RESULT_OK,intent);
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Routes the back key through selfFinish so the result is set exactly as with the back
		// arrow.
		selfFinish();
	}
}
