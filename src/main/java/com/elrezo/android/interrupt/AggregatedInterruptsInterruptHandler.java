/*
 * Expands one interrupt URL into several: each repeated "interrupt" query value is handed, in
 * order, to its own new WebViewInteruptClient, and getInstance returns one shared instance.
 */
package com.elrezo.android.interrupt;

import android.net.Uri;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.WebViewInteruptClient;

import java.util.List;

/**
 * Interrupt that aggregates multiple interrupts.
 *
 */
public class AggregatedInterruptsInterruptHandler extends InterruptHandler {

	public static final String URL = "/interupt/aggregatedInterrupts";

	private static final AggregatedInterruptsInterruptHandler instance = new AggregatedInterruptsInterruptHandler();

	private AggregatedInterruptsInterruptHandler() {
	}

	@Override
	public boolean doInterrupt(AbstractActivity abstractActivity, String url) {

		// Repeated keys such as ?interrupt=a&interrupt=b give ["a", "b"]; with no such key the
		// list is empty, nothing runs, and true is still returned.
		List<String> interuptList = Uri.parse(url).getQueryParameters("interrupt");

		for (String interrupt : interuptList) {
			new WebViewInteruptClient(abstractActivity).doInterupt(null, interrupt);
		}

		return true;
	}

	@Override
	public String getUrl() {
		return URL;
	}

	public static AggregatedInterruptsInterruptHandler getInstance() {
		return instance;
	}

}
