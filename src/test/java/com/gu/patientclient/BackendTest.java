package com.gu.patientclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.gu.appapplication.controller.HttpController;
import com.gu.backendstub.BackendServer;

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

	@Before
	public void startBackend() {
		server = BackendServer.start(0);
		System.setProperty("clinic.server", "http://127.0.0.1:" + server.port());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopBackend() {
		server.stop();
		System.clearProperty("clinic.server");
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
