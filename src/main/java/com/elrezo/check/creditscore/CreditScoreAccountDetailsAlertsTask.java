/*
 * Extracts alert ids from an account-details page off the UI thread and reports them through a
 * ServiceCaller. doInBackground takes the page text. getAlertsFromHtml cuts out the alerts
 * element, and extractAlertsIds parses that fragment as XML and reads each alert's id attribute. A
 * null anywhere on this path reaches onPostExecute, which runs on the UI thread and calls failure.
 * A non-null list, even an empty one, goes to success.
 */
package com.elrezo.check.creditscore;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CreditScoreAccountDetailsAlertsTask extends
		AsyncTask<String, Void, List<String>> {

	private static final String LOG_TAG = CreditScoreAccountDetailsAlertsTask.class
			.getSimpleName();
	/**
	 * _caller receives the outcome in onPostExecute; _app is stored but not read in this class.
	 */
	protected CheckApplication _app;
	private ServiceCaller _caller;

	public CreditScoreAccountDetailsAlertsTask(CheckApplication app,
			ServiceCaller caller) {
		_app = app;
		_caller = caller;
	}

	@Override
	protected List<String> doInBackground(String... params) {
		// Only the first argument is read, so execute must be given at least one string.
		String creditGuardDetailsHtml = params[0];
		List<String> alerts = null;
		try {
			// An empty or null page ends the task with null, which onPostExecute turns into a
			// failure call.
			if (TextUtils.isEmpty(creditGuardDetailsHtml)) {
				ClientLog.e(LOG_TAG, "got empty creditGuardDetailsHtml");
				return null;
			}
			ClientLog.d(LOG_TAG, "reponse for is: " + creditGuardDetailsHtml);
			alerts = getAlertsFromHtml(creditGuardDetailsHtml);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error ", e);
		}
		return alerts;
	}

	private List<String> getAlertsFromHtml(String creditGuardDetailsHtml) {
		List<String> alertsIds = null;
		/*
		 * Only the <alerts>..</alerts> element is cut out of the page and
		 * parsed as XML.
		 */
		int alertsStartIndex = creditGuardDetailsHtml.indexOf("<alerts");
		// Everything from the first "<alerts" to the last "</alerts>" is kept, so several alerts
		// elements would land in one fragment.
		int alertsEndIndex = creditGuardDetailsHtml.lastIndexOf("</alerts>");
		if (alertsStartIndex < 0 || alertsEndIndex < 0) {
			return null;
		}
		// include the closing tag itself
		alertsEndIndex += "</alerts>".length();
		// For "x<alerts><alert id='5'/></alerts>y" the start is 1, the closing tag begins at 24
		// and the end becomes 33, so the substring is exactly the alerts element.
		String alertsSubString = creditGuardDetailsHtml.substring(
				alertsStartIndex, alertsEndIndex);
		ClientLog.d(LOG_TAG, "alertsSubString=" + alertsSubString);
		alertsIds = extractAlertsIds(alertsSubString);
		printList(alertsIds);
		return alertsIds;
	}

	/**
	 * Returns null when no "id=" appears, no parser can be built, or the alerts cannot be parsed;
	 * the caller then gets a failure.
	 */
	private List<String> extractAlertsIds(String alertsSubString) {
		ClientLog.d(LOG_TAG, "extractAlertsIds alertsSubString="
				+ alertsSubString);
		ArrayList<String> result = new ArrayList<String>();
		if (alertsSubString == null || alertsSubString.contains("id=")) {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = null;
			try {
				db = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				ClientLog.e(LOG_TAG, "Error ", e);
				return null;
			}
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(alertsSubString));
			Document doc;
			try {
				doc = db.parse(inStream);
				// getElementsByTagName finds alert elements at any depth, in document order.
				NodeList nodeList = doc.getElementsByTagName("alert");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					// An alert without an id attribute throws here; the exception escapes to
					// doInBackground, which logs it and returns null.
					String alertID = node.getAttributes().getNamedItem("id")
							.getNodeValue();
					result.add(alertID);
				}
			} catch (SAXException e) {
				ClientLog.e(LOG_TAG, "Error ", e);
				return null;
			} catch (IOException e) {
				ClientLog.e(LOG_TAG, "Error ", e);
			}

		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Debug logging only; a null or empty list logs nothing.
	 */
	private void printList(List<String> ids) {
		if (ids == null || ids.size() <= 0) {
			return;
		}
		ClientLog.d(LOG_TAG, "printList");
		for (String string : ids) {
			ClientLog.d(LOG_TAG, "id=" + string);
		}
	}

	@Override
	protected void onPostExecute(List<String> result) {
		ClientLog.d(LOG_TAG, "success from " + this);
		// A non-null result, including an empty list, counts as success.
		if (result != null) {
			_caller.success(result);
		} else {
			_caller.failure(result, "alerts list is null");
		}
	}

}
