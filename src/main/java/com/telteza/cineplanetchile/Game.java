/*
 * Runs a timed camera game in which the coupon's image, floating as a UFO, has to be found and
 * tapped five times before a countdown ends. onCreate reads the coupon index and game length, sets
 * up UFOlpi, and on a supported device starts a round with gameStart(). Tempo ticks go first
 * through a preparing countdown, then start play by picking a random target direction and vision.
 * UFOlpi position reports are compared with that target to show the UFO or an arrow, and each
 * catch plays a sound, fills a circle and picks a new target. A calibration request, a timeout or
 * five catches stops the countdown and music; a win lets the user mark the coupon as won.
 */
package com.telteza.cineplanetchile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.devspark.appmsg.AppMsg;
import com.google.analytics.tracking.android.EasyTracker;
import com.dorririx.HDevice;
import com.zalriren.lpi.Tempo;
import com.zalriren.lpi.TempoCountdownListener;

import java.util.ArrayList;
import java.util.List;

import ufo.lpi.UFOInternalMotionListener;
import ufo.lpi.UFOOnClickListener;
import ufo.lpi.UFOUIMotionListener;
import ufo.lpi.UFOlpi;

public class Game extends Activity implements UFOInternalMotionListener, UFOUIMotionListener, UFOOnClickListener, TempoCountdownListener {

	/** PRIVATE GLOBAL VAR **/
	private static final int UFO_CATCHED = 1;
	private static final int UFO_START = 2;
	private static final int PREPARING_TIME = 3;
	/**
	 * Targets run 1..8 horizontally, and onUFOPositionReady treats them as a ring.
	 */
	private static final int HORIZONTAL_DIRECTIONS = 8;
	/**
	 * Targets run 1..3 vertically.
	 */
	private static final int VERTICAL_DIRECTIONS = 3;
	/**
	 * True from a UI motion's start to its finish; while set, taps and position reports are
	 * ignored.
	 */
	private boolean gUFOAnimationInProgress;
	/**
	 * Length of play, in the units Tempo reports; the full countdown adds PREPARING_TIME to it.
	 */
	private long gGameCountdown;
	private int gGlobalDirection;
	private int gLastGlobalDirection;
	private int gGlobalVision;
	/**
	 * True during the preparing countdown and after a game ends. While it is set, taps do nothing
	 * and position reports only centre the UFO.
	 */
	private boolean gFirstTime;
	private ViewFlipper gArrows;
	private ViewFlipper gCircles;
	private ViewFlipper gGameState;
	private MediaPlayer gMPLoop;
	private List<MediaPlayer> gMPWin;
	private UFOlpi ufo;
	private Tempo tempo;
	private String gCurrentCouponIndex;
	/**
	 * Keeps repeated calibration requests from stacking messages or stopping the game twice.
	 */
	private boolean gCalibrationNeeded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		gCurrentCouponIndex = getIntent().getExtras().getString("couponIndex");

		//Get the duration of the game
		gGameCountdown = Long.parseLong(AppEnv.responseKeyholders.get(Integer.parseInt(gCurrentCouponIndex)).get("game_countdown"));

		ufo = new UFOlpi(this, (FrameLayout) findViewById(R.id.main_wrapper));
		ufo.setBitmapContent(MyCoupons.couponForGame);
		ufo.turnOnCamera();
		// On an unsupported device nothing else is set up (no tempo, flippers or players), and
		// tapping the sticky message closes the activity.
		if (!ufo.canWorkHere()) {
			//Device is not supported
			EasyTracker.getInstance().setContext(this);
			EasyTracker.getTracker().sendEvent("Game", "Error: Device not compatible", new HDevice().deviceName(), 1L);
			AppMsg msg = AppMsg.makeText(this, getString(R.string.device_not_supported), new AppMsg.Style(AppMsg.LENGTH_STICKY, R.color.error), R.layout.sticky);
			msg.getView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			msg.show();
		} else {
			//Device is compatible
			//Register the UI animations for catching and starting
			ufo.UIMotion(true);
			ufo.addUIMotion(UFO_CATCHED, R.anim.ufo_catched, 0, 0, 400);
			ufo.addUIMotion(UFO_START, R.anim.scale_out, 0, 0, 150);
			gArrows = (ViewFlipper) findViewById(R.id.arrows_wrapper);
			gCircles = (ViewFlipper) findViewById(R.id.circles_wrapper);
			gGameState = (ViewFlipper) findViewById(R.id.game_end_wrapper);
			tempo = new Tempo();
			tempo.setCountDownListener(this);
			//Destroyed in onPause()
			gMPLoop = MediaPlayer.create(Game.this, R.raw.loop);
			gameStart();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ufo.sleep();
		//Release all Media Players Used
		try {
			gMPLoop.release();
			for (MediaPlayer mp : gMPWin) {
				mp.release();
			}
		}catch(NullPointerException npe){}
		// The game cannot be resumed, because leaving the screen ends the activity.
		finish();
	}

	public void onUFOPositionReady(int direction, int vision) {
		//Defines if the Ufo should be shown or hidden
		if (gFirstTime) {
			//If it is the first time the UFO is going to
			//appear, show it
			ufo.show();
			//Place it anyway in the center of the screen
			ufo.moveToCenter();
			// While preparing, the target simply follows the device, until play starts and
			// updateUFOSpacePosition picks a real one.
			gGlobalDirection = direction;
		} else {
			if (!gUFOAnimationInProgress) {
				// Vision is checked before direction, so a wrong height shows only the up or down
				// arrow.
				if (gGlobalVision != vision) {
					//UFO is on incorrect vision
					ufo.hide();
					if (vision > gGlobalVision) {
						//UFO is over the correct position
						showArrow(ARROWS.TOP);
					} else {
						//UFO is under the correct position
						showArrow(ARROWS.BOTTOM);
					}
				} else if (gGlobalDirection != direction) {
					ufo.hide();
					if (direction > gGlobalDirection) {
						// The arrow points the shorter way round the 8 directions: with target 2,
						// a reading of 5 gives 3 ≤ 4 and LEFT, while a reading of 8 gives 6 and
						// RIGHT.
						if (direction - gGlobalDirection <= 4) {
							showArrow(ARROWS.LEFT);
						} else {
							showArrow(ARROWS.RIGHT);
						}
					} else {
						if (gGlobalDirection - direction <= 4) {
							showArrow(ARROWS.RIGHT);
						} else {
							showArrow(ARROWS.LEFT);
						}
					}
				} else {
					//UFO is on correct position
					showArrow(ARROWS.NONE);
					ufo.show();
				}
			}
		}
	}

	public void onUFOInCenter() {

	}

	public void onUFOLostCenter() {

	}

	public void onUFOClicked() {
		if (!gFirstTime) {
			if (!gUFOAnimationInProgress) {
				ufo.startUIMotion(UFO_CATCHED);
				gCircles.showNext();
				// After showNext the displayed circle is 1..5, so child - 1 picks win01..win05 in
				// order. The fifth catch ends the game, and because gameFinish sets gFirstTime,
				// later taps are ignored.
				gMPWin.get(gCircles.getDisplayedChild() - 1).start();
				if (gCircles.getDisplayedChild() == 5) {
					gameFinish(GAME_STATE.WIN);
				}
				// Remembered so the next target is always a different direction.
				gLastGlobalDirection = gGlobalDirection;
				updateUFOSpacePosition();
			}
		}
	}

	/**
	 * Stops the countdown, pauses the music and shows game state child 2 with a sticky message.
	 * Tapping that message calls onUFOCalibrationReady, which restarts the round.
	 */
	public void onUFOCalibrationNeeded() {
		if (!gCalibrationNeeded) {
			if (tempo != null) {
				tempo.cancelCountDown();
			}
			// The music waits too; the restarted game starts it again in step with its countdown
			try{
				if(gMPLoop.isPlaying()){
					gMPLoop.pause();
				}
			}catch(IllegalStateException ise){}
			//Stop UFO animations
			ufo.internalMotion(false);
			//Place it anyway in the center of the screen
			ufo.moveToCenter();
			//Show calibration msg and stop the game
			gGameState.setVisibility(View.VISIBLE);
			gGameState.setDisplayedChild(2);
			showArrow(ARROWS.HIDE);
			//Hide Alert button
			findViewById(R.id.game_alert).setVisibility(View.INVISIBLE);
			AppMsg msg = AppMsg.makeText(this, getString(R.string.calibration_needed), new AppMsg.Style(AppMsg.LENGTH_STICKY, R.color.error), R.layout.sticky);
			msg.getView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onUFOCalibrationReady();
				}
			});
			msg.show();
			gCalibrationNeeded = true;
		}
	}

	/**
	 * Starts the round over from the full countdown, with the circles reset.
	 */
	public void onUFOCalibrationReady() {
		if (gCalibrationNeeded) {
			AppMsg.cancelAll();
			gCalibrationNeeded = false;
			gameStart();
		}
	}

	/** CALLBACK for countdown **/
	public void onTempoCountdownTimeElapsed(String aMessage, long aTimeElapsed) {
		// Tempo counts down from gGameCountdown + PREPARING_TIME. The expression reduces to
		// aTimeElapsed - gGameCountdown: with a countdown of 30, tick 32 shows 2.
		if (aTimeElapsed > gGameCountdown) {
			//Preparing time
			((TextView) findViewById(R.id.start_game_count_down)).setText(String.valueOf(aTimeElapsed - (gGameCountdown + PREPARING_TIME) + PREPARING_TIME));
		} else {
			//Game started
			((TextView) findViewById(R.id.start_game_count_down)).setText("");
			
			// The tick equal to gGameCountdown is the first of play, so this block runs once per
			// round.
			if(aTimeElapsed == gGameCountdown){
				//Game started
				try{
					if (!gMPLoop.isPlaying()) {
						//Being the last music of countdown equal to gameCountdown
						gMPLoop.seekTo((int) (gMPLoop.getDuration() / 1000 - gGameCountdown) * 1000);
						gMPLoop.start();
					}
				}catch(IllegalStateException ise){}
				gFirstTime = false;
				// Internal motion stays off during the start animation; onUFOUIMotionFinish turns
				// it back on.
				ufo.internalMotion(false);
				ufo.startUIMotion(UFO_START);
				updateUFOSpacePosition();
			}
			((TextView) findViewById(R.id.main_count_down)).setText(String.valueOf(aTimeElapsed));
			// A count of 0 means time ran out before five catches.
			if (aTimeElapsed == 0) {
				//GAME OVER
				gameFinish(GAME_STATE.LOOSE);
			}
		}
	}

	public void onTempoCountdownFinish(String aMessage) {

	}

	/** CALLBACK for calling animation **/
	public void onUFOUIMotionStart(int id) {
		gUFOAnimationInProgress = true;
	}

	/**
	 * After any UI motion the UFO stays hidden until the next position report finds it on target.
	 */
	public void onUFOUIMotionFinish(int id) {
		ufo.hide();
		gUFOAnimationInProgress = false;
		ufo.internalMotion(true);
	}

	/** PRIVATE METHODS **/
	private void gameFinish(GAME_STATE state) {
		gFirstTime = true;
		showArrow(ARROWS.HIDE);
		try{
			if(gMPLoop.isPlaying()){
				gMPLoop.pause();
			}	
		}catch(IllegalStateException ise){}
		
		if (tempo != null) {
			tempo.cancelCountDown();
		}
		switch (state) {
		case WIN:
			//Show Animation
			gGameState.setVisibility(View.VISIBLE);
			gGameState.setDisplayedChild(0);
			break;
		case LOOSE:
			//Show Animation
			gGameState.setVisibility(View.VISIBLE);
			gGameState.setDisplayedChild(1);
			//Show Alert Button
			findViewById(R.id.game_alert).setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Needs tempo and the flippers, so it runs only on a supported device.
	 */
	private void gameStart() {
		//Start Game
		gFirstTime = true;
		tempo.startCountDown(null, gGameCountdown + PREPARING_TIME);
		gCircles.setDisplayedChild(0);
		//Show Preparing time about gameCountdown
		((TextView) findViewById(R.id.start_game_count_down)).setText(String.valueOf(PREPARING_TIME));
		//Hide Game State
		gGameState.setVisibility(View.INVISIBLE);
		//Hide Alert Button
		findViewById(R.id.game_alert).setVisibility(View.INVISIBLE);
		//Enable arrows
		gArrows.setVisibility(View.VISIBLE);
		//Load Win media, letting the previous game's go
		if (gMPWin != null) {
			for (MediaPlayer mp : gMPWin) {
				mp.release();
			}
		}
		gMPWin = new ArrayList<MediaPlayer>(5);
		gMPWin.add(MediaPlayer.create(Game.this, R.raw.win01));
		gMPWin.add(MediaPlayer.create(Game.this, R.raw.win02));
		gMPWin.add(MediaPlayer.create(Game.this, R.raw.win03));
		gMPWin.add(MediaPlayer.create(Game.this, R.raw.win04));
		gMPWin.add(MediaPlayer.create(Game.this, R.raw.win05));
	}

	private void updateUFOSpacePosition() {
		//Update the direction and the vision
		gGlobalDirection = (int) ((Math.random() * HORIZONTAL_DIRECTIONS) + 1);
		// Draws again until the target differs from the direction where the last UFO was caught.
		while (gGlobalDirection == gLastGlobalDirection) {
			gGlobalDirection = (int) ((Math.random() * HORIZONTAL_DIRECTIONS) + 1);
		}
		gGlobalVision = (int) ((Math.random() * VERTICAL_DIRECTIONS) + 1);
	}

	/**
	 * Arrow children are 0 for none, 1 up, 2 down, 3 left and 4 right. NONE only switches the
	 * child, while HIDE also hides the flipper until gameStart shows it again.
	 */
	private void showArrow(ARROWS aArrow) {
		switch (aArrow) {
		case LEFT:
			gArrows.setDisplayedChild(3);
			break;
		case RIGHT:
			gArrows.setDisplayedChild(4);
			break;
		case TOP:
			gArrows.setDisplayedChild(1);
			break;
		case BOTTOM:
			gArrows.setDisplayedChild(2);
			break;
		case NONE:
			gArrows.setDisplayedChild(0);
			break;
		case HIDE:
			gArrows.setDisplayedChild(0);
			gArrows.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/** ONCLICKS EVENTS **/
	public void onClickLoose(View source) {
		gameStart();
	}

	/**
	 * Stores the win flag and an activation time taken from elapsedRealtime (milliseconds since
	 * boot), then opens TransitionGame with next = 1.
	 */
	public void onClickWin(View source) {
		int couponIndex = Integer.parseInt(gCurrentCouponIndex);
		//Set this after-game boolean property
		AppEnv.responseKeyholders.get(couponIndex).addBooleanLocalProperty(this, "win", true);
		//Set coupon activation date
		AppEnv.responseKeyholders.get(couponIndex).addLongLocalProperty(this, "activation_date", SystemClock.elapsedRealtime());
		Intent i = new Intent(this, TransitionGame.class);
		i.putExtra("next", 1);
		startActivity(i);
	}

	public void onClickClose(View source) {
		Intent i = new Intent(this, TransitionGame.class);
		i.putExtra("next", 1);
		startActivity(i);
	}

	/**
	 * The alert button is shown only after a loss, and this sends the player down the calibration
	 * path, which hides the button again.
	 */
	public void onClickAlert(View source) {
		//Hard Alert action set manually
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().sendEvent("Game", "Hard alert clicked", new HDevice().deviceName(), 1L);
		//Force Calibration Needed
		onUFOCalibrationNeeded();
	}

	/** PRIVATE ENUM **/
	private enum ARROWS {
		LEFT, RIGHT, TOP, BOTTOM, NONE, HIDE
	}

	private enum GAME_STATE {
		WIN, LOOSE
	}
}
