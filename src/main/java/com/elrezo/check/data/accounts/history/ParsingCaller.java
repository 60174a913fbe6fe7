/*
 * Sits between a service call and a wrapped ServiceCaller. A success payload, cast to String, is
 * decrypted through HTMLsProvider and fed to the SAX handler in a job handed to the
 * JobRunnerService, and the outcome is posted back through the Handler. The wrapped caller then
 * receives either failure with the original payload and an error text, or success with the
 * handler's data. Failures reported by the service skip this work and pass straight to the wrapped
 * caller. The same SAX handler instance serves every response, and its data is read right after
 * each parse.
 */
package com.elrezo.check.data.accounts.history;

import android.content.Context;
import android.os.Handler;

import com.elrezo.android.ClientLog;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.android.data.HTMLsProvider;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/***************************************************************************
 * Decrypts each response and parses it with SAX in a background job, then
 * reports the result to the wrapped caller on the handler.
 ***************************************************************************/
public class ParsingCaller extends ServiceCaller {

	private static final String LOG_TAG = "ParsingCaller";
	private JobRunnerService _jobRunnerService;
	private Handler _handler;
	private ServiceCaller _caller;
	private AbstractSaxhandler _saxHandler;
	private Context _context;

	public ParsingCaller(Context context, JobRunnerService jobRunnerService, Handler handler, AbstractSaxhandler saxHandler, ServiceCaller caller) {
		setContext(context);
		setJobRunnerService(jobRunnerService);
		setHandler(handler);
		setCaller(caller);
		setSaxHandler(saxHandler);
	}// constructor

	/**************************************************************************
	 * Decrypt and parse the response using SAX
	 **************************************************************************/
	@Override
	public void success(final Object data) {
		Runnable job = new Runnable() {
			public void run() {
				ParseResult result = null;
				String errorDescription = null;
				try {
					// A decryption failure or a non-String payload lands in the catch below with
					// result still null; a parse failure instead comes back as a result carrying
					// an error.
					result = parse(HTMLsProvider.decript(getContext(), (String) data));
					errorDescription = result.getError();
				} catch (Exception e) {
					errorDescription = "Error parsing: " + e.getMessage();
				}
				final String finalErrorDescription = errorDescription;
				// Copied into finals for the posted Runnable; the data is null when decryption
				// threw.
				final Object finalResultData = (result == null ? null : result.getData());
				// Delivers the outcome on the Handler's thread rather than in the job.
				getHandler().post(new Runnable() {
					public void run() {
						if (finalErrorDescription != null) {
							// The original, undecrypted payload is passed along with the error.
							getCaller().failure(data, finalErrorDescription);
						} else {
							getCaller().success(finalResultData);
						}
					}
				});
			}
		};
		getJobRunnerService().handleBackgroundJob(job);
	}// success

	/***************************************************************************
	 * Parse function.
	 ***************************************************************************/
	private ParseResult parse(String xshtml) {
		StringReader inputSource = new StringReader(xshtml);
		Object dataItem = null;
		String errorDescription = null;
		try {
			// ---------------------HANDLE SAX -------------------------
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try {
				// Disables external entity resolution; a parser that rejects these features throws
				// SAXException, which is ignored so parsing still goes ahead.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the parser does not support switching these features off
			}
			// The handler collects the data during parse; getData is read only if parse returns
			// without throwing.
			xr.setContentHandler(getSaxHandler());
			xr.parse(new InputSource(inputSource));
			dataItem = getSaxHandler().getData();
		}// try
		catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
			// On any failure the data stays null and the error gets the error10 prefix, which
			// success then reports as a failure.
			errorDescription = "error10: " + e.getMessage();
		}// catch
		finally {
			if (inputSource != null) {
				// Closes the reader whether or not parsing succeeded.
				inputSource.close();
			}
		}// finally
		return new ParseResult(dataItem, errorDescription);
	}// parse

	/**************************************************************************
	 * Just pass through
	 **************************************************************************/
	@Override
	public void failure(Object data, String errorDescription) {
		// Service-level errors bypass decryption and parsing.
		getCaller().failure(data, errorDescription);
	}// failure	

	// GETTERS & SETTERS
	private JobRunnerService getJobRunnerService() {
		return _jobRunnerService;
	}// getJobRunnerService

	private void setJobRunnerService(JobRunnerService _jobRunnerService) {
		this._jobRunnerService = _jobRunnerService;
	}// setJobRunnerService

	private Handler getHandler() {
		return _handler;
	}// getHandler

	private void setHandler(Handler _handler) {
		this._handler = _handler;
	}// setHandler

	private ServiceCaller getCaller() {
		return _caller;
	}// getCaller

	private void setCaller(ServiceCaller _caller) {
		this._caller = _caller;
	}// setCaller

	private AbstractSaxhandler getSaxHandler() {
		return _saxHandler;
	}// getSaxHandler

	private void setSaxHandler(AbstractSaxhandler saxHandler) {
		this._saxHandler = saxHandler;
	}// setSaxHandler

	public Context getContext() {
		return _context;
	}// getContext

	public void setContext(Context _context) {
		this._context = _context;
	}// setConetxt

	// ========================================================================================================================
	class ParseResult {
		private Object _data;
		private String _error;

		ParseResult(Object data, String error) {
			this._data = data;
			this._error = error;
		}// constructor

		// GETTERS & SETTERS
		public Object getData() {
			return _data;
		}// getData

		public String getError() {
			return _error;
		}// getError
	}// ParseResult

}// class
