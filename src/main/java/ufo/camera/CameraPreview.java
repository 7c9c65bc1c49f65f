package ufo.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Camera preview shown behind the UFO: the camera is opened when the surface appears and released
 * when it goes.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraPreview";
	private Camera gCamera;

	public CameraPreview(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			gCamera = Camera.open();
			gCamera.setPreviewDisplay(holder);
			gCamera.startPreview();
		} catch (Exception e) {
			// No camera, or it is in use: the game goes on without the preview
			Log.d(TAG, e.toString());
			release();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	private void release() {
		if (gCamera != null) {
			gCamera.stopPreview();
			gCamera.release();
			gCamera = null;
		}
	}
}
