/*
 * Entry screen of the bill-scan flow and the hub that chains its steps. Each child screen is
 * started with request code 0 and reports back by result code. doOnActivityResult moves from
 * camera to review, then to an upload task with the processing screen, then to bill pay; a retake
 * loops back to the camera and an upload failure shows a message. The task id travels through
 * intent extras, so this activity can fetch the same task's BillBean after processing ends.
 */
package com.elrezo.check.oscar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.PayAnyoneActivity;
import com.elrezo.android.interrupt.builder.BillPayInterruptBuilder;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.oscar.picture.CameraActivity;
import com.elrezo.check.oscar.picture.ReviewPictureActivity;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.services.backgroundTasksExecution.BackgroundTasksRunner;

public class ScanOrManualActivity extends PIAAbstractActivity {

	public static final String CATEGORY = "/Oscar/ScanOrManual";
	public static final String NAME = "OscarScanOrManual";

	/**
	 * Result codes shared with the child screens. Dispatch is on these codes rather than on the
	 * request code, since every launch from this class uses 0.
	 */
	public static final int RESULT_PICTURE_TAKEN_CODE = 3238;
	public static final int RESULT_GOOD_PICTURE_CODE = 3239;
	public static final int RESULT_RETAKE_PICTURE_CODE = 3240;
	public static final int RESULT_UPLOADED_IMAGE_CODE = 3241;
	public static final int RESULT_UPLOAD_FAILED_CODE = 3242;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		setContentView(R.layout.bill_scan_or_manual_layout);
		setTitle(ReplacableText.PAY_A_BILL.getText());

		Reporter.getInstance(this).reportEvent(new Event("PV-" + NAME, null));
		Reporter.getInstance(this).reportEvent(new AnalyticsEvent(CATEGORY));

		View.OnClickListener scanOnClickListener = getScanOnClickListener();
		View.OnClickListener manualOnClickListener = getManualOnClickListener();
		findViewById(R.id.bill_scan_or_manual_scan_image).setOnClickListener(scanOnClickListener);
		findViewById(R.id.bill_scan_or_manual_scan_button).setOnClickListener(scanOnClickListener);
		findViewById(R.id.bill_scan_or_manual_manual_button).setOnClickListener(manualOnClickListener);
	}

	public View.OnClickListener getManualOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = PayAnyoneActivity.getCreationIntent(ScanOrManualActivity.this, null, PayAnyoneActivity.BigBillerType.ANONYMOUS);
				startActivityForResult(i, 0);
				Reporter.getInstance(ScanOrManualActivity.this).reportEvent(new MixpanelEvent("Pay any bill", true));
			}
		};
	}

	public View.OnClickListener getScanOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
				MixpanelEvent mixpanelEvent = new MixpanelEvent("Oscar/Scan bill");
				// The property tells the two scan triggers apart by the clicked view's id.
				mixpanelEvent.addProp("action", R.id.bill_scan_or_manual_scan_image == v.getId() ? "bill image" : "scan bill button");
				Reporter.getInstance(ScanOrManualActivity.this).reportEvent(mixpanelEvent);
			}
		};
	}

	@Override
	public void doOnActivityResult(int requestCode, int resultCode, Intent data) {
		// The picture-taken, good-picture and uploaded cases read data, so their results must
		// carry an intent; any other code goes to the base class.
		switch (resultCode) {
		case RESULT_PICTURE_TAKEN_CODE:
			reviewPicture(data);
			break;
		case RESULT_GOOD_PICTURE_CODE:
			uploadImage(data);
			break;
		case RESULT_RETAKE_PICTURE_CODE:
			takePicture();
			break;
		case RESULT_UPLOADED_IMAGE_CODE:
			continueBillPay(data);
			break;
		case RESULT_UPLOAD_FAILED_CODE:
			Toast.makeText(this, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText(), Toast.LENGTH_SHORT).show();
			Reporter.getInstance(this).reportEvent(new Event("E-" + NAME + "-UploadFailed"));
			break;
		default:
			super.doOnActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	private void reviewPicture(Intent data) {
		// The camera's extras are passed unchanged to the review screen.
		Intent intent = ReviewPictureActivity.getCreationIntent(this, data.getExtras());
		startActivityForResult(intent, 0);
	}

	private void uploadImage(Intent data) {
		// Quality falls back to 50 if the review result lacks it.
		int quality = data.getIntExtra("RESULT_PICTURE_QUALITY", 50);
		Uri uri = data.getParcelableExtra("RESULT_PICTURE_DATA");
		// The task starts first so that its id can be handed to ProcessingActivity, which waits on
		// it. The extras, including the URI, go along so that processing can show the same
		// picture.
		int taskID = BackgroundTasksRunner.getInstance(this).run(new UploadOscarBillTask(this, quality, uri));
		Intent intent = ProcessingActivity.getCreationIntent(this, taskID, data.getExtras());
		startActivityForResult(intent, 0);
	}

	private void continueBillPay(Intent data) {
		// The id arrives in the extras that ProcessingActivity copied back; 0 is used if it is
		// missing.
		final int taskId = data.getIntExtra(ProcessingActivity.TASK_ID_EXTRA, 0);
		// Second lookup of the same finished task; the bean's account and sub-account ids build
		// the bill-pay interrupt that is handed to WebViewInteruptClient.
		BackgroundTasksRunner.getInstance(this).getResult(taskId, new ServiceCaller<BillBean>() {
			@Override
			public void success(BillBean result) {
				String interuptInfo = new BillPayInterruptBuilder(null, result.getAccountID(), result.getSubAccountID(), false).build();
				new WebViewInteruptClient(ScanOrManualActivity.this).doInterupt(null, interuptInfo);

			}

			@Override
			public void failure(Object data, String tag) {
				Toast.makeText(ScanOrManualActivity.this, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText(), Toast.LENGTH_LONG)
						.show();
			}
		}, true);
	}

	public static Intent getCreationIntent(Context context) {
		Intent intent = new Intent(context, ScanOrManualActivity.class);
		return intent;
	}

	@Override
	public String getScreenId() {
		return CATEGORY;
	}

	/**
	 * Used both for the first scan and for every retake.
	 */
	private void takePicture() {
		Intent i = CameraActivity.getCreationIntent(this);
		startActivityForResult(i, 0);
	}
	
	@Override
	public String getMixPanelSource() {
		return "oscar";
	}

}
