/*
 * Sends one profile field (gender, birthday, height or weight), chosen by an UpdatePersonalType.
 * The constructor picks the endpoint for the type, doInBackground posts the value with the session
 * cookie, and onPostExecute reports the outcome. On success it passes the type back, so one
 * delegator can handle several kinds of update.
 */
package com.gu.patientclient.tab.me.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class UpdatePersonalInfoTask extends AsyncTask<Void, Void, String>
{
	public interface UpdatePersonalInfoDelegator
	{
		public void onUpdatePersonalInfoSuc(UpdatePersonalType type);

		public void onUpdatePersonalInfoFai(String str);
	}

	public static enum UpdatePersonalType
	{
		GENDER, BIRTHDAY, HEIGHT, WEIGHT
	}

	private UpdatePersonalType type;
	private String arg;
	private String url;
	private static final String GENDER = "gender";
	private static final String BIRTHDAY = "birthday";
	private static final String HEIGHT = "bodyType_height";
	private static final String WEIGHT = "bodyType_weight";
	private UpdatePersonalInfoDelegator delegator;
	private Context context;

	public UpdatePersonalInfoTask(Context context, String arg,
			UpdatePersonalType type, UpdatePersonalInfoDelegator delegator)
	{
		this.delegator = delegator;
		this.arg = arg;
		this.context=context;
		this.type = type;
		// Switching on a null type throws NullPointerException here, so a type is required.
		switch (type)
		{
		case GENDER:
			url = "https://app.patientclient.example/my/profile/update/gender";
			break;
		case BIRTHDAY:
			url = "https://app.patientclient.example/my/profile/update/birthday";
			break;
		case HEIGHT:
			url = "https://app.patientclient.example/my/profile/update/bodyType_height";
			break;
		case WEIGHT:
			url = "https://app.patientclient.example/my/profile/update/bodyType_weight";
			break;
		default:
			break;
		}
	}

	@Override
	protected String doInBackground(Void... params)
	{
		// Height and weight share the third argument slot and are told apart only by url. For
		// WEIGHT with arg "60", the call gets null, null, "60" and the weight endpoint.
		String cookiestr=DataManager.getInstance().getCookieStr(context);
		// only the argument slot matching the update type is filled
		return HttpController.updatePersonalInfo(url,
				type.equals(UpdatePersonalType.GENDER) ? arg : null,
				type.equals(UpdatePersonalType.BIRTHDAY) ? arg : null,
				type.equals(UpdatePersonalType.HEIGHT)
						|| type.equals(UpdatePersonalType.WEIGHT) ? arg : null,
						cookiestr);
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		// A reply fails only if it is null or contains the exact text "status":false with no space
		// after the colon. Any other body, even one that is not JSON, is reported as success.
		if (result == null)
			delegator.onUpdatePersonalInfoFai("网络错误!");
		else if (result.indexOf("\"status\":false") != -1)
		{
			delegator.onUpdatePersonalInfoFai("服务端错误");
		} else
		{
			delegator.onUpdatePersonalInfoSuc(type);
		}
		context=null;
		delegator=null;
	}
}
