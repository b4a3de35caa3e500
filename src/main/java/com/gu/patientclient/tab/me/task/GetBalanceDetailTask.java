/*
 * Loads one page of balance-detail entries, appends them to a list the caller owns, and tells the
 * delegator how many entries this page added. The background step fetches and parses, and
 * onPostExecute only picks the callback. Because the parser fills the caller's list on the
 * background thread, the caller should leave that list alone until a callback arrives.
 */
package com.gu.patientclient.tab.me.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.BalanceDetailJsonBean;

import java.util.List;

public class GetBalanceDetailTask extends AsyncTask<Void, Void, Boolean> {
	public interface GetBalanceDetailTaskDelegator {
		public void onGetBalanceDetailSuc(int addnum);

		public void onGetBalanceDetailFai();
	}

	private int pagerindex;
	private boolean result;
	private GetBalanceDetailTaskDelegator delegator;
	private List<BalanceDetailJsonBean> list;
	private Context context;
	private String resultstr;
	private int historynum;
	private int addnum;

	public GetBalanceDetailTask(Context context, int pagerindex,
			List<BalanceDetailJsonBean> list,
			GetBalanceDetailTaskDelegator delegator) {
		this.delegator = delegator;
		this.context = context;
		this.pagerindex = pagerindex;
		this.list = list;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController.getStringContent(
				context,
				"https://app.patientclient.example/my/finance/balance/detail" + "?pageIndex="
						+ String.valueOf(pagerindex), cookiestr);
		System.out.println("result=" + resultstr);
		if (resultstr == null) {
			return false;
		} else {
			// number of entries in the list before the parser appends to it
			historynum = list.size();
			result = JSONController.parseBalanceDetailList(resultstr, list);
			// For example, a list holding 20 entries before a page that parses 10 more gives
			// historynum 20 and addnum 10. addnum is passed on only when parsing succeeds.
			addnum = list.size() - historynum;
			if (!result)
				return false;
			else
				return true;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result)
			delegator.onGetBalanceDetailSuc(addnum);
		else
			delegator.onGetBalanceDetailFai();
		delegator = null;
	}
}
