/*
 * Turns a display-ordered list of feed items, header strings and row ad beans into list rows,
 * choosing each row's kind from the runtime class of its entry. getView builds or reuses a view
 * per kind. Feed and header rows cache their child views in a FeedHolder stored as the view tag.
 * Ad rows are inflated again on every bind and returned without a tag. The ad design is read from
 * SettingsManager: either a WebView filled from prefetched marketing data, or a button whose click
 * appends a tracking ID and hands the action path to WebViewInteruptClient.doInterupt.
 */
package com.elrezo.check.data.alerts;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.data.Feed;
import com.elrezo.android.data.FeedField;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.util.FontUtils;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAAbstractWebActivity;
import com.elrezo.check.activities.PIADashboardActivity;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.MarketingDataUtils;
import com.elrezo.check.marketing.RowAdBean;
import com.elrezo.check.marketing.WebResourceBean;
import com.elrezo.check.reports.ReportsUtils;

import java.util.ArrayList;
import java.util.List;

public class AlertsAdapter extends BaseAdapter {
	
	/**
	 * Tag for ClientLog lines and for the MarketingDataUtils calls, so their logs group under this
	 * adapter.
	 */
	private static final String LOG_TAG = "AlertsAdapter";

	// The different types of items in the adapter.
	private static final int ITEM_TYPE = 0;
	//Separator type is any row in the list that is not an item.
	private static final int SEPARATOR_TYPE = 1;
	//Ad row type.
	private static final int AD_ITEM_TYPE = 2;
	
	/**
	 * Used for feed and header rows; ad rows inflate through the activity's own getLayoutInflater
	 * instead.
	 */
	private LayoutInflater mInflater;
	
	/**
	 * Mixed entries in display order: a String becomes a header, a RowAdBean an ad row, and
	 * anything else is cast to Feed in getView, so only those three kinds may be added.
	 */
	private ArrayList<Object> _list;
	
	private AbstractActivity _context;
	
	/**
	 * May be null; each use checks it, and with null there is no ad resource, no placeholders and
	 * no row click interrupt.
	 */
	private MarketingDataBean _marketingDataBean;
	
	//settings keys
	//the component name where to get the alert row ad data from
	public static final String ALERT_ROW_AD_COMPONENT_NAME = "ALERT_ROW_AD_COMPONENT_NAME";
	//the alert row ad type. various designs.
	public static final String ALERT_ROW_AD_TYPE = "ALERT_ROW_AD_TYPE";
	
	/**
	 * The alertsFragment argument is not stored; the list starts empty.
	 */
	public AlertsAdapter(AbstractActivity context, PIAAlertsActivity alertsFragment, 
			MarketingDataBean marketingDataBean) {
		_list = new ArrayList<Object>();
		_context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_marketingDataBean = marketingDataBean;
	}

	/**
	 * Add a single item.
	 * @param item the item to add.
	 */
	public void addItem(Object item) {
		_list.add(item);
		// Notifies on each addition, so adding many items one at a time triggers one refresh per
		// item.
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemViewType(int position) {
		int ret;
		
		// For a list of ["Today", feedA, adBean] this yields types 1, 0 and 2.
		if (_list.get(position) instanceof String) {
			ret = SEPARATOR_TYPE;
		} else if (_list.get(position) instanceof RowAdBean) {
			ret = AD_ITEM_TYPE;
		} else {
			ret = ITEM_TYPE;
		}
		
		return ret;
	}
	
	@Override
	public int getViewTypeCount() {
		// Settings are read on every call; the count is 3 only when an ad component name is set
		// and the host is the dashboard, otherwise 2.
		String adComponentName = SettingsManager.getString(_context, ALERT_ROW_AD_COMPONENT_NAME);
		//we only show the top ad in the dashboard
		boolean showAd = (adComponentName != null && _context instanceof PIADashboardActivity);
		
		//return 2 if we don't display the ad type item
		return (showAd)? 3 : 2;
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public Object getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs shift when entries are inserted ahead of others.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedHolder holder = null;
		int type = getItemViewType(position);
		View v;
		
		// A fresh view is built per type; for feed rows the holder caches seven TextViews so later
		// binds skip findViewById.
		if (convertView == null) {
			switch (type) {
				case ITEM_TYPE:
					holder = new FeedHolder();
					convertView = mInflater.inflate(R.layout.tt_feed_item, null);
					holder.feedSubject = (TextView)convertView.findViewById(R.id.feedSubject);
					holder.accountProviderName = (TextView)convertView.findViewById(R.id.accountProviderName);
					holder.firstKey = (TextView)convertView.findViewById(R.id.first_feed_field_key);
					holder.firstValue = (TextView)convertView.findViewById(R.id.first_feed_field_value);
					holder.secondKey = (TextView)convertView.findViewById(R.id.second_feed_field_key);
					holder.secondvalue = (TextView)convertView.findViewById(R.id.second_feed_field_value);
					holder.actionBtn = (TextView)convertView.findViewById(R.id.payBtn);
					break;
					
				case SEPARATOR_TYPE:	
					holder = new FeedHolder();
					convertView = mInflater.inflate(R.layout.tt_feeds_list_header, null);
					holder.name = (TextView)convertView.findViewById(R.id.feeds_header_name);
					break;
					
				case AD_ITEM_TYPE:
					// Only the exact value "ROW_AD_HTML" selects the web view; any other value,
					// null included, gives the button row.
					String alertRowAdType = SettingsManager.getString(_context, ALERT_ROW_AD_TYPE);
					
					if (!TextUtils.isEmpty(alertRowAdType) && alertRowAdType.equals("ROW_AD_HTML")) {
						convertView = (LinearLayout)
								_context.getLayoutInflater().inflate(R.layout.row_html_ad, null);						
						
						WebView webView = (WebView)convertView.findViewById(R.id.row_html_ad_web_view);
						
						webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
						
						// The row starts hidden and unclickable and is revealed only once
						// prefetched content is loaded, so a missing ad leaves an empty row.
						convertView.setClickable(false);
						webView.setVisibility(LinearLayout.GONE);
						webView.getSettings().setJavaScriptEnabled(true);
						
						ClientLog.d(LOG_TAG, "getting alert ad WebResourceBean");
						WebResourceBean webResourceBean = _marketingDataBean == null ? null : _marketingDataBean.getAlertRowAd();
						
						//sync cookies for the web view
						ClientLog.d(LOG_TAG, "sync cookies alert ad web view");												
						PIAAbstractWebActivity.syncCookies(_context);
						
						// Only content that was already prefetched is shown; nothing is fetched
						// here.
						if (MarketingDataUtils.webResourceWasPrefetched(webResourceBean, _context, LOG_TAG)) {
							ClientLog.d(LOG_TAG, "populating alert ad web view");
							boolean hasPlaceholders = _marketingDataBean == null ? false : _marketingDataBean.hasPlaceholders();
							MarketingDataUtils.populateWebViewWithBeanFromPrefetchedData(
									webView, webResourceBean, _context, LOG_TAG, hasPlaceholders, _marketingDataBean);
							webView.setWebViewClient(new WebViewInteruptClient(_context));
							
		                    convertView.setClickable(true);
		                    webView.setClickable(true);
		                    webView.setVisibility(LinearLayout.VISIBLE);
						} else {
							convertView.setClickable(false);
							webView.setVisibility(LinearLayout.GONE);
						}
					} else {
						convertView = (LinearLayout)
								_context.getLayoutInflater().inflate(R.layout.cash_row_ad, null);
						View adBtn = convertView.findViewById(R.id.cashAdPayBtn);
						// The action comes from getAlertRowClickInterrupt and may be null, in
						// which case the click does nothing.
						adBtn.setOnClickListener(getOnActionClickListener(getAlertRowClickInterrupt(), _context));
					}
					
					// Returning here skips setTag, so ad views never carry a holder.
					v = convertView;
					FontUtils.setRobotoFont(_context, v);
					//return now to avoid setting the tag.
					return v;
			}
			
			convertView.setTag(holder);
		} else {
			// For a recycled ad row the tag is null, which is harmless because the ad case below
			// never reads the holder.
			holder = (FeedHolder) convertView.getTag();
		}
		
		switch (type) {
			case ITEM_TYPE:
				Feed feed = (Feed)_list.get(position);
				String accountName = feed.getProviderName();
				holder.feedSubject.setText(feed.getSubject());
				holder.accountProviderName.setText(accountName);
				// Fields and button are hidden first so a recycled row shows none of the previous
				// feed's values.
				clearFields(holder);
				holder.actionBtn.setOnClickListener(getOnActionClickListener(feed.getButtonAction(), _context));
				List<FeedField> fieldsList = feed.getFields();
				int len = (fieldsList == null) ? 0 : fieldsList.size();
				// Only two field slots exist, and every index other than 0 maps to the second
				// pair, so a third field overwrites the second.
				for (int i = 0; i < len; i++) {
					FeedField field = fieldsList.get(i);
					populateFeedFieldView(holder, i, field);
				}
				
				populateFeedButtonView(holder, feed);
				
				// The background is set on every bind, since a recycled view may still carry the
				// other selector.
				if (feed.isNew()) {
					convertView.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.highlighted_alert_selector));
				} else {
					convertView.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.alert_item_selector));
				}
				break;

				
			case SEPARATOR_TYPE:
				holder.name.setText((String)_list.get(position));
				break;
				
			case AD_ITEM_TYPE:
				// A recycled ad row is rebuilt from scratch. Here the button row is made only for
				// "ROW_AD_CLICK_INTERRUPT"; for any other non-HTML value, such as
				// "ROW_AD_LANDING_PAGE", the recycled view is returned unchanged.
				String alertRowAdType = SettingsManager.getString(_context, ALERT_ROW_AD_TYPE);
				
				if (!TextUtils.isEmpty(alertRowAdType) && alertRowAdType.equals("ROW_AD_HTML")) {
					convertView = (LinearLayout)
							_context.getLayoutInflater().inflate(R.layout.row_html_ad, null);
					
					WebView webView = (WebView)convertView.findViewById(R.id.row_html_ad_web_view);
					
					webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
					
					convertView.setClickable(false);
					webView.setVisibility(LinearLayout.GONE);
					webView.getSettings().setJavaScriptEnabled(true);
					
					ClientLog.d(LOG_TAG, "getting alert ad WebResourceBean");
					WebResourceBean webResourceBean = _marketingDataBean == null ? null : _marketingDataBean.getAlertRowAd();
					
					//sync cookies for the web view
					ClientLog.d(LOG_TAG, "sync cookies alert ad web view");
					PIAAbstractWebActivity.syncCookies(_context);
					
					if (MarketingDataUtils.webResourceWasPrefetched(webResourceBean, _context, LOG_TAG)) {
						ClientLog.d(LOG_TAG, "populating alert ad web view");
						boolean hasPlaceholders = _marketingDataBean == null ? false : _marketingDataBean.hasPlaceholders();
						MarketingDataUtils.populateWebViewWithBeanFromPrefetchedData(
								webView, webResourceBean, _context, LOG_TAG, hasPlaceholders, _marketingDataBean);
						webView.setWebViewClient(new WebViewInteruptClient(_context));
						
						convertView.setClickable(true);
						webView.setClickable(true);
						webView.setVisibility(LinearLayout.VISIBLE);
					} else {
						convertView.setClickable(false);
						webView.setVisibility(LinearLayout.GONE);
					}
				} else if ("ROW_AD_CLICK_INTERRUPT".equals(alertRowAdType)) {
					convertView = (LinearLayout)
							_context.getLayoutInflater().inflate(R.layout.cash_row_ad, null);
					View adBtn = convertView.findViewById(R.id.cashAdPayBtn);
					adBtn.setOnClickListener(getOnActionClickListener(getAlertRowClickInterrupt(), _context));
				}
				
				v = convertView;
				FontUtils.setRobotoFont(_context, v);
				return v;
				
		}
		
		//set roboto font in the subviews.
		v = convertView;
		// The font is applied to the whole row tree after binding, so newly set text is covered.
		FontUtils.setRobotoFont(_context, v);
		
		return v;
	}
	
	/**
	 * The action is captured now but checked at click time: a null or empty action does nothing.
	 * Otherwise the result of APIManager.addParam for the tracking ID is appended, and the path is
	 * passed to doInterupt with no web view.
	 */
	private View.OnClickListener getOnActionClickListener(final String buttonAction, final AbstractActivity context){
		View.OnClickListener result = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(buttonAction)){
					WebViewInteruptClient client = new WebViewInteruptClient(context);
					String buttonActionWithTrackingId = buttonAction;
					// Uses the _context field rather than the parameter; every caller here passes
					// _context for both.
					String trackingId = ReportsUtils.getTrackingIdForObject(_context);
					buttonActionWithTrackingId += APIManager.addParam("&trackingID=", trackingId);
					client.doInterupt(null, buttonActionWithTrackingId);
				}
			}
		};
		
		return result;
	}
	
	private void clearFields(FeedHolder view){
		view.firstKey.setVisibility(View.GONE);
		view.firstValue.setVisibility(View.GONE);
		view.secondKey.setVisibility(View.GONE);
		view.secondvalue.setVisibility(View.GONE);
		// The button is hidden too; populateFeedButtonView shows it again only when the feed has
		// both a text and an action.
		view.actionBtn.setVisibility(View.GONE);
	}
	
	private void populateFeedFieldView(FeedHolder view, int fieldIndex, FeedField field){
		// Index 0 picks the first key/value pair and every other index picks the second.
		TextView keyView = (fieldIndex == 0 ) ? view.firstKey : view.secondKey;
		TextView valueView = (fieldIndex == 0 ) ? view.firstValue : view.secondvalue;
		
		keyView.setVisibility(View.VISIBLE);
		// The colon is appended before HTML parsing, so a key of "Due" renders as "Due:".
		keyView.setText(Html.fromHtml(field.getFormattedKey() + ":"));
		valueView.setVisibility(View.VISIBLE);
		valueView.setText(Html.fromHtml(field.getFormattedValue()));
	}
	
	private void populateFeedButtonView(FeedHolder holder, Feed feed){
		if (!TextUtils.isEmpty(feed.getButtonText()) && !TextUtils.isEmpty(feed.getButtonAction())){
			//we need to decrease the font size if button text is more than 7 characters
			int textSize = (feed.getButtonText().length()<8) ? 16 : 14;
			holder.actionBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			holder.actionBtn.setVisibility(View.VISIBLE);
			holder.actionBtn.setText(Html.fromHtml((feed.getButtonText())));
		}
	}
	
	/**
	 * Takes only feeds, so it adds item rows only, and it does not call notifyDataSetChanged.
	 */
	public void addAll(List<Feed> feeds) {
		_list.addAll(feeds);		
	}
	
	private String getLandingPage(MarketingDataBean util) {
		RowAdBean alertRowBean = util == null ? null : util.getAlertRowAdBean();
		// Returns an empty string when the bean or its row bean is missing, so the landing page
		// path is still built, with an empty name.
		return alertRowBean == null ? "" : alertRowBean.getLandingPage();
	}
	
	/**
	 * Maps the ad type setting to an action path: "ROW_AD_CLICK_INTERRUPT" gives the row bean's
	 * click interrupt, "ROW_AD_LANDING_PAGE" gives a landing page path, and any other value gives
	 * null. For a landing page named "summer" the result is
	 * "/interupt/landingpage?landingPageMarketingName=summer".
	 */
	private String getAlertRowClickInterrupt() {
		RowAdBean alertRowBean = _marketingDataBean == null ? null : _marketingDataBean.getAlertRowAdBean();
		String alertRowInterrupt = null;
		String alertRowAdType = SettingsManager.getString(_context, ALERT_ROW_AD_TYPE);
		// Null is turned into an empty string so the equals calls below cannot throw.
		if (alertRowAdType == null) {
			alertRowAdType = "";
		}
		
		if (alertRowAdType.equals("ROW_AD_CLICK_INTERRUPT")) {
			// Without the marketing bean or its alert row bean, this branch yields null.
			alertRowInterrupt = alertRowBean == null ? null : alertRowBean.getRowClickInterrupt();
		} else if (alertRowAdType.equals("ROW_AD_LANDING_PAGE")) {
			alertRowInterrupt = "/interupt/landingpage?landingPageMarketingName=" + 
					getLandingPage(_marketingDataBean);
		}
		
		return alertRowInterrupt;
	}
	
	/**
	 * Stored as a row's view tag: name is filled only for headers and the other fields only for
	 * feed items.
	 */
	static class FeedHolder {
		TextView name;
		TextView feedSubject;
		TextView accountProviderName;
		TextView firstKey;
		TextView firstValue;
		TextView secondKey;
		TextView secondvalue;
		TextView actionBtn;
	}
	
}
