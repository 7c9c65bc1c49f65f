/*
 * Gallery that gives each child a static matrix transformation: a Y-axis camera rotation in
 * proportion to the child's distance from the centre, counted in item widths and clamped to the
 * maximum angle, then a scale from a CoverflowAdapter. Touch events flag that adapter as moving,
 * and while it moves every child keeps scale 1. Scroll and fling can be switched off together
 * through scrollingEnabled.
 */
package com.rensanor.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery whose side items turn by up to the maximum rotation angle and shrink by the adapter's
 * scale for their distance from the centre. The adapter is told while the coverflow is touched.
 */
@SuppressWarnings("deprecation")
public class Coverflow extends Gallery {

	/**
	 * Shared by all children; save and restore around each use keep one child's rotation from
	 * carrying into the next.
	 */
	private Camera mCamera = new Camera();
	/**
	 * Angle reached at an offset of one item width or more; nearer items turn in proportion.
	 */
	private int mMaxRotationAngle = 60;
	private boolean mScrolling = true;

	public Coverflow(Context context) {
		super(context);
		// Without this the Gallery never calls getChildStaticTransformation, so no item would
		// rotate or scale.
		setStaticTransformationsEnabled(true);
	}

	public Coverflow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public Coverflow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	public void setMaxRotationAngle(int degrees) {
		mMaxRotationAngle = degrees;
	}

	public void scrollingEnabled(boolean enabled) {
		mScrolling = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a CoverflowAdapter is told; moving is true on DOWN and MOVE and false on UP, CANCEL
		// and other actions, so scaling comes back once the finger lifts.
		if (getAdapter() instanceof CoverflowAdapter) {
			int action = event.getActionMasked();
			((CoverflowAdapter) getAdapter()).setMoving(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// When disabled the gesture is reported as unhandled and the gallery stays where it is.
		return mScrolling && super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return mScrolling && super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		int width = child.getWidth();
		// A child not yet laid out keeps the cleared identity matrix, and the division by its
		// width below is never reached.
		if (width == 0)
			return true;
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int childCenter = child.getLeft() + width / 2;
		// Distance from the centre in item widths: 0 for the centre item, -1 and 1 beside it
		float offset = (childCenter - center) / (float) width;

		// Example with the default 60: a child 1.5 widths right of centre clamps to 1 and gets -60
		// degrees; half a width left gives -0.5 and 30 degrees.
		float angle = Math.max(-1, Math.min(1, offset)) * -mMaxRotationAngle;
		float scale = 1;
		if (getAdapter() instanceof CoverflowAdapter && !((CoverflowAdapter) getAdapter()).isMoving())
			scale = ((CoverflowAdapter) getAdapter()).getScale(child.isSelected(), Math.round(offset));

		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(angle);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Rotation and scale happen about the child's centre: the centre moves to the origin first
		// and back after scaling.
		matrix.preTranslate(-width / 2f, -child.getHeight() / 2f);
		matrix.postScale(scale, scale);
		matrix.postTranslate(width / 2f, child.getHeight() / 2f);
		return true;
	}
}
