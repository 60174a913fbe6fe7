/*
 * Turns the JPEG bytes from the camera into two cached versions under one fixed Uri and returns
 * that Uri to CameraActivity. First, a version sampled down to about half the screen size is
 * stored in the volatile cache, the activity's result is set and it finishes. Then a job given to
 * JobRunnerService decodes a larger version, about 1632x1224, and writes it to both the volatile
 * and persistent caches under the same Uri, replacing the small copy. Both versions are rotated 90
 * degrees and compressed by OscarHelper.
 */
package com.elrezo.check.oscar.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.net.Uri;

import com.elrezo.android.ClientLog;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.data.cache.layers.Persistent;
import com.elrezo.android.data.cache.layers.Volatile;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.oscar.OscarHelper;
import com.elrezo.check.oscar.ScanOrManualActivity;
import com.elrezo.check.reports.Event;

@SuppressWarnings("deprecation")
public class PictureTakenCallback implements PictureCallback {

	protected static final String LOG_TAG = PictureTakenCallback.class.getSimpleName();
	private CameraActivity _context;
	
	PictureTakenCallback(CameraActivity context) {
		_context = context;
	}
	
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// Reads the current picture size from the camera and hands everything to the
		// three-argument overload.
		Size pictureSize = camera.getParameters().getPictureSize();
		
		onPictureTaken(data, camera, pictureSize);
}

	public void onPictureTaken(final byte[] data, final Camera camera, final Size pictureSize) {
		
		// Fixed cache key shared by the quick and full versions, so readers always look up the
		// same Uri.
		final Uri uri = Uri.parse("bytes://oscar/image");
		// Read before finishing, while the camera is still open; this is the quality init set from
		// OscarHelper.
		int jpegQuality = camera.getParameters().getJpegQuality();
		
		// Done synchronously so the cache already holds an image when the Uri is returned to the
		// caller.
		saveLowQualityImage(data, uri);
		
		Intent resultData = new Intent();
		resultData.putExtra(CameraActivity.RESULT_PICTURE_DATA, uri);
		resultData.putExtra(CameraActivity.RESULT_PICTURE_QUALITY, jpegQuality);
		_context.setResult(ScanOrManualActivity.RESULT_PICTURE_TAKEN_CODE, resultData); 
		_context.finish();
		
		JobRunnerService.getInstance(_context).handleForegroundJob(new Runnable() {
			
				@Override
				public void run() {
					try {
						Bitmap bitmap = decodeWithSampling(data, 1632, 1224);
						
						byte[] byteArray = proccess(bitmap);
						
						Volatile.getInstance(_context).setData(uri, byteArray);
						Persistent.getInstance(_context).setData(uri, byteArray);
						
					} catch (Throwable e) {
						Reporter.getInstance(_context).reportEvent(
								new Event("E-Oscar-ProcessFullImageFailed"));
						ClientLog.e(LOG_TAG, "Error!", e);
					}
			        
				}
			});
	}

	private void saveLowQualityImage(final byte[] data, final Uri uri) {
		int width = _context.getResources().getDisplayMetrics().widthPixels;
		int height = _context.getResources().getDisplayMetrics().heightPixels;
		
		Bitmap bitmap = decodeWithSampling(data, width/2, height/2);
		
		byte[] byteArray = proccess(bitmap);
		
		Volatile.getInstance(_context).setData(uri, byteArray);
		
	}

	/**
	 * Two passes: the first decodes only the bounds into options without allocating pixels, the
	 * second decodes pixels at the computed sample size.
	 */
	private Bitmap decodeWithSampling(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		options.inSampleSize = calculateInSampleSize(options, width, height);

		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		return bitmap;
	}

	/**
	 * Returns the largest power of two that keeps both halved dimensions at least the requested
	 * size. For a 3264x2448 image and 1632x1224 requested, 1224/1 and 1632/1 pass so it becomes 2,
	 * then 1224/2 = 612 fails, so 2 is returned and the decode is 1632x1224. Images already within
	 * the limits get 1.
	 */
	private int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
	    final int height = options.outHeight;
	    final int width = options.outWidth;

	    if (height > reqHeight || width > reqWidth) {
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;
	        while ((halfHeight / inSampleSize) >= reqHeight
	                && (halfWidth / inSampleSize) >= reqWidth) {
	            inSampleSize *= 2;
	        }
	    }
	    return inSampleSize;
	}

	

	/**
	 * Rotates by 90 degrees to match the portrait preview; width and height swap in the result.
	 */
	private Bitmap rotate(Bitmap bitmap) {
		Matrix matrix = new Matrix();

		matrix.postRotate(90);

		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return rotatedBitmap;
	}

	private byte[] proccess(Bitmap bitmap) {
		Bitmap rotatedBitmap = rotate(bitmap);

		byte[] byteArray = OscarHelper.getInstance(_context).compress(rotatedBitmap);

		return byteArray;
	}
}
