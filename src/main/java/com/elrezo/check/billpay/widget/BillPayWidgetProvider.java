/*
 * Draws the bill-pay home-screen widget from marketing placeholders. onUpdate asks DataProvider
 * for marketing data once per widget instance of this provider, taking the ids from the manager
 * rather than the appWidgetIds argument. Success and failure both end in drawWidget, which reads
 * the cached bean instead of the callback value. It fills both labels and the button text, falling
 * back to fixed text, and shows either a live pay button that opens a view intent or the disabled
 * button.
 */
package com.elrezo.check.billpay.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.marketing.MarketingDataBean;

import java.util.Map;

public class BillPayWidgetProvider extends AppWidgetProvider {
	
	private static final String LOG_TAG = "BillPayWidgetProvider";
	
	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		ClientLog.i(LOG_TAG, "BillPayWidgetProvider onUpdate");
		
		ComponentName thisWidget = new ComponentName(context, BillPayWidgetProvider.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (final int widgetIdf : allWidgetIds) {
			
			ServiceCaller<MarketingDataBean> caller = new ServiceCaller<MarketingDataBean>() {
				
				@Override
				public void success(MarketingDataBean marketingDataBean) {

					// The bean passed in is not used; drawWidget reads DataProvider's cache
					// itself.
					drawWidget(context, appWidgetManager, widgetIdf);
				}
				
				@Override
				public void failure(Object data, String description) {
					// Failure still redraws the widget, so whatever is cached, or the fallback
					// text if nothing is, stays on screen.
					success(null);
				}
			};
			
			DataProvider.getInstance(context).getData(Urls.MARKETING_DATA, caller, false);
			
		}
	}
	
	public void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		// Set the text
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

		Map<String, String> placeHolders = null;
		// No cached bean leaves placeHolders null, and every text and the button then use their
		// defaults.
		MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider.getInstance(context).getCachedData(Urls.MARKETING_DATA);
		if (marketingDataBean != null) {
			placeHolders = marketingDataBean.getPlaceholders();
		}
		
		String nextBillProvider = "Your next bill";
		// A missing or empty placeholder keeps the default, so an empty server value never blanks
		// the label.
		if (placeHolders != null && !TextUtils.isEmpty(placeHolders.get("@next_bill_provider@"))) {
			nextBillProvider = placeHolders.get("@next_bill_provider@");
		}
		remoteViews.setTextViewText(R.id.firstLineLabel,  nextBillProvider);
		remoteViews.setTextViewText(R.id.secondLineLabel, ReplacableText.BILL_DUE_SOON.getText());
		
		String buttonText = "Pay";
		if (placeHolders != null && !TextUtils.isEmpty(placeHolders.get("@button_text@"))) {
			buttonText = placeHolders.get("@button_text@");
		}
		remoteViews.setTextViewText(R.id.widgetPayBtn, buttonText);
		
		// Action is null when there is no placeholder map or no button action, which shows the disabled button
		// instead of the live one.
		String action = (placeHolders == null || TextUtils.isEmpty(placeHolders.get("@button_action@"))) ? null : "pageonce:/" + placeHolders.get("@button_action@");
		ClientLog.i(LOG_TAG, "BillPayWidgetProvider nextBillProvider: " + nextBillProvider + " buttonText: " + buttonText + " action: " + action);
		if (TextUtils.isEmpty(action)) {
			remoteViews.setViewVisibility(R.id.widgetPayBtn, View.GONE);
			remoteViews.setViewVisibility(R.id.widgetPayBtnDisable, View.VISIBLE);
		} else {
			remoteViews.setViewVisibility(R.id.widgetPayBtn, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.widgetPayBtnDisable, View.GONE);
			
			// For a button action of "pay" the URI is "pageonce:/pay"; the extra marks the widget
			// as the launch source.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
			intent.putExtra("EVENT_TRIGGER_PARAM", "widget");
	        // With request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent that already
	        // exists gets its extras replaced instead of a second one being created.
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT);
	        remoteViews.setOnClickPendingIntent(R.id.widgetPayBtn, pendingIntent);
		}
    	
    	// Instruct the widget manager to update the widget
    	appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}
}
