/*
 * Shows a setup screen where the user picks a bank routing entry from the payment method's
 * SelectionOptions, followed by a final "not on this list" row. populateViews fills the header
 * texts, disables the Next button and calls populateList. populateList inflates one row per option
 * and tags each row with its map entry and position. A row click marks that row checked, unchecks
 * the previous one, enables Next and reports an analytics event. The Next click then reads the
 * checked row's tag and either opens a manual-entry screen or passes the entry's value to
 * doValidRoutingNumber, with _selectedType as the state shared between the two listeners.
 */
package com.elrezo.check.billpay.method;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.replaceableText.ReplacableTextUtils;
import com.elrezo.android.replaceableText.TextReplacement;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.marketing.MarketingDataBean;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class RoutingSelectionFragment extends PIAConfigurePaymentMethodActivity {
	private static final String LOG_TAG = RoutingSelectionFragment.class.getSimpleName();
	/**
	 * Sentinel option value; the row whose value equals it leads to manual entry instead of
	 * routing-number validation.
	 */
	public static String NOT_ON_THIS_LIST = "NOT_ON_THIS_LIST";
	/**
	 * Row last clicked, or null before any click; onClick reads its tag to find the chosen entry.
	 */
	private View _selectedType;

	private void populateList() {
		SelectionOptions selectionOptions = getSelectionOptions();
		// Adds the sentinel as the last option by writing into the shared map. A later call with
		// the same label text only replaces the value, and a LinkedHashMap keeps the first
		// position, so no second sentinel row appears.
		selectionOptions.put(ReplacableText.NOT_ON_THIS_LIST.getText(), NOT_ON_THIS_LIST);

		LinearLayout typesLinearLayout = (LinearLayout) findViewById(R.id.routing_selection_options_layout);
		LinkedHashMap<String, String> options = selectionOptions.getOptions();
		Set<Entry<String, String>> entrySet = options.entrySet();
		int i = -1;
		for (Entry<String, String> entry : entrySet) {
			i++;
			// inflate with a non-null root attaches the new row to typesLinearLayout and returns
			// that container, not the row. getChildAt(i) then picks the row just added, which
			// holds while the container starts empty and each inflated layout adds one child.
			ViewGroup view = (ViewGroup) ((LayoutInflater) getMyActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.routing_selection_item_layout, typesLinearLayout);
			View childView = view.getChildAt(i);
			TextView firstInput = (TextView) childView.findViewById(R.id.firstInput);
			ImageView checked = (ImageView) childView.findViewById(R.id.checked);
			// Rows start with the checked icon hidden; the row listener switches the checked and
			// unchecked icons.
			checked.setVisibility(View.GONE);
			firstInput.setText(entry.getKey());
			LinearLayout typeRow = (LinearLayout) childView.findViewById(R.id.typeRow);
			typeRow.setOnClickListener(getOnItemSelected());
			// The tag carries the option entry (key is the shown label, value is the routing value
			// or the sentinel) and the zero-based row position, for both the row listener and
			// onClick.
			EntryAndIndex entryAndIndex = new EntryAndIndex();
			entryAndIndex.entry = entry;
			entryAndIndex.index = i;
			typeRow.setTag(entryAndIndex);
		}
	}

	private SelectionOptions getSelectionOptions() {
		return getPaymentMethodBean().getRoutingSelectionOptions();
	}

	private View.OnClickListener getOnItemSelected() {
		View.OnClickListener result = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Next stays disabled until the first row click, which is what lets onClick assume
				// _selectedType is set.
				findViewById(R.id.routing_selection_next_button).setEnabled(true);
				// Clears the mark on the previously chosen row so only one row shows as checked.
				if (_selectedType != null) {
					ImageView checked = (ImageView) _selectedType.findViewById(R.id.checked);
					ImageView unchecked = (ImageView) _selectedType.findViewById(R.id.unchecked);
					checked.setVisibility(View.GONE);
					unchecked.setVisibility(View.VISIBLE);
				}
				_selectedType = (LinearLayout) view;
				ImageView checked = (ImageView) _selectedType.findViewById(R.id.checked);
				ImageView unchecked = (ImageView) _selectedType.findViewById(R.id.unchecked);
				checked.setVisibility(View.VISIBLE);
				unchecked.setVisibility(View.GONE);
				EntryAndIndex selected = (EntryAndIndex) _selectedType.getTag();
				String action;
				if (NOT_ON_THIS_LIST.equals(selected.entry.getValue())) {
					action = "NotOnRoutingList";
				} else {
					action = "RoutingNumber";
				}
				// The reported position is one-based: the third row has index 2 and is sent as 3.
				getMyActivity().reportEventGoogle(getScreenId(), action, selected.entry.getKey(), selected.index+1);

			}
		};
		return result;
	}

	
	public static BillPayFragment getInstance(PaymentMethodBean paymentMethodBean, BillBean paymentItem) {
		BillPayFragment nextFragment = new RoutingSelectionFragment();
		Bundle args = new Bundle();
		nextFragment.setArguments(args);
		return nextFragment;
	}

	@Override
	public String getScreenId() {
		return "/BillPay/PaymentMethodRoutingNumberSetup/RoutingNumberSelection";
	}

	@Override
	public String getBillpayTag() {
		return RoutingSelectionFragment.class.getSimpleName();
	}
	@Override
	public BillBean getFragmentBillBean() {
		return getPaymentItemBean();
	}

	/**
	 * Handles the Next button and relies on _selectedType being set, which populateViews ensures
	 * by keeping the button disabled until a row is clicked.
	 */
	@Override
	public void onClick(View view) {
		EntryAndIndex selected = (EntryAndIndex) _selectedType.getTag();
		if (selected != null) {
			String suffix;
			if (NOT_ON_THIS_LIST.equals(selected.entry.getValue())) {
				suffix = "NotOnList";
			} else {
				suffix = "RoutingSelected";
			}
			getMyActivity().reportEventGoogle(getScreenId(), "Next", "", -1);
			// The reported name joins screen number and outcome, e.g.
			// A-S50-RoutingSelection-NotOnList for the sentinel row or
			// A-S50-RoutingSelection-RoutingSelected otherwise.
			getMyActivity().reportBillsPay(getProps("A-" + getScreenNumber() + "-" + suffix, getFragmentBillBean()));
			PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
			BillBean paymentItemBean = getFragmentBillBean();
			String routingNumber = selected.entry.getValue();
			if (NOT_ON_THIS_LIST.equals(selected.entry.getValue())) {
				BillPayFragment nextFragment;
				// Picks the manual-entry screen from cached marketing data; when nothing is cached
				// or the flag is off, the routing-number entry screen is used.
				MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider.getInstance(getActivity()).getCachedData(Urls.MARKETING_DATA);
				if (marketingDataBean != null && marketingDataBean.isACHPMTest()) {
					nextFragment = new ConfigureACHNumbersFragment();
				} else {
					nextFragment = new PIAConfigureRoutingNumberActivity();
				}
				getMyActivity().popThenStartFragment(nextFragment, 1);
			} else {
				// For a listed option the map value itself is passed on as the routing number.
				doValidRoutingNumber(paymentItemBean, paymentMethodBean, routingNumber);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.routing_selection_layout;
	}

	@Override
	protected String getScreenNumber() {
		return "S50-RoutingSelection";
	}

	@Override
	protected int getProviderSecondLine() {
		return 0;
	}

	@Override
	protected int getProviderFirstLine() {
		return 0;
	}

	@Override
	protected String getErrorExtraName() {
		return "";
	}

	@Override
	protected void showError(String errorDesc) {
		//Nothing.
	}

	@Override
	protected void populateViews() {
		List<TextReplacement> textReplacements = new LinkedList<TextReplacement>();
		PaymentMethodBean paymentMethodBean = getPaymentMethodBean();
		SelectionOptions selectionOptions = getSelectionOptions();
		textReplacements.add(new TextReplacement(R.id.routing_selection_first_line, paymentMethodBean.getFirstLine()));
		textReplacements.add(new TextReplacement(R.id.routing_selection_second_line, paymentMethodBean.getSecondLine()));
		textReplacements.add(new TextReplacement(R.id.routing_selection_options_header, selectionOptions.getHeader()));
		textReplacements.add(new TextReplacement(R.id.routing_selection_green_title, ReplacableText.ONE_TIME_SETUP_ENTER_YOUR_BANK_INFORMATION.getText()));
		ReplacableTextUtils.applyTextReplacements(getMyActivity(), textReplacements);
		Button button = (Button) findViewById(R.id.routing_selection_next_button);
		// Disabled until a row is clicked; see the row listener.
		button.setEnabled(false);
		button.setOnClickListener(this);
		button.setText(ReplacableText.NEXT.getText());
		populateList();
	}

	/**
	 * Tag object stored on each row so a click can recover its option and position without another
	 * lookup.
	 */
	private class EntryAndIndex {
		public Entry<String, String> entry;
		public int index;
	}
}
