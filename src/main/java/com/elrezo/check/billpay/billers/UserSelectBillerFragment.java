/*
 * Shows a list of biller address options parsed from XML passed in the intent, lets the user check
 * exactly one, and passes that option's value on when Done is tapped. doOnActivityCreated wires
 * the buttons, hides the hint popup and its overlay, parses the XML through
 * UserSelectedBillerAddressSaxHandler and then builds one row per parsed bean, tagging each row
 * with its bean. A row click moves the check mark to that row in _selectedType and enables Done.
 * Done either pops this screen and starts InquiryButterfliesActivity with the chosen value
 * (auto-inquire mode) or stores it in an intent for the previous fragment and pops back. The
 * question mark opens a hint popup positioned from the icon, and several paths close it and
 * restore the white icon.
 */
package com.elrezo.check.billpay.billers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.data.payments.BillBean;

import java.util.LinkedHashMap;
import java.util.List;

public class UserSelectBillerFragment extends BillPayFragment {
	private final static String LOG_TAG = UserSelectBillerFragment.class
			.getSimpleName();

	/**
	 * Root layout, looked up in doOnActivityCreated; every click handler and
	 * onConfigurationChanged read it, so none of them may run before that method.
	 */
	private View _mainLayout;
	/**
	 * The currently checked row (a typeRow whose tag is its bean); null until the first row click.
	 */
	private View _selectedType;
	/**
	 * Intent extra keys written by getCreationIntent and read back in doOnActivityCreated and the
	 * Done handler.
	 */
	private static final String VERIFY_BEAN_EXTRA = "verifyBean";
	private static String BILLER_ADDRESSES_XML = "billersXML";
	private static String AUTO_INQUIRE = "autoInquire";
	/**
	 * Key under which the chosen option value goes into the intent given to setLastFragmentIntent.
	 */
	public static String USER_SELECTED_OPTION = "userSelectedOption";

	/**
	 * Parsed options in XML order; index i matches the i-th row built by populateList.
	 */
	List<UserSelectedBillerAddressBean> _addresses;

	public UserSelectBillerFragment(Intent intent) {
		super(intent);
	}

	@Override
	protected boolean shouldShowQuestionMarkInGreenHeader() {
		return true;
	}

	/**
	 * Rotation closes the hint and resets the icon because the popup's margin was computed from
	 * the icon's position in the old orientation.
	 */
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		_mainLayout.findViewById(R.id.billerAddressPopupLayout).setVisibility(
				View.GONE);
		changeQuestionMark(R.drawable.question_mark_white);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {

		// The view returned by super is discarded; the font is applied to this inflated tree.
		View v = inflater.inflate(R.layout.billpay_user_select_address_biller,
				container, false);
		super.onCreateView(inflater, container, savedInstanceState);

		FontUtils.setRobotoFont(getActivity(), v);
		return v;

	}

	@Override
	public LinkedHashMap<String, String> getEnterProps() {
		// Event properties are keyed "PV-" plus the screen code, giving "PV-S37", together with
		// the bill bean from the intent.
		return getProps("PV-" + getScreenCode(), getBillbean());
	}

	@Override
	protected void doOnActivityCreated(android.os.Bundle savedInstanceState) {
		// The base setup runs first, then views are looked up.
		super.doOnActivityCreated(savedInstanceState);

		_mainLayout = findViewById(R.id.billerAddressMainRelativeLayout);
		String addressXml = getIntent().getStringExtra(BILLER_ADDRESSES_XML);

		// Done starts disabled and is enabled only by a row click, so the Done handler always
		// finds _selectedType set.
		findViewById(R.id.doneBtn).setEnabled(false);
		findViewById(R.id.doneBtn).setOnClickListener(getOnDoneClick());
		findViewById(R.id.questionMarkImg).setOnClickListener(
				getQuestionMarkContainer());

		_mainLayout.findViewById(R.id.billerAddressBlockScrollView)
				.setVisibility(View.GONE);
		// While the hint is open the scroll view acts as an overlay; tapping it hides the overlay,
		// the popup and its dialog, and restores the white icon.
		_mainLayout.findViewById(R.id.billerAddressBlockScrollView)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						_mainLayout.findViewById(
								R.id.billerAddressBlockScrollView)
								.setVisibility(View.GONE);
						_mainLayout
								.findViewById(R.id.billerAddressPopupDialogLayout)
								.setVisibility(View.GONE);
						_mainLayout.findViewById(R.id.billerAddressPopupLayout)
								.setVisibility(View.GONE);
						changeQuestionMark(R.drawable.question_mark_white);

					}
				});

		// Popup title and both text lines come from replaceable text entries.
		TextView popupHeaderText = (TextView) _mainLayout
				.findViewById(R.id.billerAddressPopupTitle);
		popupHeaderText.setText(ReplacableText.USER_SELECT_BILLER_POPUP_HEADER_TEXT
				.getText());

		TextView billerAddressPopupText1 = (TextView) _mainLayout
				.findViewById(R.id.billerAddressPopupText1);
		billerAddressPopupText1
				.setText(ReplacableText.USER_SELECT_BILLER_POPUP_FIRST_TEXT
						.getText());

		TextView billerAddressPopupText2 = (TextView) _mainLayout
				.findViewById(R.id.billerAddressPopupText2);
		billerAddressPopupText2
				.setText(ReplacableText.USER_SELECT_BILLER_POPUP_SECOND_TEXT
						.getText());

		_mainLayout.findViewById(R.id.billerAddressPopupLayout).setVisibility(
				View.GONE);
		_mainLayout.findViewById(R.id.billerAddressPopupDialogLayout)
				.setVisibility(View.GONE);
		_mainLayout.findViewById(R.id.billerAddressPopupDialogLayout)
				.setOnClickListener(getBillerPopupOnClick());

		// Parsing must come before populateList, which iterates _addresses.
		_addresses = getAddresses(addressXml);
		populateList();

	}

	/**
	 * Swaps the question mark image; white means the hint is closed, selected_white means it is
	 * open.
	 */
	private void changeQuestionMark(int id) {
		ImageView questionMarkImage = (ImageView) findViewById(R.id.questionMarkImg);
		Drawable image = getResources().getDrawable(id);
		questionMarkImage.setImageDrawable(image);
	}

	/**
	 * Appends one row per bean to addressesLayout, filling the three text fields, hiding the check
	 * mark and wiring the row click.
	 */
	private void populateList() {
		LinearLayout typesLinearLayout = (LinearLayout) _mainLayout
				.findViewById(R.id.addressesLayout);

		for (int i = 0; i < _addresses.size(); i++) {
			// inflating into the parent returns the parent; the new row is its i-th child
			ViewGroup view = (ViewGroup) ((LayoutInflater) getMyActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.bilpay_biller_address_item_layout,
							typesLinearLayout);
			// Each inflate appends one row, so with three beans the third pass (i=2) finds its row
			// as child 2, provided addressesLayout held no children before the loop.
			View childView = view.getChildAt(i);
			TextView firstInput = (TextView) childView
					.findViewById(R.id.firstInput);
			TextView secondInput = (TextView) childView
					.findViewById(R.id.secondInput);
			TextView thirdInput = (TextView) childView
					.findViewById(R.id.thirdInput);
			ImageView checked = (ImageView) childView.findViewById(R.id.checked);
			checked.setVisibility(View.GONE);
			firstInput.setText(_addresses.get(i).getOptionName());
			secondInput.setText(_addresses.get(i).getOptionStreet());
			thirdInput.setText(_addresses.get(i).getOptionCity());

			LinearLayout typeRow = (LinearLayout) childView
					.findViewById(R.id.typeRow);
			// The bean is kept as the row's tag so the click and Done handlers can recover the
			// option without an index.
			typeRow.setOnClickListener(getOnItemSelected());
			typeRow.setTag(_addresses.get(i));

			ImageView dividerImageTop = (ImageView) childView
					.findViewById(R.id.dividerImageTop);
			// Only the first row shows the top divider, so the list gets a single line above it.
			if (i == 0)
				dividerImageTop.setVisibility(View.VISIBLE);
			else
				dividerImageTop.setVisibility(View.GONE);
		}
	}

	/**
	 * Single-choice behaviour: the previous row's check is swapped back to unchecked before the
	 * clicked row is checked.
	 */
	private View.OnClickListener getOnItemSelected() {
		View.OnClickListener result = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				_mainLayout.findViewById(R.id.doneBtn).setEnabled(true);

				if (UserSelectBillerFragment.this._selectedType != null) {
					ImageView checked = (ImageView) UserSelectBillerFragment.this._selectedType
							.findViewById(R.id.checked);
					ImageView unchecked = (ImageView) UserSelectBillerFragment.this._selectedType
							.findViewById(R.id.unchecked);
					checked.setVisibility(View.GONE);
					unchecked.setVisibility(View.VISIBLE);
				}

				UserSelectBillerFragment.this._selectedType = (LinearLayout) view;
				ImageView checked = (ImageView) UserSelectBillerFragment.this._selectedType
						.findViewById(R.id.checked);
				ImageView unchecked = (ImageView) UserSelectBillerFragment.this._selectedType
						.findViewById(R.id.unchecked);
				checked.setVisibility(View.VISIBLE);
				unchecked.setVisibility(View.GONE);

				// The bean class does not override equals, so this is an identity match against
				// the tagged object; the analytics position is 1-based, e.g. the first row reports
				// 1.
				UserSelectedBillerAddressBean selected = (UserSelectedBillerAddressBean) UserSelectBillerFragment.this._selectedType
						.getTag();

				for (int i = 0; i < _addresses.size(); i++) {
					if (_addresses.get(i).equals(selected)) {
						getMyActivity().reportEventGoogle(getScreenId(),
								"Address", selected.getOptionName(), i + 1);
						break;
					}
				}
			}
		};
		return result;
	}

	/**
	 * Closes the hint by hiding the popup layout and the overlay, and restores the white icon.
	 */
	private View.OnClickListener getBillerPopupOnClick() {
		View.OnClickListener result = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.billerAddressPopupLayout).setVisibility(
						View.GONE);

				findViewById(R.id.billerAddressBlockScrollView).setVisibility(
						View.GONE);
				changeQuestionMark(R.drawable.question_mark_white);

			}
		};

		return result;
	}

	/**
	 * Done handler: reports the tap, then routes the selected option value by the auto-inquire
	 * flag.
	 */
	private View.OnClickListener getOnDoneClick() {
		View.OnClickListener result = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getMyActivity() != null) {
					getMyActivity().reportEventGoogle(
							UserSelectBillerFragment.this.getScreenId(),
							"Done", "", 0);
				}
				UserSelectedBillerAddressBean bean = (UserSelectedBillerAddressBean) UserSelectBillerFragment.this._selectedType
						.getTag();
				if (bean != null) {
					boolean fromAuto = getIntent().getBooleanExtra(
							AUTO_INQUIRE, false);
					// Auto-inquire mode replaces this screen with the inquiry screen instead of
					// returning a result.
					if (fromAuto) {

						FragmentManager manager = getActivity()
								.getSupportFragmentManager();
						try {
							// Pops this screen before starting the next fragment; a failed pop is
							// logged and the flow still continues.
							manager.popBackStack();
						} catch (Exception e) {
							ClientLog.e(LOG_TAG, "Error!", e);
						}

						BillerVerificationBean billerVerificationBean = (BillerVerificationBean) getIntent()
								.getSerializableExtra(VERIFY_BEAN_EXTRA);

						Bundle bundle;
						// With a verification bean, the choice is appended to its parameters as
						// "&userSelectionValue="; without one, the raw value is passed as the
						// third creation argument.
						if (billerVerificationBean != null) {
							billerVerificationBean
									.getParameters()
									.add(APIManager
											.addParam(
													"&userSelectionValue=",
													bean.getOptionValue()));
							bundle = InquiryButterfliesActivity
									.getCreationArguments(
											billerVerificationBean, null, null);
						} else {
							bundle = InquiryButterfliesActivity
									.getCreationArguments(null, null,
											bean.getOptionValue());
						}

						InquiryButterfliesActivity nextFragment = new InquiryButterfliesActivity();
						nextFragment.setArguments(bundle);
						getMyActivity().startFragment(
								nextFragment);
					} else {
						// Normal mode hands the value back through the activity's last-fragment
						// intent, then pops this screen.
						Intent intent = new Intent();
						intent.putExtra(USER_SELECTED_OPTION,
								bean.getOptionValue());
						getMyActivity().setLastFragmentIntent(intent);
						try {
							getMyActivity().getSupportFragmentManager()
									.popBackStack();
						} catch (Exception e) {
							ClientLog.e(LOG_TAG, "Error!", e);
						}
					}
				}
			}
		};

		return result;
	}

	/**
	 * Feeds the XML to the SAX handler and returns the list it built in document order.
	 */
	private List<UserSelectedBillerAddressBean> getAddresses(String addressesXml) {
		UserSelectedBillerAddressSaxHandler saxHandler = new UserSelectedBillerAddressSaxHandler();
		SaxUtil.parseXml(addressesXml, saxHandler);
		List<UserSelectedBillerAddressBean> data = saxHandler.getData();
		return data;
	}

	@Override
	public String getScreenId() {
		return "/BillPay/BillerSetup/AddressSelection";
	}

	/**
	 * Every extra set here is read back: the bill bean by getBillbean, the XML in
	 * doOnActivityCreated, and the auto flag and verification bean by the Done handler.
	 */
	public static Intent getCreationIntent(AbstractActivity activity,
			BillBean billBean, String xml, boolean fromAuto,
			BillerVerificationBean billerVerificationBean) {
		Intent intent = new Intent(activity, UserSelectBillerFragment.class);
		intent.putExtra("billBean", billBean);
		intent.putExtra(BILLER_ADDRESSES_XML, xml);
		intent.putExtra(AUTO_INQUIRE, fromAuto);
		intent.putExtra(VERIFY_BEAN_EXTRA, billerVerificationBean);
		return intent;
	}

	/**
	 * Opens the hint popup anchored to the question mark icon.
	 */
	private View.OnClickListener getQuestionMarkContainer() {
		View.OnClickListener result = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getMyActivity() != null) {
					getMyActivity().reportEventGoogle(
							UserSelectBillerFragment.this.getScreenId(),
							"BillerSetupAddressHint", "", 0);
				}

				int[] onWindow = new int[2];
				int[] onScreen = new int[2];
				// Only the window coordinates drive placement; the screen coordinates are only
				// logged.
				v.getLocationInWindow(onWindow);
				v.getLocationOnScreen(onScreen);

				ClientLog.d(LOG_TAG, "onWindow[0]=" + onWindow[0]
						+ " onWindow[1]=" + onWindow[1]);
				ClientLog.d(LOG_TAG, "onScreen[0]=" + onScreen[0]
						+ " onScreen[1]=" + onScreen[1]);

				View billerPopup = _mainLayout
						.findViewById(R.id.billerAddressPopupDialogLayout);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				int markX = onWindow[0];
				int markY = onWindow[1];

				// Horizontal offset in dp, converted with the display density: at density 2.0 it
				// becomes 372 px, so an icon at window x=700 gives a left margin of 328.
				float shiftX = 186;

				int orientation = getResources().getConfiguration().orientation;

				// the hint popup is shown only outside landscape orientation
				if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
					float scale = getResources().getDisplayMetrics().density;
					int shiftXPixels = Math.round(shiftX * scale);
					int shiftYPixels = 0;
					int left = markX - shiftXPixels;
					int top = 0;
					int right = 0;
					int bottom = 0;

					ClientLog.d(LOG_TAG, "markX=" + markX + " markY=" + markY
							+ " shiftXPixels=" + shiftXPixels + " shiftYPixels="
							+ shiftYPixels);
					// Only the left margin is set; top, right and bottom stay 0.
					params.setMargins(left, top, right, bottom);
					billerPopup.setLayoutParams(params);

					_mainLayout.findViewById(R.id.billerAddressBlockScrollView)
							.setVisibility(View.VISIBLE);
					billerPopup.setVisibility(View.VISIBLE);
					_mainLayout.findViewById(R.id.billerAddressPopupLayout)
							.setVisibility(View.VISIBLE);
					changeQuestionMark(R.drawable.question_mark_selected_white);
				}
			}
		};

		return result;
	}

	@Override
	protected String getGreenLabel() {
		return ReplacableText.USER_SELECT_BILLER_GREEN_HEADER_TEXT.getText();
	}

	@Override
	public boolean onBackPressed() {
		// Resets and hides the question mark on the activity's view before the base back handling
		// runs.
		View questionMarkImg = getMyActivity().findViewById(
				R.id.questionMarkImg);
		changeQuestionMark(R.drawable.question_mark_white);
		questionMarkImg.setVisibility(View.GONE);

		return super.onBackPressed();
	}

	private String getScreenCode() {
		return "S37";
	}

	/**
	 * Reads the "billBean" extra set by getCreationIntent.
	 */
	private BillBean getBillbean() {
		return (BillBean) getIntent().getSerializableExtra("billBean");
	}

	@Override
	public String getBillpayTag() {
		return UserSelectBillerFragment.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean() {
		return getBillbean();
	}
}
