/*
 * Connects a SurfaceView's holder callbacks to a camera handed in from outside, so the preview is
 * drawn into the surface once it exists. Registering in the constructor makes the preview start by
 * itself when the view's surface is created. surfaceChanged does nothing, so a change of size does
 * not restart the preview.
 */
package com.elrezo.check.oscar.picture;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elrezo.android.ClientLog;

import java.io.IOException;

/**
 * Surface that shows the live picture of the given camera while it exists.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private final Camera _camera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		_camera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The display has to be set before startPreview. If setting it throws IOException,
			// startPreview is skipped and the error is only logged, leaving the view blank.
			_camera.setPreviewDisplay(holder);
			_camera.startPreview();
		} catch (IOException e) {
			ClientLog.e(CameraPreview.class.getSimpleName(), "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is released by CameraActivity.onPause.
	}
}
