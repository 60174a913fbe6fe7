/*
 * Background task that uploads a captured bill photo and resolves it to a BillBean. It reads the
 * JPEG from cache by URI, crops and recompresses it through OscarHelper, and uploads it through
 * APIManager. The response's accountID and subAccountID are then matched against freshly fetched
 * bills. The result is a success holding the matching bean, or a failure when any step fails or no
 * bill matches; ProcessingActivity and ScanOrManualActivity read it by task id.
 */
package com.elrezo.check.oscar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.ConcurrencyUtil;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.oscar.accountDetails.OscarAccountDetailsActivity;
import com.elrezo.check.reports.Event;
import com.elrezo.check.services.backgroundTasksExecution.FailureTaskResult;
import com.elrezo.check.services.backgroundTasksExecution.SuccessTaskResult;
import com.elrezo.check.services.backgroundTasksExecution.Task;

public class UploadOscarBillTask extends Task {

	/**
	 * The activity supplies the context, its handler and its login manager instance.
	 */
	private ScanOrManualActivity _context;
	/**
	 * Sent with the upload as a parameter; the JPEG encoding itself uses OscarHelper's quality
	 * value.
	 */
	private final int _quality;
	private final Uri _uri;

	public UploadOscarBillTask(ScanOrManualActivity context, int quality, Uri uri) {
		_context = context;
		_quality = quality;
		_uri = uri;
	}

	@Override
	public void run() {
		// Built before the image read so that the read-failure path below can route into the same
		// failure result.
		final ServiceCaller<String> caller = new ServiceCaller<String>() {
			@Override
			public void success(String result) {
				// Both ids are read by element name from the upload response XML.
				final String accountID = PlainXmlParser.getElementTextValue(result, "accountID");
				final String subAccountID = PlainXmlParser.getElementTextValue(result, "subAccountID");

				DataProvider.getInstance(_context).getFreshData(Urls.BILLS, new ServiceCaller<BillsBean>() {
					@Override
					public void success(BillsBean data) {
						BillBean bean = data.getBean(accountID, subAccountID);
						// A bill that is still missing after a fresh fetch counts as failure,
						// carrying the bills data and the standard difficulties message.
						if (bean == null) {
							setTaskResult(new FailureTaskResult(data, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText()));
						} else {
							setTaskResult(new SuccessTaskResult(bean));	
						}

					}

					@Override
					public void failure(Object data, String tag) {
						setTaskResult(new FailureTaskResult(data, tag));
					}
				});

				// These refreshes start right after the bills request without waiting for it, so
				// account details and aggregate data reload as well.
				DataProvider.getInstance(_context).refreshData(OscarAccountDetailsActivity.getUrl(accountID));
				DataProvider.getInstance(_context).refreshData(Urls.getXMLAggrigateUrls());
			}

			@Override
			public void failure(Object data, String tag) {
				setTaskResult(new FailureTaskResult(data, tag));
			}
		};

		DataProvider.getInstance(_context).getCachedData(_uri, _context.getHandler(), new ServiceCaller<byte[]>() {
			@Override
			public void success(byte[] jpg) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
				// Cropping runs on the decoded bitmap at full size, before compression.
				bitmap = OscarHelper.getInstance(_context).crop(bitmap);

				byte[] compress = OscarHelper.getInstance(_context).compress(bitmap);

				// Upload callbacks are delivered through the main-thread handler.
				APIManager.getInstance(_context).uploadOscarBill(ConcurrencyUtil.getMainThreadHandler(), _context.getLoginManagerInstance(), caller, compress, _quality);

			}

			@Override
			public void failure(Object data, String tag) {
				Reporter.getInstance(_context).reportEvent(new Event("E-UploadPictureFailed"));
				// The unreadable cache entry is cleared, then the shared caller turns this into a
				// task failure with a fixed tag.
				DataProvider.getInstance(_context).clear(_uri);
				caller.failure(null, "Cannot read image from Persistant");
			}
		});

	}

}
