/*
 * Checks the bill-pay parsing and decision rules without any screen. Each test feeds a literal XML
 * reply through a new GenericSaxParser with the matching SAX handler and asserts on the bean it
 * returns, or calls the static step-skipping deciders on BillPayActivity with beans built in code.
 * HUB is shared by the hub test, which also cuts two smaller replies out of it by regex. No test
 * changes shared state, so they can run in any order.
 */
package com.elrezo.billpay;

import static org.junit.Assert.*;

import com.elrezo.android.xml.GenericSaxParser;
import com.elrezo.android.data.ReceiptsBean;
import com.elrezo.check.billpay.BillIdentifier;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.billpay.PaymentStatus;
import com.elrezo.check.billpay.ValidatePaymentResultBean;
import com.elrezo.check.billpay.howMuch.ValidatePaymentSaxParser;
import com.elrezo.check.billpay.method.PaymentMethodBean;
import com.elrezo.check.billpay.method.PaymentMethodStatus;
import com.elrezo.check.billpay.method.PaymentMethodType;
import com.elrezo.check.billpay.method.PaymentMethodsSaxHandler;
import com.elrezo.check.billpay.paymentHub.PaymentHubBean;
import com.elrezo.check.billpay.paymentHub.PaymentHubSaxParser;
import com.elrezo.check.billpay.receipt.BillReceiptSaxHandler;
import com.elrezo.check.billpay.when.Schedule;
import com.elrezo.check.billpay.when.WhenOptionType;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.data.payments.bill.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The rules under the bill-pay jobs, on the app's own parsers and deciders: the hub reply, the
 * payment methods, the receipts, the timing options of a validation, and which steps a payment
 * can skip.
 */
@RunWith(RobolectricTestRunner.class)
public class BillPayRulesTest {

	/**
	 * A full hub reply with each row (bill, method, due, timing, reward, fee, validation result)
	 * exactly once. The greedy regexes below rely on that single occurrence, since .* would
	 * otherwise span from the first opening tag to the last closing tag. Only the due row has an
	 * error description and a false edit flag, so either showing up on the method row would mean
	 * values leak between rows.
	 */
	static final String HUB = "<payment-hub><status-code>ok</status-code>"
			+ "<bill><account-id>201</account-id><sub-account-id>1</sub-account-id><first-line>Metro Electric</first-line></bill>"
			+ "<payment-method><account-id>101</account-id><sub-account-id>1</sub-account-id><edit-enabled>true</edit-enabled><first-line>Bank</first-line></payment-method>"
			+ "<payment-due><edit-enabled>false</edit-enabled><value>84.20</value><first-line>$84.20</first-line><error-description>Over your limit</error-description></payment-due>"
			+ "<payment-timing><payment-type>schedule</payment-type><schedule-date>12/17/26</schedule-date><first-line>Scheduled</first-line></payment-timing>"
			+ "<payment-reward><value>2.5</value><first-line>You earn</first-line></payment-reward>"
			+ "<payment-fee><first-line>Fee</first-line><service-fee-amount-selected>1.95</service-fee-amount-selected>"
			+ "<service-fee-option><service-fee-amount>0</service-fee-amount><service-fee-description>Standard</service-fee-description></service-fee-option>"
			+ "<service-fee-option><service-fee-amount>1.95</service-fee-amount><service-fee-description>Faster</service-fee-description></service-fee-option></payment-fee>"
			+ "<validate-payment-result><sendNow><first-line>Send now</first-line><late-message>Late</late-message><good-funds-message>Funds needed</good-funds-message></sendNow>"
			+ "<schedule><first-line>Schedule</first-line><normalized-posting-date>12/16/26</normalized-posting-date></schedule>"
			+ "<duplicate-referrence>R-77</duplicate-referrence></validate-payment-result></payment-hub>";

	@Test
	public void theHubReplyGivesEachRowItsOwnValuesAndAnIncompleteReplyIsRefused() throws Exception {
		PaymentHubBean hub = new GenericSaxParser<PaymentHubBean>().parseXml(HUB, new PaymentHubSaxParser());
		// 0 means validateInput accepted the reply. The end of this test shows nonzero codes when
		// a required row is absent.
		assertEquals(0, hub.validateInput());
		assertEquals("201", hub.getBillElementBean().getAccountId());
		assertEquals("101", hub.getPaymentMethodElementBean().getAccountId());
		// The amount comes from <value>84.20</value>, not the display text $84.20, and is compared
		// as a double within 0.001.
		assertEquals(84.2, hub.getPaymentDueElementBean().getAmount(), 0.001);
		assertEquals("Over your limit", hub.getPaymentDueElementBean().getErrorDescription());
		// the method row's error, edit flag and amount are its own, not carried from other rows
		assertNull(hub.getPaymentMethodElementBean().getErrorDescription());
		// edit-enabled is true here but false in the due row that follows, so the due row's flag
		// did not overwrite the method's.
		assertTrue(hub.getPaymentMethodElementBean().isEditEnabled());
		assertEquals(2.5, hub.getPaymentRewardBean().getAmount(), 0.001);
		// payment-type schedule maps to WhenOptionType.SCHEDULE. The schedule date is formatted
		// back with the same MM/dd/yy pattern, so 12/17/26 in and out shows day, month and
		// two-digit year were all read.
		assertEquals(WhenOptionType.SCHEDULE, hub.getWhenOption().getType());
		assertEquals("12/17/26", new SimpleDateFormat("MM/dd/yy").format(hub.getScheduleDate().getTime()));
		// The fee amount is the selected amount, kept as the string 1.95, while getFeeItems holds
		// both service-fee-option entries, the zero-amount one included.
		assertEquals("1.95", hub.getPaymentFeeBean().getFeeAmount());
		assertEquals(2, hub.getPaymentFeeBean().getFeeItems().size());
		// The nested result carries only sendNow, schedule and duplicate-referrence, so getRush
		// stays null and the reference is R-77.
		ValidatePaymentResultBean options = hub.getValidatePaymentResultBean();
		assertEquals("Funds needed", options.getSendNow().getGoodFundsMessage());
		assertEquals("Late", options.getSendNow().getLateMessage());
		// normalized-posting-date 12/16/26 is one day before the timing row's 12/17/26, so this
		// proves the two dates are kept apart.
		assertEquals("12/16/26", new SimpleDateFormat("MM/dd/yy").format(options.getSchedule().getPostingDate()));
		assertNull(options.getRush());
		assertEquals("R-77", options.getDuplicateReferenceId());

		// With no line breaks in HUB and one fee row, the greedy .* removes the whole row with
		// both its options, and validateInput returns 10006.
		String noFee = HUB.replaceAll("<payment-fee>.*</payment-fee>", "");
		assertEquals(10006, new GenericSaxParser<PaymentHubBean>().parseXml(noFee, new PaymentHubSaxParser()).validateInput());
		// Without the timing row the code is 10004. The two different codes show each required row
		// is checked on its own.
		String noTiming = HUB.replaceAll("<payment-timing>.*</payment-timing>", "");
		assertEquals(10004, new GenericSaxParser<PaymentHubBean>().parseXml(noTiming, new PaymentHubSaxParser()).validateInput());
	}

	@Test
	public void paymentMethodsAreSortedByKindWithTheirStatusAndTheLastOneUsed() throws Exception {
		// Three element kinds: two payment-method elements, one credit-card and one debit-card
		// element. The debit card sends no configured flag or status.
		String xml = "<payment-methods>"
				+ "<payment-method><account-id>101</account-id><sub-account-id>1</sub-account-id><is-configured>true</is-configured><payment-method-status>verified</payment-method-status><first-line>Bank</first-line></payment-method>"
				+ "<payment-method><account-id>103</account-id><sub-account-id>1</sub-account-id><is-configured>false</is-configured><payment-method-status>unverified</payment-method-status><is-last-payment-method>true</is-last-payment-method></payment-method>"
				+ "<credit-card-payment-method><account-id>501</account-id><sub-account-id>1</sub-account-id><is-configured>true</is-configured><payment-method-status>bad</payment-method-status></credit-card-payment-method>"
				+ "<debit-card-payment-method><account-id>601</account-id><sub-account-id>2</sub-account-id></debit-card-payment-method>"
				+ "</payment-methods>";
		PaymentMethodsBean methods = new GenericSaxParser<PaymentMethodsBean>().parseXml(xml, new PaymentMethodsSaxHandler());
		// All four are listed, but only the two payment-method elements count as ACH, so the
		// element name decides the type.
		assertEquals(4, methods.getAllPaymentMethodBeans().size());
		assertEquals(2, methods.getAchPaymentMethodBeans().size());
		// getBean looks up by account id and sub-account id together; 601 is found only under its
		// own sub-account 2.
		assertEquals(PaymentMethodType.CREDIT_CARD, methods.getBean("501", "1").getPaymentMethodType());
		assertEquals(PaymentMethodType.DEBIT_CARD, methods.getBean("601", "2").getPaymentMethodType());
		assertTrue(methods.getBean("101", "1").isConfigured());
		assertFalse(methods.getBean("103", "1").isConfigured());
		assertEquals(PaymentMethodStatus.BAD, methods.getBean("501", "1").getPaymentMethodStatus());
		// an unverified bank is paid only with good funds
		assertTrue(methods.getBean("103", "1").getPaymentMethodStatus().isGoodFunds());
		// The verified bank reports false, so in these cases only the unverified status asks for
		// good funds.
		assertFalse(methods.getBean("101", "1").getPaymentMethodStatus().isGoodFunds());
		// Only 103 sets is-last-payment-method, so it is returned although it is unconfigured and
		// listed second.
		assertEquals("103", methods.getLastPaymentMethodBean().getAccountId());
	}

	@Test
	public void receiptsAreFoundByBillAndByReference() throws Exception {
		// One receipt item filled by String.format. Every item has bill-key 1, so bills differ
		// here only by account id.
		String item = "<item><account-id>%s</account-id><bill-key>1</bill-key><first-line>%s</first-line><payment-ref-id>%s</payment-ref-id><payment-status>%s</payment-status><payment-amount>%s</payment-amount></item>";
		String xml = "<items>" + String.format(item, "201", "Metro", "R-1", "paid", "79.10")
				+ String.format(item, "202", "Water", "R-2", "scheduled", "42.75")
				+ String.format(item, "202", "Water", "R-3", "cancelled", "39.10") + "</items>";
		ReceiptsBean receipts = new GenericSaxParser<ReceiptsBean>().parseXml(xml, new BillReceiptSaxHandler());
		assertEquals(3, receipts.getReceiptsList().size());
		// The filter for account 202 and key 1 keeps both water receipts, R-2 then R-3, whatever
		// their status. Stream.toList needs Java 16 or later.
		List<String> water = receipts.getReceiptsList(new BillIdentifier("202", "1")).stream().map(r -> r.getPaymentRefId()).toList();
		assertEquals(List.of("R-2", "R-3"), water);
		// A bill with no receipts gives an empty list, not null.
		assertTrue(receipts.getReceiptsList(new BillIdentifier("203", "1")).isEmpty());
		// Status text maps to enum values, while the amount stays the string sent, 42.75.
		assertEquals(PaymentStatus.SCHEDULED, receipts.getReceipt("R-2").getPaymentStatus());
		assertEquals(PaymentStatus.CANCELLED, receipts.getReceipt("R-3").getPaymentStatus());
		assertEquals("42.75", receipts.getReceipt("R-2").getPaymentAmount());
		// An unknown reference gives null rather than throwing.
		assertNull(receipts.getReceipt("R-9"));
	}

	@Test
	public void aValidationOffersOnlyTheTimingsTheServerSentAndACardOnlyWhereItIsForced() throws Exception {
		String xml = "<validate-payment><status-code>ok</status-code>"
				+ "<expediteToday><first-line>Today</first-line><cutoff-timestamp>1700</cutoff-timestamp><should-force-card-payment>true</should-force-card-payment>"
				+ "<should-force-card-payment-first-line>Pay by card</should-force-card-payment-first-line></expediteToday>"
				+ "<expediteTomorrow><first-line>Tomorrow</first-line></expediteTomorrow>"
				+ "<schedule><first-line>Later</first-line></schedule><posting-date>12/20/26</posting-date>"
				+ "<payment-date>12/21/26</payment-date><guaranteed-delivery-should-show>true</guaranteed-delivery-should-show>"
				+ "<funds-deduction-message>Taken on Dec 20</funds-deduction-message></validate-payment>";
		ValidatePaymentResultBean result = new GenericSaxParser<ValidatePaymentResultBean>().parseXml(xml, new ValidatePaymentSaxParser());
		assertEquals(0, result.validateInput());
		// The has-checks follow which elements were sent: expedite yes, rush and sendNow no.
		assertTrue(result.hasExpedite());
		assertFalse(result.hasRush());
		assertFalse(result.hasSendNow());
		assertEquals("Today", result.getExpediteToday().getFirstLine());
		assertEquals("1700", result.getExpediteToday().getCutoffTimestamp());
		// should-force-card-payment true plus its own first-line build the force-card data on
		// today's option.
		assertEquals("Pay by card", result.getExpediteToday().getForceCardData().getFirstLine());
		// the forced card belongs to today's option only, and the cutoff does not carry over
		assertNull(result.getExpediteTomorrow().getForceCardData());
		// Today's cutoff 1700 does not appear on tomorrow's option, so each option is filled only
		// from its own element.
		assertNull(result.getExpediteTomorrow().getCutoffTimestamp());
		Schedule later = result.getSchedule();
		assertEquals("12/20/26", new SimpleDateFormat("MM/dd/yy").format(later.getPostingDate()));
		// payment-date stays a plain string, unlike the parsed posting date, and the delivery flag
		// is read from the text true.
		assertEquals("12/21/26", result.getPaymentDate());
		assertTrue(result.getGuaranteedDeliveryShouldShow());
		assertEquals("Taken on Dec 20", result.getFundsDeductionMessage());

		// The root name is not checked by this parser: a reply wrapped in <v> with only sendNow
		// still parses, and reports that sendNow is its only option.
		String sendNowOnly = "<v><sendNow><first-line>Now</first-line></sendNow></v>";
		assertTrue(new GenericSaxParser<ValidatePaymentResultBean>().parseXml(sendNowOnly, new ValidatePaymentSaxParser()).hasOnlySendNowOption());
	}

	@Test
	public void aPaymentSkipsTheAmountOnlyForABillWithItsOwnAmountAndTheMethodOnlyIfTheLastOneFits() {
		// A bill that is not a payee, has category OTHER and a positive amount of 84.20 is the one
		// case shown where the amount step is skipped.
		BillBean electric = bill(false, Category.OTHER, "84.20");
		assertTrue(BillPayActivity.isSkipSetAmount(electric));
		// Changing only the payee flag, or only the category to credit cards, keeps the amount
		// step.
		assertFalse(BillPayActivity.isSkipSetAmount(bill(true, Category.OTHER, "84.20")));
		assertFalse(BillPayActivity.isSkipSetAmount(bill(false, Category.CREDIT_CARDS, "512.40")));
		// An amount of 0 or null, or no bill at all, also keeps the step, and null does not throw.
		assertFalse(BillPayActivity.isSkipSetAmount(bill(false, Category.OTHER, "0")));
		assertFalse(BillPayActivity.isSkipSetAmount(bill(false, Category.OTHER, null)));
		assertFalse(BillPayActivity.isSkipSetAmount(null));

		// Only the type is set on the method; the deciders below read nothing else of it in these
		// cases.
		PaymentMethodBean bank = new PaymentMethodBean();
		bank.setPaymentMethodType(PaymentMethodType.ACH);
		// With no last-used method, the method step is not skipped.
		assertFalse(BillPayActivity.isSkipPaymentMethod(electric, null));
		// The same bill and method differ only in setAchEnabled, so that flag alone decides
		// whether an ACH method lets the step be skipped.
		electric.setAchEnabled(false);
		assertFalse(BillPayActivity.isSkipPaymentMethod(electric, bank));
		electric.setAchEnabled(true);
		assertTrue(BillPayActivity.isSkipPaymentMethod(electric, bank));
	}

	/**
	 * Sets only the three fields these cases vary; everything else keeps the BillBean defaults.
	 */
	static BillBean bill(boolean payee, Category category, String value) {
		BillBean bill = new BillBean();
		bill.setIsPayee(payee);
		bill.setCategory(category);
		bill.setValue(value);
		return bill;
	}
}
