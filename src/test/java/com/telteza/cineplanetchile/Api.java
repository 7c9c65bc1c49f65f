package com.telteza.cineplanetchile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.rensanor.coverflow.CoverflowAdapter;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiStandIn;

/**
 * Test helper: the API stand-in, up once for the test run, and a wait that runs the main looper
 * while the app's background requests come back.
 */
class Api {

	/** The stand-in's stop, kept JVM-wide: each Robolectric sandbox has its own copy of this class. */
	private static final String STOP = "api.standin.stop";

	static void up() throws IOException {
		if (!System.getProperties().containsKey(STOP)) {
			ApiStandIn api = ApiStandIn.start();
			System.getProperties().put(STOP, (Runnable) api::stop);
		}
	}

	static void down() {
		Runnable stop = (Runnable) System.getProperties().remove(STOP);
		if (stop != null)
			stop.run();
	}

	/** The phone's network location: near the city centre. */
	static void here() {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(-33.45);
		here.setLongitude(-70.66);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	/** The coupons screen as the app reaches it: the billboard's coupons tab. */
	static MyCoupons openCoupons() throws Exception {
		BillboardCoverflow billboard = Robolectric.buildActivity(BillboardCoverflow.class).setup().get();
		billboard.getWindow().getDecorView().findViewWithTag("MyCoupons").performClick();
		return next(billboard, MyCoupons.class);
	}

	/** Starts the activity that the given one started last, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The coverflow of a screen once its items and their images are in. */
	static Gallery coverflow(Activity activity, int items) throws Exception {
		Gallery coverflow = (Gallery) activity.findViewById(com.rensanor.ui_coverflow.R.id.coverflow);
		waitFor("coverflow", () -> {
			if (coverflow.getCount() != items || !coverflow.isShown())
				return false;
			for (int i = 0; i < items; i++)
				if (((CoverflowAdapter) coverflow.getAdapter()).getItem(i) == null)
					return false;
			return true;
		});
		return coverflow;
	}

	/** Whether an AppMsg with that text is on the activity's screen. */
	static boolean messageShown(Activity activity, String text) {
		View message = activity.getWindow().getDecorView().findViewById(android.R.id.message);
		return message != null && message.isShown() && text.equals(((TextView) message).getText().toString());
	}

	/** Taps the AppMsg on the activity's screen. */
	static void tapMessage(Activity activity) {
		((View) activity.getWindow().getDecorView().findViewById(android.R.id.message).getParent()).performClick();
	}

	/**
	 * Runs the main looper until done, at most 30 s. Its clock moves in steps of at most 20 ms and
	 * never ahead of real time, so the countdowns' one-second ticks each see one second go by.
	 */
	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long start = System.nanoTime(), last = start;
		while (System.nanoTime() - start < 30_000_000_000L) {
			long now = System.nanoTime();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.min(now - last, 20_000_000)));
			last = now;
			if (done.call())
				return;
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, false);
	}
}
