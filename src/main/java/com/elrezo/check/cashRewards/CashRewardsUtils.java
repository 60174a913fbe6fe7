/*
 * Static helpers for a slide-down customer-support panel used by cash rewards activities.
 * setUpCustomerSupport must run first, because it stores the activity in the static _context that
 * showCustomerSupport and closeCustomerSupport use for reporting. It also configures the support
 * WebView and loads the given URL. Showing slides the panel down and sets the visibility flag;
 * closing slides it up, hides it when the slide ends, invalidates the options menu and clears the
 * flag. Both the flag and the context are static, so they are shared by every activity that uses
 * these helpers.
 */
package com.elrezo.check.cashRewards;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.WebViewInteruptClient;

public class CashRewardsUtils {
	public static final String CASH_TITLE_HEADER = "Cash Rewards Beta";
	/**
	 * True from showCustomerSupport until closeCustomerSupport; getBatchReportScreenName and the
	 * slide-up end listener both read it.
	 */
	private static boolean _customerSupportVisible;
	/**
	 * Events are sent to this last set-up activity, not to the activity passed to show or close.
	 */
	private static CashRewardsAbstractActivity _context;
	private static final String LOG_TAG = CashRewardsUtils.class.getSimpleName();

	public static void setUpCustomerSupport(CashRewardsAbstractActivity activity, String url) {
		// Set up control buttons event handlers ----
		View viewItem = activity.findViewById(R.id.billpay_customer_support_close_button);
		viewItem.setOnClickListener(getOnHelpDeskOnClickListener(activity));

		// Must be assigned before initWebView, which builds the page client from _context.
		_context = activity;
		WebView webViewSupport = (WebView) activity.findViewById(R.id.webViewSupport);
		initWebView(webViewSupport);
		ClientLog.d(LOG_TAG, "url = " + url);
		webViewSupport.loadUrl(url);
	}

	public static boolean isCustomerSupportvisible() {
		return _customerSupportVisible;
	}

	private static OnClickListener getOnHelpDeskOnClickListener(final AbstractActivity activity) {
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.billpay_customer_support_close_button:

					// Closing only acts while the panel is shown, so repeated taps neither replay
					// the slide nor report "PE-S765" twice.
					if (_customerSupportVisible) {
						closeCustomerSupport(activity);
					}
					break;
				default:
					break;
				}
			}
		};
		return onClickListener;
	}

	public static void closeCustomerSupport(AbstractActivity activity) {
		_context.reportEvent("PE-S765");
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.cashRewardsCustomerSupport);
		slideCustomerSupport(layout, Direction.UP, activity);
		activity.invalidateOptionsMenu();
		// The flag is cleared after the slide starts; the end listener checks it, so a panel shown
		// again before the slide ends is not hidden.
		_customerSupportVisible = false;
	}

	/**
	 * The travel distance is the display height minus the action bar height; with 1920 and 168
	 * that gives 1752. DOWN runs from -1752 to view.getTop() over 800 ms, and UP runs from
	 * view.getTop() to -1752 over 400 ms. Both x values are the same, so there is no sideways
	 * movement.
	 */
	private static void slideCustomerSupport(final View view, Direction direction, AbstractActivity activity) {
		int windowHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		TranslateAnimation slideAnimation;

		int screenHeight = windowHeight - activity.getSupportActionBar().getHeight();

		int fromYdelta;
		int toYdelta;
		int duration;

		if (direction == Direction.DOWN) {
			fromYdelta = -screenHeight;
			toYdelta = view.getTop();
			// The view is made visible before sliding down, otherwise the animation would not be
			// drawn.
			view.setVisibility(View.VISIBLE);
			duration = 800;
		} else {
			fromYdelta = view.getTop();
			toYdelta = -screenHeight;
			duration = 400;
		}

		slideAnimation = new TranslateAnimation(view.getLeft(), view.getLeft(), fromYdelta, toYdelta);

		slideAnimation.setDuration(duration);

		slideAnimation.setInterpolator(activity, android.R.anim.accelerate_interpolator);
		// Only the upward slide gets a listener, which sets the view to GONE at the end so it
		// stops taking space and touches.
		if (direction == Direction.UP) {
			slideAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (!_customerSupportVisible) {
						view.setVisibility(View.GONE);
					}
				}
			});
		}
		view.startAnimation(slideAnimation);
	}

	/**
	 * Requires setUpCustomerSupport to have run, since _context is used here. reportHelpClicked
	 * lets each activity report its own help event, such as "A-S753-ClickHelp" for the offer
	 * details screen.
	 */
	public static void showCustomerSupport(AbstractActivity activity) {
		_context.reportHelpClicked();
		_context.reportEvent("PV-S765");
		// Find layout for customer support
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.cashRewardsCustomerSupport);
		slideCustomerSupport(layout, Direction.DOWN, activity);

		// Set current state
		_customerSupportVisible = true;
	}

	/**
	 * Enables JavaScript, DOM storage and the wide viewport, and uses one WebViewInteruptClient as
	 * both page client and the "interupt" JavaScript interface, the same setup the offer details
	 * page uses.
	 */
	@SuppressLint({ "NewApi", "NewApi" })
	private static void initWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();

		WebViewInteruptClient webViewClient;
		webViewClient = new WebViewInteruptClient(_context);

		webView.setWebViewClient(webViewClient);
		webView.addJavascriptInterface(webViewClient, "interupt");
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
	}

	private enum Direction {
		UP, DOWN
	}
}
