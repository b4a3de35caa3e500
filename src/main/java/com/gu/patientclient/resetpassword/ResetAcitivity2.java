package com.gu.patientclient.resetpassword;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.HttpController;
import com.gu.patientclient.R;
import com.gu.patientclient.login.LoginActivity;

/**
 * Second step of resetting the password: asks for the new password of the "account" extra (the
 * phone number, checked by ResetAcitivity1), saves it, then opens the sign-in screen with the phone
 * filled in.
 */
public class ResetAcitivity2 extends Activity implements View.OnClickListener {
	private EditText pw_ed;
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_acitivity2);
		findViewById(R.id.arrow_back).setOnClickListener(this);
		findViewById(R.id.save_tv).setOnClickListener(this);
		pw_ed = (EditText) findViewById(R.id.pw_ed);
		account = getIntent().getStringExtra("account");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back) {
			finish();
		} else if (v.getId() == R.id.save_tv) {
			String pw = pw_ed.getText().toString();
			String error = pwError(pw);
			if (error != null) {
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
			} else {
				new SavePwTask().execute(pw);
			}
		}
	}

	/** The registration rule: 7-12 letters or digits; null when the password is valid. */
	private String pwError(String pw) {
		if (pw.length() <= 6 || pw.length() > 12) {
			return "密码必须是7-12位";
		}
		if (pw.startsWith(" ") || pw.endsWith(" ")) {
			return "密码起始和结束不能是空格";
		}
		if (!pw.matches("[0-9a-zA-Z]+")) {
			return "密码只能包含数字和字母";
		}
		return null;
	}

	/** Saves the new password for the account (form POST). */
	class SavePwTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... pw) {
			return HttpController.resetPassword("https://api.clinic.example/resetpw/save", account, pw[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (HttpController.checkStatus(result)) {
				Toast.makeText(getApplicationContext(), "密码重置成功", Toast.LENGTH_SHORT).show();
				((AppApplication) getApplication()).setpTel(account);
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), result == null ? "请检测网络连接状态" : HttpController.getMessage(result),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
