package com.gu.patientclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataBaseUtil;
import com.gu.appapplication.data.DataManager;
import com.gu.backendstub.BackendServer;

import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a fresh backend stand-in on 127.0.0.1, reached through the clinic.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

	protected static final String PATIENT = "13800000001";
	protected static final String DOCTOR = "13900000002";
	protected static final String PASSWORD = "abc12345";

	protected BackendServer server;
	protected Application app;

	/** Singletons outlive a test under Robolectric: each test starts as a new process. */
	@Before
	public void startBackend() throws Exception {
		for (Class<?> c : new Class<?>[] { DataManager.class, DataBaseUtil.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		server = BackendServer.start(0);
		System.setProperty("clinic.server", "http://127.0.0.1:" + server.port());
		app = RuntimeEnvironment.getApplication();
	}

	/** Background downloads the test started end before the backend goes. */
	@After
	public void stopBackend() throws Exception {
		finishQueuedTasks();
		server.stop();
	}

	/** Waits until the background tasks queued so far have run (their results are then posted to the main looper). */
	protected static void finishQueuedTasks() throws Exception {
		FutureTask<Void> last = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		last.get(10, TimeUnit.SECONDS);
	}

	/** Signs the seed patient in, as LoginTask does, so the cookie is saved. */
	protected void signIn() {
		assertTrue(HttpController.checkStatus(
				HttpController.login(app, "https://app.clinic.example/logon", PATIENT, PASSWORD, "test")));
	}

	/** Runs the main looper until the condition holds: background tasks run on real threads. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
