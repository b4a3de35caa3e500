package com.gu.backendstub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command: starts the backend stand-in on 127.0.0.1, points the app at it through the
 * clinic.server setting, opens the manifest's launcher activity under Robolectric (the host) and prints
 * what the screen shows. Run it with `mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(Integer.getInteger("clinic.port", 0));
		System.setProperty("clinic.server", "http://127.0.0.1:" + server.port());
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, launch).setup().get();
			System.out.println("== " + type.getSimpleName() + " (backend stand-in at " + System.getProperty("clinic.server") + ")");
			print(activity.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				System.out.println((view instanceof EditText ? "[input] " : "") + text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
