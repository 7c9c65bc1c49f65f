package com.telteza.cineplanetchile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.BindException;
import java.util.concurrent.Callable;

import stubs.ApiStandIn;

/**
 * Test helper: the API stand-in, up once for the test run, and a wait that runs the main looper
 * while the app's background requests come back.
 */
class Api {

	private static ApiStandIn api;

	static ApiStandIn up() throws IOException {
		if (api == null) {
			try {
				api = ApiStandIn.start();
			} catch (BindException e) {
				// Already serving, started from another sandbox of this run
			}
		}
		return api;
	}

	static void down() {
		if (api != null)
			api.stop();
		api = null;
	}

	/** Whether an AppMsg with that text is on the activity's screen. */
	static boolean messageShown(Activity activity, String text) {
		View message = activity.getWindow().getDecorView().findViewById(android.R.id.message);
		return message != null && message.isShown() && text.equals(((TextView) message).getText().toString());
	}

	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, false);
	}
}
