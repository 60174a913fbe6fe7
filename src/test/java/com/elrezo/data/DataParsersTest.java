/*
 * Unit tests of the data area's XML and HTML readers, each fed a small inline document the way the
 * app feeds it. The routes are SaxUtil.parseXml, GenericSaxParser.parseXml with a handler, a URL
 * handler's processXml given the application, or a screen's static parse method. Several tests put
 * an element in one record and leave it out of the next, to check that a handler's per-record
 * state starts fresh for each record instead of carrying over. Others pin down how text becomes
 * values: which spellings count as true, which fields stay strings, and when a missing part yields
 * null versus an empty list.
 */
package com.elrezo.data;

import static org.junit.Assert.*;

import com.elrezo.android.data.AlertsBean;
import com.elrezo.android.data.CashRewardsBean;
import com.elrezo.android.data.ProviderCredentialsBean;
import com.elrezo.android.data.cache.urlHandlers.AlertsUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.CashRewardsUrlHandler;
import com.elrezo.android.data.cache.urlHandlers.ManualAccountDetailsUrlHandler;
import com.elrezo.android.xml.GenericSaxParser;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.PaymentStatus;
import com.elrezo.check.data.ProviderCredentialsSaxHandler;
import com.elrezo.check.data.accounts.AccountBean;
import com.elrezo.check.data.accounts.AccountsBean;
import com.elrezo.check.data.accounts.AccountsListSaxHandler;
import com.elrezo.check.data.accounts.PIASecurityQuestionsActivity;
import com.elrezo.check.data.accounts.SecurityQuestionsBean;
import com.elrezo.check.data.accounts.add.ClassificationActivity;
import com.elrezo.check.data.accounts.add.ClassificationBean;
import com.elrezo.check.data.accounts.manual.ManualBillBean;
import com.elrezo.check.data.accounts.manual.ManualBillPaymentBean;
import com.elrezo.check.data.accounts.manual.ManualBillPaymentSaxHandler;
import com.elrezo.check.data.cash.CashSummaryBean;
import com.elrezo.check.data.cash.CashSummarySaxHandler;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentsSummarySaxHandler;
import com.elrezo.check.data.payments.creditcard.CreditCardSaxHandler;
import com.elrezo.check.data.payments.creditcard.CreditCardsBean;
import com.elrezo.check.data.payments.model.BillMonthSummary;
import com.elrezo.check.data.payments.model.BillsSummarySaxHandler;
import com.elrezo.check.data.transaction.TransactionBean;
import com.elrezo.check.data.transaction.TransactionSaxHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules of the data area's XML readers, fed as the app feeds them. */
@RunWith(RobolectricTestRunner.class)
public class DataParsersTest {

	@Test
	public void accountsKeepTheirOwnStatusAndButtons() {
		// Each account element becomes one AccountBean in document order, and the status element's
		// btnN_title and btnN_action pairs become the button at index N.
		AccountsBean accounts = SaxUtil.parseXml("<accounts>"
				+ "<account><account_id>1</account_id><display_name>Bank</display_name><category>LINKABLE</category>"
				+ "<link-status>broken</link-status><is-status-ok>FALSE</is-status-ok><error-level>2</error-level>"
				+ "<status><message>Password changed</message><btn0_title>Fix</btn0_title><btn0_action>/interupt/edit</btn0_action>"
				+ "<btn1_title>Later</btn1_title><btn1_action>/interupt/close</btn1_action><status-code>2</status-code></status></account>"
				+ "<account><account_id>2</account_id><provider>Water</provider><link-status>working</link-status></account>"
				+ "</accounts>", new AccountsListSaxHandler());
		List<AccountBean> list = accounts.getAccounts();
		assertEquals(2, list.size());
		AccountBean broken = list.get(0);
		assertTrue(broken.getStatusBean().shouldShow());
		// status-code comes back as an int, while error-level further down stays the string "2".
		assertEquals(2, broken.getStatusBean().getStatusCode());
		assertEquals("Fix", broken.getStatusBean().getButtons().get(0).getText());
		assertEquals("/interupt/close", broken.getStatusBean().getButtons().get(1).getAction());
		assertEquals("2", broken.getErrorLevel());
		// The second account has no status element: it must not inherit the first one's.
		assertNull(list.get(1).getStatusBean());
		// The second account's provider element is read as its provider name.
		assertEquals("Water", list.get(1).getProviderName());
	}

	@Test
	public void anAlertWithoutAContextDoesNotTakeTheOneBefore() {
		// processXml takes the application and the raw text and returns an Object, hence the cast.
		AlertsBean alerts = (AlertsBean) new AlertsUrlHandler().processXml((PIAApplication) RuntimeEnvironment.getApplication(), "<feeds>"
				+ "<feed><provider-name>Bank</provider-name><feed-context>Account</feed-context></feed>"
				+ "<feed><provider-name>Water</provider-name></feed></feeds>");
		// feed-context belongs to each feed on its own, so the second feed, which has none, reads
		// null.
		assertEquals("Account", alerts.getAlertsList().get(0).getFeedContext());
		assertNull(alerts.getAlertsList().get(1).getFeedContext());
	}

	@Test
	public void aRewardsPageWithoutOffersIsRead() {
		// An HTML page with no offers is still read rather than rejected.
		String html = "<html><body><p>No offers for you today.</p></body></html>";
		CashRewardsBean rewards = (CashRewardsBean) new CashRewardsUrlHandler().processXml((PIAApplication) RuntimeEnvironment.getApplication(), html);
		// The page text is kept exactly as given, and hasOffers reports that there are none.
		assertEquals(html, rewards.getHtml());
		assertFalse(rewards.hasOffers());
	}

	@Test
	public void providerLabelsCarryNoBotProductsAndPostConfiguration() {
		// The handler is given the provider id 2003, which the document itself never states;
		// labels come from provider-labels, and each no-bot element becomes a product.
		ProviderCredentialsBean labels = new GenericSaxParser<ProviderCredentialsBean>().parseXml("<response><provider-labels>"
				+ "<no-bots><no-bot><id>71</id><name>Trash</name><category-key>HOUSEHOLD</category-key><category-name>Household</category-name></no-bot>"
				+ "<no-bot><id>72</id><name>Recycling</name></no-bot></no-bots>"
				+ "<name>Greenfield</name><username>User</username><password>PIN</password><custom1>Zip***</custom1>"
				+ "<post-add-configuration>True</post-add-configuration></provider-labels></response>",
				new ProviderCredentialsSaxHandler(2003));
		// The id comes from the constructor argument.
		assertEquals(2003, labels.getId());
		// The provider's own name is read even though no-bot name elements came earlier inside the
		// same element.
		assertEquals("Greenfield", labels.getName());
		// custom1 fills the first input label, with its text kept as is.
		assertEquals("Zip***", labels.getInput1Label());
		// The match is case-sensitive: True yields false, while the lower-case value in the second
		// document yields true.
		assertFalse("only \"true\" asks for post configuration", labels.isPostAddAction());
		assertEquals(2, labels.getProducts().size());
		// A no-bot with only an id and a name is still a product; ids stay strings, and products
		// keep document order.
		assertEquals("72", labels.getProducts().get(1).getId());
		assertEquals("Recycling", labels.getProducts().get(1).getName());
		// Category fields come from the first product, the only one that has them.
		assertEquals("HOUSEHOLD", labels.getProducts().get(0).getCategoryKey());

		ProviderCredentialsBean configured = new GenericSaxParser<ProviderCredentialsBean>().parseXml(
				"<provider-labels><name>Bank</name><post-add-configuration>true</post-add-configuration></provider-labels>",
				new ProviderCredentialsSaxHandler(1));
		assertTrue(configured.isPostAddAction());
		// Without no-bots the product list is empty, not null, so it can be sized directly.
		assertTrue(configured.getProducts().isEmpty());
	}

	@Test
	public void aProviderNamedBeforeItsNoBotProductsKeepsItsName() {
		// Here the provider name comes before the no-bots, the reverse of the previous test; the
		// later no-bot name must not overwrite it.
		ProviderCredentialsBean labels = new GenericSaxParser<ProviderCredentialsBean>().parseXml("<response><provider-labels><name>Greenfield</name>"
				+ "<no-bots><no-bot><id>71</id><name>Trash</name></no-bot></no-bots></provider-labels></response>", new ProviderCredentialsSaxHandler(2003));
		assertEquals("Greenfield", labels.getName());
		assertEquals("Trash", labels.getProducts().get(0).getName());
	}

	@Test
	public void extraQuestionsOfARefreshAreRead() {
		// Question elements are collected in order, and the title and the error come from their
		// own elements.
		SecurityQuestionsBean questions = PIASecurityQuestionsActivity.parseSecurityQuestionBeanFromRawXml("<response>"
				+ "<questions-title>One more step</questions-title><questions-error>Wrong answer</questions-error>"
				+ "<question>First pet?</question><question>Birth city?</question></response>");
		assertEquals(2, questions.size());
		assertEquals("Birth city?", questions.get(1));
		assertEquals("One more step", questions.getQuestionTitle());
		assertEquals("Wrong answer", questions.getErrorText());
		// A reply with no question element and no error parses to null rather than to an empty
		// bean.
		assertNull("no question, no questions screen", PIASecurityQuestionsActivity.parseSecurityQuestionBeanFromRawXml("<response><account-id>1</account-id></response>"));

		// Each question-item becomes one entry with its question, an optional answer element, and
		// options built from the name and value attributes.
		ClassificationBean classification = ClassificationActivity.parseClassificationBean("<response><questions-title>Which?</questions-title>"
				+ "<question-item><question>Card</question><answer>b</answer><answer-option name=\"Personal\" value=\"p\"/><answer-option name=\"Business\" value=\"b\"/></question-item>"
				+ "<question-item><question>Loan</question><answer-option name=\"Car\" value=\"c\"/></question-item></response>");
		assertEquals(2, classification.size());
		assertEquals("b", classification.get(0).getAnswer());
		assertEquals(2, classification.get(0).getOptions().size());
		assertEquals("c", classification.get(1).getOptions().get(0).getValue());
		// Options are not shared between items: the second item has exactly its own single option.
		assertEquals(1, classification.get(1).getOptions().size());
	}

	@Test
	public void aQuestionsReplyWithOnlyAnErrorKeepsTheError() {
		// An error alone is enough for a bean, which carries the error with zero questions, unlike
		// the null for a reply with neither.
		SecurityQuestionsBean questions = PIASecurityQuestionsActivity.parseSecurityQuestionBeanFromRawXml("<response><questions-error>Wrong answer</questions-error></response>");
		assertEquals("Wrong answer", questions.getErrorText());
		assertEquals(0, questions.size());
	}

	@Test
	public void manualBillDetailsAndPaymentDetailsAreRead() {
		String xml = "<response><manual-bill><repeat-type>WEEK</repeat-type><repeat-interval>2</repeat-interval><autopay>true</autopay>"
				+ "<notes>n</notes><no-bot-id>72</no-bot-id><no-bots><no-bot><id>71</id><name>Trash</name></no-bot><no-bot><id>72</id><name>Recycling</name></no-bot></no-bots></manual-bill>"
				+ "<items><item><account-id>701</account-id><sub-account-id>1</sub-account-id><title>Greenfield</title><value>35.00</value></item>"
				+ "<item><account-id>702</account-id><title>Other</title></item></items></response>";
		// One handler reads both the manual-bill section and the items list; repeat-interval and
		// no-bot-id stay strings.
		ManualBillBean bill = (ManualBillBean) new ManualAccountDetailsUrlHandler().processXml((PIAApplication) RuntimeEnvironment.getApplication(), xml);
		assertEquals("WEEK", bill.getRepeatType());
		assertEquals("2", bill.getRepeatInterval());
		assertEquals("72", bill.getNoBotID());
		// The two no-bot elements inside manual-bill become the bill's products.
		assertEquals(2, bill.getProducts().size());
		// The payment item bean carries the first item's account ID.
		assertEquals("701", bill.getPaymentItemBean().getAccountID());

		// The payment details return the due date and amount as the same strings the document
		// holds.
		ManualBillPaymentBean payment = SaxUtil.parseXml("<response><manual-bill-payment-details><next-bill-date-due>02/01/27</next-bill-date-due>"
				+ "<next-bill-amount-due>950.00</next-bill-amount-due><notes>rent</notes></manual-bill-payment-details></response>", new ManualBillPaymentSaxHandler());
		assertEquals("02/01/27", payment.getNextPaymentDate());
		assertEquals("950.00", payment.getNextPaymentAmount());
	}

	@Test
	public void billsKeepTheirOwnPaymentStatusAndBillerConfig() {
		// bill-payment becomes the bill's product config, each Product element becomes a product
		// bean, and payment-status maps to a PaymentStatus constant.
		BillsBean bills = SaxUtil.parseXml("<items><item><account-id>1</account-id><bill-payment><account-number-mask>***12</account-number-mask>"
				+ "<Products><Product><IsEnabled>false</IsEnabled></Product><Product><ProductCode>B</ProductCode></Product></Products></bill-payment></item>"
				+ "<item><account-id>2</account-id><payment-status>payable</payment-status><bill-payment><is-configured>true</is-configured></bill-payment></item>"
				+ "<item><account-id>3</account-id></item></items>", new PaymentsSummarySaxHandler());
		List<BillBean> list = bills.getBillsList();
		assertEquals("***12", list.get(0).getProductConfigBean().getAccountNumberMask());
		assertTrue("a product without IsEnabled is enabled", list.get(0).getProductConfigBean().getProductBeans().get(1).isEnabled());
		// The lower-case value payable maps to PaymentStatus.PAYABLE.
		assertEquals(PaymentStatus.PAYABLE, list.get(1).getPaymentStatus());
		// The third bill has neither: it must not take the second one's.
		assertNull(list.get(2).getPaymentStatus());
		assertNull(list.get(2).getProductConfigBean());
	}

	@Test
	public void moneySummariesAreRead() {
		// The header element becomes the cash header, and each account element becomes one summary
		// entry.
		CashSummaryBean cash = new GenericSaxParser<CashSummaryBean>().parseXml("<cash><header><text>Add a bank</text><button-text>Add</button-text></header>"
				+ "<account><account-id>1</account-id><balance>10</balance><status-text>Failed</status-text></account>"
				+ "<account><account-id>2</account-id><balance>20</balance></account></cash>", new CashSummarySaxHandler());
		assertFalse("a header button without an action is not shown", cash.getHeader().isConfigured());
		assertEquals(2, cash.getCashSummaryList().size());
		assertNull("fields don't carry over to the next account", cash.getCashSummaryList().get(1).getStatusText());

		// The credit-cards-summary attributes become a header bean kept apart from the cards.
		CreditCardsBean cards = new GenericSaxParser<CreditCardsBean>().parseXml("<cards><credit-cards-summary total-balance=\"512.40\" total-usage-percentage=\"20\"/>"
				+ "<card><account-id>401</account-id><apr>17.9</apr><usage-percentage>20.5</usage-percentage></card></cards>", new CreditCardSaxHandler());
		// The header is marked by the TOTAL_BEAN account ID and holds the total balance as the
		// exact string; it is not counted by size, which reports only the one card.
		assertEquals(CreditCardSaxHandler.TOTAL_BEAN, cards.getHeader().getAccountID());
		assertEquals("512.40", cards.getHeader().getBalance());
		assertEquals(1, cards.size());
		assertEquals("17.9", cards.getCreditCardBeans().get(0).getApr());

		// is-credit accepts TRUE in capitals; a transaction without it is not a credit, and one
		// without a currency element reads null.
		List<TransactionBean> transactions = SaxUtil.parseXml("<transactions><transaction><description>Pay</description><is-credit>TRUE</is-credit>"
				+ "<normalized-amount>1500</normalized-amount><currency>$</currency></transaction>"
				+ "<transaction><description>Shop</description><normalized-amount>-5</normalized-amount></transaction></transactions>", new TransactionSaxHandler());
		assertEquals(2, transactions.size());
		assertTrue(transactions.get(0).isCredit());
		assertFalse(transactions.get(1).isCredit());
		assertNull(transactions.get(1).getCurrency());
	}

	@Test
	public void billsSummaryGroupsCategoriesByMonth() {
		// Month and category values come from attributes, and categories nest inside their month.
		List<BillMonthSummary> months = SaxUtil.parseXml("<bills-summary><month name=\"11/01/26\" total=\"200\" currency=\"$\">"
				+ "<category name=\"Household\" total=\"150\" currency=\"$\" change=\"+1%\"/><category name=\"Loans\" total=\"50\" currency=\"$\" change=\"0\"/></month>"
				+ "<month name=\"12/01/26\" total=\"0\" currency=\"$\"/></bills-summary>", new BillsSummarySaxHandler());
		assertEquals(2, months.size());
		assertEquals("11/01/26", months.get(0).getName());
		assertEquals(2, months.get(0).getCategories().size());
		assertEquals("+1%", months.get(0).getCategories().get(0).getChange());
		// A month with no category elements has an empty list, not null.
		assertTrue(months.get(1).getCategories().isEmpty());
	}
}
