/*
 * Process-wide helper for the bill-scan feature that decides whether scanning can be offered and
 * prepares captured photos for upload. isOscarEnabled combines a camera check, the cached
 * marketing flag and the data provider's low-memory state. crop trims margins taken from dimension
 * resources, rescaled from screen pixels to bitmap pixels. compress then encodes the result as
 * JPEG at the camera profile's high quality; the upload task calls crop and then compress, in that
 * order.
 */
package com.elrezo.check.oscar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.CameraProfile;

import com.elrezo.R;
import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.marketing.MarketingDataBean;

import java.io.ByteArrayOutputStream;

public class OscarHelper {

	private Context _context;
	private static volatile OscarHelper _instance = null;

	private OscarHelper(Context context) {
		_context = context;
	}

	/**
	 * Double-checked locking: the volatile field makes the fully built instance visible to other
	 * threads without locking on every call.
	 */
	public static OscarHelper getInstance(Context context) {
		if (_instance == null) {
			synchronized (OscarHelper.class) {
				if (_instance == null) {
					// The application context is stored rather than the caller's, so the singleton
					// holds no activity, and later calls ignore their context argument.
					_instance = new OscarHelper(context.getApplicationContext());
				}
			}
		}
		return _instance;
	}

	public boolean isOscarEnabled() {
		boolean cameraExists = _context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider.getInstance(_context)
				.getCachedData(Urls.MARKETING_DATA);
		// If marketing data has not been cached yet, the feature counts as off.
		boolean isOscar = marketingDataBean != null && marketingDataBean.isOscarEnabled();
		boolean lowMemory = DataProvider.getInstance(_context).isLowMemory();
		return cameraExists && isOscar && !lowMemory;
	}

	public Bitmap crop(Bitmap bitmap) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		int screenWidth = _context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = _context.getResources().getDisplayMetrics().heightPixels;

		// Each margin becomes a fraction of the screen and is applied to the bitmap size, using
		// float division since the margin is a float. For example, a 30 px side margin on a 1080
		// px wide screen with a 3240 px wide bitmap gives (30/1080)*3240 = 90 px per side.
		int leftRightMargin = (int) (((getRenderedSidesMargin() / screenWidth) * bitmapWidth));
		int topMargin = (int) (((getRenderedTopMargin() / screenHeight) * bitmapHeight));
		int bottomMargin = (int) (((getRenderedBottomMargin() / screenHeight) * bitmapHeight));

		// Calculate the offset of the bitmap cropping.
		int x = 0 + leftRightMargin;
		int y = 0 + topMargin;
		// The side margin is taken off both edges, so 3240 - 90 - 90 = 3060 px wide; top and
		// bottom margins use the height ratio instead.
		int width = bitmapWidth - leftRightMargin - leftRightMargin;
		int height = bitmapHeight - topMargin - bottomMargin;
	
		// If the margins reach the bitmap's size, width or height becomes zero or negative and
		// createBitmap throws IllegalArgumentException.
		return Bitmap.createBitmap(bitmap, x, y, width, height);
	}

	public byte[] compress(Bitmap bitmap) {
		int compressionRatio = getJpegQuality();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, compressionRatio, byteArrayOutputStream);
		return byteArrayOutputStream.toByteArray();
	}

	public int getJpegQuality() {
		// Uses the device camera profile's high-quality value, which lies on the 0 to 100 scale
		// that Bitmap.compress takes.
		return CameraProfile.getJpegEncodingQualityParameter(CameraProfile.QUALITY_HIGH);
	}

	private float getRenderedBottomMargin() {
		return _context.getResources().getDimension(R.dimen._82sdp);
	}

	private float getRenderedTopMargin() {
		return _context.getResources().getDimension(R.dimen._82sdp);
	}

	private float getRenderedSidesMargin() {
		return _context.getResources().getDimension(R.dimen._11sdp);
	}
}
