// Stand-in for the push/IM service SDK (LeanCloud com.avos.avoscloud), which Maven Central does not serve.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This device's push installation: a random id, kept in preferences once saved.
 */
public class AVInstallation {

	private static final String PREFS = "avinstallation";
	private static final String KEY_ID = "installationId";

	private static AVInstallation current;

	private final SharedPreferences prefs;
	private final String installationId;

	private AVInstallation(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, null);
		installationId = id != null ? id : UUID.randomUUID().toString().replace("-", "");
	}

	/** Binds the installation to the application; called once before getCurrentInstallation. */
	public static synchronized void initialize(Context context) {
		if (current == null) {
			current = new AVInstallation(context.getApplicationContext());
		}
	}

	public static synchronized AVInstallation getCurrentInstallation() {
		return current;
	}

	public String getInstallationId() {
		return installationId;
	}

	/** Registers the installation: its id is kept from now on. */
	public void saveInBackground() {
		prefs.edit().putString(KEY_ID, installationId).apply();
	}
}
