/*
 * Draggable UFO view: while sensor fusion drives it, the bitmap is drawn at the centre plus the
 * sensor offset, and a touch near the drawn position switches to finger dragging until release.
 * Drawing keeps HDragAndDrop's coordinates in step with the floating position. Animation callbacks
 * start a duration timer, notify the UI motion listener and apply fill-after shifts to
 * HSensorFusion.
 */
package ufo.lpi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;

import ufo.sensorfusion.helper.HDragAndDrop;
import ufo.sensorfusion.helper.HSensorFusion;

@SuppressLint("ViewConstructor")
public class UFODD extends UFO {
	private static final String TAG = "UFODD";
	
	public UFODD(Context c, int screen_width, int screen_height) {
		super(c);
		
		// initialize with defaults
		BitmapContentReady = false;
		UIMoving = false;
		CurrentPosition = new float[2];
		gMatrix = new Matrix();
		ScreenWidth = screen_width;
		ScreenHeight = screen_height;
		SensorFusionMotion = true;

		HSensorFusion = new HSensorFusion(c, this, screen_width, screen_height);

        
        Point center = new Point();
        center.x=CenterX;
        center.y=CenterY;
		HDragAndDrop = new HDragAndDrop(center);
		
		// Each listener is taken from the Context only if it implements that interface; otherwise
		// the field stays null, the cast failure is logged, and every later listener call catches
		// the resulting exception.
		try {
			internalMotionListener = (UFOInternalMotionListener) c;
		} catch (ClassCastException e) {
			Log.d(TAG, e.toString());
		}
		
		try {
			uiMotionListener = (UFOUIMotionListener) c;
		} catch (ClassCastException e) {
			Log.d(TAG, e.toString());
		}
		
		try {
			onClickListener = (UFOOnClickListener) c;
		} catch (ClassCastException e) {
			Log.d(TAG, e.toString());
		}
		
		
	}

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		if (BitmapContentReady) {
			if (!SensorFusionMotion) {
				c.drawBitmap(BitmapContent, HDragAndDrop.getX(),HDragAndDrop.getY(), null);
			} else {

				// The cast truncates the float offset: CenterX 100 with offset -12.7 gives 88.
				int floating_x = CenterX + (int) CurrentPosition[0];
				int floating_y = CenterY + (int) CurrentPosition[1];

				// Syncs the drag position with the drawn position, so an ACTION_DOWN hit test
				// checks where the bitmap really is.
				HDragAndDrop.setX(floating_x);
				HDragAndDrop.setY(floating_y);
				
				gMatrix.reset();
				gMatrix.postTranslate(floating_x, floating_y);
				
				c.drawBitmap(BitmapContent, gMatrix, null);
				try {
					if (SensorFusionMotion) {
						
						// Fires on every frame drawn, so listeners get repeated in-centre or
						// lost-centre calls, not only on a change.
						if (isInCenter(floating_x, floating_y))
							internalMotionListener.onUFOInCenter();
						else
							internalMotionListener.onUFOLostCenter();
					}
				} catch (NullPointerException e) {}

			}
		}
	}
	
	  @Override
	  public boolean onTouchEvent(MotionEvent ev) {
	    final int eventaction = ev.getAction();

	    int X = (int) ev.getX();
	    int Y = (int) ev.getY();

	    switch (eventaction) 
	    {
	      case MotionEvent.ACTION_DOWN: 

	        // reset the drag state
	    	HDragAndDrop.fingerOn = false;

	        // check if finger is on the image (circular form)
	        int circleCenterX = HDragAndDrop.getX() + 25;
	        // The finger must be under 23 pixels from the point 25 pixels right of and below the
	        // drag position; with the drag position at (100,100), a touch at (140,125) is 15 away
	        // and starts a drag.
	        int circleCenterY = HDragAndDrop.getY() + 25;
	        
	        double radCircle = Math.sqrt( (circleCenterX - X) * (circleCenterX - X) + (circleCenterY - Y)*(circleCenterY - Y));
	        if(radCircle < 23){ 
	          HDragAndDrop.fingerOn = true;
	          SensorFusionMotion = false;
	        }
	        break;

	      case MotionEvent.ACTION_MOVE:

	        // move the image to the finger  
	        if(HDragAndDrop.fingerOn){
	        	HDragAndDrop.setX((X-25));
	        	HDragAndDrop.setY((Y-25));
	        }  

	        break;

	      case MotionEvent.ACTION_UP: 
	        // finger leaves the screen 

	        SensorFusionMotion = true;
	        
	        // A release at x 0..85 and y 1..70 counts as a click; any other release snaps the drag
	        // position back to the centre, and the next draw then overwrites it from the sensor
	        // offset.
	        if ((Y <= 70) & (Y > 0) & (X <= 85) & (X >= 0)) {
				try {
					onClickListener.onUFOClicked();
				} catch (NullPointerException e) {}
	        }         
	        else {
	        	HDragAndDrop.setX(CenterX);
	        	HDragAndDrop.setY(CenterY);
	        }
	        break; 
	      default:
	        break;

	    }

	    // redraw the canvas
	    invalidate(); 
	    return true; // processed

	  }


	@Override
	public void onAnimationRepeat(Animation a) { }
	
	@Override
	protected void onAnimationEnd() {
		// Restarts Behavior whenever any animation ends, so the behaviour loops and resumes after
		// a UI motion.
		super.onAnimationEnd();
		
		if (Behavior != null)
			startAnimation(Behavior);
		
		try {
			// A missing listener and a lastMovementId absent from MovmentsHash both raise
			// NullPointerException, which is logged.
			uiMotionListener.onUFOUIMotionFinish(MovmentsHash.get(lastMovementId).id);
		} catch (NullPointerException e) {
			Log.d(TAG, e.toString());
		}
		
	}

	@Override
	public void onAnimationEnd(Animation a) {
		// Any nonzero value other than LEFT shifts right, and any nonzero value other than UP
		// shifts down; the fixed amounts 10 and 0.1f are passed to HSensorFusion.
		if (MovmentsHash.get(lastMovementId).horizontalFillAfter != 0)
			if (MovmentsHash.get(lastMovementId).horizontalFillAfter == UFOlpi.LEFT)
				HSensorFusion.translateOctantLeft(10);
			else 
				HSensorFusion.translateOctantRight(10);
		
		if (MovmentsHash.get(lastMovementId).verticalFillAfter != 0)
			if (MovmentsHash.get(lastMovementId).verticalFillAfter == UFOlpi.UP)
				HSensorFusion.translateVisionUp(0.1f);
			else
				HSensorFusion.translateVisionDown(0.1f);
		
	}

	@Override
	@SuppressLint("NewApi")
	public void onAnimationStart(Animation a) {
		
		if (timer != null) {
			timer.cancel(true);
		}
		
		timer = new UIMotionExecutionTime();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			timer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					(long) MovmentsHash.get(lastMovementId).duration);
		else
			timer.execute((long) MovmentsHash.get(lastMovementId).duration);

		try {
			uiMotionListener.onUFOUIMotionStart(MovmentsHash.get(lastMovementId).id);
		} catch (NullPointerException e) {
			Log.d(TAG, e.toString());
		}
		
	}

	@Override
	public void onHSensorFusionSensorStatus(boolean stat) {
		canWorkHere = stat;
	}

	@Override
	public void onHSensorFusionPositionReady(int octant, int vision, float x, float y) {
		// Updates are dropped while dragging, so the offset stays as it was when the drag began.
		if (SensorFusionMotion) {
			CurrentPosition[0] = x;
			CurrentPosition[1] = y;
			invalidate();

			try {
				internalMotionListener.onUFOPositionReady(octant, vision);
			} catch (Exception e) {}
		}
		
	}

	@Override
	public void onHSensorFusionCalibrationNeeded() {
		try {
			internalMotionListener.onUFOCalibrationNeeded();
		} catch (Exception e) {}
	}

	@Override
	public void onHSensorFusionCalibrationReady() {
		try {
			internalMotionListener.onUFOCalibrationReady();
		} catch (Exception e) {}
	}
	
	/**
	 * True when the drawn top-left lies within a quarter of the bitmap size of the centre
	 * position: with width 80 and CenterX 200, x from 180 to 220 passes.
	 */
	private boolean isInCenter(int x, int y) {
		return (x <= CenterX+(BitmapContent.getWidth()/4)) 
				&& (x >= CenterX-(BitmapContent.getWidth()/4)) 
				&& (y <= CenterY+(BitmapContent.getHeight()/4)) 
				&& (y >= CenterY-(BitmapContent.getHeight()/4));
	}
}
