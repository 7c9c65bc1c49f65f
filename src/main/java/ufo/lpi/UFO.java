/*
 * Abstract ImageView that holds the state shared by the sticker and drag-and-drop UFO views: the
 * bitmap and its centred top-left position, the sensor-fusion offset, the registered UI motions
 * and three listener interfaces. Subclasses fill these fields in their constructors and react to
 * HSensorFusion and Animation callbacks.
 */
package ufo.lpi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.animation.Animation;
import android.widget.ImageView;

import ufo.sensorfusion.helper.HDragAndDrop;
import ufo.sensorfusion.helper.HSensorFusion;
import ufo.sensorfusion.helper.IHSensorFusionListener;
import ufo.uimotion.UIMotionAnimation;

public abstract class UFO extends ImageView implements IHSensorFusionListener, Animation.AnimationListener {
	protected Matrix gMatrix;
	
	/**
	 * Offset in pixels from CenterX/CenterY, written by sensor-fusion position callbacks and reset
	 * to zero by moveToCenter.
	 */
	public float[] CurrentPosition;
	public Bitmap BitmapContent;
	public boolean BitmapContentReady;
	public Animation Behavior;
	public int CenterX;
	public int CenterY;
	public int ScreenWidth;
	public int ScreenHeight;
	public boolean SensorFusionMotion;	
		
		
	public boolean canWorkHere;
	public boolean UIMoving;
	/**
	 * Key into MovmentsHash of the motion started last; animation callbacks read its duration, id
	 * and fill-after directions from it.
	 */
	public int lastMovementId;
	
	
	
	public HSensorFusion HSensorFusion;
	protected HDragAndDrop HDragAndDrop;
	
	public boolean UIMotion;
	public SparseArray<UIMotionAnimation> MovmentsHash;
	public UFOInternalMotionListener internalMotionListener;
	public UFOUIMotionListener uiMotionListener;
	public UFOOnClickListener onClickListener;

	public UFO(Context c) {
		super(c);
	}
	
	// keeps UIMoving set for the given number of milliseconds
	protected class UIMotionExecutionTime extends AsyncTask<Long, Void, Void> {
		@Override
		protected void onPreExecute() {
			UIMoving = true;
		}

		@Override
		protected Void doInBackground(Long... params) {
			// Counts down by one after each 1 ms sleep; cancel(true) interrupts the sleep and ends
			// the loop early, and a cancelled task gets onCancelled instead of onPostExecute.
			long time_left = params[0];
			while (time_left > 0) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					break;
				}
				time_left--;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			UIMoving = false;
		}
	}
	
	protected UIMotionExecutionTime timer;
}
