package ufo.lpi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.dorririx.HScreenResolution;

import ufo.camera.CameraPreview;
import ufo.uimotion.UIMotionAnimation;

/**
 * Creates one UFO view and places it inside the given FrameLayout.
 */
public class UFOlpi {
	
	private Context gCtx;
	public UFO ufo;
	private FrameLayout gLayoutWrapper;
	
	// directions to shift the UFO's position to after a UI motion is finished
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int UP = 3;
	public static final int DOWN = 4;
	
	public UFOlpi(Context c, FrameLayout layoutWrapper) {
		DisplayMetrics screen = new HScreenResolution().getMetrics(c);

		gCtx = c;
		gLayoutWrapper = layoutWrapper;

		// create the default UFO, for now a sticker
		ufo = new UFOS(c, screen.widthPixels, screen.heightPixels);
		// The UFO constructors leave MovmentsHash null, and the animation callbacks need it.
		ufo.MovmentsHash = new SparseArray<UIMotionAnimation>();

		// Index 0 puts the UFO beneath any children already in the layout.
		layoutWrapper.addView(ufo, 0);
	}
		
	public UFOlpi(Context c, FrameLayout layoutWrapper, boolean dragAndDrop) {
		DisplayMetrics screen = new HScreenResolution().getMetrics(c);
		
		gCtx = c;
		gLayoutWrapper = layoutWrapper;

		// create a draggable image, or else the default sticker
		ufo = dragAndDrop ? new UFODD(c, screen.widthPixels, screen.heightPixels) : new UFOS(c, screen.widthPixels, screen.heightPixels);
		ufo.MovmentsHash = new SparseArray<UIMotionAnimation>();

		layoutWrapper.addView(ufo, 0);
	}

	/**
	 *  Returns a boolean value describing if the sensor fusion library works on this platform
	 */
	
	public boolean canWorkHere() {
		return ufo.canWorkHere;
	}

	public void turnOnCamera() {
		CameraPreview camera = new CameraPreview(gCtx);
		// Index 0 places the camera preview behind the UFO view.
		gLayoutWrapper.addView(camera, 0);
	}
	
	/**
	 * @return android View, that can be displayed onto the screen
	 */

	public View getView() {
		return ufo;
	}

	/**
	 * Behavior to select, loads animation
	 */

	public void setBehavior(int res) {
		ufo.Behavior = AnimationUtils.loadAnimation(gCtx, res);
	}

	/**
	 * @param b imageContent to display in the focus of the canvas. Can be set with <code>setByteContent</code>.
	 */
	
	public void setBitmapContent(Bitmap b) {
		ufo.BitmapContent = b;
		// Top-left corner that centres the bitmap. For example, a 1080x1920 screen with a 200x100
		// bitmap gives (440,910). Call this before the view draws or is touched.
		ufo.CenterX = ufo.ScreenWidth/2 - ufo.BitmapContent.getWidth()/2;
		ufo.CenterY = ufo.ScreenHeight/2 - ufo.BitmapContent.getHeight()/2;
		ufo.BitmapContentReady = true;
	}
	
	/**
	 * @param b a byte array representing a Bitmap to display in the focus of the canvas.
	 */
	
	public void setByteContent(byte[] b) {
		// decodeByteArray returns null for undecodable bytes, and the next line then throws.
		ufo.BitmapContent = BitmapFactory.decodeByteArray(b, 0, b.length);
		ufo.CenterX = ufo.ScreenWidth/2 - ufo.BitmapContent.getWidth()/2;
		ufo.CenterY = ufo.ScreenHeight/2 - ufo.BitmapContent.getHeight()/2;
		ufo.BitmapContentReady = true;
	}
	
	/**
	 * @param b should the UFO move with UIMotion or not
	 */

	public void UIMotion(boolean b) {
		ufo.UIMotion = b;
	}
	
	/**
	 * @param id ID of the movement to add
	 * @param res animation resource
	 * @param horizontalFillAfterUFO should the UFO move and stay left or right?
	 * @param verticalFillAfterUFO should the UFO move and stay up or down?
	 * @param duration how many milliseconds should the UFO move for.
	 */
	
	public void addUIMotion(int id, int res, int horizontalFillAfterUFO, int verticalFillAfterUFO, int duration) {
		// Motions added while UIMotion is off are dropped. Reusing an id replaces the earlier
		// motion.
		if (ufo.UIMotion) {
			UIMotionAnimation m = new UIMotionAnimation(ufo, gCtx, res);
			m.id = id;
			m.horizontalFillAfter = horizontalFillAfterUFO;
			m.verticalFillAfter = verticalFillAfterUFO;
			m.duration = duration;
			
			ufo.MovmentsHash.put(id, m);
		}
	}

	/**
	 * Shows the UFO, starts the behaviour animation if available
	 */

	public void show() {
		// isShown is also false when an ancestor is hidden.
		if (!ufo.isShown()) {
			ufo.setVisibility(View.VISIBLE);
			
			if (ufo.Behavior != null) {
				ufo.startAnimation(ufo.Behavior);				
			}
		}
	}
	
	/**
	 * Hides the UFO
	 */

	public void hide() {
		ufo.clearAnimation();
		ufo.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * @return a boolean value describing if the ufo is visible at the moment
	 */
	
	public boolean isVisible() {
		return ufo.isShown();
	}
	
	/**
	 * @return a boolean value describing if a UI motion is in progress at the moment
	 */

	public boolean UIMotionInProgress() {
		return ufo.UIMoving;
	}

	/**
	 * @param id ID of the UIMotion to start
	 */
	
	public void startUIMotion(int id) {
		if (ufo.UIMotion) {
			// An id that was never added throws a NullPointerException here.
			ufo.startAnimation(ufo.MovmentsHash.get(id).motion);
			ufo.lastMovementId = id;
		}
	}

	/**
	 * Moves the UFO back to screen center.
	 */
		
	public void moveToCenter() {
		// A zero offset draws the image at CenterX/CenterY until the next sensor update moves it.
		ufo.CurrentPosition[0] = 0;
		ufo.CurrentPosition[1] = 0;
		ufo.invalidate();
	}

	/**
	 * @param motion should the UFO move around the screen or its position is static.
	 */	

	public void internalMotion(boolean motion) {
		ufo.SensorFusionMotion = motion;
	}
	/**
	 * Calibrates both orientation and vertical position
	 */	
	public void reset() {
		ufo.HSensorFusion.restoreOctant();
		ufo.HSensorFusion.restoreVision();
	}

	/**
	 * Stop listening to sensors. Stops UFO from moving on the screen.
	 */	
	
	public void sleep() {
		// Nothing in this class registers the listener again afterwards.
		ufo.HSensorFusion.gSensorFusion.unregisterListener();
	}

}
