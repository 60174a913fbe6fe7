/*
 * Abstract base for the bill-pay screens hosted by a BillPayAbstractActivity. It logs lifecycle
 * steps, writes the subclass's green label into the shared header, and reads the current bill and
 * payment method from the host activity. Subclasses supply their tag, screen id and bill bean, and
 * may override the label, question-mark, animation and landmine hooks. getProps builds an ordered
 * analytics property map from a BillBean, the chosen payment method and the reporter's
 * payable-bills subevents. Helpers clear tagged fragments from the back stack, look up views in
 * the activity and then the fragment, and supply a phone-number TextWatcher that inserts
 * parentheses and a dash.
 */
package com.elrezo.check.billpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.billpay.localBill.LocalBillBean;
import com.elrezo.check.billpay.method.PMConfigFragment;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.paymentHub.PaymentHubActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.marketing.PaymentRewardBean;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.SubEvent;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class BillPayFragment extends AbstractFragment {

	private static final String LOG_TAG = "BillPayFragment";
	/**
	 * Set only by the Intent constructor. It stays null when the no-arg constructor is used, and
	 * getIntent returns it as is.
	 */
	private Intent _intent;

	public BillPayFragment() {
		super();
	}

	public BillPayFragment(Intent intent) {
		super();
		_intent = intent;
	}

	@Override
	public boolean onFragmentResume(Intent data) {
		ClientLog.d(LOG_TAG, "onFragmentResume started " + getClass().getSimpleName());
		TextView greenHeaderView = (TextView) getMyActivity().findViewById(R.id.billpay_header_greenTitle);
		greenHeaderView.setText(getGreenLabel());
		return false;
	}

	protected String getGreenLabel() {
		return "";
	}

	protected boolean shouldShowQuestionMarkInGreenHeader() {
		return false;
	}
	
	/**
	 * Returns the current time in milliseconds since the epoch as a decimal string; getProps uses
	 * it as the timestamp.
	 */
	public static String getNow() {
		Calendar cal = Calendar.getInstance();
		Long nowLong = cal.getTimeInMillis();
		return nowLong.toString();
	}

	/**
	 * Removes, in one transaction, each fragment whose tag equals the toString of a
	 * BillpayFragmentTypes value that is not in fragmentsToExclude. Tags with no fragment are only
	 * logged. Because there is a single commit at the end, nothing is removed until the loop
	 * finishes.
	 */
	protected void clearAllstack(List<String> fragmentsToExclude) {
		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		for (BillPayAbstractActivity.BillpayFragmentTypes billpayFragmentTypes : BillPayAbstractActivity.BillpayFragmentTypes.values()) {
			if (!fragmentsToExclude.contains(billpayFragmentTypes.toString())) {
				ClientLog.d(LOG_TAG, "looking for fragment: " + billpayFragmentTypes.toString());
				Fragment frag = manager.findFragmentByTag(billpayFragmentTypes.toString());
				if (frag == null) {
					ClientLog.e(LOG_TAG, "frag is null");
				} else {
					try {
						transaction.remove(frag);
					} catch (Exception e) {
						ClientLog.e(LOG_TAG, "Error!", e);
					}
				}
			}
		}
		transaction.commit();
	}

	/**
	 * Searches the host activity's hierarchy first and falls back to this fragment's own view, so
	 * a view with the same id in the activity wins. Returns null when neither has the view.
	 */
	protected View findViewById(int id) {
		View result = null;
		if (getMyActivity() != null) {
			result = getMyActivity().findViewById(id);
		}
		if (result != null) {
			return result;
		} else {
			View fragmentView = getView();
			if (fragmentView == null) {
				result = null;
			} else {
				result = fragmentView.findViewById(id);
			}
		}
		return result;
	}
	
	protected LayoutInflater getLayoutInflater(){
		return getMyActivity().getLayoutInflater();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ClientLog.d(LOG_TAG, "onAttach started " + getClass().getSimpleName());
		// Retaining the instance keeps this fragment object, including _intent, when the host is
		// recreated, for example on rotation.
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ClientLog.i(LOG_TAG, "onCreate started " + getClass().getSimpleName());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (this instanceof PMConfigFragment) {
			Reporter.getInstance(getActivity()).reportEvent(new Event(Events.USER_STATE_10));
		}
		ClientLog.d(LOG_TAG, "onActivityCreated started " + getClass().getSimpleName());
		View view = getView();
		// A clickable root consumes touches, so taps on empty areas of this screen do not reach
		// the views of fragments stacked underneath.
		if (view != null){
			view.setClickable(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ClientLog.d(LOG_TAG, "onResume " + getClass().getSimpleName());
		int stackCount = getMyActivity().getSupportFragmentManager().getBackStackEntryCount();
		ClientLog.d(LOG_TAG, "onResume stackCount=" + stackCount);
	}

	@Override
	public void onStart() {
		super.onStart();
		ClientLog.d(LOG_TAG, "onStart started " + getClass().getSimpleName());
		int stackCount = getMyActivity().getSupportFragmentManager().getBackStackEntryCount();
		ClientLog.d(LOG_TAG, "onStart stackCount=" + stackCount);
	}

	@Override
	public void onStop() {
		super.onStop();
		ClientLog.d(LOG_TAG, "onStop() with " + getClass().getSimpleName());
	}

	@Deprecated
	protected Intent getIntent() {
		return _intent;
	}

	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void doOnActivityCreated(Bundle savedInstanceState) {
		BillsPayUtils.showRedHeader(getMyActivity(), getGreenLabel(), shouldShowQuestionMarkInGreenHeader(), getGreenLableAnimationListener());
	}

	@Override
	protected BillPayAbstractActivity getMyActivity() {
		return (BillPayAbstractActivity) getActivity();
	}

	@Override
	public String getMyTag() {
		return getBillpayTag();
	}

	public LinkedHashMap<String, String> getEnterProps() {
		return null;
	}

	/**
	 * Builds analytics properties in insertion order: the event comes first. Only when billBean is
	 * non-null are the timestamp, account and bill-key ids, due date, tracking id and
	 * payment-method ids added. The subevent entry is always added last.
	 */
	protected LinkedHashMap<String, String> getProps(String event, BillBean billBean) {
		LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
		props.put("event", event);
		SubEvent subEvents = new SubEvent();
		if (billBean != null) {
			props.put("timestamp", getNow());

			String accountId = billBean.getAccountID();
			if (!TextUtils.isEmpty(accountId)) {
				props.put("accountID", accountId);
			}
			String subAccountId = billBean.getBillKey();
			if (!TextUtils.isEmpty(subAccountId)) {
				props.put("subAccountID", subAccountId);
			}

			String dueDate = billBean.getNormalizedDate();
			if (!TextUtils.isEmpty(dueDate)) {
				props.put("dueDate", dueDate);
			} else {
				// When there is no normalized due date, the epoch is formatted instead, so dueDate
				// is always present whenever a bill is given.
				Date date = new Date(0);
				String formattedDate = DateFormat.format("MM/dd/yy", date).toString();
				props.put("dueDate", formattedDate);
			}

			String trackingID = billBean.getTrackingID();
			if (!TextUtils.isEmpty(trackingID)) {
				props.put("trackingID", trackingID);
			} else {
				ClientLog.e(LOG_TAG, "no trackingID at PaymentItemBean");
			}

			PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
			if (paymentMethodBean != null) {
				String paymentMethodAccountId = paymentMethodBean.getAccountId();
				String paymentMethodSubAccountId = paymentMethodBean.getSubAccountId();
				// The payment-method ids are recorded only as a pair; if either one is empty,
				// neither is added.
				if (!TextUtils.isEmpty(paymentMethodAccountId) && !TextUtils.isEmpty(paymentMethodSubAccountId)) {
					props.put("paymentMethodAccountID", paymentMethodAccountId);
					props.put("paymentMethodSubAccountID", paymentMethodSubAccountId);
				}
			}

			String providerId = billBean.getProviderId();
			if (!TextUtils.isEmpty(providerId)) {
				// The provider id goes into the subevent string rather than into its own property.
				subEvents.addSubEvent("providerID", providerId);
			}

		}

		BillPayAbstractActivity myActivity = getMyActivity();
		if (myActivity != null) {
			SubEvent subEvents2 = Reporter.getInstance(myActivity).getNumOfPayableBillsSubEvents();
			if (subEvents2 != null) {
				subEvents.addSubEvents(subEvents2);
			}
		}
		props.put(Events.SUBEVENT, subEvents.toString());
		return props;
	}

	/**
	 * The error text is not used; the only effect is popping the top back-stack entry.
	 */
	public void doAccountError(String accountError) {
		getMyActivity().getSupportFragmentManager().popBackStack();
	}

	protected void prepopulate(EditText editText, String data) {
		if (!TextUtils.isEmpty(data)) {
			editText.setText(data);
			editText.setSelection(data.length());
		}
	}

	/**
	 * Watcher that always writes to the R.id.lbci_phoneNumber view. It compares the text lengths
	 * recorded by the two pre-callbacks to detect a deletion, so deleting never re-inserts
	 * formatting. For example, typing "123" becomes "(123) ", and "(123) 456" (nine characters)
	 * becomes "(123) 456-".
	 */
	protected TextWatcher getPhoneTextWatcher() {
		TextWatcher result = new TextWatcher() {
			private int _after;
			private int _before;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setAfter(0);
				setAfter(s.toString().length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				setBefore(0);
				setBefore(s.length());
			}

			@Override
			public void afterTextChanged(Editable s) {
				String textTyped = s.toString();
				EditText edit = (EditText) findViewById(R.id.lbci_phoneNumber);
				if (!isDelete() && textTyped != null && textTyped.replace("(", "").replace(")", "").length() == 3) {
					String withPar = "(" + textTyped.replace("(", "").replace(")", "") + ") ";
					// setText re-enters this watcher, but "(123) " strips to "123 " (four
					// characters) and has six characters, so neither branch matches again and the
					// watcher does not loop.
					edit.setText(withPar);
				} else if (!isDelete() && textTyped.length() == 9) {
					edit.setText(textTyped + "-");
				}
				// Moves the cursor to the end after any rewrite, so typing continues after the
				// inserted characters.
				edit.setSelection(edit.getText().toString().length());
			}

			public boolean isDelete() {
				return getBefore() > getAfter();
			}

			public int getBefore() {
				return _before;
			}

			public void setBefore(int before) {
				_before = before;
			}

			public int getAfter() {
				return _after;
			}

			public void setAfter(int after) {
				_after = after;
			}
		};
		return result;
	}

	public BillBean getPaymentItemBean() {
		return (getMyActivity() == null ? null : getMyActivity().getPaymentItemBean());
	}

	public PaymentMethodBean getPaymentMethodBean() {
		return (getMyActivity() == null ? null : getMyActivity().getPaymentMethodBean());
	}

	public LocalBillBean getLocalBillBean() {
		BillBean paymentItemBean = getPaymentItemBean();
		return (paymentItemBean == null ? null : paymentItemBean.getLocalBillBean());
	}

	public abstract BillBean getFragmentBillBean();

	/**
	 * Returns null when the amount is zero or negative, or when its formatted form is empty.
	 * Otherwise the formatted amount replaces {0} in the MessageFormat template.
	 */
	protected String getPaymentRewardHorizontalLabelText(double paymentRewardAmount, String template) {
		String lableText = null;
		if (paymentRewardAmount > 0) {
			String paymentRewardAmountStr = BillRenderUtils.formatDisplayValue(paymentRewardAmount);
			String formattedAmount = PaymentRewardBean.getFormattedAmount(paymentRewardAmountStr);
			if (formattedAmount != null && formattedAmount.length() > 0) {
				lableText = MessageFormat.format(template, formattedAmount);
			} else {
				lableText = null;
			}
		}
		return lableText;
	}

	protected final View getPaymentRewardLayout() {
		return getActivity() == null ? null : getActivity().findViewById(R.id.billpay_header_payment_reward_layout);
	}
	
	public Animation.AnimationListener getGreenLableAnimationListener(){
		return null;
	}

	public boolean isShownOnLandMine(){
		return true;
	}
	
	public String getLandMineContext(){
		return null;
	}
	
	@Override
	protected Animation getPopAnimation() {
		// Hosts of type PaymentHubActivity use push_left_out when this fragment is popped; other
		// hosts use the base animation.
		if (getMyActivity() instanceof PaymentHubActivity){
			return AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out);
		} else {			
			return super.getPopAnimation();
		}
	}

	public abstract String getBillpayTag();

	@Override
	public abstract String getScreenId();
}
