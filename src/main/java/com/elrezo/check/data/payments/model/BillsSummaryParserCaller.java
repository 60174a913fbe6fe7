/*
 * Wraps another ServiceCaller: a successful raw response is parsed as bills-summary XML on a
 * background job, and the result or an error description is posted back through the given Handler
 * to the wrapped caller. Failures skip parsing and go straight to the wrapped caller. The SAX
 * parsing is done by BillsSummarySaxHandler, whose collected months are copied into the list
 * handed on.
 */
package com.elrezo.check.data.payments.model;

import android.os.Handler;

import com.elrezo.android.ClientLog;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.ServiceCaller;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class BillsSummaryParserCaller extends ServiceCaller {

	private static final String LOG_TAG = "BillsSummaryParserCaller";
	private JobRunnerService _jobRunnerService;
	private Handler _handler;
	private ServiceCaller _caller;
	
	public BillsSummaryParserCaller(JobRunnerService jobRunnerService, Handler handler, ServiceCaller caller) {
		setJobRunnerService(jobRunnerService);
		setHandler(handler);
		setCaller(caller);		
	}

	@Override
	public void success(final Object data) {
		Runnable job = new Runnable() {
			
			@Override
			public void run() {
				
				final List<BillMonthSummary> billsSummary = new ArrayList<BillMonthSummary>();
				String errorDescription = null;
				
				try {
					// A data value that is not a String fails the cast here and becomes an "Error
					// parsing:" description; errors inside the parse come back as the returned
					// description instead.
					errorDescription = parseBillsSummary((String) data, billsSummary);
				} catch (Exception e) {
					errorDescription = "Error parsing: " + e.getMessage();
				}
				
				final String finalErrorDescription = errorDescription;
				// Results go to the wrapped caller on the Handler's thread, not on the background
				// job's thread. On error, the wrapped caller receives the original response as the
				// error object.
				getHandler().post(new Runnable() {
					
					@Override
					public void run() {

						if(finalErrorDescription != null) {
							getCaller().failure(data, finalErrorDescription);
						} else {
							getCaller().success(billsSummary);
						}
					}
				});
			}
		};

		getJobRunnerService().handleBackgroundJob(job);		
	}

	/**
	 * Returns null on success and fills billsSummary. On any exception it returns an "error101:"
	 * description and adds nothing, since the copy happens only after parse finishes.
	 */
	private String parseBillsSummary(String data, List<BillMonthSummary> billsSummary) {

		StringReader reader = new StringReader(data);
		String errorDescription = null;

		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser parser = spf.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			// external entities are not needed for the bills summary
			disableFeatureIfSupported(xr, "http://xml.org/sax/features/external-general-entities");
			disableFeatureIfSupported(xr, "http://xml.org/sax/features/external-parameter-entities");
			BillsSummarySaxHandler billsSummarySaxHandler = new BillsSummarySaxHandler();
			xr.setContentHandler(billsSummarySaxHandler);
			xr.parse(new InputSource(reader));
			billsSummary.addAll(billsSummarySaxHandler.getBillsSummary());
		} catch (Exception e) {
			errorDescription = "error101: " + e.getMessage();
			ClientLog.e(LOG_TAG, "Error!", e);
		} finally {
			if (reader != null) {
				reader.close();
			}
		}

		return errorDescription;
	}

	/**
	 * Turns a SAX feature off and ignores parsers that reject it, so one unsupported feature does
	 * not stop the parse.
	 */
	private void disableFeatureIfSupported(XMLReader xr, String feature) {
		try {
			xr.setFeature(feature, false);
		} catch (SAXException e) {
			// the parser does not support this feature
		}
	}

	@Override
	public void failure(Object error, String description) {
		getCaller().failure(error, description);
	}

	private JobRunnerService getJobRunnerService() {
		return _jobRunnerService;
	}

	private void setJobRunnerService(JobRunnerService jobRunnerService) {
		this._jobRunnerService = jobRunnerService;
	}

	private Handler getHandler() {
		return _handler;
	}

	private void setHandler(Handler handler) {
		this._handler = handler;
	}

	private ServiceCaller getCaller() {
		return _caller;
	}

	private void setCaller(ServiceCaller caller) {
		this._caller = caller;
	}
}
