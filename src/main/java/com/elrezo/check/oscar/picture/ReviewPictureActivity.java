/*
 * Shows the captured image for review and returns the user's choice to the caller. The image Uri
 * comes from the launch intent's RESULT_PICTURE_DATA extra; init fetches its bytes from
 * DataProvider's cache, and init(byte[]) decodes, crops through OscarHelper and shows them in a
 * pinch-zoom view. A ContentObserver registered on that Uri calls init again when a change for it
 * is reported, so a newer image stored under the same Uri replaces the shown one. The retake and
 * good buttons set different result codes and finish; zoom scales the view around the screen
 * centre.
 */
package com.elrezo.check.oscar.picture;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.oscar.OscarHelper;
import com.elrezo.check.oscar.ScanOrManualActivity;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ReviewPictureActivity extends PIAAbstractActivity {

	/**
	 * Created on the first successful load and reused afterwards; the zoom button relies on it
	 * being set.
	 */
	PhotoViewAttacher _attacher;
	public static final String CATEGORY = "/Oscar/ReviewPicture";
	public static final String NAME = "OscarReviewPicture";
	/**
	 * Registered in initImageObserver and handed to the base class through getContentObservers.
	 */
	private ContentObserver _imageObserver;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.oscar_camera_preview);
		// The observer is registered before the first load, so a change arriving during that load
		// still triggers a reload.
		initImageObserver();
		Reporter.getInstance(this).reportEvent(new Event("PV-" + NAME, null));
		Reporter.getInstance(this).reportEvent(new AnalyticsEvent(CATEGORY));

		init();
	}

	private void initImageObserver() {
		// Uses the activity's handler, so onChange and the reload run through it.
		_imageObserver = new ContentObserver(getHandler()) {

			@Override
			public void onChange(boolean selfChange) {
				init();
			}
		};
		
		getContentResolver().registerContentObserver(getUri(), false, _imageObserver);
	}

	private void init() {
		getIntent().getIntExtra(CameraActivity.RESULT_PICTURE_QUALITY, 50);
		
		final Uri uri = getUri();

		// Asynchronous: success shows the image, and failure shows a toast and reports an error
		// event while the screen stays open.
		DataProvider.getInstance(this).getCachedData(uri, getHandler(), new ServiceCaller<byte[]>() {

			@Override
			public void success(byte[] jpg) {
				init(jpg);
			}

			@Override
			public void failure(Object data, String description) {
				Toast.makeText(ReviewPictureActivity.this,
						ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText(),
						Toast.LENGTH_SHORT).show();
				Reporter.getInstance(ReviewPictureActivity.this).reportEvent(
						new Event("E-" + NAME + "-ReviewPictureFailed"));
			}
		});
	}

	private Uri getUri() {
		Uri uri = (Uri) getIntent().getParcelableExtra(CameraActivity.RESULT_PICTURE_DATA);
		return uri;
	}

	/**
	 * The bundle is expected to carry the CameraActivity result extras, the image Uri above all.
	 */
	public static Intent getCreationIntent(Context context, Bundle bundle) {
		Intent intent = new Intent(context, ReviewPictureActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	public String getScreenId() {
		return CATEGORY;
	}

	private void init(byte[] jpg) {
		ImageView picture = (ImageView) findViewById(R.id.camera_preview);
		// The bytes are the rotated JPEG that PictureTakenCallback stored.
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
		bitmap = OscarHelper.getInstance(this).crop(bitmap);
		picture.setImageBitmap(bitmap);
		
		// On a reload the existing attacher is told to update so it picks up the new bitmap
		// instead of being attached twice.
		if (_attacher == null) {
			_attacher = new PhotoViewAttacher(picture);
			_attacher.setScaleType(ScaleType.FIT_XY);
		} else {
			_attacher.update();
		}

		
		// Listeners are set again on each load; each new one replaces the previous one on the same
		// view.
		findViewById(R.id.oscar_camera_preview_gray_button).setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Reporter.getInstance(ReviewPictureActivity.this).reportEvent(new Event(
						"A-" + NAME + "-Retake", null));
				Reporter.getInstance(ReviewPictureActivity.this).reportEvent(new AnalyticsEvent(
						CATEGORY, "Retake"));
				Reporter.getInstance(ReviewPictureActivity.this).reportEvent(
						new MixpanelEvent("Oscar/Retake scan"));
				
				// Retake returns no data, only the retake result code.
				setResult(ScanOrManualActivity.RESULT_RETAKE_PICTURE_CODE);
				finish();
			}
		});
		
		findViewById(R.id.oscar_camera_preview_green_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Reporter.getInstance(ReviewPictureActivity.this).reportEvent(new Event(
						"A-" + NAME + "-Good", null));
				Reporter.getInstance(ReviewPictureActivity.this).reportEvent(new AnalyticsEvent(
						CATEGORY, "Good"));
				
				Intent intent = new Intent();
				// Passes back all the original extras so the caller receives the same image Uri
				// and quality.
				intent.putExtras(getIntent().getExtras());
				setResult(ScanOrManualActivity.RESULT_GOOD_PICTURE_CODE, intent);
				finish();
			}
		});
		
		findViewById(R.id.oscar_camera_preview_zoom_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Reporter.getInstance(ReviewPictureActivity.this).reportEvent(new Event(
						"A-" + NAME + "-Zoom", null));
				Reporter.getInstance(ReviewPictureActivity.this).reportEvent(new AnalyticsEvent(
						CATEGORY, "Zoom"));
				
				zoom();
			}
		});
		
	}
	
	
	
	/**
	 * Animates to the attacher's medium scale around the screen centre, for example (540, 960) on
	 * a 1080x1920 display; any exception is logged instead of thrown.
	 */
	public void zoom() {
		
		try {
			
			int width = getResources().getDisplayMetrics().widthPixels;
			int height = getResources().getDisplayMetrics().heightPixels;
			
			int x = width/ 2;
			int y = height/2;
			
			_attacher.setScale(_attacher.getMediumScale(), x, y, true);
		} catch (Exception e) {
			ClientLog.e(PIAAbstractActivity.class.getSimpleName(), "Error!", e);
		}

	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return Arrays.asList(_imageObserver);
	}
}
