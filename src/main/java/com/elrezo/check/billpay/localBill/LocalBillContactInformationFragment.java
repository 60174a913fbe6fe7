/*
 * Collects, validates and submits the sender's first name, last name and phone number for a local
 * bill payment, then moves on to the payment method screen. On setup, the three fields are filled
 * from server prepopulated data and from a per-bill cache keyed by account ID, bill key and field.
 * Submitting, by button or by the phone field's keyboard action, validates all three fields and
 * stores them in the shared local bill bean. A bill that still carries the placeholder IDs first
 * gets a manual bill created and the bills list reloaded to obtain real IDs. Then the local biller
 * inquiry runs, and on success payment methods and marketing data are loaded before the next
 * fragment is chosen. A single progress dialog field is shown across these chained requests and
 * dismissed on success or failure.
 */
package com.elrezo.check.billpay.localBill;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.activities.PayAnyoneActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.android.util.LocalBillsUtil;
import com.elrezo.android.view.OnEditorActionNoDown;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.applicationContextSingeltons.TempCacheManager;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.PaymentKYCActivity;
import com.elrezo.check.billpay.PrepopulatedDateBean;
import com.elrezo.check.billpay.method.PaymentMethodsScreensSelector;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.security.SimpleSivuvatorDialog;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalBillContactInformationFragment extends BillPayFragment implements View.OnClickListener {

	private static final String LOG_TAG = LocalBillContactInformationFragment.class.getSimpleName();
	/**
	 * Progress dialog shown while requests run; it is null whenever no dialog is held, so
	 * showSivuvatorDialog builds a new one after each dismissal.
	 */
	private SimpleSivuvatorDialog _sivuvatorDialog;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG,"onCreateView started");
		final View v = inflater.inflate(R.layout.local_bill_contact_info, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		FontUtils.setRobotoFont(getActivity(), v);
		return v;
	}

	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		// Screen-view analytics properties for this screen, built from the current payment item.
		return getProps("PV-S38A",getPaymentItemBean());
	}

	@Override
	protected String getGreenLabel() {
		return ReplacableText.LOCAL_BILLS_S38A_GREEN_LABEL.getText();
	}

	@Override
	protected void doOnActivityCreated(final Bundle savedInstanceState) {

		final View submitBtn = findViewInFragmentRootView(R.id.lbci_submitBtn);
		submitBtn.setOnClickListener(this);

		final EditText firstName = (EditText) findViewInFragmentRootView(R.id.lbci_firstName);
		// Keyboard actions move focus from first name to last name to phone; the phone action
		// hides the keyboard and calls onClick with the submit button, so pressing done runs the
		// same validation as tapping the button.
		firstName.setOnEditorActionListener(new OnEditorActionNoDown() {
			@Override
			public boolean onEditorAction(final TextView v) {
				findViewInFragmentRootView(R.id.lbci_lastName).requestFocus();
				return true;
			}
		});
		final EditText lastName = (EditText) findViewInFragmentRootView(R.id.lbci_lastName);
		lastName.setOnEditorActionListener(new OnEditorActionNoDown() {
			@Override
			public boolean onEditorAction(final TextView v) {
				findViewInFragmentRootView(R.id.lbci_phoneNumber).requestFocus();
				return true;
			}
		});
		final EditText phone = (EditText) findViewInFragmentRootView(R.id.lbci_phoneNumber);
		phone.setOnEditorActionListener(new OnEditorActionNoDown() {
			@Override
			public boolean onEditorAction(final TextView v) {
				ViewUtil.hideKeyboard(getMyActivity(), v);
				onClick(submitBtn);
				return true;
			}
		});
		phone.addTextChangedListener(getPhoneTextWatcher());

		final TextView lbci_firstNameLabel = (TextView) findViewInFragmentRootView(R.id.lbci_firstNameLabel);
		lbci_firstNameLabel.setText(ReplacableText.LOCAL_BILLS_S38A_FIRST_EDIT_BOX.getText());
		final TextView lbci_lastNameLabel = (TextView) findViewInFragmentRootView(R.id.lbci_lastNameLabel);
		lbci_lastNameLabel.setText(ReplacableText.LOCAL_BILLS_S38A_SECOND_EDIT_BOX.getText());
		final TextView lbci_phoneLabel = (TextView) findViewInFragmentRootView(R.id.lbci_phoneLabel);
		lbci_phoneLabel.setText(ReplacableText.LOCAL_BILLS_S38A_PHONE_EDIT_BOX.getText());

		// All error labels start hidden; onClick shows again only those whose validator returns a
		// message.
		findViewInFragmentRootView(R.id.lbci_firstNameError).setVisibility(View.GONE);
		findViewInFragmentRootView(R.id.lbci_lastNameEror).setVisibility(View.GONE);
		findViewInFragmentRootView(R.id.lbci_phoneError).setVisibility(View.GONE);

		final BillBean paymentItemBean = getPaymentItemBean();

		// Fills blank fields from the server's prepopulated data; an empty result or a failure
		// leaves the form unchanged.
		final ServiceCaller<PrepopulatedDateBean> caller = new ServiceCaller<PrepopulatedDateBean>() {

			@Override
			public void success(final PrepopulatedDateBean prepopulatedData) {

				if (prepopulatedData.isEmpty()) {
					return;
				}

				final EditText firstName = (EditText) findViewInFragmentRootView(R.id.lbci_firstName);
				final EditText lastName = (EditText) findViewInFragmentRootView(R.id.lbci_lastName);
				final EditText phone = (EditText) findViewInFragmentRootView(R.id.lbci_phoneNumber);

				final String firstNamePrepopulated = prepopulatedData.get("user-first-name");
				// Written only when the field is still empty, so text already present is kept; the
				// cursor is then moved to the end of the inserted name.
				if (firstName != null && !TextUtils.isEmpty(firstNamePrepopulated)) {
					if (TextUtils.isEmpty(firstName.getText())) {
						firstName.setText(firstNamePrepopulated);
						firstName.setSelection(firstNamePrepopulated.length());
					}
				}

				final String lastNamePrepopulated = prepopulatedData.get("user-last-name");
				if (lastName != null && !TextUtils.isEmpty(lastNamePrepopulated)) {
					if (TextUtils.isEmpty(lastName.getText())) {
						lastName.setText(lastNamePrepopulated);
						lastName.setSelection(lastNamePrepopulated.length());
					}
				}

				final String phonePrepopulated = prepopulatedData.get("user-phone-number");
				if (phone != null && !TextUtils.isEmpty(phonePrepopulated) && TextUtils.isEmpty(phone.getText())) {
					// the phone number is appended one character at a time
					for (int i = 0; i < phonePrepopulated.length(); i++) {
						phone.setText(phone.getText().toString() + phonePrepopulated.charAt(i));
					}
					phone.setSelection(phone.getText().toString().length());
				}
			}

			@Override
			public void failure(final Object data, final String description) {
			}

		};

		DataProvider.getInstance(getActivity()).getData(Urls.PREPOPULATED_DATA, caller, false);

		final String accountID = paymentItemBean.getAccountID();
		final String billKey = paymentItemBean.getBillKey();
		// Cached values are stored per bill, so they are read only when both IDs are non-empty;
		// each field uses its own LocalBillField key, and an empty cached value leaves that field
		// untouched.
		if (!TextUtils.isEmpty(accountID) && !TextUtils.isEmpty(billKey)) {

			final LocalBillCacheKey localBillCacheKey = new LocalBillCacheKey(accountID, billKey, LocalBillField.SENDER_FIRST_NAME);
			String cachedValue = TempCacheManager.getInstance().getLocalBillCache().get(localBillCacheKey);
			if (!TextUtils.isEmpty(cachedValue)) {
				prepopulate(firstName, cachedValue);
			}


			final LocalBillCacheKey localBillCacheKey1 = new LocalBillCacheKey(accountID, billKey, LocalBillField.SENDER_LAST_NAME);
			cachedValue = TempCacheManager.getInstance().getLocalBillCache().get(localBillCacheKey1);
			if (!TextUtils.isEmpty(cachedValue)) {
				prepopulate(lastName, cachedValue);
			}


			final LocalBillCacheKey localBillCacheKey2 = new LocalBillCacheKey(accountID, billKey, LocalBillField.SENDER_PHONE_NUMBER);
			cachedValue = TempCacheManager.getInstance().getLocalBillCache().get(localBillCacheKey2);
			if (!TextUtils.isEmpty(cachedValue)) {
				prepopulate(phone, cachedValue);
			}
		}

	}

	@Override
	public void onClick(final View view) {
		// The whole handler runs only when checkAndDisableView, given this view and 600 ms,
		// returns true.
		if (ViewUtil.checkAndDisableView(view, 600L)) {
			final EditText firstName = (EditText) findViewInFragmentRootView(R.id.lbci_firstName);
			final EditText lastName = (EditText) findViewInFragmentRootView(R.id.lbci_lastName);
			final EditText phoneNumber = (EditText) findViewInFragmentRootView(R.id.lbci_phoneNumber);

			findViewInFragmentRootView(R.id.lbci_firstNameError).setVisibility(View.GONE);
			findViewInFragmentRootView(R.id.lbci_lastNameEror).setVisibility(View.GONE);
			findViewInFragmentRootView(R.id.lbci_phoneError).setVisibility(View.GONE);

			boolean isError = false;
			// Every validator runs even after an earlier one fails, so all three errors can show
			// at once; isError records whether any failed.
			String errorMessage = validateFirstName(firstName.getText().toString());
			final TextView firstNameError = (TextView) findViewInFragmentRootView(R.id.lbci_firstNameError);
			firstNameError.setVisibility(View.GONE);
			if (errorMessage != null) {
				isError = true;
				firstNameError.setVisibility(View.VISIBLE);
				firstNameError.setText(errorMessage);
			}

			errorMessage = validateLastName(lastName.getText().toString());
			final TextView lastNameError = (TextView) findViewInFragmentRootView(R.id.lbci_lastNameEror);
			lastNameError.setVisibility(View.GONE);
			if (errorMessage != null) {
				isError = true;
				lastNameError.setVisibility(View.VISIBLE);
				lastNameError.setText(errorMessage);
			}

			errorMessage = validatePhone(phoneNumber.getText().toString());
			final TextView phoneError = (TextView) findViewInFragmentRootView(R.id.lbci_phoneError);
			phoneError.setVisibility(View.GONE);
			if (errorMessage != null) {
				isError = true;
				phoneError.setVisibility(View.VISIBLE);
				phoneError.setText(errorMessage);
			}

			if (!isError) {
				showSivuvatorDialog();
				getMyActivity().reportBillsPay(getProps("A-S38A-Next",getPaymentItemBean()));

				final BillBean billBean = getPaymentItemBean();

				final String accountID = billBean == null ? "" : billBean.getAccountID();
				final String billKey = billBean == null ? "" : billBean.getBillKey();

				// The bill's IDs and the typed values are copied into the shared local bill bean
				// and saved before any request starts, so they are kept even if a later request
				// fails.
				getLocalBillBean().setAccountID(accountID);
				getLocalBillBean().setBillKey(billKey);

				getLocalBillBean().setFirstName(firstName.getText().toString());
				getLocalBillBean().setLastName(lastName.getText().toString());
				getLocalBillBean().setPhoneNumber(phoneNumber.getText().toString());
				LocalBillsUtil.saveLocalPaymentInfo(getLocalBillBean());

				final AbstractActivity activity = getMyActivity();

				final String oldAccountId = billBean.getAccountID();
				final String oldBillKey = billBean.getBillKey();

				final boolean needToAddManualBill;

				// A bill whose account ID and bill key both equal the placeholder defaults has no
				// server bill yet, so a manual bill is created first; any other bill goes straight
				// to the inquiry.
				if (PayAnyoneActivity.PREPOULATE_DEFAULT_ACCOUNT_ID.equals(oldAccountId) && "PREPOULATE_DEFAULT_BILL_KEY".equals(oldBillKey)) {
					needToAddManualBill = true;
				} else {
					needToAddManualBill = false;
				}

				if (needToAddManualBill) {

					// On success, the cache under the placeholder IDs is cleared, the new
					// account-id and bill-key are read from the XML reply into both beans, and the
					// bills list is reloaded so the activity's payment item becomes the server's
					// bean for those IDs before the inquiry runs.
					final ServiceCaller<String> caller = new ServiceCaller<String>() {

						@Override
						public void success(final String data) {

							TempCacheManager.getInstance().getLocalBillCache().removeBillData(oldAccountId, oldBillKey);

							final String accountId = PlainXmlParser.getElementValue(data, "account-id");
							final String billKey = PlainXmlParser.getElementValue(data, "bill-key");

							billBean.setAccountID(accountId);
							billBean.setBillKey(billKey);

							final LocalBillBean localBillBean = getLocalBillBean();
							localBillBean.setAccountID(accountId);
							localBillBean.setBillKey(billKey);

							final ServiceCaller<BillsBean> billsServiceCaller = new ServiceCaller<BillsBean>() {

								@Override
								public void success(final BillsBean data) {

									final BillPayAbstractActivity activity = getMyActivity();

									// If the reloaded list has no bean for the new IDs, or the
									// activity is gone, the flow ends through doFailure instead of
									// inquiring.
									if (data == null || activity == null || data.getBean(accountId, billKey) == null) {
										final String s = "data is null " + (data == null) + "activity is null " + (activity == null);
										doFailure(s);
									} else {
										final BillBean bean = data.getBean(accountId, billKey);
										// The fresh bean comes from the server list, so the local
										// bill bean holding the entered contact data is attached
										// to it before it becomes the payment item.
										bean.setLocalBillBean(localBillBean);
										activity.setPaymentItemBean(bean);
										doInquireLocalBill(localBillBean);
									}
								}

								@Override
								public void failure(final Object data, final String description) {
									doFailure("Failed to refresh bills list");
								}
							};
							// Bills are fetched fresh so the new manual bill can be found;
							// overview and accounts are refreshed too, with no callback here.
							DataProvider.getInstance(getActivity()).getFreshData(Urls.BILLS, billsServiceCaller);
							DataProvider.getInstance(getActivity()).refreshData(Urls.OVERVIEW, Urls.ACCOUNTS);
						}

						@Override
						public void failure(final Object data, final String description) {
							doFailure(description);
						}

						// Shared failure path for the manual-bill chain: shows the reason as a
						// toast, reports it with the bill, and dismisses the progress dialog,
						// which ends the flow.
						public void doFailure(final String description) {
							Toast.makeText(getActivity(), description, Toast.LENGTH_LONG).show();
							Reporter.getInstance(getActivity()).reportEvent(new BillPayEvent("A-S38A-AddManual-Fail", billBean).addSubEventParam("description", description));
							dissmissSivuvatorDialog();
						}
					};
					final APIManager apiManager = APIManager.getInstance(getActivity());

					// Manual bill values: category OTHER, no repetition with interval 0, amount
					// 0.00, no due date, no notes and no autopay; its name is the local bill's
					// send-to name.
					final String billCategory = "OTHER";
					final String repeatType = "NONE";
					final String repeatInterval = "0";
					final boolean autoPay = false;
					final String billDueDateValue = null;

					// The bill's normalized date is set to the same null due date that is sent.
					billBean.setNormalizedDate(billDueDateValue);
					final String billNameValue = getLocalBillBean().getSendToName();
					final String billAmountValue = "0.00";
					final String billNotes = null;

					apiManager.addManualBill(activity.getHandler(), billNameValue, billCategory, repeatType, repeatInterval, billAmountValue,
							billDueDateValue, autoPay, billNotes, caller);

				} else {

					doInquireLocalBill(getLocalBillBean());

				}

			} else {
				// Validation failed, so the button is enabled again and the user can correct the
				// fields and submit once more.
				view.setEnabled(true);
			}

		}
	}

	@Override
	public boolean onBackPressed() {
		// Saves whatever is typed into the local bill bean before leaving; any exception is only
		// logged, and back handling continues either way.
		try {
			final LocalBillBean localBillBean = getLocalBillBean();
			final EditText firstName = (EditText) findViewInFragmentRootView(R.id.lbci_firstName);
			final EditText lastName = (EditText) findViewInFragmentRootView(R.id.lbci_lastName);
			final EditText phoneNumber = (EditText) findViewInFragmentRootView(R.id.lbci_phoneNumber);
			final BillBean billBean = getPaymentItemBean();

			// A missing bill bean yields empty IDs rather than null.
			final String accountID = billBean == null ? "" : billBean.getAccountID();
			final String billKey = billBean == null ? "" : billBean.getBillKey();

			localBillBean.setAccountID(accountID);
			localBillBean.setBillKey(billKey);

			localBillBean.setFirstName(firstName.getText().toString());
			localBillBean.setLastName(lastName.getText().toString());
			localBillBean.setPhoneNumber(phoneNumber.getText().toString());
			LocalBillsUtil.saveLocalPaymentInfo(localBillBean);

		} catch (final Exception e) {
			ClientLog.e(LOG_TAG, "onBackPressedFaied", e);
		}
		return super.onBackPressed();
	}

	/**
	 * Returns null when valid, else an error text. Non-digits are stripped and exactly ten digits
	 * must remain: "(212) 555-0123" becomes "2125550123" and passes, while "+1 212 555 0123" keeps
	 * 11 digits and fails. An exception leaves the message as set so far.
	 */
	private String validatePhone(final String phone) {
		String errorMessage = null;
		try {
			if (TextUtils.isEmpty(phone)) {
				errorMessage = ReplacableText.LOCAL_BILLS_S38A_PHONE_EMPTY_ERROR.getText();
			} else {
				final String numberOnly = phone.replaceAll("\\D", "");
				if (numberOnly.length() != 10) {
					errorMessage = ReplacableText.A_10_DIGIT_PHONE_NUMBER_INCLUDING_AREA_CODE_IS_REQUIRED.getText();
				}
			}
		} catch (final Exception e) {

		}
		return errorMessage;
	}

	/**
	 * Returns null when valid, else an error text. Hyphens, commas, periods and spaces are removed
	 * and the rest must be one or more ASCII letters: "Mary-Ann" becomes "MaryAnn" and passes,
	 * "José" fails on the accented letter, and " - " strips to an empty string and gets the
	 * invalid error, not the empty one.
	 */
	private String validateFirstName(final String firstName) {
		String errorMessage = null;
		if (firstName == null || firstName.length() == 0) {
			errorMessage = ReplacableText.LOCAL_BILLS_S38A_FIRST_EMPTY_ERROR.getText();
		} else {
			final Pattern p = Pattern.compile("[A-Za-z]{1,}");
			final Matcher m = p.matcher(firstName.replace("-", "").replace(",", "").replace(".", "").replace(" ", ""));
			if (!m.matches()) {
				errorMessage = ReplacableText.LOCAL_BILLS_S38A_FIRST_INVALID_ERROR.getText();
			}
		}
		return errorMessage;
	}

	/**
	 * Same rules as validateFirstName, with the last-name error texts.
	 */
	private String validateLastName(final String lastName) {
		String errorMessage = null;
		if (lastName == null || lastName.length() == 0) {
			errorMessage = ReplacableText.LOCAL_BILLS_S38A_LAST_EMPTY_ERROR.getText();
		} else {
			final Pattern p = Pattern.compile("[A-Za-z]{1,}");
			final Matcher m = p.matcher(lastName.replace("-", "").replace(",", "").replace(".", "").replace(" ", ""));
			if (!m.matches()) {
				errorMessage = ReplacableText.LOCAL_BILLS_S38A_LAST_INVALID_ERROR.getText();
			}
		}
		return errorMessage;
	}

	@Override
	public String getScreenId() {
		return "LocalBillContactInformation";
	}

	@Override
	public String getBillpayTag() {
		return LocalBillContactInformationFragment.class.getSimpleName();
	}

	/**
	 * Sends the local biller inquiry for the current payment item and, on success, chains payment
	 * methods, then marketing data, then the next screen.
	 */
	private void doInquireLocalBill(final LocalBillBean localBillBean) {
		final ServiceCaller<Object> caller = new ServiceCaller<Object>() {

			@Override
			public void success(final Object data) {

				// The dialog is dismissed before the activity check, so it closes even when the
				// activity is gone.
				dissmissSivuvatorDialog();

				if (getMyActivity() != null) {
					// Refreshes the prepopulated data that doOnActivityCreated reads to fill this
					// form.
					DataProvider.getInstance(getActivity()).refreshData(Urls.PREPOPULATED_DATA);
					getMyActivity().reportBillsPay(getProps("A-S38A-LocalBillInquire-Success",getPaymentItemBean()));
					Reporter.getInstance(getMyActivity()).reportEvent(MixpanelEvent.newAddAccountEvent("New account added", "small biller", "local", localBillBean.getSendToName()));

					LocalBillsUtil.saveLocalPaymentInfo(localBillBean);
					// The next screen is chosen only after payment methods and then marketing data
					// load; a payment-methods failure is only logged, so no navigation happens.
					DataProvider.getInstance(getActivity()).getData(Urls.PAYMENT_METHODS, new ServiceCaller<PaymentMethodsBean>() {

						@Override
						public void success(final PaymentMethodsBean paymentMethodsBean) {

							final ServiceCaller<MarketingDataBean> dataCaller = new ServiceCaller<MarketingDataBean>() {

								@Override
								public void success(final MarketingDataBean data) {
									if (getMyActivity() == null) {
										return;
									}
									final PaymentMethodsScreensSelector paymentMethodsScreensSelector 
											= new PaymentMethodsScreensSelector(getMyActivity(), getPaymentItemBean(), paymentMethodsBean, data);

									final BillPayFragment nextFragment = paymentMethodsScreensSelector.getScreen();
									getMyActivity().startFragment(nextFragment);
								}

								@Override
								public void failure(final Object data, final String description) {
									// Marketing data is optional: a failure goes on with null, so
									// the next screen is still chosen.
									success(null);
								}
							};
							DataProvider.getInstance(getActivity()).getData(Urls.MARKETING_DATA, dataCaller, false);
						}

						@Override
						public void failure(final Object data, final String description) {
							ClientLog.e(LOG_TAG, "get payment methods faild");
						}

					}, false);
				}
			}

			@Override
			public void failure(final Object data, final String description) {
				// The failure is reported only with a non-empty description and a live activity,
				// but the error label and dialog are handled in every case.
				if (description != null && !description.equals("") && getMyActivity() != null) {
					getMyActivity().reportBillsPay(getProps("A-S38A-LocalBillInquire-Failure",getPaymentItemBean()));
				}
				showFailureError(description);
				dissmissSivuvatorDialog();

			}
		};
		// The manual-bill path reaches here with the dialog possibly already showing;
		// showSivuvatorDialog only calls show when it is not visible.
		showSivuvatorDialog();

		// The phone number is normalized by PaymentKYCActivity before sending; the IDs are read
		// from the current payment item, which the manual-bill path has already replaced.
		final String phoneNumber = PaymentKYCActivity.processPhoneNumber(localBillBean.getPhoneNumber());

		final APIManager apiManager = APIManager.getInstance(getActivity());
		apiManager.doLocalBillerInquire(getMyActivity().getHandler(), getPaymentItemBean().getAccountID(), getPaymentItemBean().getBillKey(),
				localBillBean.getFirstName(), localBillBean.getLastName(), phoneNumber,
				localBillBean.getSendToName(), localBillBean.getSendToEmail(),
				getMyActivity().getSendDescription(), caller);

	}

	/**
	 * Creates the dialog lazily and makes it non-cancelable, so the user cannot dismiss it while
	 * requests run; an existing hidden dialog is shown again instead of creating a second one.
	 */
	private void showSivuvatorDialog() {
		if (_sivuvatorDialog == null) {
			_sivuvatorDialog = new SimpleSivuvatorDialog(getMyActivity(), ReplacableText.LOCAL_BILLS_S38C_PROCESSING.getText());
			_sivuvatorDialog.show();
			_sivuvatorDialog.setCancelable(false);
		} else if (!_sivuvatorDialog.isShowing()) {
			_sivuvatorDialog.show();
		}
	}

	/**
	 * Dismisses and drops the dialog; calling it with no dialog held does nothing.
	 */
	private void dissmissSivuvatorDialog() {
		if (_sivuvatorDialog != null) {
			_sivuvatorDialog.dismiss();
			_sivuvatorDialog = null;
		}
	}

	/**
	 * Hides the failure label first, then shows it only for a non-empty description, so an empty
	 * one clears an earlier error.
	 */
	private void showFailureError(final String description) {
		final TextView lbstd_failureError = (TextView) findViewInFragmentRootView(R.id.lbstd_failureError);
		lbstd_failureError.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(description)) {
			lbstd_failureError.setVisibility(View.VISIBLE);
			lbstd_failureError.setText(description);
		}
	}

	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}

	@Override
	public boolean onFragmentResume(final Intent data) {
		// Restores the header with this screen's label each time the fragment resumes.
		BillsPayUtils.showRedHeader(getMyActivity(), getGreenLabel(), shouldShowQuestionMarkInGreenHeader(), getGreenLableAnimationListener());
		return super.onFragmentResume(data);
	}
}
