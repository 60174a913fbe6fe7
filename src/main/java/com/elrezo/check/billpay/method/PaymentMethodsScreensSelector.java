/*
 * Chooses which fragment opens the payment-method step of a bill payment, based on which method
 * types the bill enables (ACH, credit, debit), the user's saved methods and optional marketing
 * flags. getScreen is the entry point. It either reuses the last payment method and moves on to
 * CVV, amount or confirmation, or it falls through to a type-selection, aggressive or regular
 * first screen. Several branches also write into the hosting activity before returning, setting
 * its payment method or amount, and one branch starts the confirm fragment itself. The card and
 * ACH screen methods are public, so callers can jump straight into one branch.
 */
package com.elrezo.check.billpay.method;

import android.os.Bundle;

import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.billpay.EnterCvv;
import com.elrezo.check.billpay.PIAPaymentMethodsListActivity;
import com.elrezo.check.billpay.PIAPaymentMethodsTypesActivity;
import com.elrezo.check.billpay.PIASetPaymentActivity;
import com.elrezo.check.billpay.paymentHub.PaymentHubActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.MixpanelEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaymentMethodsScreensSelector {
	
	/**
	 * Hosting activity; it must be non-null, and it receives the chosen payment method and amount
	 * as side effects of the screen choice.
	 */
	private BillPayAbstractActivity _context;
	
	private BillBean _paymentItemBean;
	/**
	 * The user's saved methods; the setter accepts null, but getScreen and the link checks call
	 * methods on it, so callers must supply it.
	 */
	private PaymentMethodsBean _paymentMethodsBean;
	/**
	 * Optional; the flag reads in this class treat a null bean as all flags off.
	 */
	private MarketingDataBean _marketingDataBean;
	
	//get the starting screen for the payment method setup flows.
	public PaymentMethodsScreensSelector(BillPayAbstractActivity context, BillBean paymentItemBean, PaymentMethodsBean paymentMethodsBean, MarketingDataBean marketingDataBean) {
		setContext(context);
		setPaymentItemBean(paymentItemBean);
		setPaymentMethodsBean(paymentMethodsBean);
		setMarketingDataBean(marketingDataBean);
	}
	
	/**
	 * Returns the first fragment to show, or null when the flow goes straight to confirmation, in
	 * which case startConfirmFragment has already run on the context. The skip path is never taken
	 * inside PaymentHubActivity, so the hub always gets a method-selection screen.
	 */
	public BillPayFragment getScreen() {
		PaymentMethodBean lastPaymentMethodBean = getPaymentMethodsBean().getLastPaymentMethodBean();
		BillBean paymentItemBean = getPaymentItemBean();
		boolean isSkipPaymentMethod = BillPayActivity.isSkipPaymentMethod(paymentItemBean, lastPaymentMethodBean);
		BillPayFragment fragment;
		if (!(getContext() instanceof PaymentHubActivity) && isSkipPaymentMethod) {
			//save payment method in the context
			getContext().setPaymentMethodBean(lastPaymentMethodBean);
			//report to mixpanel
			Reporter.getInstance(getContext()).reportEvent(MixpanelEvent.newPaymentMethodEvent("Hub/Payment method", "pay button", lastPaymentMethodBean));
			//check if need to skip cvv
			boolean isSkipCvv = BillPayActivity.isSkipCvv(getContext(), lastPaymentMethodBean);
			// The nesting fixes the order as CVV, then amount, then confirm; each later step is
			// reached only when every earlier one is skipped.
			if (!isSkipCvv) {
				fragment = new EnterCvv();
			} else {
				boolean isSkipSetAmount = BillPayActivity.isSkipSetAmount(getPaymentItemBean());
				if (!isSkipSetAmount) {
					fragment = new PIASetPaymentActivity();
				} else {
					//go directly to confirm
					getContext().setAmountToPay(paymentItemBean.getValueDouble());
					// The amount is set to the full bill value before confirmation starts, and
					// null is returned because the context has already navigated.
					getContext().startConfirmFragment();
					fragment = null;
				}
			}
		} else {
			fragment = getPaymentMethodsScreen();
		}
		return fragment;
	}
	
	private BillPayFragment getPaymentMethodsScreen() {
		MarketingDataBean marketingDataBean = getMarketingDataBean();
		// With a null marketing bean both flow flags stay false, which always ends in the regular
		// flow.
		boolean isPaymentMethodeTypeSelectionFlow = marketingDataBean == null ? false : marketingDataBean.isPaymentMethodeTypeSelectionFlow();
		boolean             moreThanOnePaymentMethodTypeAvailable = moreThanOnePaymentMethodTypeAvailable();
		boolean isAggressivePaymentFlow = marketingDataBean == null ? false : marketingDataBean.isAggressivePaymentFlow();
		// Reported only when the marketing flag itself asks for the aggressive flow, before the
		// fallback below can also switch it on.
		if (isAggressivePaymentFlow) {
			getContext().reportBillsPay(getContext().getProps("AggressiveRevenuePayment"));
		}
		
		// Type selection needs at least two enabled types, so with fewer it is turned into the
		// aggressive flow. For example, type selection on with only ACH enabled makes this true,
		// and the aggressive first screen then returns the ACH screen.
		if (!(isAggressivePaymentFlow || isPaymentMethodeTypeSelectionFlow && !moreThanOnePaymentMethodTypeAvailable)) {
			isAggressivePaymentFlow = false;
		} else {
			isAggressivePaymentFlow = true;
		}
		
		BillPayFragment fragment;
		if (isPaymentMethodeTypeSelectionFlow && moreThanOnePaymentMethodTypeAvailable) {
			// Defaults used when the marketing bean gives no fee text: an empty string and no card
			// image.
			String showFee = "";
			boolean showCardsImage = false;
			if (marketingDataBean != null) {
				if (marketingDataBean.getPaymentMethodeTypeSelectionFlowShowFee() != null) {
					showFee = marketingDataBean.getPaymentMethodeTypeSelectionFlowShowFee();
				}
				showCardsImage = marketingDataBean.getPaymentMethodTypeSelectionShowCardsImage();
			}
			fragment = new PIAPaymentMethodsTypesActivity();
			Bundle args = PIAPaymentMethodsTypesActivity.getCreationArguments(showFee, showCardsImage);
			fragment.setArguments(args);
		} else if (isAggressivePaymentFlow) {
			fragment = getAggressivePaymentFlowFirstScreen();
		} else {
			fragment = getRegularFlowFirstScreen();
		}
		
		return fragment;
	}

	// Checks if there are at least Two or More payment method types that are
	// available for payment by this bill/biller.
	private boolean moreThanOnePaymentMethodTypeAvailable() {
		// Counts the enabled types among ACH, credit and debit; the result is true only for a
		// count of 2 or 3.
		boolean result = true;

		int paymentMethodCounter = 0;
		BillBean paymentItemBean = getPaymentItemBean();

		if (paymentItemBean.isAchEnabled()) {
			paymentMethodCounter++;
		}

		if (paymentItemBean.isCCEnabled()) {
			paymentMethodCounter++;
		}

		if (paymentItemBean.isDcEnabled()) {
			paymentMethodCounter++;
		}

		if (paymentMethodCounter <= 1) {
			result = false;
		}

		return result;
	}

	private BillPayFragment getRegularFlowFirstScreen() {
		BillPayFragment fragment;
		// All three types are passed, so the link prompt appears only when none of the bill's
		// enabled types has a linked method.
		List<PaymentMethodType> paymentMethodsTypes = Arrays.asList(PaymentMethodType.ACH, PaymentMethodType.CREDIT_CARD, PaymentMethodType.DEBIT_CARD);
		boolean shouldLinkPaymentMethod = shouldLinkPaymentMethod(paymentMethodsTypes);
		if (shouldLinkPaymentMethod) {
			fragment = new LinkYourPaymentMethodFragment();
		} else {
			fragment = getPaymentMethodsList();
		}
		return fragment;
	}
	
	/**
	 * True only for a local bill that has no linked method of any type that is both enabled for
	 * the bill and in the given list. A disabled or excluded type counts as unlinked, so a local
	 * bill with only ACH enabled, checked against [CREDIT_CARD], returns true even when an ACH
	 * account is linked.
	 */
	private boolean shouldLinkPaymentMethod(List<PaymentMethodType> includePaymentMethodsTypes) {
		BillBean item = getPaymentItemBean();
		PaymentMethodsBean methodsBean = getPaymentMethodsBean();
		boolean isCCIncludedEnabled = item.isCCEnabled() && includePaymentMethodsTypes.contains(PaymentMethodType.CREDIT_CARD);
		boolean isDCIncludedEnabled = item.isDcEnabled() && includePaymentMethodsTypes.contains(PaymentMethodType.DEBIT_CARD);
		boolean isACHIncludedEnabled = item.isAchEnabled() && includePaymentMethodsTypes.contains(PaymentMethodType.ACH);
		boolean hasLinkedCC = isCCIncludedEnabled && methodsBean.hasLinkedCreditCard();
		boolean hasLinkedDC = isDCIncludedEnabled && methodsBean.hasLinkedDebitCard();
		boolean hasLinkedACH = isACHIncludedEnabled && methodsBean.hasLinkedAch();
		return item.isLocalBill() && !hasLinkedACH && !hasLinkedCC && !hasLinkedDC;
	}

	/**
	 * Regular-flow list: a BANKS section when ACH is enabled and a CARDS section when any card
	 * type is, in that order, with card types limited to those the bill enables. Both lists are
	 * empty if the bill enables nothing.
	 */
	private BillPayFragment getPaymentMethodsList() {
		boolean anyCardEnabled = getPaymentItemBean().isAnyCardEnabled();
		boolean achEnabled = getPaymentItemBean().isAchEnabled();
		BillPayFragment fragment = new PIAPaymentMethodsListActivity();
		ArrayList<PaymentMethodsListSection> paymentMethodsListSections = new ArrayList<PaymentMethodsListSection>(2);
		ArrayList<PaymentMethodType> paymentMethodsTypes = new ArrayList<PaymentMethodType>(2);
		if (getPaymentItemBean().isCCEnabled()) {
			paymentMethodsTypes.add(PaymentMethodType.CREDIT_CARD);
		}
		if (getPaymentItemBean().isDcEnabled()) {
			paymentMethodsTypes.add(PaymentMethodType.DEBIT_CARD);
		}
		if (achEnabled) {
			paymentMethodsListSections.add(PaymentMethodsListSection.BANKS);
		}
		if (anyCardEnabled) {
			paymentMethodsListSections.add(PaymentMethodsListSection.CARDS);
		}
		Bundle args = PIAPaymentMethodsListActivity.getCreationArguments(paymentMethodsListSections, paymentMethodsTypes, PaymentMethodsFlow.REGULAR);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Cards take priority over ACH; returns null when the bill enables neither.
	 */
	private BillPayFragment getAggressivePaymentFlowFirstScreen() {
		BillPayFragment fragment = null;
		boolean anyCardEnabled = getPaymentItemBean().isAnyCardEnabled();
		boolean achEnabled = getPaymentItemBean().isAchEnabled();
		if (anyCardEnabled) {
			fragment = getCardsScreen();
		} else if (achEnabled) {
			fragment = getAchScreen();
		}
		return  fragment;
	}
	
	/**
	 * ACH branch. It returns the link prompt first if one is needed, then the saved-bank list if
	 * any ACH exists. Otherwise it stores a new anonymous ACH method on the context and returns
	 * the account-number entry screen, using ConfigureACHNumbersFragment when the marketing bean
	 * sets isACHPMTest.
	 */
	public BillPayFragment getAchScreen() {
		PaymentMethodsBean paymentMethodsBean = getPaymentMethodsBean();
		BillPayFragment fragment;
		boolean hasAchs = paymentMethodsBean.hasAchs();
		List<PaymentMethodType> paymentMethodsTypes = Arrays.asList(PaymentMethodType.ACH);
		boolean shouldLinkPaymentMethod = shouldLinkPaymentMethod(paymentMethodsTypes);
		if (shouldLinkPaymentMethod) {
			fragment = new LinkYourPaymentMethodFragment();
		} else {
			if (hasAchs) {
				fragment = new PIAPaymentMethodsListActivity();
				ArrayList<PaymentMethodsListSection> paymentMethodsListSections = new ArrayList<PaymentMethodsListSection>(1);
				paymentMethodsListSections.add(PaymentMethodsListSection.BANKS);
				ArrayList<PaymentMethodType> includedTypes = new ArrayList<PaymentMethodType>();
				Bundle args = PIAPaymentMethodsListActivity.getCreationArguments(paymentMethodsListSections, includedTypes, PaymentMethodsFlow.AGGRESSIVE);
				fragment.setArguments(args);
			} else {
				// With no saved ACH, a fresh anonymous bean becomes the context's current payment
				// method before the entry screen is returned.
				PaymentMethodBean paymentMethodBean = new PaymentMethodBean();
				paymentMethodBean.setPaymentMethodType(PaymentMethodType.ACH);
				paymentMethodBean.setAnonymous(true);
				
				BillPayAbstractActivity myActivity = getContext();
				if (myActivity != null) {
					myActivity.setPaymentMethodBean(paymentMethodBean);
				}
				if (getMarketingDataBean() != null && getMarketingDataBean().isACHPMTest()) {
					fragment = new ConfigureACHNumbersFragment();
				} else {
					fragment = new PIAConfigureRoutingNumberActivity();
				}
			}
		}
		return fragment;
	}
	
	/**
	 * Shared by the three public card methods. paymentMethodsTypes limits both the linked-method
	 * check and which saved cards count, and origin is passed through to the list screen.
	 */
	private BillPayFragment getCardsScreen(ArrayList<PaymentMethodType> paymentMethodsTypes, PaymentMethodsFlow origin) {
		PaymentMethodsBean paymentMethodsBean = getPaymentMethodsBean();
		boolean hasCards = paymentMethodsBean.hasCards(paymentMethodsTypes);
		BillPayFragment fragment;
		boolean shouldLinkPaymentMethod = shouldLinkPaymentMethod(paymentMethodsTypes);
		if (shouldLinkPaymentMethod) {
			fragment = new LinkYourPaymentMethodFragment();
		} else if (hasCards) {
			fragment = new PIAPaymentMethodsListActivity();
			ArrayList<PaymentMethodsListSection> paymentMethodsListSections = new ArrayList<PaymentMethodsListSection>(1);
			paymentMethodsListSections.add(PaymentMethodsListSection.CARDS);
			Bundle args = PIAPaymentMethodsListActivity.getCreationArguments(paymentMethodsListSections, paymentMethodsTypes, origin);
			fragment.setArguments(args);
		} else {

			BillBean paymentItemBean = getPaymentItemBean();
			PaymentMethodBean paymentMethodBean = new PaymentMethodBean();
			boolean allCardsEnabled = paymentItemBean.isAllCardsEnabled();
			boolean ccEnabled = paymentItemBean.isCCEnabled();
			boolean dcEnabled = paymentItemBean.isDcEnabled();
			boolean isCCIncluded = paymentMethodsTypes.contains(PaymentMethodType.CREDIT_CARD);
			boolean isDCIncluded = paymentMethodsTypes.contains(PaymentMethodType.DEBIT_CARD);
			PaymentMethodType paymentMethodType;
			// Picks the anonymous card type from the included types, and both types included with
			// all cards enabled gives ANONYMOUS_CARD. For example, getDebitCardsScreen on a bill
			// with both cards enabled passes [DEBIT_CARD], so the first two tests fail and
			// DEBIT_CARD is chosen; an empty list ends in UNKNOWN.
			if (allCardsEnabled && isCCIncluded && isDCIncluded) {
				paymentMethodType = PaymentMethodType.ANONYMOUS_CARD;
			} else if (ccEnabled && isCCIncluded) {
				paymentMethodType = PaymentMethodType.CREDIT_CARD;
			} else if (dcEnabled && isDCIncluded) {
				paymentMethodType = PaymentMethodType.DEBIT_CARD;
			} else {
				paymentMethodType = PaymentMethodType.UNKNOWN;
			}
			paymentMethodBean.setPaymentMethodType(paymentMethodType);
			paymentMethodBean.setAnonymous(true);
			
			BillPayAbstractActivity myActivity = getContext();
			if (myActivity != null) {
				myActivity.setPaymentMethodBean(paymentMethodBean);
			}
			// The context already holds the new bean when the configure fragment is built from it.
			fragment = BillPayAbstractActivity.getConfigureCCPaymentFragment(getContext(), getMarketingDataBean(), paymentMethodBean);
		}
		
		return fragment;
	}
	
	/**
	 * Card types are filtered to those the bill enables, so a disabled type is never offered.
	 */
	public BillPayFragment getCardsScreen() {
		ArrayList<PaymentMethodType> paymentMethodsTypes = new ArrayList<PaymentMethodType>(2);
		if (getPaymentItemBean().isCCEnabled()) {
			paymentMethodsTypes.add(PaymentMethodType.CREDIT_CARD);
		}
		if (getPaymentItemBean().isDcEnabled()) {
			paymentMethodsTypes.add(PaymentMethodType.DEBIT_CARD);
		}                                                                                          
		return getCardsScreen(paymentMethodsTypes, PaymentMethodsFlow.AGGRESSIVE);
	}
	
	/**
	 * Passes an empty type list when the bill disables credit cards; shouldLinkPaymentMethod then
	 * reduces to isLocalBill, so a local bill gets the link prompt.
	 */
	public BillPayFragment getCreditCardsScreen() {
		ArrayList<PaymentMethodType> paymentMethodsTypes = new ArrayList<PaymentMethodType>(2);
		if (getPaymentItemBean().isCCEnabled()) {
			paymentMethodsTypes.add(PaymentMethodType.CREDIT_CARD);
		}
		return getCardsScreen(paymentMethodsTypes, PaymentMethodsFlow.AGGRESSIVE);
	}
	
	/**
	 * Debit-only counterpart of getCreditCardsScreen, with the same empty-list behaviour when
	 * debit is disabled.
	 */
	public BillPayFragment getDebitCardsScreen() {
		ArrayList<PaymentMethodType> paymentMethodsTypes = new ArrayList<PaymentMethodType>(2);
		if (getPaymentItemBean().isDcEnabled()) {
			paymentMethodsTypes.add(PaymentMethodType.DEBIT_CARD);
		}
		return getCardsScreen(paymentMethodsTypes, PaymentMethodsFlow.AGGRESSIVE);
	}
	
	private BillPayAbstractActivity getContext() {
		return _context;
	}

	/**
	 * The context and the bill are required, and null throws IllegalArgumentException; the two
	 * bean setters accept null.
	 */
	private void setContext(BillPayAbstractActivity context) {
		if (context == null) {
			throw new IllegalArgumentException();
		}
		this._context = context;
	}
	
	private BillBean getPaymentItemBean() {
		return _paymentItemBean;
	}

	private void setPaymentItemBean(BillBean paymentItemBean) {
		if (paymentItemBean == null) {
			throw new IllegalArgumentException();
		}
		this._paymentItemBean = paymentItemBean;
	}
	
	public PaymentMethodsBean getPaymentMethodsBean() {
		return _paymentMethodsBean;
	}

	public void setPaymentMethodsBean(PaymentMethodsBean paymentMethodsBean) {
		_paymentMethodsBean = paymentMethodsBean;
	}

	public MarketingDataBean getMarketingDataBean() {
		return _marketingDataBean;
	}

	public void setMarketingDataBean(MarketingDataBean marketingDataBean) {
		_marketingDataBean = marketingDataBean;
	}
}
