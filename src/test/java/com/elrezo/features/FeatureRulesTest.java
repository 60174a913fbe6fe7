/*
 * Checks the rules beneath the feature tests one by one. Parser tests build inline XML, run it
 * through SaxUtil.parseXml with a handler and read the resulting bean. The throttle test moves
 * each dialog's static LAST_DATE_SHOWN through LandmineJobsTest.setStatic to stand in for elapsed
 * time. The validation test opens each wizard step alone through step and reads its error labels
 * through shown. Only the last test starts the stub server and signs in, since the class has no
 * setup method.
 */
package com.elrezo.features;

import static com.elrezo.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.cashRewards.CashRewardsNativeActivity;
import com.elrezo.check.creditscore.*;
import com.elrezo.check.landmine.GiveUsAReviewLandMineDialog;
import com.elrezo.check.landmine.LandMineIntentBean;
import com.elrezo.check.landmine.PayBillInrestitialSaxParser;
import com.elrezo.check.landmine.payBillInterstitial.PayBillInrestitialBean;
import com.elrezo.check.landmine.prepaystate.PrePayStateDataBean;
import com.elrezo.check.landmine.prepaystate.PrePayStateLandmineSaxParser;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.marketing.MarketingDataSaxHandler;
import com.elrezo.check.marketing.MarketingHTMLLandMineBean;
import com.elrezo.check.marketing.MarketingLandMineBean;
import com.elrezo.check.marketing.TransactionFee;
import com.elrezo.check.marketing.TransactionFeeType;
import com.elrezo.check.overview.OverviewActivity;
import com.elrezo.check.oscar.accountDetails.data.OscarAccountDetails;
import com.elrezo.check.oscar.accountDetails.data.OscarAccountDetailsSaxHandler;
import com.elrezo.check.reports.PIAReportsMainBillpay;
import com.elrezo.check.reports.bills.history.data.AccountsBillsHistory;
import com.elrezo.check.reports.bills.history.data.BillsHistorySaxHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import server.StubServer;

/**
 * The rules the feature jobs rest on: the marketing-data and landmine parsers, the landmines'
 * 30-minute throttle, the enrolment fields' validation and the server's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureRulesTest {

	/**
	 * Feeds one marketing-data document with placeholders, rewards, an interstitial, a land mine
	 * and flags through the handler.
	 */
	@Test
	public void marketingDataParsing() {
		String xml = "<marketing-data>"
				+ "<placeholder><placeholder-name>{name}</placeholder-name><placeholder-value>Dana</placeholder-value></placeholder>"
				+ "<second-tile><name>offers</name><tile-first-line>Hi {name}</tile-first-line></second-tile>"
				+ "<payment-rewards><name>r</name><text>Earn</text><amount>5</amount><offer-url>/o.htm</offer-url></payment-rewards>"
				+ "<payment-rewards><name>r2</name><text>No amount</text></payment-rewards>"
				+ "<interstitial><name>promo</name><url>http://x/p.htm</url><timeout>15</timeout><context>1</context></interstitial>"
				+ "<land-mine><name>PayOneBill</name><click-interrupt>app://interupt/showbillslist</click-interrupt><context>152,S1</context>"
				+ "<trackingId>7</trackingId><additional-data>&lt;a&gt;b&lt;/a&gt;</additional-data></land-mine>"
				+ "<skip-cvv></skip-cvv><oscar><should-enable>true</should-enable></oscar>"
				+ "</marketing-data>";
		// The handler builds the whole bean from this document in a single parse.
		MarketingDataBean data = SaxUtil.parseXml(xml, new MarketingDataSaxHandler());

		// placeholders fill the tile templates; a reward without an amount is dropped
		assertEquals("Hi Dana", data.getSecondTileBean().getTileFirstLine());
		// Only the first reward, which has an amount, is the one read back.
		assertEquals("Earn", data.getPaymentRewardBean().getText());
		assertTrue(data.getPaymentRewardBean().isOffer());
		assertEquals("/o.htm", data.getPaymentRewardBean().getOfferUrl());
		// interstitials and land mines share one list, in document order
		List<MarketingLandMineBean> landMines = data.getLandMines();
		// One interstitial plus one land mine give two entries.
		assertEquals(2, landMines.size());
		assertTrue(landMines.get(0) instanceof MarketingHTMLLandMineBean);
		// An interstitial is typed as an HTML land mine and named by its kind, not by its own name
		// "promo".
		assertEquals("interstitial", landMines.get(0).getComponent());
		MarketingLandMineBean payOne = landMines.get(1);
		assertEquals("PayOneBill", payOne.getComponent());
		assertEquals("app://interupt/showbillslist", payOne.getClickInterrupt());
		assertEquals("152,S1", payOne.getContext());
		// The escaped additional data arrives decoded, as XML entities are decoded during parsing.
		assertEquals("<a>b</a>", payOne.getAdditionalData());
		// skip-cvv defaults to on, the other flags to off
		assertTrue(data.isSkipCvv());
		assertTrue(data.isOscarEnabled());
		// No free credit guard element is present, so that flag stays off.
		assertFalse(data.isFreeCreditGuard());
	}

	/**
	 * Checks the fee description chosen for a percentage plus a fixed part against the minimum.
	 */
	@Test
	public void aFeeOfAPercentagePlusAFixedPartShowsTheMinimumOnlyBelowIt() {
		MarketingDataBean data = SaxUtil.parseXml("<marketing-data><transaction-fee-test><fee type=\"creditCards\"><percentage>0.03</percentage>"
				+ "<fixed>1</fixed><min-fixed>2</min-fixed><min-description>At least $2.00</min-description><description>3% + $1.00</description>"
				+ "<should-enable>true</should-enable></fee></transaction-fee-test></marketing-data>", new MarketingDataSaxHandler());
		// The fee's type attribute "creditCards" maps to CREDIT_CARDS.
		TransactionFee fee = data.getTransactionFeeBean().getFeeForType().get(TransactionFeeType.CREDIT_CARDS);
		// $100 costs $4.00, over the minimum; $10 costs $1.30, under it
		assertEquals("3% + $1.00", fee.getDescription(100));
		assertEquals("At least $2.00", fee.getDescription(10));
	}

	/**
	 * Checks a percentage-only fee, and that a land mine's description after the fee does not take
	 * its place.
	 */
	@Test
	public void aPercentageOnlyFeeKeepsItsDescriptionPastALandMineThatFollowsIt() {
		MarketingDataBean data = SaxUtil.parseXml("<marketing-data><transaction-fee-test><fee type=\"creditCards\"><percentage>0.03</percentage>"
				+ "<min-fixed>2</min-fixed><min-description>At least $2.00</min-description><description>3% of the payment</description>"
				+ "<should-enable>true</should-enable></fee></transaction-fee-test>"
				+ "<land-mine><name>PayOneBill</name><description>Your bill is due</description></land-mine></marketing-data>", new MarketingDataSaxHandler());
		TransactionFee fee = data.getTransactionFeeBean().getFeeForType().get(TransactionFeeType.CREDIT_CARDS);
		// $100 at 3% costs $3.00, over the $2 minimum, so the fee's own description stays.
		assertEquals("3% of the payment", fee.getDescription(100));
		// $10 at 3% costs $0.30, under $2, so the minimum's description is chosen.
		assertEquals("At least $2.00", fee.getDescription(10));
	}

	/**
	 * Parses a pay-bill landmine, prepay items, bill histories and account details, each with an
	 * edge case.
	 */
	@Test
	public void landmineAndReportParsing() {
		// The due date is given as month/day/two-digit year.
		PayBillInrestitialBean payOne = SaxUtil.parseXml("<d><bill-due-date>12/18/26</bill-due-date><bill-amount-due>84.2</bill-amount-due>"
				+ "<bill-min-amount-due>lots</bill-min-amount-due><BUTTON-ACTION>app://interupt/BillPay?a=1&amp;b=2</BUTTON-ACTION></d>",
				new PayBillInrestitialSaxParser());
		Calendar due = Calendar.getInstance();
		due.setTime(payOne.getBillData().getBillDueDate());
		assertEquals(Calendar.DECEMBER, due.get(Calendar.MONTH));
		assertEquals(18, due.get(Calendar.DAY_OF_MONTH));
		// The amount is a double, so it is compared within 0.001.
		assertEquals(84.2, payOne.getBillData().getBillAmountDue(), 0.001);
		// an amount that is no number is left out, element names match in any case
		assertNull(payOne.getBillData().getBillMinAmountDue());
		// The upper-case element is still read, and "&amp;" arrives as a plain ampersand.
		assertEquals("app://interupt/BillPay?a=1&b=2", payOne.getButtonConfiguration().getAction());

		PrePayStateDataBean prePay = SaxUtil.parseXml("<items><item><bill-provider-name>A</bill-provider-name><button-text>Pay</button-text></item>"
				+ "<item><bill-provider-name>B</bill-provider-name></item></items>", new PrePayStateLandmineSaxParser());
		// Both items are kept even though the second has no button text.
		assertEquals(2, prePay.getPrePayStateItems().size());
		// the second item does not take the first one's button text
		assertNull(prePay.getPrePayStateItems().get(1).getButtonText());

		AccountsBillsHistory history = SaxUtil.parseXml("<accounts-bills-history>"
				+ "<account-bills-history accountID=\"1\"><graph><amount-axis>0;50;</amount-axis><bar label=\"Oct\"><segment weight=\"0.5\" color=\"#000000\"/></bar></graph></account-bills-history>"
				+ "<account-bills-history accountID=\"2\"></account-bills-history></accounts-bills-history>", new BillsHistorySaxHandler());
		// The trailing ";" after the last amount leaves no empty entry.
		assertEquals(List.of("0", "50"), history.get("1").getGraph().getAmountAxis());
		// an account without a graph gets none, not the one before it
		assertNull(history.get("2").getGraph());

		// Account details with a title attribute, one status line and two buttons.
		OscarAccountDetails details = SaxUtil.parseXml("<account-details title=\"T\"><bill-details><status>"
				+ "<first-line color=\"#111111\">One</first-line></status><statement-url>http://s</statement-url></bill-details>"
				+ "<buttons><button><text>Pay</text><action>a1</action></button><button><text>Delete</text><action>a2</action></button></buttons></account-details>",
				new OscarAccountDetailsSaxHandler());
		assertEquals("T", details.getTitle());
		assertEquals("#111111", details.getBillDetails().getStatus().getFirstLine().getColor());
		// The status has no second line, so it stays null.
		assertNull(details.getBillDetails().getStatus().getSecondLine());
		// Buttons stay in document order; index 1 is the second.
		assertEquals("a2", details.getButtons().get(1).getAction());
	}

	/**
	 * Checks the landmine throttle by setting each dialog's last shown time directly.
	 */
	@Test
	public void aLandmineIsNotShownAgainForThirtyMinutes() throws Exception {
		PIAReportsMainBillpay screen = Robolectric.buildActivity(PIAReportsMainBillpay.class).setup().get();
		// A time at the epoch counts as long ago, so the dialog may show.
		LandmineJobsTest.setStatic(FreeCreditGuardDialog.class, "LAST_DATE_SHOWN", new Date(0));
		assertTrue(FreeCreditGuardDialog.shouldShow(screen));

		FreeCreditGuardDialog dialog = new FreeCreditGuardDialog(screen, "5");
		dialog.show();
		// Showing records the time, so a second dialog is refused at once.
		assertFalse(FreeCreditGuardDialog.shouldShow(screen));
		dialog.dismiss();
		// closed, but shown less than 30 minutes ago
		assertFalse(FreeCreditGuardDialog.shouldShow(screen));
		// 30 minutes 30 seconds ago is still inside the window.
		LandmineJobsTest.setStatic(FreeCreditGuardDialog.class, "LAST_DATE_SHOWN", new Date(System.currentTimeMillis() - 30 * 60000 - 30000));
		assertFalse(FreeCreditGuardDialog.shouldShow(screen));
		// 31 minutes ago is past it, so the dialog may show again.
		LandmineJobsTest.setStatic(FreeCreditGuardDialog.class, "LAST_DATE_SHOWN", new Date(System.currentTimeMillis() - 31 * 60000));
		assertTrue(FreeCreditGuardDialog.shouldShow(screen));

		// every kind keeps its own time
		LandmineJobsTest.setStatic(GiveUsAReviewLandMineDialog.class, "LAST_DATE_SHOWN", new Date(System.currentTimeMillis() - 5 * 60000));
		// Another kind shown 5 minutes ago is refused, whatever the first kind's time.
		assertFalse(GiveUsAReviewLandMineDialog.shouldShow(screen));
		// closing a landmine lets the next one through
		LandMineIntentBean.setIsShowing(true);
		// Dismissing a landmine clears the showing flag set just above.
		new FreeCreditGuardDialog(screen, "5").dismiss();
		MarketingLandMineBean bean = new MarketingLandMineBean();
		bean.setComponent("GiveUsAReview");
		LandmineJobsTest.setStatic(GiveUsAReviewLandMineDialog.class, "LAST_DATE_SHOWN", new Date(0));
		// With the flag clear and its time long past, the review landmine is shown.
		screen.showLandMine(bean, false);
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof GiveUsAReviewLandMineDialog);
	}

	/**
	 * Opens a wizard step alone, giving it an empty CreditScoreBean under the extra name the steps
	 * read.
	 */
	static <T extends Activity> T step(Class<T> type) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type).putExtra("creditScoreBean", new CreditScoreBean());
		return open(type, intent);
	}

	/**
	 * Returns null for a hidden label, so null means no error is shown.
	 */
	static String shown(Activity screen, int id) {
		TextView view = (TextView) screen.findViewById(id);
		return view.isShown() ? view.getText().toString() : null;
	}

	/**
	 * Checks each step's field errors, and that passing input moves on.
	 */
	@Test
	public void enrolmentFieldsAreCheckedBeforeTheNextStep() {
		CreditScorePersonalDetailsActivity personal = step(CreditScorePersonalDetailsActivity.class);
		((EditText) personal.findViewById(R.id.firstName)).setText("Alexandrianamelia");
		((EditText) personal.findViewById(R.id.lastName)).setText("Rivers2");
		// The first name has 17 characters, over the limit of 15, and the last name holds a digit.
		personal.findViewById(R.id.submitBtn_ref).performClick();
		assertEquals("Your first name cannot be longer than 15 characters", shown(personal, R.id.firstNameErrorText));
		assertEquals("Your last name contains an invalid character", shown(personal, R.id.lastNamesErrorText));
		((EditText) personal.findViewById(R.id.firstName)).setText("Dana");
		((EditText) personal.findViewById(R.id.lastName)).setText("O'Neil-Smith");
		// Apostrophes and hyphens pass, and the step starts the next one.
		personal.findViewById(R.id.submitBtn_ref).performClick();
		assertNull(shown(personal, R.id.firstNameErrorText));
		assertNotNull(org.robolectric.Shadows.shadowOf(personal).getNextStartedActivity());

		CreditScoreAddressActivity address = step(CreditScoreAddressActivity.class);
		((EditText) address.findViewById(R.id.zipCode)).setText("6270");
		// Four digits are too few for a zip code, and the step stays put.
		address.findViewById(R.id.submitBtn_ref).performClick();
		assertEquals("Your zip code has less than five numbers.  Please try again", shown(address, R.id.zipCodeErrorText));
		assertNull(org.robolectric.Shadows.shadowOf(address).getNextStartedActivity());

		CreditScoreUserAndPasswordActivity user = step(CreditScoreUserAndPasswordActivity.class);
		((EditText) user.findViewById(R.id.userID)).setText("danarivers");
		((EditText) user.findViewById(R.id.password)).setText("danarivers1");
		((EditText) user.findViewById(R.id.confirmPassword)).setText("other1");
		// The user ID has no digit, and the password contains the user ID.
		user.findViewById(R.id.submitBtn_ref).performClick();
		assertEquals("Your User ID must contain at least one letter and one number", shown(user, R.id.userIDErrorText));
		assertEquals("Your password cannot contain your User ID", shown(user, R.id.passwordErrorText));

		CreditScoreVerifyIdentityActivity identity = step(CreditScoreVerifyIdentityActivity.class);
		((EditText) identity.findViewById(R.id.socialSecurity1)).setText("12");
		// The first box holds 2 of 3 digits, and no date of birth was picked.
		identity.findViewById(R.id.submitBtn_ref).performClick();
		assertEquals("Your social security number has an incorrect number of digits.  Please try again", shown(identity, R.id.socialSecurityErrorText));
		assertEquals("You must select a date of birth", shown(identity, R.id.dateBirthErrorText));

		CreditScorePaymentInformationActivity payment = step(CreditScorePaymentInformationActivity.class);
		// Submitting the empty payment form reports both the card and the month.
		payment.findViewById(R.id.submitBtn_ref).performClick();
		assertEquals("You must enter a credit card number", shown(payment, R.id.creditCardErrorText));
		assertEquals("You must select an expiration month", shown(payment, R.id.expMonthErrorText));
	}

	/**
	 * Checks that server refusals reach the user, and that an invalid address is never sent.
	 */
	@Test
	public void theServersRefusalsReachTheUser() throws Exception {
		// The server is started here because this class has no setup method.
		startServer();
		OverviewActivity overview = signIn("user@example.com", "secret1");

		// activation the server refuses opens the error screen with the server's reason
		CreditScoreBean bean = new CreditScoreBean();
		bean.setFirstName("Dana");
		bean.setLastName("Declined");
		bean.setStreet("12 Elm Street");
		bean.setCity("Springfield");
		bean.setState("IL");
		bean.setZipCode("62701");
		// Opens the agreement directly with a filled bean, skipping the earlier steps.
		Intent intent = CreditScoreMembershipAgreementActivity.getCreationIntent(overview).putExtra("creditScoreBean", bean);
		CreditScoreMembershipAgreementActivity agreement = open(CreditScoreMembershipAgreementActivity.class, intent);
		((android.widget.CheckBox) agreement.findViewById(R.id.readAgreement)).setChecked(true);
		agreement.findViewById(R.id.submitBtn).performClick();
		// Waits for the activity the activation's answer starts.
		waitUntil("the error", () -> org.robolectric.Shadows.shadowOf(agreement).peekNextStartedActivity() != null);
		CreditScoreActivationErrorActivity error = next(agreement, CreditScoreActivationErrorActivity.class);
		assertTrue(texts(error).toString(), texts(error).contains("There was a problem activating your account."));
		// The server's reason is shown, matched by its start.
		assertTrue(texts(error).toString(), texts(error).stream().anyMatch(t -> t.startsWith("We could not verify your identity with these details")));

		// an address with characters the app does not allow is not sent
		interrupt(overview, "app://interupt/showCashRewardNativePopUp");
		CashRewardsNativeActivity payPal = next(overview, CashRewardsNativeActivity.class);
		waitUntil("the settings", () -> payPal.findViewById(R.id.addPayPalLayout).isShown());
		// Clearing the log here means the check below only sees the done click.
		StubServer.clearRequests();
		((EditText) payPal.findViewById(R.id.addPayPalEmailEditBox)).setText("dana<b>@example.com");
		payPal.findViewById(R.id.addPayPalDoneBtn).performClick();
		// The address with "<" and ">" is refused on the screen.
		assertTrue(texts(payPal).contains("Not a valid e-mail"));
		// The payout settings request is never made.
		assertFalse(requested("/retail/submitPayoutSettings.htm"));
	}
}
