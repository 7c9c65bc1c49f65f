/*
 * Plays the UFO game end to end, starting from the coupons screen. play() opens coupon 202,
 * follows TransitionGame into Game and pauses the Choreographer. look() then feeds matching
 * accelerometer and magnetometer readings, so the game sees the phone turned to one of 8
 * directions and 3 vision bands. findTarget() scans those 24 positions until the UFO shows with no
 * arrow, tapUfo() touches its centre, and shows() records every text a view displays. The tests
 * cover a win by five taps, a loss on time with retry, calibration pauses, and a phone lacking the
 * sensors.
 */
package com.telteza.cineplanetchile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowView;

import ufo.camera.CameraPreview;
import ufo.lpi.UFO;

/**
 * The UFO's motions end in the view's own onAnimationEnd(), which only real drawing calls: the
 * screen is drawn for real here, its frames kept to the looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	/**
	 * The current test's Game activity, set by play() and read by every helper below.
	 */
	private Game game;

	/** The phone's media, and its accelerometer and magnetic sensor when it has them. */
	static void mediaAndSensors(boolean sensors) {
		// Every media source reports a 35000 ms duration, so the shadows accept whatever the
		// game's MediaPlayers load.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(35000, 0));
		// Without these two sensors the game takes its unsupported-device path, as
		// deviceWithoutTheSensorsIsNotSupported checks.
		if (sensors) {
			shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
			shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		}
	}

	private static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	@Before
	public void api() throws Exception {
		Api.up();
		ShadowView.setUseRealDrawTraversals(true);
	}

	/** From the coupons screen, coupon 202 (a 5 s game) is played. */
	private void play(boolean sensors) throws Exception {
		mediaAndSensors(sensors);
		Api.here();
		MyCoupons coupons = Api.openCoupons();
		Gallery coverflow = Api.coverflow(coupons, 2);
		// Position 1 is selected and awaited before the click, so the click lands on the selected
		// view and opens that coupon's details.
		coverflow.setSelection(1);
		Api.waitFor("selection", () -> coverflow.getSelectedItemPosition() == 1);
		coverflow.performItemClick(coverflow.getSelectedView(), 1, 1);
		Api.waitFor("details", () -> coupons.findViewById(R.id.details_coupon_button_play).isShown());
		coupons.findViewById(R.id.details_coupon_button_play).performClick();
		TransitionGame transition = Api.next(coupons, TransitionGame.class);
		// Waits until TransitionGame has started its next activity, which Api.next then takes as
		// the Game.
		Api.waitFor("game", () -> shadowOf(transition).peekNextStartedActivity() != null);
		// the game's frames follow the looper's clock instead of moving it on
		ShadowChoreographer.setPaused(true);
		game = Api.next(transition, Game.class);
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private int shown(int flipper) {
		return ((ViewFlipper) game.findViewById(flipper)).getDisplayedChild();
	}

	private UFO ufo() {
		// The UFO is main_wrapper's second child; the first is the CameraPreview, as
		// fiveTapsOnTheUfoWin checks.
		return (UFO) ((ViewGroup) game.findViewById(R.id.main_wrapper)).getChildAt(1);
	}

	/** The phone turned to a direction (1 to 8, 45 degrees each) and a vision band (1 to 3). */
	private void look(int direction, int vision) {
		// Direction 3, vision 2 gives azimuth 45*2+22.5 = 112.5 degrees, the middle of the third
		// sector, and roll -3+2-0.5 = -1.5 rad; vision 1 gives -2.5 and vision 3 gives -0.5.
		double azimuth = Math.toRadians(45 * (direction - 1) + 22.5), roll = -3 + vision - 0.5, phi = Math.PI / 2 - azimuth;
		// gravity in the roll's plane, and a magnetic field whose heading is the azimuth
		float[] gravity = {(float) (-Math.sin(roll) * 9.81), 0, (float) (Math.cos(roll) * 9.81)};
		// The field is tilted by the same roll as gravity, and phi sets its horizontal direction.
		float[] magnetic = {(float) (-Math.cos(roll) * Math.cos(phi) * 40), (float) (Math.sin(phi) * 40), (float) (-Math.sin(roll) * Math.cos(phi) * 40)};
		// Both readings carry the current elapsed-real-time stamp, accelerometer first, so a
		// listener combining the latest of each gets a matching pair.
		for (Sensor sensor : new Sensor[] {sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sensorManager().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)})
			shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
					.setValues(sensor.getType() == Sensor.TYPE_ACCELEROMETER ? gravity : magnetic).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		// Idling the main looper runs what the game posts in reaction before the caller checks the
		// screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Looks around until the UFO shows with no arrow; gives that direction and vision. */
	private int[] findTarget() throws Exception {
		int[] found = new int[2];
		// All 24 positions are tried on each poll because the UFO moves while waits run; found
		// keeps the first position where it shows and arrows_wrapper is at child 0.
		Api.waitFor("the UFO", () -> {
			for (int d = 1; d <= 8; d++)
				for (int v = 1; v <= 3; v++) {
					look(d, v);
					if (ufo().isShown() && shown(R.id.arrows_wrapper) == 0) {
						found[0] = d;
						found[1] = v;
						return true;
					}
				}
			return false;
		});
		return found;
	}

	private void tapUfo() {
		UFO ufo = ufo();
		// The touch point is the bitmap's centre: the view's centre, plus the current offset, plus
		// half the bitmap's size.
		float x = ufo.CenterX + ufo.CurrentPosition[0] + ufo.BitmapContent.getWidth() / 2f;
		float y = ufo.CenterY + ufo.CurrentPosition[1] + ufo.BitmapContent.getHeight() / 2f;
		// Down then up at the same point, both at time 0, make one tap on main_wrapper.
		game.findViewById(R.id.main_wrapper).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		game.findViewById(R.id.main_wrapper).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Every text that the view shows from now on. */
	private List<String> shows(int id) {
		List<String> texts = new ArrayList<String>();
		((TextView) game.findViewById(id)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void afterTextChanged(Editable s) {
				texts.add(s.toString());
			}
		});
		return texts;
	}

	/** The preparation counts 3, 2, 1, then the game's countdown starts and the UFO's start motion ends. */
	private void waitForTheGame() throws Exception {
		assertEquals("3", text(R.id.start_game_count_down));
		// Both recorders are attached before waiting, so the preparation's 2, 1 and blank, and the
		// game's 5, are not missed; the local list game hides the field here.
		List<String> preparation = shows(R.id.start_game_count_down), game = shows(R.id.main_count_down);
		Api.waitFor("game time", () -> game.contains("5"));
		// Repeats and any 3 are dropped, leaving the new texts in the order they appeared: 2, 1,
		// then empty.
		assertEquals(Arrays.asList("2", "1", ""), preparation.stream().distinct().filter(t -> !t.equals("3")).collect(Collectors.toList()));
		Api.waitFor("start motion", () -> !ufo().isShown());
	}

	@Test
	public void fiveTapsOnTheUfoWin() throws Exception {
		play(true);
		assertTrue(((ViewGroup) game.findViewById(R.id.main_wrapper)).getChildAt(0) instanceof CameraPreview);
		look(1, 1);
		assertTrue(ufo().isShown());
		waitForTheGame();

		int[] target = findTarget();
		// arrows point toward the target: up when looking above it, left when turned right of it
		look(target[0], target[1] == 3 ? 2 : target[1] + 1);
		assertFalse(ufo().isShown());
		// Arrow child 1 shows when looking above the target, and child 2 when the target was in
		// band 3 and the look went below it.
		assertEquals(target[1] == 3 ? 2 : 1, shown(R.id.arrows_wrapper));
		// target%8+1 is the next direction, wrapping 8 to 1; turned that way, arrow child 3 shows.
		look(target[0] % 8 + 1, target[1]);
		assertEquals(3, shown(R.id.arrows_wrapper));

		// Each catch shows one more circle, so circles_wrapper's child equals the count; before
		// the last catch, the UFO leaves before the next search.
		for (int catches = 1; catches <= 5; catches++) {
			findTarget();
			tapUfo();
			assertEquals(catches, shown(R.id.circles_wrapper));
			if (catches < 5)
				Api.waitFor("the catch", () -> !ufo().isShown());
		}
		assertTrue(game.findViewById(R.id.game_end_wrapper).isShown());
		// After the fifth catch, the end screen shows its child 0.
		assertEquals(0, shown(R.id.game_end_wrapper));
	}

	@Test
	public void timeUpLosesAndRetryStartsAgain() throws Exception {
		// Every MediaPlayer the game creates is recorded, so its sounds can be counted across the
		// retry.
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		play(true);
		waitForTheGame();
		// With no taps, the 5 s countdown reaches 0, and the end screen shows child 1 with
		// game_alert.
		Api.waitFor("time up", () -> game.findViewById(R.id.game_end_wrapper).isShown());
		assertEquals("0", text(R.id.main_count_down));
		assertEquals(1, shown(R.id.game_end_wrapper));
		assertTrue(game.findViewById(R.id.game_alert).isShown());

		((ViewGroup) ((ViewFlipper) game.findViewById(R.id.game_end_wrapper)).getChildAt(1)).getChildAt(1).performClick();
		// The click on the second view in the end screen's child 1 restarts the preparation at 3
		// and clears the circles.
		assertEquals("3", text(R.id.start_game_count_down));
		assertFalse(game.findViewById(R.id.game_end_wrapper).isShown());
		assertEquals(0, shown(R.id.circles_wrapper));
		// the first game's five win sounds are let go, the loop and the new ones kept
		assertEquals(11, players.size());
		assertEquals(5, players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.END).count());
	}

	@Test
	public void calibrationPausesTheGameAndATapRestartsIt() throws Exception {
		play(true);
		waitForTheGame();
		// Clicking game_alert brings the calibration message and end-screen child 2; tapping the
		// message restarts the preparation at 3.
		game.findViewById(R.id.game_alert).performClick();
		Api.waitFor("calibration message", () -> Api.messageShown(game, game.getString(R.string.calibration_needed)));
		assertEquals(2, shown(R.id.game_end_wrapper));
		Api.tapMessage(game);
		assertEquals("3", text(R.id.start_game_count_down));
		assertFalse(game.findViewById(R.id.game_end_wrapper).isShown());

		// the magnetic sensor loses its accuracy, then gets it back
		Sensor magnetic = sensorManager().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// Each listener registered with the sensor manager is told of the change directly.
		for (SensorEventListener l : shadowOf(sensorManager()).getListeners())
			l.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
		Api.waitFor("calibration message", () -> Api.messageShown(game, game.getString(R.string.calibration_needed)));
		for (SensorEventListener l : shadowOf(sensorManager()).getListeners())
			l.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
		// Getting high accuracy back restarts the preparation at 3 with no tap.
		assertEquals("3", text(R.id.start_game_count_down));
		assertFalse(game.findViewById(R.id.game_end_wrapper).isShown());
	}

	@Test
	public void deviceWithoutTheSensorsIsNotSupported() throws Exception {
		play(false);
		// With neither sensor registered, the game shows device_not_supported and finishes once
		// the message is tapped.
		Api.waitFor("not supported", () -> Api.messageShown(game, game.getString(R.string.device_not_supported)));
		Api.tapMessage(game);
		assertTrue(game.isFinishing());
	}
}
