/*
 * Handles a click on one tab of a segmented offers screen. It first reports a Mixpanel event
 * carrying the tab title. It then walks the parallel lists of selected-state and unselected-state
 * view ids: at its own index it shows the selected view, hides the unselected one and loads its
 * HTML into the WebView, and at every other index it does the reverse. Each listener carries its
 * own index, HTML, click id and title, while the view-id lists, WebView and activity are passed
 * in.
 */
package com.elrezo.check.offers;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.elrezo.android.manager.LoginManager;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.List;

public class TabbedWebViewClickListener implements View.OnClickListener {
	private String _html;
	private int _tabIndex;
	private List<Integer> _selectedStateViewsList;
	private List<Integer> _unselectedStateViewsList;
	private String _clickId;
	private WebView _webView;
	private String _title;
	private SegmentedOffersActivity _segmentedOffersActivity;

	public TabbedWebViewClickListener(int tabIndex, List<Integer> selectedStateViewsList, List<Integer> unselectedStateViewsList, 
			String html, String clickId, String title, WebView webView, SegmentedOffersActivity segmentedOffersActivity){
		_segmentedOffersActivity = segmentedOffersActivity;
		_tabIndex = tabIndex;
		_selectedStateViewsList = selectedStateViewsList;
		_unselectedStateViewsList = unselectedStateViewsList;
		_html = html;
		_clickId = clickId;
		_title = title;
		_webView = webView;
	}

	@Override
	public void onClick(View v) {
		// The index is appended right after "Offers/tab1", so tab index 2 produces the event name
		// "Offers/tab12".
		Reporter.getInstance(_segmentedOffersActivity).reportEvent(new MixpanelEvent("Offers/tab1" + _tabIndex).addProp("tab title", _title));
		// The loop runs over the selected list's size, so the unselected list must be at least as
		// long. If _tabIndex is out of range, the event is still reported but every tab is left
		// unselected.
		for (int u=0; u<_selectedStateViewsList.size(); u++){
			if (u == _tabIndex){
				// The tab-selected event is sent only when an index matches, keyed by this tab's
				// click id.
				reportTabSelected(_segmentedOffersActivity,_clickId);
				_segmentedOffersActivity.findViewById(_selectedStateViewsList.get(u)).setVisibility(View.VISIBLE);
				_segmentedOffersActivity.findViewById(_unselectedStateViewsList.get(u)).setVisibility(View.GONE);

				// Using LoginManager.commonServer as the base URL lets relative links and
				// resources in the HTML resolve against that server; the null last argument leaves
				// no history URL.
				_webView.loadDataWithBaseURL(LoginManager.commonServer, _html, "text/html", "utf-8", null);
			}else{
				_segmentedOffersActivity.findViewById(_selectedStateViewsList.get(u)).setVisibility(View.GONE);
				_segmentedOffersActivity.findViewById(_unselectedStateViewsList.get(u)).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * This is static and needs only a Context, so it can report a selection without a listener
	 * instance.
	 */
	public static void reportTabSelected(Context context, String trackingId) {
		Event event = new Event("A-S242-TabSelected", trackingId);
		Reporter.getInstance(context).reportEvent(event);
	}
}
