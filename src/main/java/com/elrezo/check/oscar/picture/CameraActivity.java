/*
 * Captures a single photo with the device camera for a scan flow. Each resume opens the camera in
 * init, sets auto flash and auto focus where supported, JPEG format and quality, and picture and
 * preview sizes, then attaches a live preview and wires the guide and shutter buttons. Each pause
 * removes the preview view and releases the camera, so init and onPause must stay paired. A
 * shutter press runs autofocus and then takePicture with a PictureTakenCallback, which sets this
 * activity's result and finishes it.
 */
package com.elrezo.check.oscar.picture;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.oscar.OscarHelper;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.List;

@SuppressWarnings("deprecation")
public class CameraActivity extends PIAAbstractActivity {

	/**
	 * Extra keys for the result intent built by PictureTakenCallback: the cached image Uri and the
	 * JPEG quality; ReviewPictureActivity reads the Uri key back.
	 */
	public static final String RESULT_PICTURE_DATA = "RESULT_PICTURE_DATA";
	public static final String RESULT_PICTURE_QUALITY = "RESULT_PICTURE_QUALITY";
	public static final String CATEGORY = "/Oscar/Camera";
	public static final String NAME = "OscarCamera";
	/**
	 * Opened in init on each resume and set to null by releaseCamera on pause; null while paused
	 * or when opening failed.
	 */
	private Camera _camera;
	/**
	 * Kept so onPause can remove exactly the preview view that init added; otherwise each resume
	 * would stack another preview into the frame.
	 */
	private CameraPreview _cameraPreview;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		setContentView(R.layout.oscar_camera);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Reporter.getInstance(this).reportEvent(new Event(
				"PV-" + NAME, null));
		Reporter.getInstance(this).reportEvent(new AnalyticsEvent(CATEGORY));

	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	/**
	 * If the device reports no camera feature, nothing is set up and the screen stays without a
	 * preview.
	 */
	private void init() {
		if (hasCameraHardware(this)) {
			_camera = getCameraInstance();

			if (_camera != null) {
				Camera.Parameters params = _camera.getParameters();

				List<String> supportedFlashModes = params
						.getSupportedFlashModes();

				boolean autoFlashSupported = supportedFlashModes != null
						&& supportedFlashModes
								.contains(Camera.Parameters.FLASH_MODE_AUTO);

				if (autoFlashSupported) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				}

				List<String> supportedFocusModes = params
						.getSupportedFocusModes();

				boolean autoFocusSupported = supportedFocusModes != null
						&& supportedFocusModes
								.contains(Camera.Parameters.FOCUS_MODE_AUTO);

				if (autoFocusSupported) {
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}

				// Every parameter is set on the local copy first and applied once by setParameters
				// below.
				params.setPictureFormat(ImageFormat.JPEG);

				int jpegQuality = OscarHelper.getInstance(this).getJpegQuality();

				params.setJpegQuality(jpegQuality);

				// The picture size must be chosen before the preview size, because
				// getOptimalPreviewSize matches the aspect ratio of params.getPictureSize().
				setPictureSize(params);
				setPreviewSize(params);

				// Text form of the chosen picture size, such as "w 1600 h 1200", attached to the
				// take-picture event; it stays empty if no picture size is reported.
				String sizeStr = "";
				Size pictureSize = params.getPictureSize();
				if(pictureSize != null){
					sizeStr = "w "+pictureSize.width+" h "+pictureSize.height;
				}
				
				_camera.setParameters(params);

				// The preview is rotated 90 degrees for portrait display; PictureTakenCallback
				// rotates the stored image by the same 90 degrees.
				_camera.setDisplayOrientation(90);

				FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
				CameraPreview cameraPreview = new CameraPreview(this, _camera);
				preview.addView(cameraPreview);
				_cameraPreview = cameraPreview;

				findViewById(R.id.bill_scan_guide_button).setOnClickListener(
						new OnClickListener() {
							public void onClick(View v) {
								new OscarGuideDialog(CameraActivity.this).show();
							}
						});

				final View pictureButton = findViewById(R.id.bill_scan_picture_button);
				final View pictureButtonInnerCircle = findViewById(R.id.bill_scan_picture_button_inner_circle);

				pictureButton.setSelected(false);
				pictureButtonInnerCircle.setSelected(false);
				
				// A final copy is needed so the anonymous click listener can capture the size
				// text.
				final String sizeStr1 = sizeStr;
				pictureButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// A capture starts only when ViewUtil.checkAndDisableView lets it; both
						// button parts are then marked selected.
						boolean checkAndDisableView = ViewUtil
								.checkAndDisableView(pictureButton, 3500);
						
						if(checkAndDisableView){
							
							pictureButton.setSelected(true);
							pictureButtonInnerCircle.setSelected(true);
							
							_camera.autoFocus(new AutoFocusCallback() {
	
								@Override
								public void onAutoFocus(boolean success, Camera camera) {
									ShutterCallback shutter = new ShutterCallback() {
										public void onShutter() {
											// The key-click sound effect plays as the shutter
											// fires.
											AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
											mgr.playSoundEffect(AudioManager.FX_KEY_CLICK);
										}
									};
	
									PictureCallback picture = new PictureTakenCallback(CameraActivity.this);
	
									// The raw-data callback is null; only the JPEG callback
									// receives data.
									_camera.takePicture(shutter, null, picture);
									
									Reporter.getInstance(CameraActivity.this).reportEvent(
											new Event(
													"A-"
															+ NAME + "-takePicture").addSubEventParam("selectedSize", sizeStr1));
									Reporter.getInstance(CameraActivity.this).reportEvent(
											new MixpanelEvent("Oscar/Bill scanned"));
								}
							});
						}
					}
				});

			} else {
				// Camera.open failed or returned null, so the user sees a toast and the activity
				// closes without a result.
				ClientLog
						.e(PIAAbstractActivity.class.getSimpleName(),
								"Error: camera returned null");
				Reporter.getInstance(this).reportEvent(
						new Event("E" + NAME
								+ "-NoCamera"));
				String text = ReplacableText.OSCAR_NO_CAMERA_TEXT.getText();
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				CameraActivity.this.finish();
			}
		}
	}

	private void setPreviewSize(Camera.Parameters params) {
		Size previewSize = getOptimalPreviewSize(params);
		
		params.setPreviewSize(previewSize.width, previewSize.height);
	}
	
	/**
	 * Walks the preferred sizes from the resource array in order and keeps the first one the
	 * camera supports; if none match, or the camera lists no sizes, the camera's current picture
	 * size stays.
	 */
	private void setPictureSize(Camera.Parameters params) {
		List<Size> supportedPictureSizes = params.getSupportedPictureSizes();
		if (supportedPictureSizes != null) {
			String[] cameraPictureSizes = getResources().getStringArray(R.array.pref_camera_picturesize_entryvalues);
			boolean found = false;
			for (String cameraPictureSize : cameraPictureSizes) {
				found = setCameraPictureSize(cameraPictureSize, supportedPictureSizes, params);
				if (found) {
					break;
				}
			}
		}
	}

	/**
	 * Parses a "WIDTHxHEIGHT" entry: "1600x1200" has 'x' at index 4, giving width 1600 and height
	 * 1200, and the size is set only if an exact supported match exists. An entry without 'x'
	 * returns false; non-numeric parts would throw NumberFormatException.
	 */
	private boolean setCameraPictureSize(String cameraPictureSize, List<Size> supportedPictureSizes, Camera.Parameters params) {
		boolean found = false;
		int indexOfX = cameraPictureSize.indexOf('x');
		if (indexOfX != -1) {
			int width = Integer.parseInt(cameraPictureSize.substring(0, indexOfX));
			int height = Integer.parseInt(cameraPictureSize.substring(indexOfX+1));
			for (Size pictureSize : supportedPictureSizes) {
				if (pictureSize.width == width && pictureSize.height == height) {
					params.setPictureSize(width, height);
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
	private Camera.Size getOptimalPreviewSize(Camera.Parameters params) {

		// Use a very small tolerance because we want an exact match.
		final double ASPECT_TOLERANCE = 0.001;
		
		Size pictureSize = params.getPictureSize();
	    // For a 1600x1200 picture, targetRatio = 1.3333.
	    double targetRatio = (double) pictureSize.width / pictureSize.height;

	    List<Size> sizes = params.getSupportedPreviewSizes();
		if (sizes != null) {
		    
			Size optimalSize = null;
		    double minDiff = Double.MAX_VALUE;

		    // Compared against preview heights because with the 90-degree display rotation the
		    // preview's height runs across the screen width.
		    int targetHeight = getResources().getDisplayMetrics().widthPixels;

		    // Try to find an size match aspect ratio and size
		    for (Size size : sizes) {
		        double ratio = (double) size.width / size.height;
		        if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
		        	continue;
		        }
		        // Among sizes with the picture's aspect ratio, keeps the height closest to the
		        // screen width. With widthPixels 1080, a 1440x1080 preview (difference 0) beats a
		        // 1280x960 one (difference 120); on a tie the earlier listed size wins.
		        if (Math.abs((double)size.height - targetHeight) < minDiff) {
		            optimalSize = size;
		            minDiff = Math.abs(size.height - targetHeight);
		        }
		    }

		    // Cannot find the one match the aspect ratio, ignore the requirement
		    if (optimalSize == null) {
		        minDiff = Double.MAX_VALUE;
		        for (Size size : sizes) {
		            if (Math.abs(size.height - targetHeight) < minDiff) {
		                optimalSize = size;
		                minDiff = Math.abs(size.height - targetHeight);
		            }
		        }
		    }
		    return optimalSize;
		}
		
		// Returned when the camera lists no preview sizes.
		return null;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		if (_cameraPreview != null) {
			((FrameLayout) findViewById(R.id.camera_preview)).removeView(_cameraPreview);
			_cameraPreview = null;
		}
		releaseCamera();
	}

	private void releaseCamera() {
		if (_camera != null) {
			// Preview is stopped before release; nulling the field lets the next resume reopen the
			// camera and makes a repeat call a no-op.
			_camera.stopPreview();
			_camera.release(); 
			_camera = null;
		}
	}

	private boolean hasCameraHardware(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Any exception from Camera.open, for example when another app holds the camera, yields null,
	 * which init handles by finishing.
	 */
	private Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
		}
		return c;
	}

	public static Intent getCreationIntent(Context context) {
		Intent intent = new Intent(context, CameraActivity.class);
		return intent;
	}

	@Override
	public String getScreenId() {
		return CATEGORY;
	}

	@SuppressWarnings("unused")
	private void flashOn() {
		Camera.Parameters params = _camera.getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		_camera.setParameters(params);
	}

	@SuppressWarnings("unused")
	private void flashOff() {
		Camera.Parameters params = _camera.getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		_camera.setParameters(params);
	}

}
