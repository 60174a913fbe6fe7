/*
 * Full-screen waiting screen shown while a background upload task runs. It loads the captured JPEG
 * from cache by the URI extra, paints it as the background, sweeps a line down and up endlessly
 * and disables back. It then waits on BackgroundTasksRunner for the task id. On success it returns
 * all of its extras with RESULT_UPLOADED_IMAGE_CODE; on failure it returns
 * RESULT_UPLOAD_FAILED_CODE. Both outcomes clear the cached picture and finish, and
 * ScanOrManualActivity acts on these codes.
 */
package com.elrezo.check.oscar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.cache.layers.Persistent;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.services.backgroundTasksExecution.BackgroundTasksRunner;

public class ProcessingActivity extends PIAAbstractActivity {
	
	/**
	 * ScanOrManualActivity reads this key back after a successful upload, because all of this
	 * screen's extras are copied into the result.
	 */
	public static final String TASK_ID_EXTRA = "TASK_ID_EXTRA";
	
	public final static String CATEGORY = "/Oscar/Processing";
	public final static String NAME = "OscarProcessing";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		setContentView(R.layout.scan_processing);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Reporter.getInstance(this).reportEvent(new Event("PV-" + NAME, null));
		Reporter.getInstance(this).reportEvent(new AnalyticsEvent(CATEGORY));
		
		getIntent().getIntExtra("RESULT_PICTURE_QUALITY", 50);
		// The URI comes from the bundle forwarded through getCreationIntent and names the cached
		// picture bytes.
		final Uri uri = getIntent().getParcelableExtra("RESULT_PICTURE_DATA");
		// init only runs once the cached bytes arrive through this callback; until then the layout
		// shows without the picture behind it.
		DataProvider.getInstance(this).getCachedData(uri, getHandler(), new ServiceCaller<byte[]>() {
			@Override
			public void success(byte[] result) {
				init(result);
			}
			
			@Override
			public void failure(Object data, String tag) {
				Toast.makeText(ProcessingActivity.this, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText(), Toast.LENGTH_SHORT).show();
				Reporter.getInstance(ProcessingActivity.this).reportEvent(new Event("E-" + NAME + "-ReviewPictureFailed"));
				// On a read failure the cached entry for the URI is removed after the message and
				// the error report.
				Persistent.getInstance(ProcessingActivity.this).clear(uri);
			}
		});
	}

	private void init(byte[] jpg) {
		// The fallback of 50 applies only if the extra is absent; getCreationIntent always sets
		// it.
		final int taskId = getIntent().getIntExtra(TASK_ID_EXTRA, 50);
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
		findViewById(R.id.scan_processing_layout).setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));

		int mainHeight = getResources().getDisplayMetrics().heightPixels;

		final View movingLine = findViewById(R.id.scan_processing_line);
		long duration = 10000L;

		// The line's own height is subtracted from the travel, so it stops with its bottom at the
		// screen's bottom. With heightPixels 1920 and a line height of 8, each sweep covers 1912
		// px in 10 s.
		int linehight = movingLine.getLayoutParams().height;
		
		final TranslateAnimation downAnimation = new TranslateAnimation(0, 0, 0, mainHeight - linehight);
		downAnimation.setDuration(duration);
		// Fill-after keeps the line at its end position until the next animation starts, so it
		// does not jump back to its layout position in between.
		downAnimation.setFillAfter(true);

		final TranslateAnimation secontAnimation = new TranslateAnimation(0, 0, mainHeight - linehight, 0);
		secontAnimation.setDuration(duration);
		secontAnimation.setFillAfter(true);
		
		// The line moves down and up in an endless loop
		downAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each animation's end starts the other, so the sweep repeats until the activity
				// finishes.
				movingLine.startAnimation(secontAnimation);
			}
		});
		
		secontAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				movingLine.startAnimation(downAnimation);
			}
		});

		movingLine.startAnimation(downAnimation);

		// Back is disabled while the upload result is pending; the task callbacks below are what
		// finish this screen.
		setBackEnabled(false);
		
		final Uri uri = getIntent().getParcelableExtra("RESULT_PICTURE_DATA");
		// Waits on the same task id that ScanOrManualActivity.uploadImage started.
		BackgroundTasksRunner.getInstance(this).getResult(taskId, new ServiceCaller<BillBean>() {
			@Override
			public void success(BillBean result) {
				Persistent.getInstance(ProcessingActivity.this).clear(uri);

				Intent intent = new Intent();
				// Copying every incoming extra, including TASK_ID_EXTRA, lets the caller fetch the
				// finished task's BillBean by id.
				intent.putExtras(getIntent().getExtras());
				
				setResult(ScanOrManualActivity.RESULT_UPLOADED_IMAGE_CODE, intent);							
				finish();
			}

			@Override
			public void failure(Object data, String tag) {
				Persistent.getInstance(ProcessingActivity.this).clear(uri);
				// No data intent is returned here; the caller only shows a message and reports an
				// error for this code.
				setResult(ScanOrManualActivity.RESULT_UPLOAD_FAILED_CODE);
				finish();
			}
		}, false);

	}

	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
		super.doOnActivityResult(requestCode, resultCode, data);
		// Any result from a child activity closes this screen as well.
		finish();
	}

	@Override
	public String getScreenId() {
		return CATEGORY;
	}
	
	public static Intent getCreationIntent(Context context, int taskId, Bundle extars) {
		Intent intent = new Intent(context, ProcessingActivity.class);
		intent.putExtra(TASK_ID_EXTRA, taskId);
		// The extras are merged after the task id is set, so a TASK_ID_EXTRA key inside them would
		// overwrite taskId.
		intent.putExtras(extars);
		return intent;
	}
}
