/*
 * Helpers shared by the bill pay screens: a customer-support panel that slides down over the
 * screen and back up, the green and red biller header, checks for payment methods that have no
 * stored key, and the security-code popup. showCustomerSupport inflates the panel once, wires its
 * buttons through setUpCustomerSupport and slides it down; closeCustomerSupport slides it up. A
 * static flag records whether the panel is open and is shared by every activity. The red header is
 * shown and hidden through a shared static Runnable that runs 100 ms later, so whichever call came
 * last decides the final state.
 */
package com.elrezo.check;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.activities.PIASettingsActivity;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.method.PaymentMethodType;
import com.elrezo.check.billpay.when.PopFromViewDialog;
import com.elrezo.check.data.payments.BillBean;

import java.util.Calendar;
import java.util.LinkedHashMap;

public class BillsPayUtils {

	/**
	 * DOWN slides the support panel into view and UP slides it out.
	 */
	private enum Direction {
		UP, DOWN
	}

	private static final String LOG_TAG = "BillsPayUtils";

	/**
	 * Intent extra key that getBillBeanFromIntent reads a serialized BillBean from when the
	 * activity is not a BillPayAbstractActivity.
	 */
	public static final String PAYMENT_BEAN_EXTRA = "billBean";
	public static final String PAYMENT_METHOD_BEAN_EXTRA = "methodBean";
	public static final String RECEIPT_BEAN_EXTRA = "receiptBean";
	public static final String VERIFY_BEAN_EXTRA = "verifyBean";
	public static final String FLOW_MODE_EXTRA = "flowMode";
	
	/**
	 * Recipient and subject that the help-desk email is prefilled with.
	 */
	private static final String BILL_PAY_CUSTOMER_SUPPORT_EMAIL_TO = "support@helpdesk.example";
	private static final String BILL_PAY_CUSTOMER_SUPPORT_EMAIL_SUBJECT = "Question about Bill Pay";

	/**
	 * Needs the panel's views to be inflated already, which showCustomerSupport ensures. Each call
	 * attaches a new listener to the FAQ, email and close views, and to the phone view if the
	 * device can call; every listener dispatches by view id.
	 */
	public static void setUpCustomerSupport(AbstractActivity activity) {
		activity.findViewById(R.id.billpay_customer_support_read_faq_layout).setOnClickListener(getOnHelpDeskOnClickListener(activity));
		activity.findViewById(R.id.billpay_customer_support_email_help_layout).setOnClickListener(getOnHelpDeskOnClickListener(activity));
		activity.findViewById(R.id.billpay_customer_support_close_button).setOnClickListener(getOnHelpDeskOnClickListener(activity));

		final TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		final int phoneType = manager.getPhoneType();

		final TextView clickToCallText = (TextView) activity.findViewById(R.id.billpay_customer_support_click_to_call_textView);
		final LinearLayout phoneButton = (LinearLayout) activity.findViewById(R.id.billpay_customer_support_phone_layout);
		final TextView phoneButtonText = (TextView) activity.findViewById(R.id.billpay_customer_support_phone_number);
		final Button noPhoneButton = (Button) activity.findViewById(R.id.billpay_customer_support_no_phone);

		// PHONE_TYPE_NONE means the device has no telephony radio, so it gets a plain button
		// showing the number with no click listener instead of the tap-to-call layout.
		if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
			phoneButton.setVisibility(View.VISIBLE);
			noPhoneButton.setVisibility(View.GONE);
			phoneButtonText.setText(ReplacableText.BILL_PAY_CUSTOMER_SUPPORT_PHONE_NUMBER.getText());
			clickToCallText.setText("Click to call our Live Help Desk:");
			phoneButton.setOnClickListener(getOnHelpDeskOnClickListener(activity));
		} else {
			phoneButton.setVisibility(View.GONE);
			noPhoneButton.setVisibility(View.VISIBLE);
			noPhoneButton.setText(ReplacableText.BILL_PAY_CUSTOMER_SUPPORT_PHONE_NUMBER.getText());
			clickToCallText.setText("Call our Live Help Desk:");

		}

		final TextView headerText = (TextView) activity.findViewById(R.id.billpay_customer_support_header_billerName);
		headerText.setText(ReplacableText.BILL_PAY_HELP_DESC_MAIN.getText());

	}

	/**
	 * Static, so one value covers all activities. showCustomerSupport sets it to true and
	 * closeCustomerSupport sets it to false, each after starting its slide. The hide animation
	 * checks it when it ends.
	 */
	private static boolean _customerSupportVisible = false;

	public static boolean isCustomerSupportvisible() {
		return _customerSupportVisible;
	}

	public static View.OnClickListener getOnHelpDeskOnClickListener(final AbstractActivity activity) {
		return new View.OnClickListener() {

			public void onClick(View v) {
				switch (v.getId()) {

				// Closing only when the panel is open keeps repeated taps from reporting the event
				// and sliding the panel again.
				case R.id.billpay_customer_support_close_button: {
					if (isCustomerSupportvisible()) {
						final LinkedHashMap<String, String> props = getProps("PE-SHD", activity);
						activity.reportBillsPay(props);
						closeCustomerSupport(activity);
					}

				}
					break;

				case R.id.billpay_customer_support_read_faq_layout: {
					final LinkedHashMap<String, String> props = getProps("A-SHD-FAQ", activity);
					activity.reportBillsPay(props);
					PIAAbstractActivity.openWebPageInBrowser(activity, ReplacableText.BILL_PAY_FAQ_URL.getText());
				}
					break;

				case R.id.billpay_customer_support_phone_layout: {
					final LinkedHashMap<String, String> props = getProps("A-SHD-Call", activity);
					activity.reportBillsPay(props);
					PIAAbstractActivity.startPhoneCall(activity, ReplacableText.BILL_PAY_CUSTOMER_SUPPORT_PHONE_NUMBER.getText());
				}
					break;

				case R.id.billpay_customer_support_email_help_layout: {
					final LinkedHashMap<String, String> props = getProps("A-SHD-Email", activity);
					activity.reportBillsPay(props);

					// The blank lines at the start leave room for the user's message above the
					// device and app identifiers.
					String bodyText = "\n\n\n\n\nDeviceID: " + SettingsManager.getDeviceID((AbstractActivity) v.getContext());
					bodyText += "\nApp ID: " + PIASettingsManager.getInstance().getAppId();
					PIASettingsActivity.sendEmail(activity, BILL_PAY_CUSTOMER_SUPPORT_EMAIL_TO, BILL_PAY_CUSTOMER_SUPPORT_EMAIL_SUBJECT, bodyText);
				}
					break;

				default:
					break;
				}

			}
		};
	}

	/**
	 * Util to generate props to report for billpay flow.
	 */
	public static LinkedHashMap<String, String> getProps(String event, AbstractActivity activity) {
		// For a BillPayAbstractActivity the activity builds the map itself. For any other activity
		// the map holds only "event" and then "timestamp", in epoch milliseconds as a decimal
		// string, in that insertion order.
		final LinkedHashMap<String, String> result;

		if (activity instanceof BillPayAbstractActivity) {
			BillPayAbstractActivity billPayActivity = (BillPayAbstractActivity) activity;
			result = billPayActivity.getProps(event);
		} else {
			result = new LinkedHashMap<String, String>();
			result.put("event", event);
			Calendar cal = Calendar.getInstance();
			result.put("timestamp", Long.valueOf(cal.getTimeInMillis()).toString());
		}

		return result;
	}

	/**
	 * invalidateOptionsMenu first appeared in API 11, which is why the NewApi lint check is
	 * suppressed here.
	 */
	@SuppressLint("NewApi")
	public static void closeCustomerSupport(AbstractActivity activity) {
		final ViewGroup layout = (ViewGroup) activity.findViewById(R.id.billPayCustomerSupport);
		slideCustomerSupport(layout, Direction.UP, activity);

		// let the action bar know that the options were changed
		activity.invalidateOptionsMenu();

		_customerSupportVisible = false;
	}

	/**
	 * Distance is the display height minus the action bar height. For example, 1280 - 96 = 1184,
	 * so the panel moves between 1184 px above the screen and its own top. Showing takes 800 ms
	 * and hiding takes 400 ms. Showing makes the panel visible before the animation starts;
	 * hiding makes it gone when the animation ends.
	 */
	private static void slideCustomerSupport(final View view, final Direction direction, final AbstractActivity activity) {
		final int height = activity.getWindowManager().getDefaultDisplay().getHeight() - activity.getSupportActionBar().getHeight();
		final int fromYdelta;
		final int toYdelta;
		final int duration;

		// Going down, the view is made visible before the animation starts, so it slides in rather
		// than appearing at the end.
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

		// initiating TranslateAniomation with calculated gaps of height to animate Y axis.
		final TranslateAnimation slideAnimation = new TranslateAnimation(view.getLeft(), view.getLeft(), fromYdelta, toYdelta);

		// how long the animation should last
		slideAnimation.setDuration(duration);

		// what type of interpolation the animation should apply
		slideAnimation.setInterpolator(activity, android.R.anim.accelerate_interpolator);

		// Only hiding needs an end callback. If showCustomerSupport runs again before the 400 ms
		// hide finishes, the flag is true again and the panel stays visible.
		if (direction == Direction.UP) {
			slideAnimation.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					if (!_customerSupportVisible) {
						view.setVisibility(View.GONE);
					}
				}
			});
		}

		view.startAnimation(slideAnimation);
	}

	public static void showCustomerSupport(final AbstractActivity activity) {
		activity.hideKeyboard();
		final ViewGroup layout = (ViewGroup) activity.findViewById(R.id.billPayCustomerSupport);

		// The layout is inflated only the first time. Later shows reuse the same child views
		// instead of adding a second copy.
		if (layout.getChildCount() == 0) {
			final LayoutInflater inflater = LayoutInflater.from(activity);
			inflater.inflate(R.layout.bill_pay_customer_support, layout);
		}

		// Must come after inflation, because it looks up the panel's views by id.
		setUpCustomerSupport(activity);
		slideCustomerSupport(layout, Direction.DOWN, activity);
		_customerSupportVisible = true;
	}

	
	public static void populateBillerHeader(final Activity activity, final String greenHeader, boolean shouldShowQuestionMark, Animation.AnimationListener animationListener) {
		BillBean billBean = getBillBeanFromIntent(activity);
		// With no bill bean, nothing changes, including the green label.
		if (billBean != null) {

			final TextView billerName = (TextView) activity.findViewById(R.id.billpay_header_billerName);

			setAndAnimateGreenLabel(activity, greenHeader, shouldShowQuestionMark, animationListener);

			// A scanned bill shows a fixed prompt instead of its title.
			billerName.setText(billBean.isScanned() ? "Select how to pay" : billBean.getTitle());

			ClientLog.v(LOG_TAG, "billerName=" + billerName.getText());
			ClientLog.v(LOG_TAG, "billBean.getTitle()" + billBean.getTitle());
			ClientLog.v(LOG_TAG, "billBean.getValue()=" + billBean.getValue());
		}
	}
	
	/**
	 * Set text on green label and do slide animation.
	 * @param activity
	 * @param greenHeader
	 * @param shouldShowQuestionMark - should show question mark.
	 */
	public static void setAndAnimateGreenLabel(final Activity activity, final String greenHeader, boolean shouldShowQuestionMark, Animation.AnimationListener animationListener) {
		final TextView greenHeaderView = (TextView) activity.findViewById(R.id.billpay_header_greenTitle);
		greenHeaderView.setText(greenHeader);
		
		final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_left_in); 
		// The push-in animation waits 500 ms before it moves.
		animation.setStartOffset(500);
		if (animationListener != null){
			animation.setAnimationListener(animationListener);
		}
		View greenHeaderLinearLayout = activity.findViewById(R.id.greenHeaderLinearLayout);
		// setAnimation attaches the animation without starting it; it runs when the layout is next
		// drawn.
		greenHeaderLinearLayout.setAnimation(animation);
		
		View questionMarkImg = activity.findViewById(R.id.questionMarkImg);
		if (shouldShowQuestionMark){
			questionMarkImg.setVisibility(View.VISIBLE);
		} else {
			questionMarkImg.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Get the bill bean from a bill pay activity, or else from the intent extra
	 * {@link BillsPayUtils#PAYMENT_BEAN_EXTRA}.
	 * @param activity - activity to take the bean from.
	 * @return billBean - if not found return null.
	 */
	private static BillBean getBillBeanFromIntent(Activity activity) {
		BillBean result = null;
		
		if (activity instanceof BillPayAbstractActivity) {
			final BillPayAbstractActivity billPayActivity = (BillPayAbstractActivity) activity;
			result = billPayActivity.getPaymentItemBean();
		} else {
			final Intent intent = activity.getIntent();
			result = (BillBean) intent.getSerializableExtra(PAYMENT_BEAN_EXTRA);			
		}

		return result;
	}

	/**
	 * Shared by hideRedHeader and returnRedHeader. Each call replaces it and posts a wrapper that
	 * runs whatever it holds when the delay ends. For example, hide at 0 ms and return at 50 ms
	 * makes both wrappers, at 100 ms and 150 ms, run the show action, so the views end up visible.
	 */
	private static Runnable _lastMethod;

	/**
	 * Hide red right part of the green header.
	 */
	public static void hideRedHeader(final AbstractActivity activity) {
		if (activity != null) {
			_lastMethod = new Runnable() {

				@Override
				public void run() {
					activity.findViewById(R.id.billpay_header_billerName).setVisibility(View.GONE);
					activity.findViewById(R.id.billpay_header_arrowLayout).setVisibility(View.GONE);
					activity.findViewById(R.id.billpay_header_redBackground).setVisibility(View.GONE);
				}
			};

			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					_lastMethod.run();
				}
			};

			// The views change only after 100 ms, on the activity's handler.
			activity.getHandler().postDelayed(runnable, 100L);
		}
	}

	
	/**
	 * Show red right part of the header.<br>
	 * Fill title to the header.
	 * 
	 * @param activity
	 *            - if null - no execution.
	 * @param greenHeader
	 * @param shouldShowQuestionMark - pass to header.
	 * @param animationListener - pass to header.
	 */
	public static void showRedHeader(final AbstractActivity activity, final String greenHeader, boolean shouldShowQuestionMark, Animation.AnimationListener animationListener) {
		
		if (activity != null) {
			// The red parts reappear 100 ms later, while the header text and animation below are
			// set right away.
			returnRedHeader(activity);

			View newHeaderLock = activity.findViewById(R.id.billpay_header_lock);
			// Not every layout has the lock view, so its absence is tolerated.
			if (newHeaderLock != null){
				newHeaderLock.setVisibility(View.GONE);
			}
			
			populateBillerHeader(activity, greenHeader, shouldShowQuestionMark, animationListener);
		}
	}

	/**
	 * Return visibility of views that prepared to be gone.
	 * 
	 * @param activity
	 */
	public static void returnRedHeader(final AbstractActivity activity) {
		
		_lastMethod = new Runnable() {

			@Override
			public void run() {
				activity.findViewById(R.id.billpay_header_billerName).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.billpay_header_arrowLayout).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.billpay_header_redBackground).setVisibility(View.VISIBLE);
			}
		};

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				_lastMethod.run();
			}
		};

		activity.getHandler().postDelayed(runnable, 100L);
	}

	/**
	 * @return - true if payment from request is {@link PaymentMethodType#ACH} and
	 *         hasn't a key.
	 */
	public static boolean isAddAnonymousAch(PaymentMethodBean bean) {
		// A null bean gives a null type and noPaymentKey false, so the result is false.
		PaymentMethodType accType = bean == null ? null : bean.getPaymentMethodType();
		boolean noPaymentKey = bean == null ? false : (bean.hasKey() ? false : true);
		return PaymentMethodType.ACH.equals(accType) && noPaymentKey;
	}

	/**
	 * True only for a non-null bean whose type reports isCard and which has no key; null bean or
	 * null type gives false.
	 */
	public static boolean isAddAnonymousCard(PaymentMethodBean bean) {
		PaymentMethodType ccType = bean == null ? null : bean.getPaymentMethodType();
		boolean noPaymentKey = bean == null ? false : (bean.hasKey() ? false : true);
		boolean isCard = ccType != null ? ccType.isCard() : false;
		return (isCard && noPaymentKey) ? true : false;
	}

	public static void popSecurityCodePopup(AbstractActivity abstractActivity, final View v) {
		// The dialog is built and shown only when ViewUtil.checkAndDisableView(v, 1000) returns
		// true.
		if (ViewUtil.checkAndDisableView(v, 1000)) {
			final PopFromViewDialog fromViewDialog = new PopFromViewDialog(abstractActivity);
			fromViewDialog.setHeader("Security Code");
			fromViewDialog.setBody("The security code is a number printed physically on your card to make sure the card is in your possession");
			fromViewDialog.hideNote();

			final LinearLayout view = fromViewDialog.getMainView();
			final LayoutInflater inflate = (LayoutInflater)abstractActivity.getSystemService(AbstractActivity.LAYOUT_INFLATER_SERVICE); 
			// With attachToRoot true, the bottom layout is added inside the dialog's main view,
			// after the header and body set above.
			inflate.inflate(R.layout.configure_cc_popup_bottom, view, true);

			fromViewDialog.popFromView(v);
		}

	}

}
