/*
 * Manages a slide-down customer support panel that holds a WebView, plus a helper that builds
 * event property maps. setUpCustomerSupport must be called first: it stores the activity and
 * screen id in static fields, wires the close and phone buttons, configures the WebView and loads
 * the URL. The phone button slides the panel down and the close button slides it up. Each
 * direction reports an event named from the stored screen id and flips the static visibility flag.
 * All state is static, so one screen's setup is shared by every later call.
 */
package com.elrezo.check.data.accounts.anonymous;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.WebViewInteruptClient;

import java.util.Calendar;
import java.util.LinkedHashMap;

public class AnonymousAccountUtils {

	/**
	 * Set by setUpCustomerSupport and used by initWebView and both show and close for reporting.
	 * Those calls fail if setup has not run.
	 */
	private static AbstractActivity _context;
	/**
	 * Tracks whether the panel is open. Listeners check it to ignore repeated taps, and the
	 * slide-up end callback checks it too.
	 */
	private static boolean _customerSupportVisible;
	private static final String LOG_TAG = "AnonymousAccountUtils";
	private static String _screenID;

	public static void setUpCustomerSupport(AbstractActivity context, String url, String screenId) {
		
		context.findViewById(R.id.billpay_customer_support_close_button).setOnClickListener(
				getOnHelpDeskOnClickListener(context));
		context.findViewById(R.id.phoneSupport).setOnClickListener(getOnHelpDeskOnClickListener(context));
		_context = context;
		_screenID = screenId;
		WebView webViewSupport = (WebView) context.findViewById(R.id.webViewSupport);

		initWebView(webViewSupport);
		ClientLog.d(LOG_TAG, "url = " + url);
		webViewSupport.loadUrl(url);

	}

	public static boolean isCustomerSupportvisible() {
		return _customerSupportVisible;
	}

	/**
	 * One listener serves both buttons and dispatches on the view id.
	 */
	private static OnClickListener getOnHelpDeskOnClickListener(final AbstractActivity activity) {
		OnClickListener result = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.billpay_customer_support_close_button:
					if (_customerSupportVisible) {
						closeCustomerSupport(activity);
					}
					break;
				// The phoneSupport view opens the panel. Each branch is a no-op when the panel is
				// already in the target state.
				case R.id.phoneSupport:
					if (!_customerSupportVisible) {
						showCustomerSupport(activity);
					}
				}
			}
		};
		return result;
	}

	/**
	 * Returns an ordered map with the event name first and then the current time in epoch
	 * milliseconds as a decimal string. For example, "open" gives {event=open,
	 * timestamp=<millis>}.
	 */
	public static LinkedHashMap<String, String> getProps(String event, AbstractActivity context) {
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		
		result.put("event", event);
		Calendar cal = Calendar.getInstance();
		result.put("timestamp", (Long.valueOf(cal.getTimeInMillis())).toString());

		return result;
	}

	public static void closeCustomerSupport(AbstractActivity activity) {
		// Closing reports "PE-" plus the screen id, and opening reports "PV-" plus the screen id.
		_context.reportEvent("PE-" + _screenID);
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.accoutCustomerSupport);
		slideCustomerSupport(layout, Direction.UP, activity);
		((ImageView) activity.findViewById(R.id.phoneSupport)).setImageResource(R.drawable.phone_support);
		// The flag is cleared after the animation has started; the end callback reads it later to
		// decide whether to hide the panel.
		_customerSupportVisible = false;
	}

	private static void slideCustomerSupport(final View view, Direction direction, AbstractActivity activity) {
		int fromYdelta, toYdelta;
		int duration;

		View title = activity.findViewById(R.id.customTitle);

		// Distance is the display height minus the custom title height. For a display 1280 px tall
		// with an 80 px title, the panel moves between -1200 and its own top.
		int height = activity.getWindowManager().getDefaultDisplay().getHeight() - title.getHeight();

		// Sliding down takes 800 ms and sliding up takes 400 ms. When sliding up, the view is set
		// GONE once the animation ends.
		if (direction == Direction.DOWN) {
			fromYdelta = -height;
			toYdelta = view.getTop();
			view.setVisibility(View.VISIBLE);
			duration = 800;
		} else {
			fromYdelta = view.getTop();
			toYdelta = -height;
			duration = 400;
		}
		// The X start and end are equal, so the motion is purely vertical.
		TranslateAnimation slideAnimation = new TranslateAnimation(view.getLeft(), view.getLeft(), fromYdelta, toYdelta);
		slideAnimation.setDuration(duration);
		slideAnimation.setInterpolator(activity, android.R.anim.accelerate_interpolator);
		if (direction == Direction.UP) {
			slideAnimation.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// If the panel is reopened before the slide-up ends, the flag is true again
					// and the panel is not hidden.
					if (!_customerSupportVisible) {
						view.setVisibility(View.GONE);
					}
				}
			});
		}
		view.startAnimation(slideAnimation);
	}

	private static void showCustomerSupport(AbstractActivity activity) {
		_context.reportEvent("PV-" + _screenID);
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.accoutCustomerSupport);
		slideCustomerSupport(layout, Direction.DOWN, activity);
		((ImageView) activity.findViewById(R.id.phoneSupport)).setImageResource(R.drawable.phone_support_unselcted);
		_customerSupportVisible = true;
	}

	@SuppressLint("NewApi")
    private static void initWebView(WebView webViewSupport) {
		WebSettings webSettings = webViewSupport.getSettings();

		// The client is built with the stored _context, which is why setUpCustomerSupport assigns
		// _context before calling this method.
		WebViewInteruptClient webViewClient = new WebViewInteruptClient(_context);
		webViewSupport.setWebViewClient(webViewClient);
		// The same client object is exposed to page JavaScript under the name "interupt".
		webViewSupport.addJavascriptInterface(webViewClient, "interupt");
		webViewSupport.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setDomStorageEnabled(true);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
	}

	private enum Direction {
		UP, DOWN
	};
}
