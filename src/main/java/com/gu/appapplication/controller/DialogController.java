/*
 * Every public factory goes through create, which hides the keyboard, builds an untitled Dialog
 * from a layout and attaches one shared click listener to the listed button ids. The factories
 * then fill in text views or change cancel rules. Dialogs are returned without being shown, so the
 * caller calls show() and dismisses them from its own onClick.
 */
package com.gu.appapplication.controller;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.gu.patientclient.R;

/**
 * Builds the app's dialogs. Each dialog has its own layout; its buttons call the
 * OnClickListener passed in, and the caller tells them apart by id in onClick. The View argument
 * is a view of the calling screen: when given, the soft keyboard of its window is hidden as the
 * dialog is made.
 */
public class DialogController {

	/** 横向的等待框：转圈和一行文字 */
	public static Dialog createLoadingDialogHorizontal(Context context, String text, View view) {
		// No listener and no button ids are passed, so nothing in the loading dialog is wired for
		// clicks.
		Dialog dialog = create(context, R.layout.dialog_loading, null, view);
		((TextView) dialog.findViewById(R.id.loading_tv)).setText(text);
		// Touching outside does not close it, but the back key still can, because setCancelable is
		// left at its default.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** 医生账号登录患者端时的提示 */
	public static Dialog createStatusErrorDialog(Context context, View.OnClickListener l, View view) {
		return create(context, R.layout.dialog_status_error, l, view,
				R.id.relogin_confirm_tv, R.id.relogin_cancel_tv);
	}

	/** 确认向该号码发送验证码短信 */
	public static Dialog createConfirmSendSMSDialog(Context context, String tel, View.OnClickListener l, View view) {
		Dialog dialog = create(context, R.layout.dialog_confirm_send_sms, l, view,
				R.id.register_tel_confirm_tv, R.id.register_tel_cancel_tv);
		((TextView) dialog.findViewById(R.id.register_tel_number_tv)).setText(tel);
		return dialog;
	}

	/** 号码已注册，询问是否去登录 */
	public static Dialog createConfirmLoginDialog(Context context, String tel, View.OnClickListener l, View view) {
		Dialog dialog = create(context, R.layout.dialog_confirm_login, l, view,
				R.id.register_confirm_relogin_tv, R.id.register_cancel_relogin_tv);
		((TextView) dialog.findViewById(R.id.register_relogin_number_tv)).setText(tel);
		return dialog;
	}

	/** 版本过低，必须更新（不能取消） */
	public static Dialog createMustDownloadDialog(Context context, View.OnClickListener l, View view) {
		Dialog dialog = create(context, R.layout.dialog_must_download, l, view,
				R.id.download_must_uptate_tv, R.id.download_must_logout_tv);
		// setCancelable(false) also blocks the back key and touches outside, so only the two wired
		// buttons' handler can close it.
		dialog.setCancelable(false);
		return dialog;
	}

	/** 新版本已下载，必须安装（不能取消） */
	public static Dialog createMustSetupDialog(Context context, View.OnClickListener l, View view) {
		// Only one button is wired, so the install button is the only way out.
		Dialog dialog = create(context, R.layout.dialog_must_setup, l, view, R.id.setup_confirm_tv);
		dialog.setCancelable(false);
		return dialog;
	}

	/** 有新版本，询问是否下载 */
	public static Dialog createConfirmDownloadDialog(Context context, View.OnClickListener l, View view) {
		return create(context, R.layout.dialog_confirm_download, l, view,
				R.id.download_confirm_tv, R.id.download_cancel_tv);
	}

	/** 修改名字：输入框editname_ed */
	public static Dialog createChangeNameDialog(Context context, View.OnClickListener l, View view) {
		return create(context, R.layout.dialog_change_name, l, view, R.id.confirm_tv, R.id.cancel_tv);
	}

	/** 通讯录长按菜单 */
	public static Dialog createLongClickMenuDialog(Context context, View.OnClickListener l, View view) {
		// Only the edit item gets the listener; other views in this layout are not wired here.
		return create(context, R.layout.dialog_long_click_menu, l, view, R.id.edit);
	}

	/** 余额不足，显示余额和需支付的金额，询问是否充值 */
	public static Dialog createReChargeDialog(Context context, String balance, String amount, View.OnClickListener l, View view) {
		// The balance and amount strings are shown as given, between fixed label and currency
		// text, with no number formatting.
		Dialog dialog = create(context, R.layout.dialog_recharge, l, view,
				R.id.recharge_confirm_tv, R.id.recharge_cancel_tv);
		((TextView) dialog.findViewById(R.id.recharge_balance_tv)).setText("账户余额：" + balance + "元");
		((TextView) dialog.findViewById(R.id.recharge_amount_tv)).setText("还需支付：" + amount + "元");
		return dialog;
	}

	/** 报到方式菜单 */
	public static Dialog createReportMenuDialog(Context context, View.OnClickListener l, View view) {
		return create(context, R.layout.dialog_report_menu, l, view,
				R.id.scan_report_tv, R.id.suifangcode_report_tv);
	}

	/**
	 * Each id in buttonIds must exist in the layout, because findViewById would return null and
	 * setOnClickListener would throw. With no ids, l is not used.
	 */
	private static Dialog create(Context context, int layout, View.OnClickListener l, View view, int... buttonIds) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the window token of the calling screen's view, since the keyboard belongs to
			// that window and not to the new dialog.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		Dialog dialog = new Dialog(context);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		for (int id : buttonIds) {
			dialog.findViewById(id).setOnClickListener(l);
		}
		return dialog;
	}
}
