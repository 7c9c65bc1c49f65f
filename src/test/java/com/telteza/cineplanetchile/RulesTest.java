/*
 * Checks three helpers under Robolectric: HSensorFusion turning an orientation into a direction, a
 * vision band and a pixel shift; Tempo's time formatting and countdown; and the Fade and Scale
 * animations that hide or show a view and hand a switched view to a listener. Each test writes
 * what its callbacks hear as strings into the heard list and compares the whole list at the end,
 * so the order of callbacks is checked as well. JUnit builds a new instance for each test, so
 * heard starts empty every time.
 */
package com.telteza.cineplanetchile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.listeners.ISwitchViewsListener;
import com.raltaria.Fade;
import com.raltaria.Scale;
import com.zalriren.lpi.Tempo;
import com.zalriren.lpi.TempoCountdownListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import ufo.sensorfusion.helper.HSensorFusion;
import ufo.sensorfusion.helper.IHSensorFusionListener;

/** The rules under the game, the coupons' countdown and the screens' switches. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final List<String> heard = new ArrayList<String>();

	@Test
	public void sensorFusionGivesDirectionVisionAndShiftFromTheOctants() {
		// The sizes 1000 and 2000 scale the shifts: the expected x values below are tenths of 1000
		// and the y values tenths of 2000.
		HSensorFusion fusion = new HSensorFusion(RuntimeEnvironment.getApplication(), new IHSensorFusionListener() {
			public void onHSensorFusionPositionReady(int direction, int vision, float x, float y) {
				// Math.round rounds halves upward, so a shift of -562.5 is written as -562.
				heard.add(direction + " " + vision + " " + Math.round(x) + " " + Math.round(y));
			}
			public void onHSensorFusionSensorStatus(boolean ready) { }
			public void onHSensorFusionCalibrationNeeded() { }
			public void onHSensorFusionCalibrationReady() { }
		}, 1000, 2000);
		look(fusion, 247.5, -1.5);	// the middle of octant 6 and of band 2
		// For x, 270 is 22.5 degrees past the middle 247.5, which is 5.625 tenths of 1000, or
		// -562.5, written as -562; for y, 667 is 3.33 tenths of 2000, which is 0.3 rad from band
		// 3's middle.
		look(fusion, -90, -0.2);	// west is 270 degrees: octant 6's end; band 3 above its middle
		// Outside every octant and band, x is 0 and y is 7778: 3.5 rad at 200 px per 0.09 rad, as
		// if measured from 0.
		look(fusion, 0, -3.5);		// 0 is in no octant, and that roll in no band
		fusion.translateOctantLeft(10);	// octant 1 is now (350, 35], across north
		// The middle of octant 1 is now 12.5, so 5 degrees is 7.5 below it: 1.875 tenths of 1000
		// is 187.5, written as 188. A roll of -2.5 is band 1's middle, so y is 0.
		look(fusion, 5, -2.5);
		fusion.restoreOctant();
		// After restoreOctant, octant 1 is (0, 45] with middle 22.5, so the same look is 17.5
		// degrees off and gives 437.5, written as 438. This shows the shift was undone.
		look(fusion, 5, -2.5);
		// a tenth of the screen per 4 degrees off the octant's middle, and per 0.09 rad off the band's
		assertEquals("[6 2 0 0, 6 3 -562 -667, 0 0 0 7778, 1 1 188 0, 1 1 438 0]", heard.toString());
	}

	/**
	 * Feeds azimuth (in radians) as element 0, pitch 0 and roll as element 2 straight into
	 * onOrientationChanged, with no sensor involved.
	 */
	private static void look(HSensorFusion fusion, double azimuthDegrees, double roll) {
		fusion.onOrientationChanged(new float[] {(float) Math.toRadians(azimuthDegrees), 0, (float) roll});
	}

	@Test
	public void tempoCountsDownToItsEndUnlessCancelledAndFormatsTime() throws Exception {
		// frames follow the looper's clock instead of moving it on, so no second is skipped
		ShadowChoreographer.setPaused(true);
		Tempo tempo = new Tempo();
		// 3725 seconds is 1 hour, 2 minutes and 5 seconds; hours are not capped at two digits,
		// since 360000 gives 100.
		assertEquals("01:02:05", tempo.secondsToHMSFormat(3725));
		assertEquals("00:00:00", tempo.secondsToHMSFormat(0));
		assertEquals("100:00:00", tempo.secondsToHMSFormat(360000));
		// A stamp taken 5000 ms before elapsedRealtime gives 5, so the result is whole seconds
		// since that stamp.
		assertEquals(5, tempo.getTimeUntilToday(SystemClock.elapsedRealtime() - 5000));

		tempo.setCountDownListener(new TempoCountdownListener() {
			public void onTempoCountdownTimeElapsed(String id, long seconds) {
				heard.add(id + seconds);
			}
			public void onTempoCountdownFinish(String id) {
				heard.add(id + " end");
			}
		});
		// A 2-second countdown reports the seconds left on each tick under its id, then calls
		// finish once.
		tempo.startCountDown("a", 2);
		Api.waitFor("end", () -> heard.contains("a end"));
		// a tick may come before the clock has moved a whole second
		heard.removeIf(h -> h.equals("a2"));
		assertEquals("[a1, a0, a end]", heard.toString());

		heard.clear();
		tempo.startCountDown("b", 2);
		Api.waitFor("a second", () -> heard.contains("b1"));
		// Cancelling right after b1 must stop both the later ticks and the finish call; the
		// two-second wait below gives them time to show up if they were still coming.
		tempo.cancelCountDown();
		long until = SystemClock.uptimeMillis() + 2000;
		Api.waitFor("two more seconds", () -> SystemClock.uptimeMillis() >= until);
		// b2 is dropped for the same reason as a2 above: it may arrive before a whole second has
		// passed.
		heard.removeIf(h -> h.equals("b2"));
		assertEquals("[b1]", heard.toString());
	}

	@Test
	public void fadeAndScaleShowHideAndHandOverTheSwitchedView() throws Exception {
		// setup() brings the activity to resumed, and the root frame attaches a and b to its
		// window, so animations started on them run.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(screen);
		screen.setContentView(root);
		View a = new View(screen), b = new View(screen);
		root.addView(a);
		root.addView(b);
		// The listener records "switch to b" only when the incoming view is b, so the final list
		// shows that each switch handed over b.
		ISwitchViewsListener listener = (out, in) -> heard.add(in == b ? "switch to b" : "switch");
		Fade fade = new Fade(screen, listener, R.anim.fadein, R.anim.fadeout);
		Scale scale = new Scale(screen, listener, R.anim.scale_in, R.anim.scale_out);

		// fade.out gives an animation that leaves a INVISIBLE when it ends.
		a.startAnimation(fade.out(a));
		Api.waitFor("faded out", () -> a.getVisibility() == View.INVISIBLE);
		a.startAnimation(fade.inAndSwitch(a, b));
		// The heard.size() check makes the wait last until the switch listener has also been
		// called.
		Api.waitFor("faded in", () -> a.getVisibility() == View.VISIBLE && heard.size() == 1);

		// b is hidden first so that the wait below sees scale.inAndSwitch make it visible.
		b.setVisibility(View.INVISIBLE);
		a.startAnimation(scale.inAndSwitch(a, b));
		Api.waitFor("switch view shown", () -> b.getVisibility() == View.VISIBLE);
		Api.waitFor("scaled in", () -> a.getVisibility() == View.INVISIBLE);
		// a is shown again because the scale-in left it invisible; otherwise the scaled-out wait
		// would pass on that leftover state.
		a.setVisibility(View.VISIBLE);
		a.startAnimation(scale.outAndSwitch(a, b));
		Api.waitFor("scaled out", () -> a.getVisibility() == View.INVISIBLE && heard.size() == 2);
		assertEquals("[switch to b, switch to b]", heard.toString());
	}
}
