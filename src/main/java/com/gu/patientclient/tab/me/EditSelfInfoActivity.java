/*
 * Lets the user change their display name and avatar, uploads each change with a background task,
 * and hands changed values back to the caller. Name edits go through a dialog whose confirm and
 * cancel buttons are routed into this activity's onClick. The avatar arrives from
 * PicChooseAndClipActivity as a cropped file path in onActivityResult. Each upload shows
 * loadingDialog, which the matching success or failure callback dismisses. The callbacks set the
 * updated values and changed flags that selfFinish turns into the result Intent.
 */
package com.gu.patientclient.tab.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.data.DataManager;
import com.gu.imagescan.PicChooseAndClipActivity;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.me.task.ChangeNameTask;
import com.gu.patientclient.tab.me.task.ChangeUserHeadTask;

import java.io.File;

public class EditSelfInfoActivity extends Activity implements View.OnClickListener, ChangeNameTask.ChangeNameTaskDelegator,
		ChangeUserHeadTask.ChangeUserHeadTaskDelegator {
	private ImageView arrow_back;
	private LinearLayout edit_name_ll, edit_head_ll;
	private Dialog editNameDialog ,loadingDialog;
	/**
	 * Holds the submitted name; it is copied into updateName only when the server confirms.
	 */
	private String edName ="" ;
	private static int REQUEST_CHOOSE_PIC = 3;
	/**上一界面更新后的值*/
	private String updateName = "";
	private String updatePath = "";
	/**
	 * Last cropped image path; onChangeHeaderSuc copies it into updatePath.
	 */
	private String path = "" ;
	private boolean headChanged = false;
	private boolean nameChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_myinfo_layout);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		edit_name_ll = (LinearLayout) findViewById(R.id.edit_name_ll);
		edit_head_ll = (LinearLayout) findViewById(R.id.edit_head_ll);

		edit_head_ll.setOnClickListener(this);
		arrow_back.setOnClickListener(this);
		edit_name_ll.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		selfFinish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back) {
			selfFinish();
		} else if (v.getId() == R.id.edit_name_ll) {
			// The dialog gets this activity as its click listener, so its confirm_tv and cancel_tv
			// clicks arrive in this same method.
			editNameDialog = DialogController.createChangeNameDialog(EditSelfInfoActivity.this, this, edit_name_ll) ;
			editNameDialog.show() ;
		} else if (v.getId() == R.id.edit_head_ll) {
			Intent intent = new Intent(getApplicationContext(), PicChooseAndClipActivity.class);
			startActivityForResult(intent, REQUEST_CHOOSE_PIC);
		} else if(v.getId()==R.id.confirm_tv){//确定名字更改
			EditText ed = (EditText) editNameDialog.findViewById(R.id.editname_ed) ;
			// Empty input leaves the dialog open and only shows a toast.
			if(ed.getText()==null||ed.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(), "请输入一个名字", Toast.LENGTH_LONG).show() ;
			}else{
				edName = ed.getText().toString() ;
				editNameDialog.dismiss() ;
				// Dismissed by onChangeNameSuc or onChangeNameFai.
				loadingDialog = DialogController.createLoadingDialogHorizontal(this, "名字更新中...", null) ;
				loadingDialog.show() ;
				new ChangeNameTask(getApplicationContext(), ed.getText().toString(), this).execute() ;
			}
		}else if(v.getId()==R.id.cancel_tv){//对话框取消按钮
			editNameDialog.dismiss() ;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == REQUEST_CHOOSE_PIC) && (resultCode == RESULT_OK)) {
			if (data != null) {
				// The upload starts only if the returned file exists; otherwise nothing happens
				// and no dialog is shown.
				path = data.getStringExtra("clippath");
				File f = new File(path);
				if (f.exists()) {
					loadingDialog = DialogController.createLoadingDialogHorizontal(this, "头像更新中...", null) ;
					loadingDialog.show() ;
					new ChangeUserHeadTask(getApplicationContext(), f, this).execute();
				}
			}
		}
	}

	@Override
	public void onChangeNameSuc() {
		loadingDialog.dismiss() ;
		updateName = edName;
		nameChanged = true;

		Toast.makeText(getApplicationContext(), "更新姓名成功！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onChangeNameFai(String errostr) {
		loadingDialog.dismiss() ;
		// A failure also clears an earlier successful change, so a name success followed by a
		// failure leaves nameChanged false and no realName extra on exit.
		updateName = "";
		nameChanged = false;
		Toast.makeText(getApplicationContext(), errostr, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onChangeHeaderSuc() {
		loadingDialog.dismiss() ;
		updatePath = path;
		headChanged = true;
		// The cookie id must be numeric text, since Long.valueOf throws otherwise.
		long id = Long.valueOf(DataManager.getInstance().getCookieId(getApplicationContext())).longValue() ;
		// cached avatar url of the current user, removed so the new picture is loaded
		String key = "http://pic.example/u/" + id % 1000L + "/" + id + "/avatar.jpg";
		ImageLoader.getInstance().clearItem(key) ;
		Toast.makeText(getApplicationContext(), "更新头像成功！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onChangeHeaderFai(String errostr) {
		loadingDialog.dismiss() ;
		updatePath = "";
		headChanged = false;
		Toast.makeText(getApplicationContext(), errostr, Toast.LENGTH_SHORT).show();
	}

	private void selfFinish() {
		Intent data = new Intent();
		// Extras are added only for the parts that changed: clippath for the avatar, realName for
		// the name.
		if (headChanged) {
			data.putExtra("clippath", updatePath);
		}
		if (nameChanged) {
			data.putExtra("realName", updateName);
		}
		// Back and the arrow both end here, returning RESULT_OK when anything changed and
		// RESULT_CANCELED otherwise.
		if ((headChanged) || (nameChanged))
			setResult(RESULT_OK, data);
		else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
