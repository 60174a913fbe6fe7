/*
 * Drives a slide-down customer support panel shared by the credit score screens, and reports
 * page-view analytics for it. setUpCustomerSupport must run first: it stores the activity and the
 * flipper and web views in static fields, and wires the panel's click targets to a shared
 * dispatching listener. showCustomerSupport slides the panel in. closeCustomerSupport either steps
 * back from a flipped detail view or slides the whole panel out. Page tracking keeps one current
 * page code in a static field: each page change emits an exit event for the old page before a view
 * event for the new one, and closing emits the final exit and clears the code.
 */
package com.elrezo.check.creditscore;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.BillPayAbstractActivity;

import java.util.Calendar;
import java.util.LinkedHashMap;

public class CreditScoreUtils
{
	/**
	 * DOWN slides the panel in from above the screen over 800 ms; UP slides it back out over 400
	 * ms and then hides it.
	 */
	private enum Direction
	{
		UP, DOWN
	}

	private static final String LOST_WALLET_MESSAGE = "In the event your wallet or purse is lost or stolen, a Fraud Restoration Specialist will personally assist you to obtain new cards and documents.";
	private static final String LOST_WALLET_TITLE = "Lost Wallet Protection";
	private static final String IDENTITY_MESSAGE = "If you are a victim of identity theft, a Fraud Restoration Specialist will help protect your financial security, your privacy, and your rights under state and federal law.";
	private static final String IDENTITY_TITLE = "Identity Fraud Protection";

	private static ViewFlipper _mainFlipper;
	private static ViewFlipper _bulletFlipper;
	private static WebView _faqWebView;
	/**
	 * The flipper last advanced, either the bullet or the main one; closeCustomerSupport steps
	 * this one back, so it is set every time _flippedView becomes true.
	 */
	private static ViewFlipper _currentFlipper;

	/**
	 * Activity stored by setUpCustomerSupport and used by every report call and by
	 * setMembershipID, so those depend on setup having run first.
	 */
	private static AbstractActivity _context;

	/**
	 * Code of the page now on screen, such as "S803"; it is null while the panel is closed, which
	 * makes reportExitPage emit nothing.
	 */
	private static String _currentPage;

	private static boolean _customerSupportVisible;
	/**
	 * True while a detail page (a lost-wallet or identity message, or the FAQ) sits in front of
	 * the panel's main content.
	 */
	private static boolean _flippedView = false;

	/**
	 * Sent with every report; it stays null until setTrackingID is called.
	 */
	private static String _trackingID;

	public static void setTrackingID(String trackingID) {
		_trackingID = trackingID;
	}
	

	/**
	 * Builds an insertion-ordered map of event name, tracking ID, current time in milliseconds and
	 * a fixed type, then passes it to the activity's reportBillsPay; for example report("PV-S803",
	 * id, ctx) sends event=PV-S803 plus those fields.
	 */
	public static void report(String eventName, String trackingID, final AbstractActivity context)
	{
		LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
		properties.put("event", eventName);
		properties.put("trackingID", trackingID);

		Calendar cal = Calendar.getInstance();
		properties.put("timestamp", Long.valueOf(cal.getTimeInMillis()).toString());
		properties.put("type", "CreditGuard");
		context.reportBillsPay(properties);
	}

	/**
	 * Must be called before showCustomerSupport, closeCustomerSupport or any panel tap, because it
	 * fills the static views and context that those use.
	 */
	public static void setUpCustomerSupport(final AbstractActivity activity)
	{
		_context = activity;
		_bulletFlipper = (ViewFlipper) activity.findViewById(R.id.bulletsFlipper);

		_mainFlipper = (ViewFlipper) activity.findViewById(R.id.mainFlipper);
		_faqWebView = (WebView) activity.findViewById(R.id.faqWebView);
		_faqWebView.getSettings().setJavaScriptEnabled(true);
		WebViewClient webViewClient = new WebViewInteruptClient(activity);
		_faqWebView.setWebViewClient(webViewClient);

		activity.findViewById(R.id.lost_wallet_layout).setOnClickListener(getOnHelpDeskOnClickListener(activity));
		activity.findViewById(R.id.identity_fraud_protection_layout).setOnClickListener(getOnHelpDeskOnClickListener(activity));
		activity.findViewById(R.id.faq_layout).setOnClickListener(getOnHelpDeskOnClickListener(activity));
		activity.findViewById(R.id.billpay_customer_support_close_button).setOnClickListener(getOnHelpDeskOnClickListener(activity));
		activity.findViewById(R.id.billpay_customer_support_phone_layout).setOnClickListener(getOnHelpDeskOnClickListener(activity));

		// The phone type decides the layout: a device reporting PHONE_TYPE_NONE has no telephony,
		// so it gets a plain number button instead of the tap-to-call layout.
		TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		int phoneType = manager.getPhoneType();

		TextView clickToCallText = (TextView) activity.findViewById(R.id.click_to_call_textView);
		LinearLayout phoneButton = (LinearLayout) activity.findViewById(R.id.billpay_customer_support_phone_layout);
		TextView phoneButtonText = (TextView) activity.findViewById(R.id.billpay_customer_support_phone_number);
		Button noPhoneButton = (Button) activity.findViewById(R.id.billpay_customer_support_no_phone);

		if (phoneType != TelephonyManager.PHONE_TYPE_NONE)
		{

			phoneButton.setVisibility(View.VISIBLE);
			noPhoneButton.setVisibility(View.GONE);

			phoneButtonText.setText(ReplacableText.CREDIT_SCORE_IDIQ_SUPPORT_PHONE_NUMBER.getText());
			clickToCallText.setText("Click to call Identity IQ Customer Service");
			phoneButton.setOnClickListener(getOnHelpDeskOnClickListener(activity));

		}
		else
		{
			phoneButton.setVisibility(View.GONE);
			noPhoneButton.setVisibility(View.VISIBLE);
			// In this branch the number is shown only as text; no click listener is attached to
			// noPhoneButton here.
			noPhoneButton.setText(ReplacableText.CREDIT_SCORE_IDIQ_SUPPORT_PHONE_NUMBER.getText());
			clickToCallText.setText("Call Identity IQ Customer Service");
		}

	}

	/**
	 * Reads the view through the stored _context, so setUpCustomerSupport must already have run.
	 */
	public static void setMembershipID(String membershipID)
	{
		TextView accountID = (TextView) _context.findViewById(R.id.accountID);
		accountID.setText("Your account ID: " + membershipID);
	}

	public static boolean isCustomerSupportvisible()
	{
		return _customerSupportVisible;
	}

	/**
	 * Returns a new listener on each call that switches on the tapped view's id; all of them act
	 * on the same static flippers, flags and page code.
	 */
	private static View.OnClickListener getOnHelpDeskOnClickListener(final AbstractActivity activity)
	{
		return new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
				case R.id.billpay_customer_support_close_button:
					// Close acts only while the panel is shown, so a tap on the hidden panel
					// neither animates nor emits events.
					if (_customerSupportVisible)
					{
						closeCustomerSupport(activity, true);
					}
					break;
				case R.id.billpay_customer_support_phone_layout:
					// The call event carries the current page code; a tap from the lost-wallet
					// page, for example, reports "A-S804-Call".
					report("A-" + _currentPage + "-Call", _trackingID, _context);
					PIAAbstractActivity.startPhoneCall(activity, ReplacableText.CREDIT_SCORE_IDIQ_SUPPORT_PHONE_NUMBER.getText());
					break;
				// Both bullet cases write into the same title and content views before flipping,
				// so one detail child of the bullet flipper shows either message.
				case R.id.lost_wallet_layout:
					((TextView) activity.findViewById(R.id.messageTitle)).setText(LOST_WALLET_TITLE);
					((TextView) activity.findViewById(R.id.messageContent)).setText(LOST_WALLET_MESSAGE);
					_bulletFlipper.setInAnimation(inFromRightAnimation());
					_bulletFlipper.setOutAnimation(outToLeftAnimation());
					_bulletFlipper.showNext();
					_flippedView = true;
					_currentFlipper = _bulletFlipper;
				
					// The action is tagged with the panel's own page S803, and only then does
					// reportShowPage emit "PE-S803" and "PV-S804".
					report("A-S803-LostWallet", _trackingID, _context);
					reportShowPage("S804");
					
					break;
				case R.id.identity_fraud_protection_layout:
					((TextView) activity.findViewById(R.id.messageTitle)).setText(IDENTITY_TITLE);
					((TextView) activity.findViewById(R.id.messageContent)).setText(IDENTITY_MESSAGE);
					_bulletFlipper.setInAnimation(inFromRightAnimation());
					_bulletFlipper.setOutAnimation(outToLeftAnimation());
					_bulletFlipper.showNext();
					_flippedView = true;
					_currentFlipper = _bulletFlipper;
					report("A-S803-IdentityFraud", _trackingID, _context);
					reportShowPage("S805");
					
					break;
				case R.id.faq_layout:
					// The FAQ flips the main flipper, not the bullet one; _currentFlipper records
					// which flipper closeCustomerSupport must step back.
					_faqWebView.loadUrl(ReplacableText.CREDIT_SCORE_FAQ_URL.getText());
					_mainFlipper.setInAnimation(inFromRightAnimation());
					_mainFlipper.setOutAnimation(outToLeftAnimation());
					_mainFlipper.showNext();
					
					_currentFlipper = _mainFlipper;
					_flippedView = true;
					
					report("A-S803-FAQ", _trackingID, _context);
					reportShowPage("S806");
					
					break;
				}

			}

		};
	}

	/**
	 * A bill-pay activity builds its own properties; for any other activity the map holds only the
	 * event and a millisecond timestamp, with no tracking ID or type.
	 */
	public static LinkedHashMap<String, String> getProps(String event, AbstractActivity activity)
	{
		LinkedHashMap<String, String> result;
		if (activity instanceof BillPayAbstractActivity)
		{
			BillPayAbstractActivity billPayActivity = (BillPayAbstractActivity) activity;
			result = billPayActivity.getProps(event);
		}
		else
		{
			result = new LinkedHashMap<String, String>();

			result.put("event", event);
			Calendar cal = Calendar.getInstance();
			result.put("timestamp", Long.valueOf(cal.getTimeInMillis()).toString());
		}
		return result;
	}

	/**
	 * With a detail page open, it slides that page back out to the right; closeAll true then also
	 * closes the panel, while false returns to the main page and reports S803 again. With no
	 * detail page, the panel closes whatever closeAll is.
	 */
	public static void closeCustomerSupport(AbstractActivity activity, boolean closeAll)
	{
		if (_flippedView)
		{
			_currentFlipper.setInAnimation(inFromLeftAnimation());
			_currentFlipper.setOutAnimation(outToRightAnimation());
			_currentFlipper.showPrevious();
			_flippedView = false;
			if (closeAll)
			{
				closeView(activity);
			}
			else
			{
				reportShowPage("S803");
			}
		}
		else
		{
			closeView(activity);
		}

	}

	private static void closeView(AbstractActivity activity)
	{
		// The visible flag is cleared before the 400 ms slide ends, so the end listener hides the
		// view; the exit event is sent before the page code is cleared, or it would have no page
		// to name.
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.creditScoreHelpCenter);
		slideCustomerSupport(layout, Direction.UP, activity);
		activity.invalidateOptionsMenu();
		_customerSupportVisible = false;

		reportExitPage();
		_currentPage = null;
		
	}

	private static void slideCustomerSupport(final View view, Direction direction, AbstractActivity activity)
	{
		// slide the view down from above the screen, or back up out of it
		int height = activity.getWindowManager().getDefaultDisplay().getHeight() - activity.getSupportActionBar().getHeight();

		int fromYdelta;
		int toYdelta;
		int duration;
		if (direction == Direction.DOWN)
		{
			fromYdelta = -height;
			toYdelta = view.getTop();

			view.setVisibility(View.VISIBLE);

			duration = 800;
		}
		else
		{
			fromYdelta = view.getTop();
			toYdelta = -height;

			duration = 400;
		}

		// Both X deltas equal view.getLeft(), so the panel moves only vertically.
		TranslateAnimation slideAnimation = new TranslateAnimation(view.getLeft(), view.getLeft(), fromYdelta, toYdelta);
		slideAnimation.setDuration(duration);
		slideAnimation.setInterpolator(activity, android.R.anim.accelerate_interpolator);
		// Only the upward slide hides the view at the end, and only if the panel was not shown
		// again during the slide.
		if (direction == Direction.UP)
		{
			slideAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation)
				{
				}

				public void onAnimationRepeat(Animation animation)
				{
				}

				public void onAnimationEnd(Animation animation)
				{
					if (!_customerSupportVisible)
					{
						view.setVisibility(View.GONE);
					}
				}
			});
		}

		view.startAnimation(slideAnimation);
	}

	/**
	 * Marks the panel visible and reports S803; reportShowPage first emits an exit event for any
	 * page still recorded.
	 */
	public static void showCustomerSupport(AbstractActivity activity)
	{
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.creditScoreHelpCenter);
		slideCustomerSupport(layout, Direction.DOWN, activity);
		_customerSupportVisible = true;
		
		reportShowPage("S803");
	}

	/**
	 * Moving from S803 to S804, for example, emits "PE-S803" and then "PV-S804".
	 */
	private static void reportShowPage(String newPage)
	{
		reportExitPage();
		_currentPage = newPage;
		report("PV-" + _currentPage, _trackingID, _context);

	}

	private static void reportExitPage()
	{
		// Nothing is sent when no page is recorded, for example on the first showCustomerSupport
		// after setup.
		if (TextUtils.isEmpty(_currentPage) == false)
		{
			
			report("PE-" + _currentPage, _trackingID, _context);
		}
	}

	/**
	 * RELATIVE_TO_PARENT 1.0 is one full parent width, so this view starts one width to the right
	 * and ends in place over 500 ms, speeding up; forward flips pair it with outToLeft, and
	 * backward flips use the mirrored pair below.
	 */
	private static Animation inFromRightAnimation()
	{
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private static Animation outToLeftAnimation()
	{
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	private static Animation inFromLeftAnimation()
	{
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private static Animation outToRightAnimation()
	{
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

}
