/*
 * Checks that NicknameValidTask reports a free nickname as valid, a taken one as invalid, and a
 * failed request through its fail callback.
 */
package com.gu.patientclient.register;

import static org.junit.Assert.assertEquals;

import com.gu.patientclient.BackendTest;
import com.gu.patientclient.register.task.NicknameValidTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NicknameValidTaskTest extends BackendTest {

	private String check(String nickname) {
		List<String> calls = new ArrayList<>();
		new NicknameValidTask(app, nickname, new NicknameValidTask.NicknameValidTaskDelegator() {
			public void onNicknameValidSuc(boolean isValid) { calls.add("valid " + isValid); }
			public void onNicknameValidFai() { calls.add("fail"); }
		}).execute();
		// Callbacks arrive on the main looper, which waitUntil runs; only the first call is
		// returned.
		waitUntil(() -> !calls.isEmpty());
		return calls.get(0);
	}

	@Test
	public void freeNicknameIsValidTakenIsNotNetworkErrorFails() {
		assertEquals("valid true", check("李 小红"));
		assertEquals("valid false", check("张小明"));
		// Points requests at port 1 on the loopback, so the request cannot reach the test backend.
		System.setProperty("clinic.server", "http://127.0.0.1:1");
		assertEquals("fail", check("李小红"));
	}
}
