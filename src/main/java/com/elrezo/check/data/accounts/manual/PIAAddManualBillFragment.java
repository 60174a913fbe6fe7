/*
 * Lets the user add a manual bill, or edit an existing one, on a single form with rows for name,
 * type, amount, due date, repeat and notes. Tapping a row opens a separate editor activity. Values
 * come back through onActivityResult or saved state as a Bundle of string keys, and setViewsValue
 * writes them into the views and into the fields that hold the type tag, repeat tag, repeat
 * interval and autopay flag. In edit mode the form is first filled from a serialized
 * ManualBillBean in the arguments. The done button validates the visible text, then sends it
 * together with those fields to the add or edit API call. On success, the account id parsed from
 * the XML response drives data refreshes and opens the details screen.
 */
package com.elrezo.check.data.accounts.manual;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.billpay.BillRenderUtils;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.bill.Category;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PIAAddManualBillFragment extends AbstractFragment implements View.OnClickListener,
		Reportable {
	public static final String EXISTING_VALUE = "exisVal";
	/**
	 * Parses the due-date row text when the date editor is opened; the pattern matches the one
	 * setViewsValue uses to format _billDuDate, so formatted text parses back to the same day.
	 */
	public static final SimpleDateFormat s_format = new SimpleDateFormat(
			"MM/dd/yy");
	/**
	 * Set only by setViewsValue from the "billDueDate" Bundle entry and written back by
	 * saveViewsValue; in edit mode it stays null, because the row text comes from the bill's
	 * normalized date instead.
	 */
	private Calendar _billDuDate;
	/**
	 * Base repeat type such as WEEK or MONTH; setRepeatTag folds the every-two variants into it
	 * and keeps the factor in _repeatInterval.
	 */
	private String _repeatTag = null;
	/**
	 * Kept as a string: "1", "2", or "0" for NONE when set by setViewsValue; in edit mode it is
	 * the bean's raw interval.
	 */
	private String _repeatInterval = null;
	/**
	 * Category tag sent to the API; set from the Bundle's "billTypeTag", from
	 * setCategoryForBillName, or in edit mode from the category's display name.
	 */
	private String _typeTag = null;
	/**
	 * Compared against the MANUAL_BILL_MODE argument; isEditMode checks only this value, so any
	 * other value, including a missing one, gives add mode.
	 */
	public static final String EDIT_MODE = "edit";
	public static final String ADD_MODE = "add";
	/**
	 * Key under which the bean-taking getCreationIntent stores the bill; populateBeanForEdit reads
	 * the same key from the arguments.
	 */
	private static final String BILL_BEAN_FOR_EDIT = "beanForEdit";
	private static final String LOG_TAG = "PIAAddManualBillFragment";
	private boolean _isAutoPay;
	/**
	 * Account id of the bill being edited, passed to editManualBill; it is never set in add mode.
	 */
	private String editedAccountId;

	/**
	 * The only result code onActivityResult acts on; results with any other code are ignored.
	 */
	public static final int RESULT_ADDED_MANUAL_BILL_PROP = 1114;
	public static final String MANUAL_BILL_MODE = "manualBillMode";
	public static final String MANUAL_BILL_NAME = "manualBillName";
	public static final String HAS_ONE_MANUAL_BILL = "hasManual";

	@Override
	public void onStop() {
		ClientLog.d(LOG_TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		ClientLog.i(LOG_TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		saveViewsValue(outState);
	}

	/**
	 * Both modes inflate the same layout and differ only in title and initial contents; edit mode
	 * additionally fills every row from the bean.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = null;
		if (isEditMode()) {

			ClientLog.i(LOG_TAG, "onCreateView in edit mode onCreateView");
			root = inflater.inflate(R.layout.add_bill_manual_layout, container,
					false);
			TextView text = (TextView) root.findViewById(R.id.addManualTitle);
			text.setText("EDIT DETAILS ABOUT YOUR BILL:");
			TextView billNotesValue = (TextView) root
					.findViewById(R.id.notesValue);
			getMyActivity().setTitle("Edit Bill");
			billNotesValue.setGravity(Gravity.RIGHT);
			populateBeanForEdit(root);
		} else {
			ClientLog.i(LOG_TAG, "onCreateView in add mode onCreateView");
			root = inflater.inflate(R.layout.add_bill_manual_layout, container,
					false);
			TextView addManualTitle = (TextView) root
					.findViewById(R.id.addManualTitle);
			addManualTitle.setText("ADD DETAILS ABOUT YOUR BILL:");
			TextView billNotesValue = (TextView) root
					.findViewById(R.id.notesValue);
			billNotesValue.setText("Optional");
			billNotesValue.setTextColor(Color.parseColor("#959595"));
			billNotesValue.setGravity(Gravity.RIGHT);

			// The name is preset only from a non-empty MANUAL_BILL_NAME argument, and the type row
			// stays blank here; a later setViewsValue call whose Bundle carries a name but no type
			// then picks the category from that name.
			if (!TextUtils.isEmpty(getBillNameFromIntent())) {
				getMyActivity().setTitle("Add Account");
				TextView billName = (TextView) root
						.findViewById(R.id.billNameValue);
				billName.setText(getBillNameFromIntent());
			}
		}

		// Saved state is applied after the mode-specific fill, so restored values override the
		// bean's values, for example after a rotation.
		if (savedInstanceState != null) {
			setViewsValue(root, savedInstanceState);
		}

		// Keeps this fragment instance, and with it the tag, interval, autopay and account id
		// fields, across configuration changes.
		setRetainInstance(true);
		root.findViewById(R.id.addManualBtn).setOnClickListener(this);
		FontUtils.setRobotoFont(getActivity(), root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		ClientLog.i(LOG_TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
	}

	/**
	 * Requires the BILL_BEAN_FOR_EDIT argument. After filling the rows, it copies repeat type,
	 * interval, category, account id and autopay into fields, so pressing done without touching
	 * any row resends the stored values.
	 */
	private void populateBeanForEdit(View root) {
		ManualBillBean bean = (ManualBillBean) getArguments().getSerializable(
				BILL_BEAN_FOR_EDIT);
		// Get the name of the bill and gives it a value according to the one
		// which is saved.
		TextView billName = (TextView) root.findViewById(R.id.billNameValue);
		BillBean bill = bean.getPaymentItemBean();
		billName.setText(bill.getFirstLine());
		// Get the type of the bill and gives it a value according to the one
		// which is saved.
		TextView billType = (TextView) root.findViewById(R.id.billTypeValue);
		// Set the household category name to 'Bills & Utilities'
		if (Category.HOUSEHOLD.equals(bill.getCategory())
				|| Category.COMMUNICATION.equals(bill.getCategory())) {
			billType.setText("Bills & Utilities");
		} else {
			billType.setText(bill.getCategory().getDisplayName());
		}

		// Get the amount due of the bill and gives it a value according to the
		// one which is saved.
		Double amountDue;
		// The raw amount due is preferred and the first value is the fallback; if both are null,
		// the amount and "$" stay blank and validate reports "Bill amount".
		if (bill.getRawAmountDue() == null) {
			amountDue = bill.getFirstValue();
		} else {
			amountDue = bill.getRawAmountDue();
		}
		TextView billAmountValue = (TextView) root
				.findViewById(R.id.billAmountDueValue);
		if (amountDue != null) {
			TextView amountCurrency = (TextView) root
					.findViewById(R.id.amountCurrency);
			amountCurrency.setText("$");

			billAmountValue.setText(BillRenderUtils.formatDisplayValue(amountDue));
		}
		// Get the due date of the bill and gives it a value according to the
		// one which is saved.
		String billDuDate = bill.getNormalizedDate();
		if (!TextUtils.isEmpty(billDuDate)) {
			TextView billDueDateValue = (TextView) root
					.findViewById(R.id.billDueDateValue);
			billDueDateValue.setText(billDuDate);
		}
		// Get the repeat of the bill and gives it a value according to the one
		// which is saved.
		TextView billRepeat = (TextView) root.findViewById(R.id.billRepeatValue);
		setRepeatInEditMode(bean, billRepeat);
		// Get the notes of the bill and gives it a value according to the one
		// which is saved.
		TextView billNotes = (TextView) root.findViewById(R.id.notesValue);
		// Empty notes show the grey "Optional" placeholder, which onClick later turns back into a
		// null note.
		if (bean.getNotes() != null && !bean.getNotes().equals("")) {
			billNotes.setText(bean.getNotes());
			billNotes.setTextColor(Color.BLACK);
			billNotes.setGravity(Gravity.RIGHT);
		} else {
			billNotes.setText("Optional");
			billNotes.setTextColor(Color.parseColor("#959595"));
			billNotes.setGravity(Gravity.RIGHT);
		}
		setRepeatTag(bean.getRepeatType());
		setRepeatInterval(bean.getRepeatInterval());
		setTypeTag(bill.getCategory().getDisplayName());
		setEditedAccountId(bill.getAccountID());
		// Autopay is stored as a string on the bean; parseBoolean gives true only for "true" in
		// any case, and false for null or any other text.
		setAutoPay(Boolean.parseBoolean(bean.getAutoPay()));
	}

	/**
	 * Maps the stored repeat type and interval to the label in the repeat row. For MONTH and WEEK,
	 * interval 1 gives Monthly or Weekly and any other number gives the every-two label, so MONTH
	 * with "3" also shows "Every two months". Unknown types show "Other".
	 */
	protected void setRepeatInEditMode(ManualBillBean bean, TextView billRepeat) {
		String repeatStr;
		// A null type shows as "Never", as the details screen hides the repeat line for it.
		if (bean.getRepeatType() == null) {
			repeatStr = "Never";
		} else if (bean.getRepeatType().equals("YEAR")) {
			repeatStr = "Yearly";
		} else if (bean.getRepeatType().equals("MONTH")) {
			Integer interval = Integer
					.parseInt((bean.getRepeatInterval()));
			if (interval == 1) {
				repeatStr = "Monthly";
			} else {
				repeatStr = "Every two months";
			}
		} else if (bean.getRepeatType().equals("WEEK")) {
			Integer interval = Integer
					.parseInt((bean.getRepeatInterval()));
			if (interval == 1) {
				repeatStr = "Weekly";
			} else {
				repeatStr = "Every two weeks";
			}
		} else if (bean.getRepeatType().equals("DAY")) {
			repeatStr = "Daily";
		} else if (bean.getRepeatType().equals("NONE")) {
			repeatStr = "Never";
		} else {
			repeatStr = "Other";
		}
		billRepeat.setText(repeatStr);
	}

	/**
	 * Reads the argument on every call; getScreenId, the batch screen name and the failure
	 * callback all depend on it.
	 */
	private boolean isEditMode() {
		return EDIT_MODE.equals(getArguments().getString(MANUAL_BILL_MODE));
	}

	private String getBillNameFromIntent() {
		return getArguments().getString(MANUAL_BILL_NAME);
	}

	/**
	 * The returned extras are read with the same keys as saved state, so an editor activity can
	 * return just the key for its own row.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		ClientLog.i(LOG_TAG, "doOnActivityResult requestCode=" + requestCode
				+ ", resultCode=" + resultCode);

		if (resultCode == RESULT_ADDED_MANUAL_BILL_PROP) {
			try {
				Bundle data = intent.getExtras();
				// A null intent or a missing view throws here, and the exception is only logged.
				setViewsValue(getView(), data);
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}

		}
	}

	/**
	 * Any exception, such as a row view not yet existing, is logged and leaves outState partly
	 * filled.
	 */
	private void saveViewsValue(Bundle outState) {
		try {
			outState.putString("billNameExtra", ((TextView) this
					.findViewInFragmentRootView(R.id.billNameValue)).getText()
					.toString());
			outState.putString("billType", ((TextView) this
					.findViewInFragmentRootView(R.id.billTypeValue)).getText()
					.toString());
			outState.putString("billTypeTag", getTypeTag());
			outState.putString("billRepeat", ((TextView) this
					.findViewInFragmentRootView(R.id.billRepeatValue))
					.getText().toString());

			// Re-encodes a two-step interval into one tag: WEEK with "2" becomes "every2Week" and
			// MONTH with "2" becomes "every2Month", so setViewsValue can derive interval "2" from
			// the tag alone. Other combinations are saved unchanged.
			String repeatTag = getRepeatTag();
			if ("2".equals(getRepeatInterval())
					&& ("WEEK".equals(repeatTag) || "MONTH".equals(repeatTag))) {
				repeatTag = "WEEK".equals(repeatTag) ? "every2Week" : "every2Month";
			}
			outState.putString("billRepeatTag", repeatTag);
			outState.putSerializable("billDueDate", _billDuDate);
			outState.putString("billNotes", ((TextView) this
					.findViewInFragmentRootView(R.id.notesValue)).getText()
					.toString());

			TextView billAmountValue = (TextView) this
					.findViewInFragmentRootView(R.id.billAmountDueValue);
			// The amount is stored only when non-empty; when it is absent, setViewsValue leaves
			// the amount row alone, whereas an empty string would reset it to 0.00.
			if (billAmountValue.getText().toString().length() > 0) {
				outState.putString("billAmount", billAmountValue
						.getText().toString());
			}
			outState.putString("billAuto", "" + isAutoPay());

		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error: " + e.getMessage());
		}

	}

	/**
	 * Set the views value after they were created
	 */
	private void setViewsValue(View root, Bundle data) {
		ClientLog.i(LOG_TAG, "setViewsValue");
		String billName = data.getString("billNameExtra");
		if (billName != null && !billName.equals("")) {
			TextView billNameValue = (TextView) root
					.findViewById(R.id.billNameValue);
			billNameValue.setText(billName);
		}

		String billType = data.getString("billType");
		TextView billTypeValue = (TextView) root
				.findViewById(R.id.billTypeValue);
		if (billType != null && !billType.equals("")) {
			billTypeValue.setText(billType);
			String billTypeTag = data.getString("billTypeTag");
			setTypeTag(billTypeTag);
		}
		// Falls back to a category derived from the name when the type row is still blank; for
		// example, a Bundle with name "Rent" and no type yields "Bills & Utilities" with tag
		// HOUSEHOLD.
		if ((billTypeValue.getText() == null || billTypeValue.getText().equals(
				""))
				&& billName != null && !billName.equals("")) {
			setCategoryForBillName(billTypeValue, billName);
		}

		String billRepeat = data.getString("billRepeat");
		if (billRepeat != null && !billRepeat.equals("")) {
			TextView billRepeatValue = (TextView) root
					.findViewById(R.id.billRepeatValue);
			billRepeatValue.setText(billRepeat);
			String billRepeatTag = data
					.getString("billRepeatTag");
			setRepeatTag(billRepeatTag);

			// The raw tag, not the folded _repeatTag, picks the interval: an every-two tag gives
			// "2", NONE gives "0", and anything else gives "1".
			if (billRepeatTag.equals("every2Week")
					|| billRepeatTag.equals("every2Month")) {
				setRepeatInterval("2");
			} else if (billRepeatTag.equals("NONE")) {
				setRepeatInterval("0");
			} else {
				setRepeatInterval("1");
			}
		}

		// When the key is absent the field becomes null, but the row text is only replaced for a
		// non-null date, so the visible date can remain after the field has been cleared.
		_billDuDate = (Calendar) data.getSerializable("billDueDate");
		if (_billDuDate != null) {
			TextView billDueDateValue = (TextView) root
					.findViewById(R.id.billDueDateValue);
			billDueDateValue.setText(DateFormat.format("MM/dd/yy", _billDuDate));
		}

		String billNotes = data.getString("billNotes");
		ClientLog.d(LOG_TAG, "billNotes=" + billNotes);
		if (billNotes != null) {
			TextView billNotesValue = (TextView) root
					.findViewById(R.id.notesValue);
			billNotesValue.setText(billNotes);
			// Empty notes revert to the grey "Optional" placeholder; real notes are drawn in
			// black.
			if (billNotes.equals("")) {
				billNotesValue.setTextColor(Color.parseColor("#959595"));
				billNotesValue.setText("Optional");
				billNotesValue.setGravity(Gravity.RIGHT);
			} else {
				billNotesValue.setTextColor(Color.BLACK);
				billNotesValue.setGravity(Gravity.RIGHT);
			}

		}

		String billAmountDue = data.getString("billAmount");

		if (billAmountDue != null && !billAmountDue.equals("")) {
			TextView billAmountValue = (TextView) root
					.findViewById(R.id.billAmountDueValue);
			billAmountValue.setText(ViewUtil
					.formatForManualBills(billAmountDue));
			TextView amountCurrency = (TextView) root
					.findViewById(R.id.amountCurrency);
			amountCurrency.setText("$");

		} else if (billAmountDue != null && billAmountDue.equals("")) { // check if text is blank
			TextView billAmountValue = (TextView) root
					.findViewById(R.id.billAmountDueValue);
			billAmountValue.setText(ViewUtil.formatForManualBills("0.00"));

			TextView amountCurrency = (TextView) root
					.findViewById(R.id.amountCurrency);
			amountCurrency.setText("$");
		}

		// The flag changes only when "billAuto" is present; an absent key keeps the current
		// autopay value.
		String billIsAutoPay = data.getString("billAuto");
		if (billIsAutoPay != null) {

			setAutoPay(Boolean.parseBoolean(billIsAutoPay));
		}

	}

	/**
	 * Matches a fixed set of preset names exactly and case-sensitively; any other name defaults to
	 * "Bills & Utilities" with tag HOUSEHOLD.
	 */
	private void setCategoryForBillName(TextView billTypeValue, String name) {
		if (name.equals("Rent")) {
			billTypeValue.setText("Bills & Utilities");
			setTypeTag("HOUSEHOLD");
		} else if (name.equals("Babysitter")) {
			billTypeValue.setText("Other");
			setTypeTag("OTHER");
		} else if (name.equals("School")) {
			billTypeValue.setText("Other");
			setTypeTag("OTHER");
		} else if (name.equals("Housekeeping")) {
			billTypeValue.setText("Bills & Utilities");
			setTypeTag("HOUSEHOLD");
		} else if (name.equals("Personal Loan")) {
			billTypeValue.setText("Loans");
			setTypeTag("LOANS");
		} else if (name.equals("Charity")) {
			billTypeValue.setText("Other");
			setTypeTag("OTHER");
		} else {
			billTypeValue.setText("Bills & Utilities");
			setTypeTag("HOUSEHOLD");
		}

	}

	private void setTypeTag(String billTypeTag) {
		_typeTag = billTypeTag;
	}

	private String getTypeTag() {
		return _typeTag;
	}

	/**
	 * Uses a case-insensitive substring match, so "every2Week" becomes WEEK and "every2Month"
	 * becomes MONTH; other values, including null, are stored unchanged. The interval is not
	 * touched here, and setViewsValue sets it separately.
	 */
	private void setRepeatTag(String billRepeatTag) {
		// Map every2Week/every2Month to their base repeat type
		if (billRepeatTag != null
				&& billRepeatTag.toLowerCase().contains(
						"every2Week".toLowerCase())) {
			_repeatTag = "WEEK";
		} else if (billRepeatTag != null
				&& billRepeatTag.toLowerCase().contains(
						"every2Month".toLowerCase())) {
			_repeatTag = "MONTH";
		} else {
			_repeatTag = billRepeatTag;
		}
	}

	private String getRepeatTag() {
		return _repeatTag;
	}

	private String getRepeatInterval() {
		return _repeatInterval;
	}

	private void setRepeatInterval(String interval) {
		_repeatInterval = interval;
	}

	/**
	 * Each row is a ViewGroup whose second child holds the current value; that value and the mode
	 * are passed to the row's editor activity. A view that is not a ViewGroup fails the cast, and
	 * the exception is logged.
	 */
	public void handleOnClick(View view) {
		try {
			ClientLog.d(LOG_TAG, "handleOnClick started");

			ViewGroup viewGroup = (ViewGroup) view;
			if (view.getId() == R.id.nameOfBill) { // Bill name edit
				getMyActivity().reportEventGoogle(getScreenId(), "Name",
						getReportLabel(), 0);
				String value = ((TextView) viewGroup.getChildAt(1)).getText()
						.toString();

				Intent intent = PIAManualBillCreateName.getCreationIntent(
						getMyActivity(), value, getMode());
				getMyActivity().startActivity(intent);

			} else if (view.getId() == R.id.typeOfBill) { // Bill type edit
				getMyActivity().reportEventGoogle(getScreenId(), "Type",
						getReportLabel(), 0);

				String value = ((TextView) viewGroup.getChildAt(1)).getText()
						.toString();
				Intent intent = PIAManualBillChooseTypeActivity
						.getCreationIntent(getMyActivity(), value, getMode());
				getMyActivity().startActivity(intent);

			} else if (view.getId() == R.id.repeat) { // Bill repeat edit
				getMyActivity().reportEventGoogle(getScreenId(), "Repeat",
						getReportLabel(), 0);

				String value = ((TextView) viewGroup.getChildAt(1)).getText()
						.toString();
				Intent intent = PIAManualBillChooseRepeatActivity
						.getCreationIntent(getMyActivity(), value, getMode());
				getMyActivity().startActivity(intent);

			} else if (view.getId() == R.id.dueDate) { // Bill due date edit
				getMyActivity().reportEventGoogle(getScreenId(), "DueDate",
						getReportLabel(), 0);
				String value = ((TextView) viewGroup.getChildAt(1)).getText()
						.toString();
				// Empty or unparseable text leaves the calendar at the current time, so the date
				// editor then opens on today.
				Calendar cal = Calendar.getInstance();
				try {
					if (value != null && !value.equals("")) {
						cal.setTime(s_format.parse(value));
					}
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error. could not parse " + value, e);
				}
				Intent intent = PIAManualBillChooseDueDateActivity
						.getCreationIntent(getMyActivity(), cal, getMode());
				getMyActivity().startActivity(intent);

			} else if (view.getId() == R.id.notes) { // Bill notes edit
				getMyActivity().reportEventGoogle(getScreenId(), "Notes",
						getReportLabel(), 0);
				String value = ((TextView) viewGroup.getChildAt(1)).getText()
						.toString();

				Intent intent = PIAManualBillCreateNotesActivity
						.getCreationIntent(getMyActivity(), value, getMode());
				getMyActivity().startActivity(intent);
			} else if (view.getId() == R.id.amountDue) { // Bill amount edit
				TextView amountTextView = (TextView) findViewInFragmentRootView(R.id.billAmountDueValue);

				String value = amountTextView.getText().toString();

				// an empty or zero amount is passed on as empty
				if (value == null || value.equals("") || value.equals("0.00")) {
					value = "";
				}

				// The event is sent only when the text parses as a whole number; for "" or "12.50"
				// the exception is logged at debug level and the editor still opens.
				try {
					getMyActivity().reportEventGoogle(getScreenId(), "Amount",
							getReportLabel(), Integer.parseInt(value));
				} catch (Exception e) {
					ClientLog.d(LOG_TAG, "Error!", e);
				}
				Intent intent = PIAManualBillAmountDueActivity
						.getCreationIntent(getMyActivity(), value,
								isAutoPay(), getMode());
				getMyActivity().startActivity(intent);
			}

		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	private String getReportLabel() {
		return null;
	}

	/**
	 * The raw mode string, forwarded unchanged to every editor activity.
	 */
	private String getMode() {
		return getArguments().getString(MANUAL_BILL_MODE);
	}

	private boolean isAutoPay() {
		return _isAutoPay;
	}

	private void setAutoPay(boolean isAutoPay) {
		_isAutoPay = isAutoPay;

	}

	/**
	 * All three overloads target PIAAddManualBillActivity; this one carries only the mode.
	 */
	public static Intent getCreationIntent(Activity activity, String manualBillMode) {
		Intent intent = new Intent(activity, PIAAddManualBillActivity.class);
		intent.putExtra(MANUAL_BILL_MODE, manualBillMode);
		return intent;
	}
	
	/**
	 * Also carries a preset name, which getBillNameFromIntent reads as MANUAL_BILL_NAME.
	 */
	public static Intent getCreationIntent(Activity activity, String manualBillMode, String billName) {
		Intent intent = new Intent(activity, PIAAddManualBillActivity.class);
		intent.putExtra(MANUAL_BILL_MODE, manualBillMode);
		intent.putExtra(MANUAL_BILL_NAME, billName);
		return intent;
	}

	/**
	 * The mode passed here must equal EDIT_MODE for populateBeanForEdit to run on the bean.
	 */
	public static Intent getCreationIntent(Activity activity,
			ManualBillBean beanToEdit, String editMode) {
		Intent intent =  new Intent(activity, PIAAddManualBillActivity.class);
		intent.putExtra(BILL_BEAN_FOR_EDIT, beanToEdit);
		intent.putExtra(MANUAL_BILL_MODE, editMode);
		return intent;
	}


	/**
	 * Handles the done button, the only view this fragment registers itself as a listener for. The
	 * flow is validate, read the row texts, build the callback, show the wait dialog, report, then
	 * call the add or edit API; exceptions are logged.
	 */
	@Override
	public void onClick(View arg0) {
		// is clicked on the 'done' button
		try {
			// get all the values from the body of the page
			String validationError = validate();
			if (validationError != null) {

				// There is a validation error new a message pop up and return
				// to the manual bill page until the error will be fixed
				Toast.makeText(getMyActivity(), validationError,
						Toast.LENGTH_LONG).show();

			} else {

				// No validation error exist so continue
				
				String billName = ((TextView) findViewInFragmentRootView(R.id.billNameValue))
						.getText().toString();
				String dueDate = ((TextView) findViewInFragmentRootView(R.id.billDueDateValue)).getText().toString();
				String amount = ((TextView) findViewInFragmentRootView(R.id.billAmountDueValue)).getText().toString();
				String note = ((TextView) findViewInFragmentRootView(R.id.notesValue)).getText().toString();
				// The placeholder, in any letter case, means there is no note, so null is sent.
				if (note.toLowerCase().equals("optional")) {
					note = null;
				}

				// Both callbacks check that the fragment is still attached before touching the
				// activity. On success, the account-id element from the XML response selects the
				// details data to refresh along with the overview and aggregate URLs. The details
				// screen then opens, the close-all result is set on both the activity and
				// PIAApplication, and this activity finishes.
				ServiceCaller<String> caller = new ServiceCaller<String>() {

					@Override
					public void success(String response) {
						
						AbstractActivity activity = getMyActivity();
						if (activity != null) {
							String accountID = PlainXmlParser.getElementValue(response, "account-id");
							Uri uri = PIAManualBillDetailsActivity.getUrl(accountID);																			
							DataProvider.getInstance(getActivity()).refreshData(uri);
							DataProvider.getInstance(getActivity()).refreshData(Urls.OVERVIEW);
							DataProvider.getInstance(getActivity()).refreshData(Urls.getXMLAggrigateUrls());
							Intent intent = PIAManualBillDetailsActivity.getCreationIntent(activity, accountID);
							activity.startActivity(intent);
							//set the same result code for others
							activity.setResult(AbstractActivity.RESULT_CLOSE_ALL_ACTIVITIES);
							PIAApplication.setResultCode(AbstractActivity.RESULT_CLOSE_ALL_ACTIVITIES, activity);
							activity.finish();
							activity.hideWaitDialog();							
						}
					}
					
					@Override
					public void failure(Object results, String error) {					
						if (getActivity() != null) {
							ClientLog.d(LOG_TAG, "add/edit ManualBill finished failed " + error);
							getMyActivity().hideWaitDialog();
							// Only edit mode prefixes the error with context; add mode shows the
							// error as-is.
							if (isEditMode()) {
								Toast.makeText(getMyActivity(), "Editing bill failed due to " + error , Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getMyActivity(), error , Toast.LENGTH_LONG).show();
							}							
						}
					}
				};

				if (isEditMode()) {
					// The dialog is shown before the request, and both callbacks hide it.
					getMyActivity().showWaitDialog("Editing bill...");
				} else { 
					getMyActivity().showWaitDialog("Adding bill...");
				}
				getMyActivity().reportEventGoogle(getScreenId(), "Done", "", 0);
				// Edit goes through the activity's API manager and includes editedAccountId. Add
				// uses APIManager.getInstance and first fires Facebook, AppsFlyer and Mixpanel
				// events, which are sent before the request regardless of its outcome.
				if (isEditMode()) {
					getMyActivity()
							.getAPIManagerInstance()
							.editManualBill(
									getMyActivity(),									
									getMyActivity().getHandler(),
									billName,
									getTypeTag(),
									getRepeatTag(),
									getRepeatInterval(),
									amount,
									dueDate,
									isAutoPay(),
									note,
									getEditedAccountId(),
									caller									
									);
				} else {
					
					getMyActivity().reportFacebookAchievedLevel("addManual");
					getMyActivity().reportAppsFlyerEvent("addAccount");
					MixpanelEvent mixPanelEvent =  MixpanelEvent.newAddAccountEvent("New account added", 
							"add account", getTypeTag(), billName);
					mixPanelEvent.addProp("amount", amount)
							     .addProp("auto-pay", isAutoPay());
					mixPanelEvent.addProp("due date", dueDate).addProp("repeat", 
							getRepeatTag());
					Reporter.getInstance(getMyActivity()).reportEvent(mixPanelEvent);
					
					APIManager.getInstance(getActivity()).addManualBill(
							getMyActivity().getHandler(),
							billName,
							getTypeTag(),
							getRepeatTag(),
							getRepeatInterval(),
							amount,
							dueDate, 
							isAutoPay(), 
							note,
							caller							
							);
				}
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * Checks five rows for empty text in the fixed order name, type, amount, due date, repeat;
	 * notes are not checked. It returns null when all are filled. The first missing item gets a
	 * single leading space, unless it is the name, which gets none, and later items get a comma
	 * and two spaces. For example, a missing name and amount give "Please add: Bill name,  Bill
	 * amount".
	 */
	private String validate() {
		String errorPrefix = "Please add: ";
		String errorSuffix = "";
		// Declare from which pages the error came from
		boolean errorAllPage = false;
		// Get the values from the body of the page
		String billName = ((TextView) findViewInFragmentRootView(R.id.billNameValue))
				.getText().toString();
		String billType = ((TextView) findViewInFragmentRootView(R.id.billTypeValue))
				.getText().toString();
		String billRepeat = ((TextView) findViewInFragmentRootView(R.id.billRepeatValue))
				.getText().toString();
		String dueDate = ((TextView) findViewInFragmentRootView(R.id.billDueDateValue))
				.getText().toString();
		String amount = ((TextView) findViewInFragmentRootView(R.id.billAmountDueValue))
				.getText().toString();
		// Check if there is a value in the bill name field
		if (billName == null || billName.equals("")) {
			errorSuffix = "Bill name";
			errorAllPage = true;
		}
		// Check if there is a value in the bill Type field
		if (billType == null || billType.equals("")) {
			if (errorAllPage) {
				errorSuffix += ",  Bill type";
			} else {
				errorSuffix += " Bill type";
				errorAllPage = true;
			}
		}
		// Check if there is a value in the bill amount due field
		if (amount == null || amount.equals("")) {
			if (errorAllPage) {
				errorSuffix += ",  Bill amount";
			} else {
				errorSuffix += " Bill amount";
				errorAllPage = true;
			}
		}
		// Check if there is a value in the bill due date field
		if (dueDate == null || dueDate.equals("")) {
			if (errorAllPage) {
				errorSuffix += ",  Bill due date";
			} else {
				errorSuffix += " Bill due date";
				errorAllPage = true;
			}
		}
		// Check if there is a value in the bill repeat field
		if (billRepeat == null || billRepeat.equals("")) {
			if (errorAllPage) {
				errorSuffix += ",  Bill repeat";
			} else {
				errorSuffix += " Bill repeat";
				errorAllPage = true;
			}
		}

		// a page has an error so return the message and the page that this
		// error was created
		if (errorAllPage) {
			return errorPrefix + errorSuffix;
		}

		return null;
	}

	public void setEditedAccountId(String editedAccountId) {
		this.editedAccountId = editedAccountId;
	}

	public String getEditedAccountId() {
		return editedAccountId;
	}

	@Override
	public String getScreenId() {
		// The same id is passed to every reportEventGoogle call, so the add and edit events are
		// reported separately.
		return isEditMode() ? "/ManualBills/EditBill"
				: "/ManualBills/AddBill";
	}

	@Override
	public String getBatchReportScreenName() {
		// Batch reports likewise use separate screen names for edit and add.
		return isEditMode() ? "S331" : "S330";
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		// No sub events
		return null;
	}

	@Override
	public String getBatchReportTrackingId() {
		return null;
	}
}
