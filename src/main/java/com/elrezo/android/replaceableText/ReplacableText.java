/*
 * Holds the app's user-facing strings as enum constants, each pairing a lookup key with a default
 * text, and lets other code find a constant by that key. Java builds the constants first, in
 * declaration order, so several of them can splice APP_NAME's text into their own at that moment.
 * The static map is then filled from values() and backs getReplaceableText. Key and text can both
 * be changed at run time through the setters, and every caller sees the change because each
 * constant is one shared instance. The map is filled only once, so a key changed later is not
 * re-indexed.
 */
package com.elrezo.android.replaceableText;

import java.util.HashMap;
import java.util.Map;

/**
 * Java code refers to a constant by its name, but getReplaceableText matches its key, and the two
 * often differ, so valueOf and getReplaceableText are not interchangeable. For example,
 * valueOf("BILL_PAY_FAQ_URL") finds a constant, while getReplaceableText("BILL_PAY_FAQ_URL")
 * returns null because that constant's key is "BillPay.FaqUrl". Keys come in three styles: dotted
 * screen prefixes, upper-case names, and plain CamelCase words. Lookups treat each key as one
 * opaque, case-sensitive string.
 */
public enum ReplacableText
{
  /**
   * Must stay declared ahead of every constant whose argument calls APP_NAME.getText(), because
   * Java rejects that forward reference by simple name. Those constants copy the text once, during
   * class initialization. A later setText on APP_NAME changes only this constant, not the
   * sentences already built from it.
   */
  APP_NAME("APP_NAME", "Check"),
  /**
   * Key and constant name are identical here, so both valueOf("APP_SUPPORT_EMAIL") and
   * getReplaceableText("APP_SUPPORT_EMAIL") reach this constant. That is not true of most
   * dotted-key constants.
   */
  APP_SUPPORT_EMAIL("APP_SUPPORT_EMAIL", "support@app.example"),
  /**
   * The dot in a key is only part of the string. HashMap lookup does not split on it, so "BillPay"
   * alone or "billpay.faqurl" finds nothing.
   */
  BILL_PAY_FAQ_URL("BillPay.FaqUrl", "http://app.example/android/billpay_faq.html"),
  /**
   * The key is matched character for character, including its spelling. A lookup must repeat
   * "CashRewords.CustomerSupportUrl" exactly as declared or it gets null.
   */
  CASH_REWARDS_CUSTOMER_SUPPORT_URL("CashRewords.CustomerSupportUrl", "http://app.example/retail/info_android.html"),
  CREDIT_SCORE_FAQ_URL("CreditScore.FaqUrl", "http://app.example/creditguard/faq.html"),
  /**
   * The time window here is plain words inside the text. Nothing in this enum ties it to any
   * number the refresh logic uses, so changing one leaves the other as it was.
   */
  REFRESH_ALERT_DIALOG_MESSAGE("RefreshAll.AlertDialogMessage", "This button will refresh all accounts that have not been refreshed within the last 15 minutes"),
  REFRESH_ALL_MENU_ITEM_TITLE("RefreshAll.MenuItemTitle", "Refresh All"),
  CREDIT_SCORE_WELCOME_URL("CreditScore.WelcomeUrl", "http://app.example/creditguard/welcome.html"),
  ADD_ACCOUNT_FAQ_URL("AddAccount.FaqUrl", "http://app.example/app/faqaddaccount.html"),
  HR_BLOCK_AGREEMENT_URL("HrBlock.AgreementUrl", "http://app.example/hr-block/agreement"),
  HR_BLOCK_PRIVACY_POLICY_URL("HrBlock.PrivacyPolicyUrl", "http://www.partner.example/universal/privacy_policy.html"),
  ANDROID_SECURITY_DETAILS_URL("AndroidSecurity.DetailsUrl", "https://app.example/android/android_security.html"),  
  BILL_PAY_CUSTOMER_SUPPORT_PHONE_NUMBER("BillPay.CustomerSupportPhone", "1-800-555-0100"),
  PRIVACY_POLICY_TRUSTE("PRIVACY_POLICY_TRUSTE", "http://privacy-policy.truste.com/certified-policy/mobile/app/en/app.example/"),
  /**
   * This key has three dot-separated parts, where most dotted keys here have two. A lookup needs
   * the whole string, odd spellings included.
   */
  CREDIT_SCORE_ACTIVATION_ERROR_CASTOMER_SUPPORT_PHONE_NUMBER("CreditScore.ActivationError.CastomerSuppotPhoneNumber", "800-555-0101"),
  CREDIT_SCORE_IDIQ_SUPPORT_PHONE_NUMBER("CreditScore.IDIQSupportPhoneNumber", "800-555-0102"),
  HAND_R_MAP_MOCK_OFFICES_PHONE("HandRMap.MockOfficesPhone", "800-555-0103"),
  
  IN_APP_OFFER_TITLE("Offers.InAppOferPageTitle", "Offer"),
  PAYMENT_CONFIG_LANDMINE_HEADER_TITLE("PaymentConfigLandMind.HeaderTitle", "Attention"),
  PAYMENT_CONFIG_LANDMINE_TITLE("PaymentConfigLandMind.Title", "Please fix your bank account"),
  /**
   * The braced provider-name token stays in the text exactly as written. getText does no
   * substitution, so a caller that shows this text unchanged displays the braces and the words
   * inside them.
   */
  PAYMENT_CONFIG_LANDMINE_MESSAGE("PaymentConfigLandMind.Message", "We noticed you made a bill payment using your {Provider Name} bank account, but the routing or account number was incorrect."),
  /**
   * Here the app name is written literally rather than taken from APP_NAME. Changing APP_NAME's
   * text through setText therefore leaves this sentence and the many similar literal ones below
   * untouched.
   */
  PAYMENT_CONFIG_LANDMINE_MESSAGE_FIRST_BULLET("PaymentConfigLandMind.FirstBullet", "Please fix this bank account to continue using Check"),
  /**
   * Ends with a colon and a trailing space. Any string appended directly after it is already
   * separated by that space, without the caller adding one.
   */
  PAYMENT_CONFIG_LANDMINE_MESSAGE_SECOND_BULLET("PaymentConfigLandMind.SecondBullet", "Call Check Support if you have questions: "),
  /**
   * Same text as BILL_PAY_CUSTOMER_SUPPORT_PHONE_NUMBER and the phone constants further down, but
   * each is its own constant with its own key. setText on one leaves the others unchanged.
   */
  PAYMENT_CONFIG_LANDMINE_PHONE_NUMBER("PaymentConfigLandMind.PhoneNumber", "1-800-555-0100"),
  PAYMENT_CONFIG_LANDMINE_BUTTON("PaymentConfigLandMind.Button", "Fix"),
  
  USER_SELECT_BILLER_GREEN_HEADER_TEXT("UserSelectBiller.GreenHeaderText", "Which address is on your bill"),
  USER_SELECT_BILLER_POPUP_HEADER_TEXT("UserSelectBiller.PopupHeaderText", "Address on your bill"),
  USER_SELECT_BILLER_POPUP_FIRST_TEXT("UserSelectBiller.PopupFirstText", "This is the address on the payment stub of the bill you receive in the mail. We need this to determine where to send your bill payment."),
  /**
   * Contains a typographic apostrophe, which is a non-ASCII character. The source must be compiled
   * with an encoding that keeps it, or the stored text will differ from what is written here.
   */
  USER_SELECT_BILLER_POPUP_SECOND_TEXT("UserSelectBiller.PopupSecondText", "You can also find this address by logging into your biller’s account online or calling them by phone."),
  
  REFRESHING_BAR_TEXT("RefreshingBar.Text", "Refreshing..."),
  
  CREDIT_SCORE_TILE_3_TITLE("CreditScoreTile3.TileTitle", "Credit Score"),
  /**
   * The two tile titles differ only in the digit after CreditScoreTile in their keys. Passing the
   * wrong digit silently returns the other title rather than null.
   */
  CREDIT_SCORE_TILE_2_TITLE("CreditScoreTile2.TileTitle", "Credit Guard"),
  
  /**
   * The + concatenation runs once, when the enum class initializes. The result is this prefix,
   * then APP_NAME's declared text, then the suffix, all frozen into this constant's text from then
   * on.
   */
  ACCOUNT_TEST3_SCREEN1_BULLET_TEXT_MAIN("AddAccountTest3Screen1.BulletTextMain", "Linking your online account to " + APP_NAME.getText() + " automagically gives you:"),
  /**
   * The bullet glyph and its following space are part of the text. A layout that draws its own
   * bullets in front of these lines would show two markers.
   */
  ACCOUNT_TEST3_SCREEN1_BULLET_ONE("AddAccountTest3Screen1.BulletTextOne", "• Reminders when your bill is due"),
  ACCOUNT_TEST3_SCREEN1_BULLET_TWO("AddAccountTest3Screen1.BulletTextTwo", "• Details about your bill"),
  ACCOUNT_TEST3_SCREEN1_BULLET_THREE("AddAccountTest3Screen1.BulletTextThree", "• One-touch Bill Pay"),
  ACCOUNT_TEST3_SCREEN1_NEXT_BUTTON("AddAccountTest3Screen1.NextButton", "Next"),
  
  ACCOUNT_TEST3_SCREEN2_CLOSE_BUTTON("AddAccountTest3Screen2.CloseButton", "Close"),
  ACCOUNT_TEST3_SCREEN2_TEXT_MAIN("AddAccountTest3Screen2.TextMain", "Or if you don't have an online account, easily create a bill reminder for yourself"),
  /**
   * The key "AddThisAccountManually.Text" has a prefix of its own rather than the
   * AddAccountTest3Screen prefix of its neighbours, so a lookup uses that standalone form.
   */
  ADD_THIS_ACCOUNT_MANUALLY("AddThisAccountManually.Text", "Add this account manually"),
  
  ACCOUNT_CREDENTIALS_LINK_ACCOUNT("AccountCredentials.LinkAccount", "Link Account"),
  /**
   * Built from APP_NAME the same way as the screen-one heading. If this constant were moved above
   * APP_NAME, the class would no longer compile.
   */
  ACCOUNT_CREDENTIALS_INFO_TEXT("AccountCredentials.InfoText", "Link this account to " + APP_NAME.getText()),
  
  ACCOUNT_TEST3_SCREEN3_CLOSE_BUTTON("AddAccountTest3Screen3.CloseButton", "Close"),
  ACCOUNT_TEST3_SCREEN3_TEXT_MAIN("AddAccountTest3Screen3.TextMain", "Please manually enter the details for this account."),
  /**
   * The backslash escapes put literal double quotes into the text around the word link. The
   * backslashes themselves are not stored.
   */
  ACCOUNT_TEST3_SCREEN3_TEXT_BOTTOM("AddAccountTest3Screen3.TextBottom", "At any time you can \"link\" this account to " + APP_NAME.getText() + " to receive automatic updates."),
  
  PAY_PER_TRANSACTION_LANDMINE_BOLD_TEXT("PayPerTransactionIntroductionLand.BoldText", "Introducing pay as you go!"),
  PAY_PER_TRANSACTION_LANDMINE_FIRST_TEXT("PayPerTransactionIntroductionLand.FirstText", "Pay your bills on the fly."),
  /**
   * The dollar-and-braces fee token is returned as written. This enum fills in no value, so any
   * fee shown to the user must be substituted by the caller before display.
   */
  PAY_PER_TRANSACTION_LANDMINE_SECOND_TEXT("PayPerTransactionIntroductionLand.SecondText", "No monthly subscription, only ${fee} per payment."),
  PAY_PER_TRANSACTION_LANDMINE_BUTTON_TEXT("PayPerTransactionIntroductionLand.ButtonText", "Get Started"),
  
  BILL_PAY_HELP_DESC_MAIN("BillPayCustomerSupport.MainText", "Bill Pay Help Desk"),
  
  // **** S84A *****
  GOOD_FUNDS_S84A_TITLE("GoodFundsS84a.Title", "Note"),
  /**
   * The delivery windows are literal words in the text. Nothing here computes them, so they stay
   * as written regardless of how payments are actually scheduled elsewhere.
   */
  GOOD_FUNDS_S84A_FIRST_TEXT("GoodFundsS84a.FirstText", "For your security we are validating your bank account, and this payment will be delivered in 4-6 days."),
  GOOD_FUNDS_S84A_SECOND_TEXT("GoodFundsS84a.SecondText", "Once your account is validated, future payments will be delivered in only 1-2 days."),
  GOOD_FUNDS_S84A_BUTTON_TEXT("GoodFundsS84a.ButtonText", "OK"),
  
  // **** S42A *****
  GOOD_FUNDS_S42A_TITLE("GoodFundsS42a.Title", "Please fix your bank account"),
  GOOD_FUNDS_S42A_FIRST_TEXT("GoodFundsS42a.FirstText", "There was a problem with the routing or account number for this bank account."),
  /**
   * The {number} token, shared with the S41 texts below, is left in place by getText. Every
   * constant that carries it relies on its caller to replace the token.
   */
  GOOD_FUNDS_S42A_SECOND_TEXT("GoodFundsS42a.SecondText", "Call Check Support to resolve this issue: {number}."),
  GOOD_FUNDS_S42A_BUTTON_LATER_TEXT("GoodFundsS42a.ButtonLaterText", "Later"),
  GOOD_FUNDS_S42A_BUTTON_FIX_TEXT("GoodFundsS42a.ButtonFixText", "Fix"),
  
  // **** S41D *****
  GOOD_FUNDS_S41D_TITLE("GoodFundsS41d.Title", "Attention"),
  GOOD_FUNDS_S41D_FIRST_TEXT("GoodFundsS41d.FirstText", "This bank account has been blocked from making payments with Bill Pay."),
  GOOD_FUNDS_S41D_SECOND_TEXT("GoodFundsS41d.SecondText", "Call Check Support to resolve this issue: {number}."),
  GOOD_FUNDS_S41D_BUTTON_LATER_TEXT("GoodFundsS41d.ButtonLaterText", "Later"),
  GOOD_FUNDS_S41D_BUTTON_CALL_TEXT("GoodFundsS41d.ButtonCallText", "Call Support"),
  
  // **** S41C *****
  GOOD_FUNDS_S41C_TITLE("GoodFundsS41c.Title", "Attention"),
  GOOD_FUNDS_S41C_FIRST_TEXT("GoodFundsS41c.FirstText", "This bank account is invalid and cannot be used to make payments."),
  GOOD_FUNDS_S41C_SECOND_TEXT("GoodFundsS41c.SecondText", "Please choose another bank account to use Bill Pay."),
  /**
   * "OK" is also the text of the plain OK constant declared later. They are separate constants
   * under separate keys, so editing one does not change the other.
   */
  GOOD_FUNDS_S41C_BUTTON_OK_TEXT("GoodFundsS41c.ButtonOkText", "OK"),
  
  // **** S41B *****
  GOOD_FUNDS_S41B_TITLE("GoodFundsS41b.Title", "Attention"),
  GOOD_FUNDS_S41B_FIRST_TEXT("GoodFundsS41b.FirstText", "Your account was invalid the last time you made a payment."),
  GOOD_FUNDS_S41B_SECOND_TEXT("GoodFundsS41b.SecondText", "Please choose another bank account to use Bill Pay."),
  /**
   * Unlike its S41B neighbours, this constant's key uses the GoodFundsS41d prefix, so a key lookup
   * needs "GoodFundsS41d.ThirdText". No S41D constant declares that key, so the map holds it
   * without a clash.
   */
  GOOD_FUNDS_S41B_THIRD_TEXT("GoodFundsS41d.ThirdText", "Call Check Support to resolve this issue: {number}."),
  GOOD_FUNDS_S41B_BUTTON_LATER_TEXT("GoodFundsS41b.ButtonLaterText", "Later"),
  GOOD_FUNDS_S41B_BUTTON_CALL_TEXT("GoodFundsS41b.ButtonCallText", "Call Support"),
  
  // **** S41A *****
  GOOD_FUNDS_S41A_TITLE("GoodFundsS41a.Title", "Attention"),
  GOOD_FUNDS_S41A_FIRST_TEXT("GoodFundsS41a.FirstText", "You did not have enough money in your bank account the last time you made a payment."),
  /**
   * {amount} is a named token, not an index. java.text.MessageFormat accepts only numeric argument
   * indices, so callers must replace this token by their own means.
   */
  GOOD_FUNDS_S41A_SECOND_TEXT("GoodFundsS41a.SecondText", "As a result you owe Check {amount}."),
  GOOD_FUNDS_S41A_THIRD_TEXT("GoodFundsS41a.ThirdText", "Call Check Support to resolve this issue: {number}."),
  GOOD_FUNDS_S41A_BUTTON_LATER_TEXT("GoodFundsS41a.ButtonLaterText", "Later"),
  GOOD_FUNDS_S41A_BUTTON_CALL_TEXT("GoodFundsS41a.ButtonCallText", "Call Support"),
  
  // GoodFundsNewOrder landmine
  GOOD_FUNDS_NEW_ORDER_TITLE("GoodFundsNewOrder.Title", "Late payment warning"),
  GOOD_FUNDS_NEW_ORDER_FIRST_TEXT("GoodFundsNewOrder.FirstText", "This is your first payment from your checking account, so it will take longer to post."),
  GOOD_FUNDS_NEW_ORDER_SECOND_TEXT("GoodFundsNewOrder.SecondText", "Check needs 3-5 business days to verify your account."),
  GOOD_FUNDS_NEW_ORDER_THIRD_TEXT("GoodFundsNewOrder.ThirdText", "Are you sure you want to use your checking account?"),
  
  /**
   * These Yes/No texts match the later YES and NO constants, yet each has its own key. Lookups of
   * "YES" return the later constant, never this one.
   */
  GOOD_FUNDS_NEW_ORDER_BUTTON_YES("GoodFundsNewOrder.ButtonYes", "Yes"),
  GOOD_FUNDS_NEW_ORDER_BUTTON_NO("GoodFundsNewOrder.ButtonNo", "No"),
  
  	// S90 Strings
  	S90_CANCEL_TEXT_FIRST_LINE("S90Cancel.CancelText1", "You can {cancel} any time"),
  	S90_CANCEL_TEXT_FIRST_LINE_INNER("S90Cancel.CancelText1Inner", "cancel this payment"),
  	/**
  	 * {date} stays literal in the stored text, as with the other named tokens. The same token
  	 * appears again in the too-late dialog text below.
  	 */
  	S90_CANCEL_TEXT_SECOND_LINE("S90Cancel.CancelText2", "before {date}"),
  	
  	// S92 Strings
  	S92_CANCEL_DIALOG_TITLE("S92CancelDialog.TitleText", "Are you sure you want to cancel this payment?"),
  	S92_CANCEL_DIALOG_FIRST_TEXT("S92CancelDialog.FirstText", "Note: If you cancel this payment, you will not be charged the service fee."),
  	S92_CANCEL_DIALOG_BUTTON_NO("S92CancelDialog.ButtonNoText", "No"),
  	/**
  	 * The apostrophe here is a single ASCII character, unlike the doubled apostrophes in the
  	 * card-reward texts further down.
  	 */
  	S92_CANCEL_DIALOG_BUTTON_YES("S92CancelDialog.ButtonYesText", "Yes, I'm sure"),
  	S92_CANCELING_DIALOG_TEXT("S92CancelingDialog.Text", "Canceling Payment..."),
  	
  	S92_CANCEL_TOO_LATE_DIALOG_TITLE("S92CancelTooLateDialog.TitleText", "Sorry"),
  	S92_CANCEL_TOO_LATE_DIALOG_FIRST_TEXT("S92CancelTooLateDialog.FirstText", "It is now after {date} and this payment has already been sent."),
  	S92_CANCEL_TOO_LATE_DIALOG_SECONDT_TEXT("S92CancelTooLateDialog.SecondText", "You can no longer cancel this payment."),
  	S92_CANCEL_TOO_LATE_DIALOG_BUTTON_DONE("S92CancelTooLateDialog.ButtonDoneText", "Done"),
  	
  	S92_CANCEL_ERROR_DIALOG_TITLE("S92CancelErrorDialog.TitleText", "Sorry"),
  	S92_CANCEL_ERROR_DIALOG_FIRST_TEXT("S92CancelErrorDialog.FirstText", "We cannot cancel this payment at this time."),
  	S92_CANCEL_ERROR_DIALOG_BUTTON_DONE("S92CancelErrorDialog.ButtonDoneText", "Done"),
  	/**
  	 * The {number} token sits at the end after a space, so replacing it with a phone string
  	 * produces a label followed directly by that number.
  	 */
  	S92_CANCEL_ERROR_DIALOG_CHECK_SUPPORT("S92CancelErrorDialog.PageOnceSupportText", "Check Support {number}"),
  	/**
  	 * Shares its key with GOOD_FUNDS_NSF_LANDMINE_PHONE_NUMBER, which is declared later. The
  	 * static block overwrites this entry, so getReplaceableText("GoodFundsNSF.PhoneNumber")
  	 * returns that later constant and never this one, which stays reachable only by its Java name.
  	 */
  	S92_CANCEL_ERROR_DIALOG_CHECK_SUPPORT_PHONE_NUMBER("GoodFundsNSF.PhoneNumber", "1-800-555-0100"),
  	
  	// *****************************************
  	// *         <<<Local Bill Strings>>>      *
  	// *****************************************  
  	LOCAL_BILLS_CLOSE_BUTTON("LocalBillsLandMine.CloseButton", "Close"),
  	/**
  	 * This text and the next form two separate lines. Each must be fetched and placed on its own,
  	 * since neither contains the other.
  	 */
  	LOCAL_BILLS_MAIN_TEXT_FIRST_LINE("LocalBillsLandMine.MainText", "Don't send a check."),
  	LOCAL_BILLS_MAIN_TEXT_SECOND_LINE("LocalBillsLandMine.SecondText", "Now you can pay this bill through Check!"),
  	
  	// Payer info strings  
  	LOCAL_BILLS_S38A_FIRST_EDIT_BOX("LocalBillsS38A.FirstText", "Your first name"),
  	LOCAL_BILLS_S38A_SECOND_EDIT_BOX("LocalBillsS38A.SecondText", "Your last name"),  
  	LOCAL_BILLS_S38A_PHONE_EDIT_BOX("LocalBillsS38A.PhoneText", "Your phone number"),
  	LOCAL_BILLS_S38A_PHONE_EMPTY_ERROR("LocalBillsS38A.PhoneEmptyError", "A phone number is required to allow the business to contact you. Please try again."),
  	/**
  	 * The key is the constant name itself, rather than the dotted LocalBillsS38A form its
  	 * neighbours use. It is looked up as
  	 * "A_10_DIGIT_PHONE_NUMBER_INCLUDING_AREA_CODE_IS_REQUIRED".
  	 */
  	A_10_DIGIT_PHONE_NUMBER_INCLUDING_AREA_CODE_IS_REQUIRED("A_10_DIGIT_PHONE_NUMBER_INCLUDING_AREA_CODE_IS_REQUIRED", "A 10-digit phone number including area code is required to allow the business to contact you."),
  	LOCAL_BILLS_S38A_FIRST_EMPTY_ERROR("LocalBillsS38A.FirstNameEmptyError", "Your first name is required to show who sent this payment. Please try again."),
  	LOCAL_BILLS_S38A_FIRST_INVALID_ERROR("LocalBillsS38A.FirstNameInvalidError", "Your first name contains bad characters. Please try again."), 
  	LOCAL_BILLS_S38A_LAST_EMPTY_ERROR("LocalBillsS38A.LastNameEmptyError", "Your last name is required to show who sent this payment. Please try again."),
  	LOCAL_BILLS_S38A_LAST_INVALID_ERROR("LocalBillsS38A.LastNameInvalidError", "Your last name contains bad characters. Please try again."),
  	LOCAL_BILLS_S38A_GREEN_LABEL("LocalBillsS38A.GreenLabel", "Enter your contact information"),
  	
  	// Payee info strings
  	LOCAL_BILLS_S38B_NAME_EDIT_BOX("LocalBillsS38B.NameText", "Name of the business, group, or person receiving your payment"),
  	/**
  	 * Also keyed by its own constant name inside a dotted-key group. Lookups by
  	 * "LocalBillsS38B..." for this field find nothing.
  	 */
  	RECIPIENT_S_CONTACT_INFO_EMAIL_ADDRESS_OR_CELLPHONE("RECIPIENT_S_CONTACT_INFO_EMAIL_ADDRESS_OR_CELLPHONE", "Recipient's contact info (email address or cellphone #)"),
  	LOCAL_BILLS_S38B_HEADER("LocalBillsS38B.HeaderText", "Send payment to:"),
  	LOCAL_BILLS_S38B_NAME_EMPTY_ERROR("LocalBillsS38B.NameEmptyError", "Please provide the name of the business receiving this payment."),
  	LOCAL_BILLS_S38B_EMAIL_EMPTY_ERROR("LocalBillsS38B.EmailEmptyError", "Please provide an email address or cellphone # where we can contact the recipient"),
  	LOCAL_BILLS_S38B_EMAIL_SAMEASUSER_ERROR("LocalBillsS38B.EmailSameAsUserError", "Please enter the email address of the recipient."),  
  	LOCAL_BILLS_S38B_PHONE_EMPTY_ERROR("LocalBillsS38B.PhoneEmptyError", "Please provide the business' phone number where they will collect your payment."),
  	LOCAL_BILLS_S38B_GREEN_LABEL("LocalBillsS38B.GreenLabel", "Who is going to receive your payment?"),  
  	
  	// Amount info strings   
  	LOCAL_BILLS_S38C_GREEN_LABEL("LocalBillsS38C.GreenLabel", "Provide details about your payment"),  
  	LOCAL_BILLS_S38C_HEADER_LABEL("LocalBillsS38C.HeaderText", "What is this payment for?"),
  	/**
  	 * The example phrase is stored as fixed text. Nothing here builds it from user data.
  	 */
  	LOCAL_BILLS_S38C_DESCRIPTION_LABEL("LocalBillsS38C.DescriptionText", "Example: June rent for apartment #67"),
  	LOCAL_BILLS_S38C_NOTE_LABEL("LocalBillsS38C.NoteText", "Note: This information will be sent along with your payment"),
  	/**
  	 * Same words as PROCESSING further down, under a different key, so the two can be changed
  	 * independently through setText.
  	 */
  	LOCAL_BILLS_S38C_PROCESSING("LocalBillsS38C.Processing", "Processing..."),
  	LOCAL_BILLS_S38C_DESCRIPTION_EMPTY_ERROR("LocalBillsS38C.DescriptionEmptyError", "Please provide a payment description to tell the business what you are paying for."),

  	// Set Payment Activity Strings  	
    SET_PAYMENT_ACTIVITY_SIVUVATOR_TEXT("SetPaymentActivity.SivuvatorText", "Processing…"),

  	// Good funds landmine strings  	
    // NSF landmine
	GOOD_FUNDS_NSF_LANDMINE_MAIN_TEXT("GoodFundsNSF.MainText", "You did not have enough money in your bank account the last time you made a payment:"),
	GOOD_FUNDS_NSF_LANDMINE_FIRST_BULLET("GoodFundsNSF.FirstBullet", "As a result you owe Check {amount}."),
	GOOD_FUNDS_NSF_LANDMINE_SECOND_BULLET("GoodFundsNSF.SecondBullet", "Call Check Support to resolve this issue: "),
	/**
	 * Declared after S92_CANCEL_ERROR_DIALOG_CHECK_SUPPORT_PHONE_NUMBER with the same key. This is
	 * therefore the constant a key lookup returns, because the static block puts it last.
	 */
	GOOD_FUNDS_NSF_LANDMINE_PHONE_NUMBER("GoodFundsNSF.PhoneNumber", "1-800-555-0100"),  
	/**
	 * The NSF, bad and invalid landmine groups each declare their own "money" and phone constants
	 * with equal texts. Keys differ by the GoodFundsNSF, GoodFundsBad and GoodFundsInvalid
	 * prefixes, so all three stay in the map.
	 */
	GOOD_FUNDS_NSF_LANDMINE_MONEY("GoodFundsNSF.Money", "money"),
	GOOD_FUNDS_NSF_LANDMINE_GREEN_LABEL("GoodFundsNSF.GreenLabel", "Please contact us"),
	
	// bad funds landmine
	GOOD_FUNDS_BAD_LANDMINE_MAIN_TEXT("GoodFundsBad.MainText", "Your bank account was invalid the last time you made a payment:"),
	GOOD_FUNDS_BAD_LANDMINE_FIRST_BULLET("GoodFundsBad.FirstBullet", "As a result you owe Check {amount}."),
	GOOD_FUNDS_BAD_LANDMINE_SECOND_BULLET("GoodFundsBad.SecondBullet", "Call Check Support to resolve this issue: "),
	GOOD_FUNDS_BAD_LANDMINE_PHONE_NUMBER("GoodFundsBad.PhoneNumber", "1-800-555-0100"),
	GOOD_FUNDS_BAD_LANDMINE_MONEY("GoodFundsBad.Money", "money"),
	GOOD_FUNDS_BAD_LANDMINE_GREEN_LABEL("GoodFundsBad.GreenLabel", "Please contact us"),

	// invalid funds landmine
	GOOD_FUNDS_INVALID_LANDMINE_MAIN_TEXT("GoodFundsInvalid.MainText", "We noticed you made a bill payment using a bank account with an incorrect routing number or account number."),
  	GOOD_FUNDS_INVALID_LANDMINE_FIRST_BULLET("GoodFundsInvalid.FirstBullet", "As a result you owe Check {amount}."),
  	GOOD_FUNDS_INVALID_LANDMINE_SECOND_BULLET_A("GoodFundsInvalid.SecondBulletA", "Please fix this bank account to continue using Check."),
  	GOOD_FUNDS_INVALID_LANDMINE_SECOND_BULLET_B("GoodFundsInvalid.SecondBulletB", "Or, call Check Support to resolve this issue: "),
  	GOOD_FUNDS_INVALID_LANDMINE_PHONE_NUMBER("GoodFundsInvalid.PhoneNumber", "1-800-555-0100"),  
  	/**
  	 * The key ends in Message although the constant name ends in BUTTON. Lookups go by the key, so
  	 * "GoodFundsInvalid.Button" returns null.
  	 */
  	GOOD_FUNDS_INVALID_LANDMINE_BUTTON("GoodFundsInvalid.Message", "Fix"),
  	GOOD_FUNDS_INVALID_LANDMINE_MONEY("GoodFundsInvalid.Money", "money"),
  	GOOD_FUNDS_INVALID_LANDMINE_GREEN_LABEL("GoodFundsInvalid.GreenLabel", "Please fix your bank account"),

  	//OneUX Add account strings
  	LINK_ACCOUNTS("OneUX.AddAccountTitle", "Link Accounts"),
	/**
	 * The leading "1." is part of the stored text. Nothing in this enum numbers steps, so
	 * renumbering means editing the text.
	 */
	FIND_YOUR_BANK("OneUX.Screen61.Stage1Text", "1.Find your bank"),

	FIND_YOUR_CREDIT_CARD("OneUX.Screen51.Stage1Text", "1.Find your credit card"), 

	/**
	 * These four keys are plain CamelCase words with neither dots nor underscores.
	 * getReplaceableText("LINKING_YOUR_ACCOUNT") returns null; "LinkingYourAccount" is the key.
	 */
	LINKING_YOUR_ACCOUNT("LinkingYourAccount", "Linking your account"),
	FINDING_ACCOUNT("FindingAccount", "Finding account"),
	RETRIEVING_DATA("RetrievingData", "Retrieving data"),
	CREATING_PROFILE("CreatingProfile", "Creating profile"),
	DONE_LINKING_ACCOUNTS("DONE_LINKING_ACCOUNTS", "Done linking accounts"),
	WHY_LINK_ACCOUNTS("WHY_LINK_ACCOUNTS", "Why link accounts?"),
	SUCCESS("SUCCESS", "Success!"),
	/**
	 * Uses an indexed {0} token. If passed to java.text.MessageFormat.format, the first argument
	 * replaces it, so an argument of "bank" yields "You have successfully linked your bank
	 * account."
	 */
	YOU_HAVE_SUCCESSFULLY_LINKED_YOUR_0_ACCOUNT("YOU_HAVE_SUCCESSFULLY_LINKED_YOUR_0_ACCOUNT", "You have successfully linked your {0} account."),
	/**
	 * The {0} token runs straight into the next word with no space between. An argument meant to
	 * stand apart must carry its own trailing space, or the two words are joined when formatted.
	 */
	HERE_IS_HOW_YOU_COMPARE_TO_THE_AVERAGE_0_CHECK_USER("HERE_IS_HOW_YOU_COMPARE_TO_THE_AVERAGE_0_CHECK_USER", "Here is how you compare to the average {0}Check user:"),
	ARE_YOU_SURE("ARE_YOU_SURE", "Are you sure?"),
	YES_SKIP("YES_SKIP", "Yes, skip"),
	LINK("LINK", "Link"),
	/**
	 * The key starts with a CHECK_ prefix while the constant name starts with a different prefix.
	 * The same applies to the two lines below and to the file-cabinet, support and verify-account
	 * constants later on. Key lookups use the CHECK_ form; valueOf uses the name.
	 */
	PAGEONCE_NOTIFIES_YOU_WHEN_YOU_HAVE_BEEN_CHARGED_CREDIT_CARD("CHECK_NOTIFIES_YOU_WHEN_YOU_HAVE_BEEN_CHARGED_CREDIT_CARD", "Check notifies you when you have been charged credit card fees, when you have large transactions on your card and when you experience a change to your card’s terms."),
	PAGEONCE_NOTIFIES_YOU_WHEN_YOU_GO_INTO_OVERDRAFT("CHECK_NOTIFIES_YOU_WHEN_YOU_GO_INTO_OVERDRAFT", "Check notifies you when you go into overdraft, have been charged a bank fee and when you receive a large deposit."),
	PAGEONCE_TRACKS_YOUR_VOICE("CHECK_TRACKS_YOUR_VOICE", "Check tracks your voice, text and data usage. It also notifies you when you have been charged cellular fees."),
	SKIP_CREDIT_CARD("SKIP_CREDIT_CARD", "Skip Credit Card"),
	SKIP_BANK_ACCOUNT("SKIP_BANK_ACCOUNT", "Skip Bank Account"),
	SKIP_CELLULAR_ACCOUNT("SKIP_CELLULAR_ACCOUNT", "Skip Cellular Provider"),
	YOU_CAN_ONLY_USE_CHECK_IF_YOU_ADD_AN_ACCOUNT("YOU_CAN_ONLY_USE_CHECK_IF_YOU_ADD_AN_ACCOUNT", "You can only use Check  if you add an account."),
	YES("YES", "Yes"),
	NO("NO", "No"),

	UPDATING_FILE_CABINET_SETTINGS("UPDATING_FILE_CABINET_SETTINGS", "Updating File Cabinet settings..."),
	FILE_CABINET_DISABLED("FILE_CABINET_DISABLED", "File Cabinet Disabled"),
	YOU_CAN_ENABLE_FILE_CABINET_AT_ANY_TIME_FROM_THE_SETTINGS_MENU("YOU_CAN_ENABLE_FILE_CABINET_AT_ANY_TIME_FROM_THE_SETTINGS_MENU", "You can enable File Cabinet at any time from the settings menu."),
	OK("OK", "OK"),
	FILE_CABINET_ENABLED("FILE_CABINET_ENABLED", "File Cabinet Enabled"),
	STARTING_ON_YOUR_NEXT_BILLING_CYCLE_CHECK_WILL_STORE_YOUR_MONTHLY_STATEMENTS_HERE("STARTING_ON_YOUR_NEXT_BILLING_CYCLE_CHECK_WILL_STORE_YOUR_MONTHLY_STATEMENTS_HERE", "Starting on your next billing cycle, Check will store your monthly statements here."),
	OOPS("OOPS", "Oops"),
	WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER("WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER", "We are currently experiencing some difficulties with completing this action. Please try again later."),

	FILE_CABINET("FILE_CABINET", "File Cabinet"),
	/**
	 * BILL_HISTORY and BILLS_HISTORY are distinct keys with distinct texts. A lookup must match
	 * the singular or plural exactly, or it lands on the other constant.
	 */
	BILL_HISTORY("BILL_HISTORY", "Bill History"),
	MONTHLY_BILL_STATEMENTS("MONTHLY_BILL_STATEMENTS", "Monthly bill statements"),
	BILLS_HISTORY("BILLS_HISTORY", "Bills History"),
	BILLS_DUE_MONTH_TO_MONTH("BILLS_DUE_MONTH_TO_MONTH", "Bills due month-to-month"),
	REPORTS("REPORTS", "Reports"),
	SHARE_WITH_A_FRIEND("SHARE_WITH_A_FRIEND", "Share with a friend"),
	/**
	 * Contains an HTML line-break tag. It becomes a break only when the text is rendered as HTML;
	 * shown as plain text, the tag appears literally.
	 */
	SAY_GOODBYE_TO_LATE_FEES_WITH_BR_AUTOMATIC_BILL_TRACKING("SAY_GOODBYE_TO_LATE_FEES_WITH_BR_AUTOMATIC_BILL_TRACKING", "Say goodbye to late fees with<br>automatic bill tracking."),
	NO_THANKS("NO_THANKS", "No, thanks"),
	NEW("NEW", "New!"),
	PAGEONCE_FILE_CABINET("CHECK_FILE_CABINET", "Check File Cabinet"),
	PAGEONCE_FILE_CABINET_STORES_YOUR_MONTHLY_BILL_STATEMENTS_FOR_CONVENIENT_ON_THE_GO_ACCESS("CHECK_FILE_CABINET_STORES_YOUR_MONTHLY_BILL_STATEMENTS_FOR_CONVENIENT_ON_THE_GO_ACCESS", "Check File Cabinet stores your monthly bill statements for convenient, on-the-go-access."),

	ENABLE_FILE_CABINET_NOW_FOR_FREE("ENABLE_FILE_CABINET_NOW_FOR_FREE", "Enable File Cabinet now - for free!"),
	/**
	 * Mixes a line-break tag and an anchor element in one string. Only an HTML-aware view turns
	 * these into a break and a link; elsewhere the raw markup is displayed.
	 */
	PAGEONCE_SUPPORT_BR_1_888_536_4801_OR_A_HREF_MAILTO_SUPPORT("CHECK_SUPPORT_BR_1_888_536_4801_OR_A_HREF_MAILTO_SUPPORT", "Check Support<br>1-800-555-0100 or <a href=\"\">support@app.example</a>"),
	SUPPORT_CHECK_COM("SUPPORT_CHECK_COM", "support@app.example"),
	AUTO_PAY_ON("AUTO_PAY_ON", "Auto Pay: On"),
	MARK_AS_PAID("MARK_AS_PAID", "Mark as Paid"),
	PAID("PAID", "Paid"),
	OPENING_YOUR_STATEMENT("OPENING_YOUR_STATEMENT", "Opening your statement..."),
	PROCESSING("PROCESSING", "Processing..."),
	FETCHING("FETCHING", "Fetching..."),
	TERMS_OF_SERVICES("TERMS_OF_SERVICES", "Terms of Services"),
	PRIVACY_POLICY("PRIVACY_POLICY", "Privacy Policy (April 2014)"),
	PAY_A_BILL("PAY_A_BILL", "Pay a bill"),
	/**
	 * Three embedded \n characters split this text into four lines wherever newlines are honoured.
	 * A view that ignores newlines runs the lines together.
	 */
	ACCOUNT_LIST_EMPTY_TEXT("ACCOUNT_LIST_EMPTY_TEXT", "See your money & bills neatly\norganized & updated in one place!\nLink your bank account,\ncredit card or bill."),
	PAY_ANYONE("PAY_ANYONE", "Pay Anyone"),
	PAY_ANYONE_TILE("PAY_ANYONE_TILE", "Pay anyone"),
	PAY_ANYONE_BUTTON__PAY("PAY_ANYONE_BUTTON__PAY", "Pay"),
	PAY_ANYONE_BUTTON__ANY_ONE("PAY_ANYONE_BUTTON__ANY_ONE", "Anyone"),
	BIG_BILLER("BIG_BILLER", "Big biller"),
	AT_T_DIREC_TV_VERIZON_GEICO_ETC("AT_T_DIREC_TV_VERIZON_GEICO_ETC", "AT&T, DirecTV, Verizon, Geico, etc."),
	SMALL_BILLER("SMALL_BILLER", "Small biller"),
	YOUR_RENT_GYM_TUTOR_DAYCARE_LEAGUE_ETC("YOUR_RENT_GYM_TUTOR_DAYCARE_LEAGUE_ETC", "Your rent, gym, tutor, daycare, league, etc."),
	NEXT("NEXT", "Next"),
	SIGN_UP("SIGN_UP", "Sign Up"),
	WARNING("WARNING", "Warning:"),
	ONE_TIME_SETUP_ENTER_YOUR_BANK_INFORMATION("ONE_TIME_SETUP_ENTER_YOUR_BANK_INFORMATION", "One-time setup: Enter your bank information"),
	NOT_ON_THIS_LIST("NOT_ON_THIS_LIST", "Not on this list"),
	CANT_SET_TO_PAST_DATE("CANT_SET_TO_PAST_DATE", "Can't set to past date"),
	CHOOSE_CARD_METHOD_HEADER("CHOOSE_CARD_METHOD_HEADER", "One-time setup: Enter your card info"),
	CHOOSE_CARD_METHOD_GENERAL_ERROR("CHOOSE_CARD_METHOD_GENERAL_ERROR", "We couldn't read the card information"),
	CHOOSE_CARD_METHOD_DATE_ERROR("CHOOSE_CARD_METHOD_DATE_ERROR", "You must enter expiration date"),
	CHOOSE_CARD_METHOD_SCAN_CARD_TIMEOUT_DIALOG_TITLE("CHOOSE_CARD_METHOD_SCAN_CARD_TIMEOUT_DIALOG_TITLE", "Scan timed out"),
	CHOOSE_CARD_METHOD_SCAN_CARD_TIMEOUT_DIALOG_BODY("CHOOSE_CARD_METHOD_SCAN_CARD_TIMEOUT_DIALOG_BODY", "We were unable to scan your card. Please try again or enter your information manually."),
	
	ENTER_YOUR_BANK_INFORMATION("ENTER_YOUR_BANK_INFORMATION", "Enter your bank information"),
	ENTER_YOUR_CARD_INFORMATION("ENTER_YOUR_CARD_INFORMATION", "Enter your card information"),
	ENTER_YOUR_CREDIT_CARD_INFORMATION("ENTER_YOUR_CREDIT_CARD_INFORMATION", "Enter your credit card information"),
	ENTER_YOUR_DEBIT_CARD_INFORMATION("ENTER_YOUR_DEBIT_CARD_INFORMATION", "Enter your debit card information"),
	DEBIT_OR_CREDIT_CARD_NUMBER("DEBIT_OR_CREDIT_CARD_NUMBER", "Debit or Credit Card Number"),
	PLEASE_ENTER_A_VALID_EMAIL_ADDRESS_OR_10_DIGIT_US_PHONE_NUMBER("PLEASE_ENTER_A_VALID_EMAIL_ADDRESS_OR_10_DIGIT_US_PHONE_NUMBER", "Please enter a valid email address or 10-digit US phone number."),
	PAYMENT_DUE("PAYMENT_DUE", "Payment due"),
	STATEMENT_BALANCE("STATEMENT_BALANCE", "Statement balance"),
	MINIMUM_DUE("MINIMUM_DUE", "Minimum due"),
	OTHER_AMOUNT("OTHER_AMOUNT", "Other amount"),
	AMOUNT_TO_PAY("AMOUNT_TO_PAY", "Amount to pay"),
	ENTER_YOUR_CREDIT_CARD_SECURITY_CODE("ENTER_YOUR_CREDIT_CARD_SECURITY_CODE", "Enter your credit card security code"),

	ENTER_YOUR_DEBIT_CARD_SECURITY_CODE("ENTER_YOUR_DEBIT_CARD_SECURITY_CODE", "Enter your debit card security code"),
	ENTER_YOUR_CARD_SECURITY_CODE("ENTER_YOUR_CARD_SECURITY_CODE", "Enter your card security code"),

	CONTACTING_CREDIT_PROVIDER("CONTACTING_CREDIT_PROVIDER", "Contacting credit provider"),
	
	CONTACTING_BANK("CONTACTING_BANK", "Contacting bank"),
	CONTACTING_CARD_PROVIDER("CONTACTING_CARD_PROVIDER", "Contacting card provider"),
	CREDIT_CARD_ACCOUNT_VERIFIED("CREDIT_CARD_ACCOUNT_VERIFIED", "Credit card account verified"),
	DEBIT_CARD_ACCOUNT_VERIFIED("DEBIT_CARD_ACCOUNT_VERIFIED", "Debit card account verified"),
	CARD_ACCOUNT_VERIFIED("CARD_ACCOUNT_VERIFIED", "Card account verified"),
	VERIFYING_YOUR_CREDIT_CARD("VERIFYING_YOUR_CREDIT_CARD", "Verifying your credit card..."),
	VERIFYING_YOUR_DEBIT_CARD("VERIFYING_YOUR_DEBIT_CARD", "Verifying your debit card..."),
	VERIFYING_YOUR_CARD("VERIFYING_YOUR_CARD", "Verifying your card..."),
	YOU_MUST_ENTER_YOUR_CREDIT_CARD_SECURITY_CODE("YOU_MUST_ENTER_YOUR_CREDIT_CARD_SECURITY_CODE", "You must enter your credit card security code."),
	YOU_MUST_ENTER_YOUR_DEBIT_CARD_SECURITY_CODE("YOU_MUST_ENTER_YOUR_DEBIT_CARD_SECURITY_CODE", "You must enter your debit card security code."),
	YOU_MUST_ENTER_YOUR_CARD_SECURITY_CODE("YOU_MUST_ENTER_YOUR_CARD_SECURITY_CODE", "You must enter your card security code."),
	CREDIT_CARD_SECURITY_CODE_MOST_BE_BETWEEN_3_AND_4_DIGITS_LONG("CREDIT_CARD_SECURITY_CODE_MOST_BE_BETWEEN_3_AND_4_DIGITS_LONG", "Credit card security code most be between 3 and 4 digits long."),
	DEBIT_CARD_SECURITY_CODE_MOST_BE_BETWEEN_3_AND_4_DIGITS_LONG("DEBIT_CARD_SECURITY_CODE_MOST_BE_BETWEEN_3_AND_4_DIGITS_LONG", "Debit card security code most be between 3 and 4 digits long."),
	/**
	 * The credit, debit and generic security-code messages are separate constants under separate
	 * keys. Nothing here chooses among them; calling code must pick the one to show.
	 */
	CARD_SECURITY_CODE_MUST_BE_BETWEEN_3_AND_4_DIGITS_LONG("CARD_SECURITY_CODE_MUST_BE_BETWEEN_3_AND_4_DIGITS_LONG", "Card security code must be between 3 and 4 digits long."),
	

	/**
	 * The <u> tags underline the text only when rendered as HTML, as with the other U_-prefixed
	 * constants.
	 */
	U_ADD_NEW_BANK_ACCOUNT_U("U_ADD_NEW_BANK_ACCOUNT_U", "<u>+ Add New Bank Account</u>"),
	U_ADD_NEW_CREDIT_CARD_ACCOUNT_U("U_ADD_NEW_CREDIT_CARD_ACCOUNT_U", "<u>+ Add New Credit Card Account</u>"),
	IN_ORDER_TO_PAY_YOUR_BILL_PLEASE_ADD_A_BANK_ACCOUNT("IN_ORDER_TO_PAY_YOUR_BILL_PLEASE_ADD_A_BANK_ACCOUNT", "In order to pay your bill please add a bank account."),
	IN_ORDER_TO_PAY_YOUR_BILL_PLEASE_ADD_A_CREDIT_CARD_ACCOUNT("IN_ORDER_TO_PAY_YOUR_BILL_PLEASE_ADD_A_CREDIT_CARD_ACCOUNT", "In order to pay your bill please add a credit card account."),
	PAY_BY_DEBIT_OR_CREDIT_CARD("PAY_BY_DEBIT_OR_CREDIT_CARD", "Pay by Debit or Credit Card"),
	PAY_BY_DEBIT_CARD("PAY_BY_DEBIT_CARD", "Pay by Debit Card"),
	PAY_BY_CREDIT_CARD("PAY_BY_CREDIT_CARD", "Pay by Credit Card"),
	PAY_BY_BANK("PAY_BY_BANK", "Pay by Bank"),
	BANKS("BANKS", "Banks"),
	CARDS("CARDS", "Cards"),
	DEBIT_CARDS("DEBIT_CARDS", "Debit Cards"),
	CREDIT_CARDS("CREDIT_CARDS", "Credit Cards"),
	CROSS_PM__PAY_WITH_A_CREDIT_CARD_OR_DEBIT("CROSS_PM__PAY_WITH_A_CREDIT_CARD_OR_DEBIT", "Pay with a debit or credit card"),
	CROSS_PM__PAY_WITH_A_CHECKING_ACCOUNT("CROSS_PM__PAY_WITH_A_CHECKING_ACCOUNT", "Pay with a checking account"),
	CROSS_PM__PAY_WITH_A_DEBIT_CARD("CROSS_PM__PAY_WITH_A_DEBIT_CARD", "Pay with a debit card"),
	CROSS_PM__PAY_WITH_A_CREDIT_CARD("CROSS_PM__PAY_WITH_A_CREDIT_CARD", "Pay with a credit card"),
	PAYMENT_METHODE_TYPES__PAY_BY_DEBIT_CARD("PAYMENT_METHODE_TYPES__PAY_BY_DEBIT_CARD", "Pay by debit card"),
	PAYMENT_METHODE_TYPES__PAY_BY_CREDIT_CARD("PAYMENT_METHODE_TYPES__PAY_BY_CREDIT_CARD", "Pay by credit card"),
	/**
	 * The key drops the PAYMENT_METHODE_TYPES__ prefix, so
	 * getReplaceableText("PAY_WITH_A_CHECKING_ACCOUNT") finds this constant.
	 * CROSS_PM__PAY_WITH_A_CHECKING_ACCOUNT keeps its full name as key, so the two do not collide.
	 */
	PAYMENT_METHODE_TYPES__PAY_WITH_A_CHECKING_ACCOUNT("PAY_WITH_A_CHECKING_ACCOUNT", "Pay with a checking account"),
	PAYMENT_REWARD__TRY_IT_NOW("PAYMENT_REWARD__TRY_IT_NOW", "Try it now"),
	PAYMENT_REWARD__GET_OFFER("PAYMENT_REWARD__GET_OFFER", "Get Offer"),
	PAYMENT_REWARD__PAY_A_BILL("PAYMENT_REWARD__PAY_A_BILL", "Pay a bill"),
	PAYMENT_REWARD__SMALL_INFO("PAYMENT_REWARD__SMALL_INFO", "*Not available for Small Billers (babysitters, gardener, etc)"),
	PAYMENT_REWARD__SMALL_INFO_CPA_OFFER("PAYMENT_REWARD__SMALL_INFO_CPA_OFFER", "*Complete the offer to get this reward"),
	PAYMENT_REWARD__SMALL_INFO_CPA_RECIEVE("PAYMENT_REWARD__SMALL_INFO_CPA_RECIEVE", "*You will receive this reward after your payment"),
	PAYMENT_REWARD__CLOSE("PAYMENT_REWARD__CLOSE", "<u>Close</u>"),
	/**
	 * The key has a single underscore after PAYMENT_REWARD where the constant name has two. The
	 * same is true of the next line, so a lookup must use "PAYMENT_REWARD_GET" and
	 * "PAYMENT_REWARD_OFF".
	 */
	PAYMENT_REWARD__GET("PAYMENT_REWARD_GET", "Get"),
	PAYMENT_REWARD__OFF("PAYMENT_REWARD_OFF", "Off"),
	/**
	 * The doubled apostrophe follows java.text.MessageFormat quoting. Formatting with
	 * MessageFormat turns it into one apostrophe and replaces {0}, so an argument of "$5" yields
	 * "Pay with a card and we'll pay $5 of your bill". Shown unformatted, both apostrophes appear.
	 */
	PAY_WITH_A_CARD_AND_WE_LL_PAY_0_OF_YOUR_BILL("PAY_WITH_A_CARD_AND_WE_LL_PAY_0_OF_YOUR_BILL", "Pay with a card and we''ll pay {0} of your bill"),
	PAY_WITH_A_CREDIT_CARD_AND_WE_LL_PAY_0_OF_YOUR_BILL("PAY_WITH_A_CREDIT_CARD_AND_WE_LL_PAY_0_OF_YOUR_BILL", "Pay with a credit card and we''ll pay {0} of your bill"),
	PAY_WITH_A_DEBIT_CARD_AND_WE_LL_PAY_0_OF_YOUR_BILL("PAY_WITH_A_DEBIT_CARD_AND_WE_LL_PAY_0_OF_YOUR_BILL", "Pay with a debit card and we''ll pay {0} of your bill"),
	/**
	 * Unlike the three pay-with texts above, this one has no apostrophe. MessageFormat or plain
	 * replacement of {0} gives the same result here.
	 */
	CHECK_PAID_0_OF_THIS_BILL("CHECK_PAID_0_OF_THIS_BILL", "Check paid {0} of this bill"),
	CHECK_WILL_PAY_0_OF_THIS_BILL("CHECK_WILL_PAY_0_OF_THIS_BILL", "Check will pay {0} of this bill"),
	CHOOSE_HOW_TO_PAY_THIS_BILL("CHOOSE_HOW_TO_PAY_THIS_BILL", "Choose how to pay this bill"),
	CHECKING_ACCOUNTS("CHECKING_ACCOUNTS", "Checking Accounts"),
	NEW_CHECKING_ACCOUNT("NEW_CHECKING_ACCOUNT", "New Checking Account"),
	NEW_DEBIT_CARD("NEW_DEBIT_CARD", "New Debit Card"),
	NEW_CREDIT_CARD("NEW_CREDIT_CARD", "New Credit Card"),
	NEW_DEBIT_OR_CREDIT_CARD("NEW_DEBIT_OR_CREDIT_CARD", "New Debit or Credit Card"),
	PAY_WITH_ANY_BANK("PAY_WITH_ANY_BANK", "Pay with Any Bank"),
	AVOID_LATE_FEES_PAY_IT_WITH_CHECK("AVOID_LATE_FEES_PAY_IT_WITH_CHECK", "Avoid late fees, pay it with Check"),
	/**
	 * Two consecutive break tags leave an empty line between the two sentences when rendered as
	 * HTML.
	 */
	THE_NUMBER_YOU_ENTERED_IS_NOT_A_VALID_DEBIT_CARD_NUMBER_BR_BR_PLEASE_TRY_AGAIN("THE_NUMBER_YOU_ENTERED_IS_NOT_A_VALID_DEBIT_CARD_NUMBER_BR_BR_PLEASE_TRY_AGAIN", "The number you entered is not a valid debit card number.<br><br>Please try again."),
	THE_NUMBER_YOU_ENTERED_IS_NOT_A_VALID_CREDIT_CARD_NUMBER_BR_BR_PLEASE_TRY_AGAIN("THE_NUMBER_YOU_ENTERED_IS_NOT_A_VALID_CREDIT_CARD_NUMBER_BR_BR_PLEASE_TRY_AGAIN", "The number you entered is not a valid credit card number.<br><br>Please try again."),
	CARD_NUMBER("CARD_NUMBER", "Card Number"),
	CREDIT_CARD_NUMBER("CREDIT_CARD_NUMBER", "Credit Card Number"),
	DEBIT_CARD_NUMBER("DEBIT_CARD_NUMBER", "Debit Card Number"),
	WHEN_DO_YOU_WANT_TO_PAY("WHEN_DO_YOU_WANT_TO_PAY", "When do you want to pay?"),
	CHOOSE_THE_DATE_WHEN_THE_BILL_SHOULD_BE_PAID("CHOOSE_THE_DATE_WHEN_THE_BILL_SHOULD_BE_PAID", "Choose the date when the bill should be paid"),
	EXPRESS_IT("EXPRESS_IT", "Express it!"),
	SEND_NOW("SEND_NOW", "Send now"),
	PAY_NOW("PAY_NOW", "Pay now"),
	CONFIRM("CONFIRM", "Confirm"),
	SCHEDULE("SCHEDULE", "Schedule"),
	PAY_BILL("PAY_BILL", "Pay Bill"),
	PRIORITY_PAYMENT_BUTTON("PRIORITY_PAYMENT_BUTTON","Priority Payment"),
	SCHEDULE_FOR_LATER("SCHEDULE_FOR_LATER", "Schedule for later"),
	PAGEONCE_NEEDS_TO_VERIFY_THAT_YOUR_BANK_ACCOUNT_IS_READY_FOR_BILL_PAYMENTS("CHECK_NEEDS_TO_VERIFY_THAT_YOUR_BANK_ACCOUNT_IS_READY_FOR_BILL_PAYMENTS", "Check needs to verify that your bank account is ready for bill payments. After that, we will send your payment along immediately.<br><br>Next time you pay with this bank account, the payment will take only 1-2 business days."),
	WHY_WILL_THIS_BILL_BE_LATE("WHY_WILL_THIS_BILL_BE_LATE", "Why will this bill be late?"),
	WHY_GUARENTEED_DELIVERY_HEADER("WHY_GUARENTEED_DELIVERY_HEADER", "Late-fee Protection"),
	WHY_GUARENTEED_DELIVERY_BODY("WHY_GUARENTEED_DELIVERY_BODY", "With Check's Late-fee Protection service, if you are charged any late fees or penalties due to this bill payment not arriving by the due date, just contact our Support team and we will reimburse you the full value of those fees."),
	/**
	 * The one constant in this group whose text carries no words at all.
	 */
	WHY_GUARENTEED_DELIVERY_NOTE("WHY_GUARENTEED_DELIVERY_NOTE", ""),
	NOTE_YOUR_BILLER_MIGHT_ASSESS_A_LATE_FEE("NOTE_YOUR_BILLER_MIGHT_ASSESS_A_LATE_FEE", "Note: Your biller might assess a late fee."),
	IT_TAKES_1_2_BUSINESS_DAYS_FOR_A_PAYMENT_TO_BE_PROCESSED("IT_TAKES_1_2_BUSINESS_DAYS_FOR_A_PAYMENT_TO_BE_PROCESSED", "It takes 1-2 business days for a payment to be processed by your biller.  By then it will be past the due date for this bill."),
	CONFIRM_YOUR_PAYMENT("CONFIRM_YOUR_PAYMENT", "Confirm your payment"),
	SCHEDULE_YOUR_PAYMENT("SCHEDULE_YOUR_PAYMENT", "Schedule your payment"),
	SCHEDULE_YOUR_NEXT_PAYMENT("SCHEDULE_YOUR_NEXT_PAYMENT", "Schedule your next payment"),
	PAYMENT_HUB_BAD_XML_RESULT("PAYMENT_HUB_BAD_XML_RESULT", "We are currently experiencing some difficulties with completing this action. We apologize for the inconvenience."),
	PAYMENT_HUB_UPDATING("PAYMENT_HUB_UPDATING", "Updating..."),
	FROM("FROM", "From:"),
	CONFIRM_PAYMENT_NEW__FROM("CONFIRM_PAYMENT_NEW__FROM", "From"),
	CONFIRM_PAYMENT_NEW__AMOUNT("CONFIRM_PAYMENT_NEW__AMOUNT", "Amount"),
	CONFIRM_PAYMENT_NEW__MIN_PAYMENT("CONFIRM_PAYMENT_NEW__MIN_PAYMENT", "Minimum payment"),
	CONFIRM_PAYMENT_NEW__WHEN("CONFIRM_PAYMENT_NEW__WHEN", "When"),
	//*******************Account Update Email***********************
	
	WRONG_SECOND_PASSCODE("WRONG_SECOND_PASSCODE", "You have typed the wrong passcode"),
	ALERT("ALERT", "Alert"),
	THE_EMAIL_ADDRESS_FOR_YOUR_CHECK_ACCOUNT_IS_INCORRECT("THE_EMAIL_ADDRESS_FOR_YOUR_CHECK_ACCOUNT_IS_INCORRECT", "The email address for your " + APP_NAME.getText() + " account is incorrect:"),
	PLEASE_CORRECT_YOUR_EMAIL_ADDRESS("PLEASE_CORRECT_YOUR_EMAIL_ADDRESS", "Please correct your email address so we can send you important account-related updates and notifications."),
	FIX_NOW("FIX_NOW", "Fix Now"),
	
    SET_PAYMENT_METHOD("SET_PAYMENT_METHOD", "Set payment method"),
    LOADING("LOADING", "Loading"),
    
    /**
     * The key reverses the word order of the constant name, so the lookup string is
     * "SUPPORT_EMAIL_HTML".
     */
    HTML_SUPPORT_EMAIL("SUPPORT_EMAIL_HTML", "<a href=\"\">support@app.example</a>"),
    HTML_TERMS_OF_SERVICE("HTML_TERMS_OF_SERVICE", "By signing up, you agree to the Check <a href=\"http://app.example/mobile_terms.html\">terms of service</a> and <a href=\"http://app.example/mobile_privacy.html\">privacy policy</a>."),

    SECURITY_SETTINGS_TITLE("SECURITY_SETTINGS_TITLE", APP_NAME.getText() + " Security Settings"),
    LIMIT_CHECK_TO_THIS_DEVICE("LIMIT_CHECK_TO_THIS_DEVICE", "Limit " + APP_NAME.getText() + " to this Device"),
    /**
     * APP_NAME's text lands inside the <u> element, so it is underlined together with the rest
     * when rendered as HTML.
     */
    HTML_LEARN_MORE_ABOUT_CHECK_SECURITY("HTML_LEARN_MORE_ABOUT_CHECK_SECURITY", "<u>Learn more about " + APP_NAME.getText() + " Security...</u>"),
    ENTER_YOUR_CHECK_PASSWORD("ENTER_YOUR_CHECK_PASSWORD", "Enter your " + APP_NAME.getText() + " password:"),
    THIS_IS_NOT_YOUR_CHECK_PASSWORD_TRY_AGAIN("THIS_IS_NOT_YOUR_CHECK_PASSWORD_TRY_AGAIN", "This is not your " + APP_NAME.getText() + " password. Please try again."),
    AUTOMATICALLY_LOGIN_TO_YOUR_ACCOUNT_WHEN("AUTOMATICALLY_LOGIN_TO_YOUR_ACCOUNT_WHEN", "Automatically login to your account when opening " + APP_NAME.getText() + " on this device."),
    YOU_WILL_BE_LOGGED_IN_AUTOMATICALLY("YOU_WILL_BE_LOGGED_IN_AUTOMATICALLY", "You will be logged in automatically when opening " + APP_NAME.getText() + " on this device."),
    YOU_WILL_NOT_BE_LOGGED_IN_AUTOMATICALLY("YOU_WILL_NOT_BE_LOGGED_IN_AUTOMATICALLY", "You will not be logged in automatically when opening " + APP_NAME.getText() + " on this device."),
    THIS_DEVICE_IS_REGISTERED_EXCLUSIVE("THIS_DEVICE_IS_REGISTERED_EXCLUSIVE", "This device is already registered as the exclusive mobile device allowed to access your " + APP_NAME.getText() + " account."),
    LIMIT_DEVICE_TO_ACCESS_ONLY_THIS("LIMIT_DEVICE_TO_ACCESS_ONLY_THIS", "Limit the access to your " + APP_NAME.getText() + " account to only this mobile device."),
    MUST_BE_CONNECTED_TO_OPERATE("MUST_BE_CONNECTED_TO_OPERATE", APP_NAME.getText() + " must be connected to the internet in order to operate."),
    /**
     * Uses carriage-return plus newline pairs and ends with one, so the text carries a trailing
     * line break. Splitting on \n alone leaves a stray \r at the end of each piece.
     */
    UNDER_MAINTENANE("UNDER_MAINTENANE", "We sincerely apologize for the inconvenience.\r\nOur site is currently undergoing scheduled maintenance and upgrades, but will return shortly.\r\n"),
    SERVER_UNREACHABLE("SERVER_UNREACHABLE", "It seems that our servers are unreachable at this time. Please make sure you are connected to the internet.\r\nWe sincerely apologize for the inconvenience.\r\n"),
    
    // Payment Flow
    SERVICE_FEE_FREE_FOR_ALLTEL("SERVICE_FEE_FREE_FOR_ALLTEL","Service fee: Free for Alltel"),
    SERVICE_FEE_FREE("SERVICE_FEE_FREE","Service fee: Free"),
    SERVICE_FEE_$3_25("SERVICE_FEE_$3_25","Service fee: $3.25"),
    /**
     * Java allows $ at the start of an identifier, so this is a valid constant name. Its key
     * matches the name exactly.
     */
    $3_25_SERVICE_FEE("$3_25_SERVICE_FEE","+ $3.25 service fee"),
    /**
     * The key starts with a $ that the constant name lacks, so a lookup needs
     * "$TOTAL_PAID_WILL_INCLUDE_$3_25_SERVICE_FEE".
     */
    TOTAL_PAID_WILL_INCLUDE_$3_25_SERVICE_FEE("$TOTAL_PAID_WILL_INCLUDE_$3_25_SERVICE_FEE", "Total paid will include $3.25 service fee"),
    TO_GET_STARTED_FIRST_CREATE_AN_ACCOUNT("TO_GET_STARTED_FIRST_CREATE_AN_ACCOUNT", "To get started, first create an account."),
    TO_PAY_A_BILL_FIRST_CREATE_AN_ACCOUNT("TO_PAY_A_BILL_FIRST_CREATE_AN_ACCOUNT", "To pay a bill, first create an account."),
    ALREADY_HAVE_AN_ACCOUNT("ALREADY_HAVE_AN_ACCOUNT", "Already have an account?"),
    /**
     * Ends with a trailing space, so an amount appended right after it is already separated from
     * the word "is".
     */
    PAYMENT_HUB_AMOUNT_IS("PAYMENT_HUB_AMOUNT_IS", "Amount to pay is "),
    BALANCE("BALANCE", "balance"),
    UNKNOWN("UNKNOWN", "unknown"),
    BILL_DUE_SOON("BILL_DUE_SOON", "bill due soon"),
    BILL_PAY("BILL_PAY", "Bill pay"),
    DUE("DUE", "Due"),
    PLEASE_CONFIRM("PLEASE_CONFIRM", "Please confirm"),
    IF_WE_PAY_THE_BILL_ON_THIS_DATE_IT_WILL_BE_LATE("IF_WE_PAY_THE_BILL_ON_THIS_DATE_IT_WILL_BE_LATE", "If we pay the bill on this date, it will be late."),
    ARE_YOU_SURE_YOU_WANT_TO_PROCEED("ARE_YOU_SURE_YOU_WANT_TO_PROCEED", "Are you sure you want to proceed?"),
    YES_I_M_SURE("YES_I_M_SURE", "Yes, I'm sure"),
    S85_SECURING_YOUR_CONNCETION("S85_SECURING_YOUR_CONNCETION", "Securing your connection"),
    /**
     * CONTACTING_BANK, CONTACTING_CREDIT_PROVIDER and CONTACTING_CARD_PROVIDER above hold the same
     * texts as these S85_ constants, but under separate keys, so each set can be edited without
     * touching the other.
     */
    S85_CONTACTING_BANK("S85_CONTACTING_BANK", "Contacting bank"),
    S85_CONTACTING_CREDIT_PROVIDER("S85_CONTACTING_CREDIT_PROVIDER", "Contacting credit provider"),
    S85_CONTACTING_CARD_PROVIDER("S85_CONTACTING_CARD_PROVIDER", "Contacting card provider"),
    SENDING_YOUR_PAYMENT("SENDING_YOUR_PAYMENT", "Sending your payment"),
    VERIFYING_TRANSACTION("VERIFYING_TRANSACTION", "Verifying transaction"),
    VALIDATING_YOUR_PAYMENT("VALIDATING_YOUR_PAYMENT", "Validating your payment"),
    INITIATING_BILL_PAYMENT("INITIATING_BILL_PAYMENT", "Initiating bill payment"),
    SCHEDULING_YOUR_PAYMENT("SCHEDULING_YOUR_PAYMENT", "Scheduling your payment"),
    PAYING_YOUR_BILL("PAYING_YOUR_BILL", "Paying your bill..."),
    YOUR_BILL_HAS_BEEN_PAID("YOUR_BILL_HAS_BEEN_PAID", "Your bill has been paid"),
    YOUR_BILL_WILL_BE_PAID_ON("YOUR_BILL_WILL_BE_PAID_ON", "Your bill will be paid on:"),
    DATE_PAID("DATE_PAID", "Date paid:"),
    PAY_ON("PAY_ON", "Pay on:"),
    NOTE("NOTE", "Note"),
    YOU_ALREADY_SCHEDULED_A_PAYMENT_TO_BE_MADE_FOR_THIS_BILL("YOU_ALREADY_SCHEDULED_A_PAYMENT_TO_BE_MADE_FOR_THIS_BILL", "You already scheduled a payment to be made for this bill."),
    /**
     * The key is "VIEW_RECEIPT" without the HTML_ prefix of the constant name.
     */
    HTML_VIEW_RECEIPT("VIEW_RECEIPT", "<u>View receipt</u>"),
    DO_YOU_WANT_TO_MAKE_ANOTHER_PAYMENT("DO_YOU_WANT_TO_MAKE_ANOTHER_PAYMENT", "Do you want to make another payment?"),
    ARE_YOU_SURE_YOU_WANT_TO_CONTINUE("ARE_YOU_SURE_YOU_WANT_TO_CONTINUE", "Are you sure you want to continue?"),
    EXPRESS_PAY("EXPRESS_PAY", "Express Pay"),
    ATTENTION("ATTENTION", "Attention"),
    WE_NEED_TO_VERIFY_THIS_BANK_ACCOUNT_BEFORE_IT_CAN_BE_USED_TO_MAKE_AN_EXPRESS_PAYMENT("WE_NEED_TO_VERIFY_THIS_BANK_ACCOUNT_BEFORE_IT_CAN_BE_USED_TO_MAKE_AN_EXPRESS_PAYMENT", "We need to verify this bank account before it can be used to make an Express Payment."),
    PLEASE_USE_A_DEBIT_OR_CREDIT_CARD_TO_COMPLETE_THIS_PAYMENT("PLEASE_USE_A_DEBIT_OR_CREDIT_CARD_TO_COMPLETE_THIS_PAYMENT", "Please use a debit or credit card to complete this payment"),
    CHOOSE_CARD("CHOOSE_CARD", "Choose card"),
    BACK("BACK", "Back"),
    
    // OneUX Wireless and Credit Card
    Add_ANONUMOUS__TIP("Add_ANONUMOUS__TIP", "Tip:"),
    Add_ANONUMOUS__DID_YOU_KNOW_WIRELESS("Add_ANONUMOUS__DID_YOU_KNOW_WIRELESS", "Did you know you can pay your wireless bill using Check?"),
    Add_ANONUMOUS__DID_YOU_KNOW_CREDITCARD("Add_ANONUMOUS__DID_YOU_KNOW_CREDITCARD", "Did you know you can pay your Credit Card bill using Check?"),
    /**
     * The pairing between these display names and the _Id constants below is only by the number in
     * their names. Nothing in the enum links a name to its Id, so reordering or editing one side
     * does not update the other.
     */
    Add_ANONUMOUS__WIRELESS_PROV1("Add_ANONUMOUS__WIRELESS_PROV1", "AT&T Wireless"),
    Add_ANONUMOUS__WIRELESS_PROV2("Add_ANONUMOUS__WIRELESS_PROV2", "Verizon Wireless"),
    Add_ANONUMOUS__WIRELESS_PROV3("Add_ANONUMOUS__WIRELESS_PROV3", "U.S. Cellular"),
    Add_ANONUMOUS__WIRELESS_PROV4("Add_ANONUMOUS__WIRELESS_PROV4", "T-Mobile"),
    Add_ANONUMOUS__WIRELESS_PROV5("Add_ANONUMOUS__WIRELESS_PROV5", "Sprint"),
    
    /**
     * These texts are digit strings kept as String, not int. A caller that needs a number must
     * parse them, and Integer.parseInt would throw NumberFormatException if one were edited to
     * hold a non-digit.
     */
    Add_ANONUMOUS__WIRELESS_PROV1_Id("Add_ANONUMOUS__WIRELESS_PROV1_Id", "1009"),
    Add_ANONUMOUS__WIRELESS_PROV2_Id("Add_ANONUMOUS__WIRELESS_PROV2_Id", "34"),
    Add_ANONUMOUS__WIRELESS_PROV3_Id("Add_ANONUMOUS__WIRELESS_PROV3_Id", "590"),
    Add_ANONUMOUS__WIRELESS_PROV4_Id("Add_ANONUMOUS__WIRELESS_PROV4_Id", "19"),
    Add_ANONUMOUS__WIRELESS_PROV5_Id("Add_ANONUMOUS__WIRELESS_PROV5_Id", "43"),
    
    Add_ANONUMOUS__CREDITCARD_PROV1("Add_ANONUMOUS__CREDITCARD_PROV1", "Capital One"),
    Add_ANONUMOUS__CREDITCARD_PROV2("Add_ANONUMOUS__CREDITCARD_PROV2", "Chase"),
    Add_ANONUMOUS__CREDITCARD_PROV3("Add_ANONUMOUS__CREDITCARD_PROV3", "Bank of America"),
    Add_ANONUMOUS__CREDITCARD_PROV4("Add_ANONUMOUS__CREDITCARD_PROV4", "American Express"),
    Add_ANONUMOUS__CREDITCARD_PROV5("Add_ANONUMOUS__CREDITCARD_PROV5", "Discover, Best buy, or other cards..."),
    
    Add_ANONUMOUS__CREDITCARD_PROV1_Id("Add_ANONUMOUS__CREDITCARD_PROV1_Id", "2039"),
    Add_ANONUMOUS__CREDITCARD_PROV2_Id("Add_ANONUMOUS__CREDITCARD_PROV2_Id", "2220"),
    Add_ANONUMOUS__CREDITCARD_PROV3_Id("Add_ANONUMOUS__CREDITCARD_PROV3_Id", "2285"),
    Add_ANONUMOUS__CREDITCARD_PROV4_Id("Add_ANONUMOUS__CREDITCARD_PROV4_Id", "64"),
    
    // OneUX Pay Anon 80
    NEWS80_PAYMENT_DUE("PAYMENT_DUE", "Payment due"),
    
    /**
     * Same situation with MINIMUM_DUE: the key lookup for "MINIMUM_DUE" now returns this constant,
     * and MINIMUM_DUE is reachable only through its Java name.
     */
    NEWS80_MINIMUM_DUE("MINIMUM_DUE", "Minimum due"),
    
    /**
     * The key "CUSTOM_AMOUNT" drops the NEWS80_ prefix; no other constant uses it, so it resolves
     * only to this constant.
     */
    NEWS80_CUSTOM_AMOUNT("CUSTOM_AMOUNT", "Custom amount"),
    
    NEWS80_WE_WILL_PAY("NEWS80_WE_WILL_PAY", "We'll pay "),
    
    /**
     * Starts with a comma and a space, so it reads as a continuation when placed after another
     * string. For example, "We'll pay " + "$5" + ", you pay the rest" gives "We'll pay $5, you pay
     * the rest".
     */
    NEWS80_YOU_PAY_THE_REST("NEWS80_YOU_PAY_THE_REST", ", you pay the rest"),
    
    /**
     * Ends with a space, while NEWS80_SERVICE_FEE_FREE below is a complete label. Only this one
     * expects a value after it.
     */
    NEWS80_SERVICE_FEE("NEWS80_SERVICE_FEE", "Service Fee: "),
    
    NEWS80_SERVICE_FEE_FREE("NEWS80_SERVICE_FEE_FREE", "Service Fee: Free"),    
    
    // Device limited strings
    DEVICE_LIMITED_TEXT1("DEVICE_LIMITED_TEXT1", "Access on this device is disabled!"),
    DEVICE_LIMITED_TEXT2("DEVICE_LIMITED_TEXT2", "Your Check account is set up to disallow access on this device"),
    DEVICE_LIMITED_TEXT3("DEVICE_LIMITED_TEXT3", "To enable access to your account on this device please do the following:"),
    /**
     * Holds an HTML break and an anchor element, so it needs an HTML-aware view to show as two
     * lines with a link.
     */
    DEVICE_LIMITED_TEXT4("DEVICE_LIMITED_TEXT4", "1. Log into the Check web application<br>at <a href=\"\">https://app.example</a>"),
    /**
     * The &apos; entities turn into apostrophes only when the text is parsed as HTML.
     */
    DEVICE_LIMITED_TEXT5("DEVICE_LIMITED_TEXT5", "2. Click &apos;Settings&apos; in the top right corner"),
    DEVICE_LIMITED_TEXT6("DEVICE_LIMITED_TEXT6", "3. Click the &apos;Mobile access&apos; tab and select the &apos;Enable from any mobile device&apos; option"),
    
    //Payment time frame
    RUSH("RUSH", "Rush"),
  	STANDARD("STANDARD", "Standard"),
  	PRIORITY("PRIORITY", "Priority"),
  	
  	U_SKIP_U("U_SKIP_U","<u>Skip</u>"),
  	/**
  	 * Nests <b> inside <u>, so HTML rendering shows the word both underlined and bold. The
  	 * previous constant is underline only.
  	 */
  	U_SKIP_UB("U_SKIP_UB","<u><b>Skip</b></u>"),
  	U_B_VIEW_RECEIPT_B_U("U_B_VIEW_RECEIPT_B_U", "<u><b>View Receipt</b></u>"),
  	U_SEE_MORE_CREDIT_CARDS_UB("U_SEE_MORE_CREDIT_CARDS_UB", "Don't see your credit card? <u><b>Click here</b></u>"),
    
    WELCOME("WELCOME", "Welcome"),
    SET_BILL_REMINDER("SET_BILL_REMINDER", "Set Bill Reminder"),
    
    VERIZON_WIRELESS("VERIZON_WIRELESS", "Verizon Wireless"),
    AT_T_WIRELESS("AT_T_WIRELESS", "AT&T Wireless"),
    SPRINT("SPRINT", "Sprint"),
    T_MOBILE("T_MOBILE", "T-Mobile"),
    
    CAPITAL_ONE("CAPITAL_ONE", "Capital One"),
    CHASE("CHASE", "Chase"),
    BANK_OF_AMERICA("BANK_OF_AMERICA", "Bank of America"),
    DISCOVER("DISCOVER", "Discover"),
    ORCHARD_BANK("ORCHARD_BANK", "Orchard Bank"),
    BEST_BUY("BEST_BUY", "Best Buy"),
    
    DONE("DONE", "Done"),
    
    SUGGESTED_CREDIT_CARD_BILLS("SUGGESTED_CREDIT_CARD_BILLS", "Suggested Credit Card Bills"),
    SUGGESTED_WIRELESS_BILLS("SUGGESTED_WIRELESS_BILLS", "Suggested Wireless Bills"),
    SUGGESTED_INTERNET_BILLS("SUGGESTED_INTERNET_BILLS", "Suggested Internet Bills"),
    SUGGESTED_UTILITY_BILLS("SUGGESTED_UTILITY_BILLS", "Suggested Utility Bills"),
    SUGGESTED_INSURANCE_BILLS("SUGGESTED_INSURANCE_BILLS", "Suggested Insurance Bills"),
    
    GET_REMINDERS_WHEN_BILLS_ARE_DUE("GET_REMINDERS_WHEN_BILLS_ARE_DUE", "Get reminders when bills are due, then pay them on the spot, or schedule the payment for later."),
    CHECK_DOES_THE_WORK_FOR_YOU("CHECK_DOES_THE_WORK_FOR_YOU", "Check does the work for you."),
    SELECT_YOUR_MOBILE_PROVIDER("SELECT_YOUR_MOBILE_PROVIDER", "Select your mobile provider:"),
    SELECT_YOUR_CREDIT_CARD("SELECT_YOUR_CREDIT_CARD", "Select your credit card:"),
    PAY_MY_BILL_NOW("PAY_MY_BILL_NOW", "Pay my bill now"),
    
    BILL_REMINDER_HAS_BEEN_SET("BILL_REMINDER_HAS_BEEN_SET", "Bill Reminder has been set"),
    
    SET_A_BILL_REMINDER("SET_A_BILL_REMINDER", "Set a bill reminder"),
    ENTER_DATE_WHEN_THIS_BILL_IS_DUE("ENTER_DATE_WHEN_THIS_BILL_IS_DUE", "ENTER DATE WHEN THIS BILL IS DUE"),
    ENTER_THIS_BILL_AMOUNT_DUE("ENTER_THIS_BILL_AMOUNT_DUE", "ENTER THIS BILL AMOUNT DUE"),
	    
    LOG_IN("LOG_IN", "Log in"),
    CREATE_A_PASSWORD("CREATE_A_PASSWORD", "Create a Password"),
    ENTER_YOUR_EMAIL_ADDRESS("ENTER_YOUR_EMAIL_ADDRESS", "Enter your Email Address"),
    OR("OR", "or"),
    LOGGING_OUT("LOGGING_OUT", "Logging out..."),
    /**
     * A plain-text sentence. The HTML_ variant below holds the same words with a break tag in
     * place of one space.
     */
    FIRST_CREATE_A_USERNAME_AND_PASSWORD_FOR_CHECK("FIRST_CREATE_A_USERNAME_AND_PASSWORD_FOR_CHECK", "First create a username and password for Check."),
    CREATE_A_CHECK_ACCOUNT("CREATE_A_CHECK_ACCOUNT", "Create a Check account"),
    /**
     * Use this variant only where text is rendered as HTML; elsewhere its break tag would be
     * displayed literally.
     */
    HTML_FIRST_CREATE_A_USERNAME_AND_PASSWORD_FOR_CHECK("HTML_FIRST_CREATE_A_USERNAME_AND_PASSWORD_FOR_CHECK", "First create a username and<br>password for Check."),
    
    NOTIFICATION_CANCEL("NOTIFICATION_CANCEL", "Close"),
    NOTIFICATION_SNOOZE("NOTIFICATION_SNOOZE", "Snooze"),
    NOTIFICATION_PAY("NOTIFICATION_PAY", "Pay"),
    NOTIFICATION_ADD("NOTIFICATION_ADD", "add"),
    
    //BillDetails
    AMOUNT("AMOUNT", "Amount:"),
    AMOUNT_PAID("AMOUNT_PAID", "Amount paid:"),
    PAY_FROM("PAY_FROM", "Pay from:"),
    PAID_FROM("PAID_FROM", "Paid from:"),
    NOTES("NOTES", "Notes:"),
    FUNDS_DEDUCTED("FUNDS_DEDUCTED", "Funds deducted:"),
    	
    // Reminder Dialog EditText Title
    LINK_OR_REMIND_DIALOG_TITLE("REMINDER_DATE_DIALOG_TITLE","Set due date"),
    LINK_OR_REMIND_EDIT_HINT("LINK_OR_REMIND_EDIT_HINT","Enter due date"),
    LINK_OR_REMIND_GREEN_HEADER("LINK_OR_REMIND_GREEN_HEADER","We'll remind you about your bill"),
    LINK_OR_REMIND_FIRST_RADIO("LINK_OR_REMIND_FIRST_RADIO","Set bill's due date"),
    LINK_OR_REMIND_SECOND_RADIO("LINK_OR_REMIND_SECOND_RADIO","Let us do it for you"),
    LINK_OR_REMIND_PAST_DATE_ERROR("LINK_OR_REMIND_PAST_DATE_ERROR","Please set a reminder to a future date"),
    LINK_OR_REMIND_QUASETION_DIALOG_TITLE("LINK_OR_REMIND_QUASETION_DIALOG_TITLE", "Let us do it for you"),
    /**
     * The two literals joined with + form one compile-time constant. The join adds no space, so
     * the space at the end of the first part is what separates the words.
     */
    LINK_OR_REMIND_QUASETION_DIALOG_MSG("LINK_OR_REMIND_QUASETION_DIALOG_MSG", "Enter the username and password to your online account for this bill, and we'll " + "set up your bill reminders for you."),
    
    // Native account details edit and reminder strings
    EDIT_OR_REMIND_DIALOG_TITLE("EDIT_OR_REMIND_DIALOG_TITLE","Set due date"),
    EDIT_OR_REMIND_EDIT_HINT("EDIT_OR_REMIND_EDIT_HINT","Enter due date"),
    EDIT_OR_REMIND_EDIT_YOUR_ACCOUNT("EDIT_OR_REMIND_EDIT_YOUR_ACCOUNT","Edit your account"),
    EDIT_OR_REMIND_REMINDER_TITLE("EDIT_OR_REMIND_REMINDER_TITLE","Set account's due date"),
    EDIT_OR_REMIND_ACCOUNT_TITLE("EDIT_OR_REMIND_ACCOUNT_TITLE","Edit account number"),
    EDIT_OR_REMIND_CREDIT_CARD_TITLE("EDIT_OR_REMIND_CREDIT_CARD_TITLE","Edit credit card number"),
    EDIT_OR_REMIND_PAST_DATE_ERROR("EDIT_OR_REMIND_PAST_DATE_ERROR","Please set a reminder to a future date"),
    REMIND_EDIT_YOUR_ACCOUNT("REMIND_EDIT_YOUR_ACCOUNT","Edit your account"),
    
    // ONEUX Wizard Reminder Welcome
    ONE_UX_ZIP_REMINDER_WELCOME_TEXT1("ONE_UX_ZIP_REMINDER_WELCOME_TEST1","Great job!"),
    ONE_UX_ZIP_REMINDER_WELCOME_TEXT2("ONE_UX_ZIP_REMINDER_WELCOME_TEST2","Your bills are added."),
    ONE_UX_ZIP_REMINDER_WELCOME_TEXT3("ONE_UX_ZIP_REMINDER_WELCOME_TEST3","Next, set up bill reminders so"),
    ONE_UX_ZIP_REMINDER_WELCOME_TEXT4("ONE_UX_ZIP_REMINDER_WELCOME_TEST4","you never have to worry."),  
    ONE_UX_ZIP_REMINDER_WELCOME_BUTTON("ONE_UX_ZIP_REMINDER_WELCOME_BUTTON","Next"),
    
    /**
     * The selection screen repeats the welcome screen's four lines word for word, but as distinct
     * constants and keys, so changing one screen's text leaves the other as it was.
     */
    ONE_UX_ZIP_REMINDER_SELECTION_TEXT1("ONE_UX_ZIP_REMINDER_SELECTION_TEST1","Great job!"),
    ONE_UX_ZIP_REMINDER_SELECTION_TEXT2("ONE_UX_ZIP_REMINDER_SELECTION_TEST2","Your bills are added."),
    ONE_UX_ZIP_REMINDER_SELECTION_TEXT3("ONE_UX_ZIP_REMINDER_SELECTION_TEST3","Next, set up bill reminders so"),
    ONE_UX_ZIP_REMINDER_SELECTION_TEXT4("ONE_UX_ZIP_REMINDER_SELECTION_TEST4","you never have to worry."),  
	ONE_UX_ZIP_REMINDER_SELECTION_BUTTON("ONE_UX_ZIP_REMINDER_SELECTION_BUTTON","Done"),
    
    //Reminder frequency choose dialog
	REMINDER_FREQUENCY_DISPLAY_WEEKLY("REMINDER_FREQUENCY_DISPLAY_WEEKLY","Weekly"),
	REMINDER_FREQUENCY_DISPLAY_TWO_WEEKS("REMINDER_FREQUENCY_DISPLAY_TWO_WEEKS","Every two weeks"),
	REMINDER_FREQUENCY_DISPLAY_MONTHLY("REMINDER_FREQUENCY_DISPLAY_MONTHLY","Monthly"),
	REMINDER_FREQUENCY_DISPLAY_TWO_MONTH("REMINDER_FREQUENCY_DISPLAY_TWO_MONTH","Every two months"),
	REMINDER_FREQUENCY_DISPLAY_QUARTERLY("REMINDER_FREQUENCY_DISPLAY_QUARTERLY","Quarterly"), 
	REMINDER_FREQUENCY_DISPLAY_SIX_MONTH("REMINDER_FREQUENCY_DISPLAY_SIX_MONTH","Every six months"),
	
	// ONE_UX Wizard Welcome screen
	ONE_UX_WIZARD_WELCOME_ZIP_LINE1("ONE_UX_WIZARD_WELCOME_ZIP_LINE1", "Welcome to Check -"),
	ONE_UX_WIZARD_WELCOME_ZIP_LINE2("ONE_UX_WIZARD_WELCOME_ZIP_LINE2", "A free app that stays on top"),  
  	ONE_UX_WIZARD_WELCOME_ZIP_LINE3("ONE_UX_WIZARD_WELCOME_ZIP_LINE3", "of your bills & money!"),  
  	ONE_UX_WIZARD_WELCOME_ZIP_LINE4("ONE_UX_WIZARD_WELCOME_ZIP_LINE4", "Enter your home ZIP Code"),
  	ONE_UX_WIZARD_WELCOME_ZIP_EDIT_HINT("ONE_UX_WIZARD_WELCOME_ZIP_EDIT_HINT", "ZIP Code"),  
  	
  	PAYMENT_HISTORY("PAYMENT_HISTORY","Payment history"),
  	YOU_HAVE_NOT_MADE_ANY_PAYMENTS_TO_THIS_BILLER("YOU_HAVE_NOT_MADE_ANY_PAYMENTS_TO_THIS_BILLER","You have not made any payments to this biller."),
  	
  	//News30 Strings
  	NEWS30_SEC_QUESTION_ERROR("NEWS30_SEC_QUESTION_ERROR", "We could not retrieve the account number for this biller. Please copy the account number from your bill and type it above."),
  	NEWS30_ACC_CLASIFICATION_ERROR("NEWS30_ACC_CLASIFICATION_ERROR", "We could not retrieve the account number for this biller. Please copy the account number from your bill and type it above."),
  	NEWS30_NO_BEAN_FOUND_ERROR("NEWS30_NO_BEAN_FOUND_ERROR", "We could not retrieve the account number for this biller. Please copy the account number from your bill and type it above."),
  	NEWS30_FIRST_RADIO("NEWS30_FIRST_RADIO", "Enter your Account Number"),
  	NEWS30_SECOND_RADIO("NEWS30_SECOND_RADIO", "Let us do it for you"),
  	
  	// Free CC strings
  	FREE_CC_MESSAGE("FREE_CC_MESSAGE", "Now you can pay all your bills with a credit card."),
  	FREE_CC_FREE_ANNOUNCEMENT("FREE_CC_FREE_ANNOUNCEMENT", "It's free!"),
  	FREE_CC_TIP("FREE_CC_TIP", "TIP: use it to maximize your card rewards program."),
  	/**
  	 * The embedded \n splits the disclaimer into two lines where newlines are honoured.
  	 */
  	FREE_CC_DISCLAIMER("FREE_CC_DISCLAIMER", "Card transaction fee is free for a limited time.\nCard option not available for loan payments."),  	
  	
  	// Biller verification
  	VERIFY_BILLER_SECURITY_QUESTION_TITLE("VERIFY_BILLER_SECURITY_QUESTION_TITLE","Provider requests additional verification"),
  	/**
  	 * Same text as the security-question title above, kept under its own key.
  	 */
  	VERIFY_BILLER_SECURITY_CLASSIFICATION_TITLE("VERIFY_BILLER_SECURITY_CLASSIFICATION_TITLE","Provider requests additional verification"),
  	
  	// Register dialog
  	REGISTER_DIALOG_HEADER1("REGISTER_DIALOG_HEADER1", "For Additional security"),
  	REGISTER_DIALOG_HEADER2("REGISTER_DIALOG_HEADER2", "Please create a Check account"), 
  	
  	ONE_UX_PRE_PAY_LANDMINE_FIRST_DESCRIPTION_TEXT("ONE_UX_PRE_PAY_LANDMINE_FIRST_DESCRIPTION_TEXT","Check allows you to<br>pay your bill"),
  	ONE_UX_PRE_PAY_LANDMINE_FIRST_SUB_DESCRIPTION_TEXT("ONE_UX_PRE_PAY_LANDMINE_FIRST_SUB_DESCRIPTION_TEXT","Try it now - it's free"),
  	
  	ONE_UX_PRE_PAY_LANDMINE_SECOND_DESCRIPTION_TEXT("ONE_UX_PRE_PAY_LANDMINE_SECOND_DESCRIPTION_TEXT","Set up Bill Reminders<br>so you're never late"),
  	ONE_UX_PRE_PAY_LANDMINE_THIRD_DESCRIPTION_TEXT("ONE_UX_PRE_PAY_LANDMINE_THIRD_DESCRIPTION_TEXT","If your bill isn't due yet,<br>schedule it"),
  	ONE_UX_PRE_PAY_LANDMINE_THIRD_SUB_DESCRIPTION_TEXT("ONE_UX_PRE_PAY_LANDMINE_THIRD_SUB_DESCRIPTION_TEXT","This feature is known to cause instant peace of mind"),
  	ONE_UX_PRE_PAY_LANDMINE_FOURTH_DESCRIPTION_TEXT("ONE_UX_PRE_PAY_LANDMINE_FOURTH_DESCRIPTION_TEXT","Use your credit card<br>to pay your bills"),
  	ONE_UX_PRE_PAY_LANDMINE_FOURTH_SUB_DESCRIPTION_TEXT("ONE_UX_PRE_PAY_LANDMINE_FOURTH_SUB_DESCRIPTION_TEXT","Maximize your credit rewards program"),
  	
  	/**
  	 * The amount here is typed into the text, and ONE_UX_PRE_PAY_LANDMINE_LABEL_AMOUNT_TEXT holds
  	 * the same figure as a separate constant. Changing one leaves the other unchanged.
  	 */
  	ONE_UX_PRE_PAY_LANDMINE_LABEL_DESCRIPTION_TEXT("ONE_UX_PRE_PAY_LANDMINE_LABEL_DESCRIPTION_TEXT","Pay a bill now,<br>and get $5<br>off that bill"),
  	ONE_UX_PRE_PAY_LANDMINE_LABEL_TEXT("ONE_UX_PRE_PAY_LANDMINE_LABEL_TEXT","Get"),
  	ONE_UX_PRE_PAY_LANDMINE_LABEL_AMOUNT_TEXT("ONE_UX_PRE_PAY_LANDMINE_LABEL_AMOUNT_TEXT","$5"),
  	ONE_UX_PRE_PAY_LANDMINE_LABEL2_TEXT("ONE_UX_PRE_PAY_LANDMINE_LABEL2_TEXT","Off"),
  	
  	ONE_UX_PRE_PAY_LANDMINE_PAY_BUTTON_DEFAULT_TEXT("ONE_UX_PRE_PAY_LANDMINE_PAY_BUTTON_DEFAULT_TEXT","Pay"),
  	ONE_UX_PRE_PAY_LANDMINE_REMINDER_BUTTON_DEFAULT_TEXT("ONE_UX_PRE_PAY_LANDMINE_REMINDER_BUTTON_DEFAULT_TEXT","Set Reminder"),  	
  	ONE_UX_PRE_PAY_LANDMINE_SCHEDULE_BUTTON_DEFAULT_TEXT("ONE_UX_PRE_PAY_LANDMINE_SCHEDULE_BUTTON_DEFAULT_TEXT","Schedule"),
  	ONE_UX_PRE_PAY_LANDMINE_DISCARD_TEXT("ONE_UX_PRE_PAY_LANDMINE_DISCARD_TEXT","I don't want to save time and money<br>don't show this dialog again"),
  	ONE_UX_SCHEDULE_ANOTHER_PAYMENT_DIALOG_FIRST_TEXT("ONE_UX_SCHEDULE_ANOTHER_PAYMENT_DIALOG_FIRST_TEXT","Great job!"),
  	ONE_UX_SCHEDULE_ANOTHER_PAYMENT_DIALOG_SECOND_TEXT("ONE_UX_SCHEDULE_ANOTHER_PAYMENT_DIALOG_SECOND_TEXT","Schedule your next payment now"),
  	ONE_UX_SCHEDULE_ANOTHER_PAYMENT_DIALOG_BUTTON_TEXT("ONE_UX_SCHEDULE_ANOTHER_PAYMENT_DIALOG_BUTTON_TEXT","Next"),
  	
  	NATIVE_ACCOUNT_DETAILS_SUGGESTION_REMINDER_TEXT("NATIVE_ACCOUNT_DETAILS_SUGGESTION_REMINDER_TEXT","Check remembers so you don't have to! Set up a reminder for your bill so you never have to worry."),
  	NATIVE_ACCOUNT_DETAILS_SUGGESTION_REMINDER_BUTTON_TEXT("NATIVE_ACCOUNT_DETAILS_SUGGESTION_REMINDER_BUTTON_TEXT","Set a bill reminder"),
  	
  	NATIVE_ACCOUNT_DETAILS_SUGGESTION_LINK_BILL_TEXT("NATIVE_ACCOUNT_DETAILS_SUGGESTION_LINK_BILL_TEXT","Link this bill to stay ahead of late fees, see your bill history, and more - we keep it together so you don't have to!"),
  	NATIVE_ACCOUNT_DETAILS_SUGGESTION_LINK_BILL_BUTTON_TEXT("NATIVE_ACCOUNT_DETAILS_SUGGESTION_LINK_BILL_BUTTON_TEXT","Link this bill"),  	
  	
  	BILL_CONFIGURATION_LANDMINE_BLUE_HEADER_TEXT("BILL_CONFIGURATION_LANDMINE_BLUE_HEADER_TEXT", "One-time setup"),
  	BILL_CONFIGURATION_LANDMINE_SET_UP_FIRST_LINE("BILL_CONFIGURATION_LANDMINE_SET_UP_FIRST_LINE", "Set up your"),
  	BILL_CONFIGURATION_LANDMINE_SET_UP_SECOND_LINE_EXTENTION("BILL_CONFIGURATION_LANDMINE_SET_UP_SECOND_LINE_EXTENTION", "Bill"),
  	/**
  	 * Ends with a space, and the next constant begins with one, so an amount placed between them
  	 * is separated on both sides: "and get " + "$5" + " off this bill".
  	 */
  	BILL_CONFIGURATION_LANDMINE_SET_UP_THIRD_LINE_START("BILL_CONFIGURATION_LANDMINE_SET_UP_THIRD_LINE_START", "and get "),
  	BILL_CONFIGURATION_LANDMINE_SET_UP_THIRD_LINE_END("BILL_CONFIGURATION_LANDMINE_SET_UP_THIRD_LINE_END", " off this bill"),
  	BILL_CONFIGURATION_LANDMINE_SET_UP_THIRD_LINE("BILL_CONFIGURATION_LANDMINE_SET_UP_THIRD_LINE", "and we'll do the rest"),
  	
  	BILL_CONFIGURATION_LANDMINE_DISCARD_TEXT("BILL_CONFIGURATION_LANDMINE_DISCARD_TEXT", "Don't show again"),
  	
  	BILL_CONFIGURATION_LANDMINE_ACCOUNT_NUMBER_POPUP("BILL_CONFIGURATION_LANDMINE_ACCOUNT_NUMBER_POPUP", "Your Account Number can be found on your bill statement. "),
  	BILL_CONFIGURATION_LANDMINE_LINK_POPUP("BILL_CONFIGURATION_LANDMINE_LINK_POPUP", "Link this bill to get automatic reminders when this bill is due so you can stay ahead of late fees."),
  	BILL_CONFIGURATION_LANDMINE_LINK_NOTE_POPUP("BILL_CONFIGURATION_LANDMINE_LINK_NOTE_POPUP", "Check will remember so you don't have to!"),
  	
  	PASSWORD_STRENGTH("PASSWORD_STRENGTH","Password strength"),
  	/**
  	 * Begins with two spaces, unlike STRONG. These spaces are part of the value and show wherever
  	 * the text is placed, unless the caller trims it.
  	 */
  	WEAK("WEAK","  Weak"),
  	GOOD("GOOD","  Good"),
  	STRONG("STRONG","Strong"),
  	CURRENT_BALANCE("CURRENT_BALANCE", "Current Balance"),
  	HEADS_UP("HEADS_UP","Heads Up"),
  	/**
  	 * Two indexed tokens sit side by side. With MessageFormat, arguments 3 and "s" give "3
  	 * accounts", because {1} supplies the plural ending directly after the word.
  	 */
  	_0_ACCOUNTS("_0_ACCOUNTS", "{0} account{1}"),
  	/**
  	 * Here the plural is fixed in the text, so unlike _0_ACCOUNTS it needs only the count
  	 * argument.
  	 */
  	_0_ACCOUNTS_NEED_ATTENTION("_0_ACCOUNTS_NEED_ATTENTION", "{0} accounts need attention"),
  	HOME("HOME","Home"),
  	ADD_AN_ACCOUNT("ADD_AN_ACCOUNT", "Add an account"),
  	PAY_ANY_BILL("PAY_ANY_BILL","Pay any bill"),
  	PAY_ANY_BILL_CAPPED("PAY_ANY_BILL_CAPPED","Pay Any Bill"),
  	SETTINGS("SETTINGS","Settings"),
  	TAKE_A_TOUR_OF_THE_APP("TAKE_A_TOUR_OF_THE_APP","Take a tour of the app"),
  	RATE_US_SO_WE_CAN_GROW("RATE_US_SO_WE_CAN_GROW","Rate us so we can grow and help more people get their finances in check"),
  	RATE("RATE","Rate"),
  	YOUR_ALERTS("YOUR_ALERTS","Your Alerts"),
  	_0_NEW("_0_NEW","{0} new"),
  	YOUR_ACCOUNTS("YOUR_ACCOUNTS", "Your Accounts"), 	
  	THIS_ACCOUNT_NEEDS_YOUR_ATTENTION("THIS_ACCOUNT_NEEDS_YOUR_ATTENTION","This account needs your attention"),
  	NO_OFFERS("NO_OFFERS","No offers"),
  	
  	/**
  	 * The break tag splits the greeting into two lines only under HTML rendering; the same applies
  	 * to the next line.
  	 */
  	TOUR_DIALOG_TEXT_1("TOUR_DIALOG_TEXT_1","Welcome to the<br>new Check"),
  	TOUR_DIALOG_TEXT_2("TOUR_DIALOG_TEXT_2","Featuring shiny new ways to stay<br>on top of your bills & money."),
  	TOUR_DIALOG_BUTTON_TEXT("TOUR_DIALOG_BUTTON_TEXT","Take a quick tour!"),
  	
  	/**
  	 * The key shortens the SCREEN_35 prefix to S35_, so a lookup uses
  	 * "S35_BAD_CREDENTAILS_DESCRIPTION".
  	 */
  	SCREEN_35_BAD_CREDENTAILS_DESCRIPTION("S35_BAD_CREDENTAILS_DESCRIPTION","Incorrect account number. Please try again."),
  	
  	//Free CG strings
  	SCREEN_90_FREE_CREDIT_GUARD_PAID_TEXT1("SCREEN_90_FREE_CREDIT_GUARD_PAID_TEXT1","Success!"),
  	SCREEN_90_FREE_CREDIT_GUARD_PAID_TEXT2("SCREEN_90_FREE_CREDIT_GUARD_PAID_TEXT2","Your bill has been paid"),
  	SCREEN_90_FREE_CREDIT_GUARD_PAID_TEXT3("SCREEN_90_FREE_CREDIT_GUARD_PAID_TEXT3","You earned a free credit"),
  	SCREEN_90_FREE_CREDIT_GUARD_PAID_TEXT4("SCREEN_90_FREE_CREDIT_GUARD_PAID_TEXT4","score subscription!"),
  	SCREEN_90_FREE_CREDIT_GUARD_PAID_BUTTON("SCREEN_90_FREE_CREDIT_GUARD_PAID_BUTTON","Get your score now"), 	
  	
  	SCREEN_90_FREE_CREDIT_GUARD_SCHEDULE_TEXT1("SCREEN_90_FREE_CREDIT_GUARD_SCHEDULE_TEXT1","Success!"),
  	SCREEN_90_FREE_CREDIT_GUARD_SCHEDULE_TEXT2("SCREEN_90_FREE_CREDIT_GUARD_SCHEDULE_TEXT2","Your bill has been scheduled"),
  	SCREEN_90_FREE_CREDIT_GUARD_SCHEDULE_TEXT3("SCREEN_90_FREE_CREDIT_GUARD_SCHEDULE_TEXT3","You earned a free credit"),
  	SCREEN_90_FREE_CREDIT_GUARD_SCHEDULE_TEXT4("SCREEN_90_FREE_CREDIT_GUARD_SCHEDULE_TEXT4","score subscription!"),
  	SCREEN_90_FREE_CREDIT_GUARD_SCHEDULE_BUTTON("SCREEN_90_FREE_CREDIT_GUARD_SCHEDULE_BUTTON","Get your score now"),  	
  
  	//Up sale strings
  	SCREEN_90_UP_SALE_PAID_TEXT1("SCREEN_90_UP_SALE_PAID_TEXT1","Success!"),
  	SCREEN_90_UP_SALE_PAID_TEXT2("SCREEN_90_UP_SALE_PAID_TEXT2","Your bill has been paid"),
  	
  	/**
  	 * The keys insert FREE_ where the constant names do not have it; this holds for this line and
  	 * the next.
  	 */
  	SCREEN_90_UP_SALE_SCHEDULE_TEXT1("SCREEN_90_FREE_UP_SALE_SCHEDULE_TEXT1","Success!"),
  	SCREEN_90_UP_SALE_SCHEDULE_TEXT2("SCREEN_90_FREE_UP_SALE_SCHEDULE_TEXT2","Your bill has been scheduled"),
  	
  	SCREEN_90_UP_SALE_OSCAR_TEXT2("SCREEN_90_UP_SALE_OSCAR_TEXT2","Your bill is being processed..."),  	
  	  	
  	//Payment up sale link bill strings
  	SCREEN_90_UP_SALE_PAID_TEXT3_LINK_BILL("SCREEN_90_UP_SALE_PAID_TEXT3_LINK_BILL","Check Tip"),
  	SCREEN_90_UP_SALE_PAID_TEXT4_LINK_BILL("SCREEN_90_UP_SALE_PAID_TEXT4_LINK_BILL","Link this bill to Check:"),
  	SCREEN_90_UP_SALE_PAID_TEXT5_LINK_BILL("SCREEN_90_UP_SALE_PAID_TEXT5_LINK_BILL","1. Pay this bill faster"),
  	SCREEN_90_UP_SALE_PAID_TEXT6_LINK_BILL("SCREEN_90_UP_SALE_PAID_TEXT6_LINK_BILL","2. Track your bill payment"),
  	/**
  	 * The key inserts a 2 after BUTTON. The bank-account and add-account buttons below do the
  	 * same, but the credit-card button's key matches its name.
  	 */
  	SCREEN_90_UP_SALE_BUTTON_LINK_BILL("SCREEN_90_UP_SALE_BUTTON2_LINK_BILL","Link this bill"),
  	
  	//Payment up sale link bank account strings
  	SCREEN_90_UP_SALE_PAID_TEXT3_LINK_BANK_ACCOUNT("SCREEN_90_UP_SALE_PAID_TEXT3_LINK_BANK_ACCOUNT","Check Tip"),
  	SCREEN_90_UP_SALE_PAID_TEXT4_LINK_BANK_ACCOUNT("SCREEN_90_UP_SALE_PAID_TEXT4_LINK_BANK_ACCOUNT","Link your bank account to Check:"),
  	SCREEN_90_UP_SALE_PAID_TEXT5_LINK_BANK_ACCOUNT("SCREEN_90_UP_SALE_PAID_TEXT5_LINK_BANK_ACCOUNT","1. See all your money in one place"),
  	SCREEN_90_UP_SALE_PAID_TEXT6_LINK_BANK_ACCOUNT("SCREEN_90_UP_SALE_PAID_TEXT6_LINK_BANK_ACCOUNT","2. Get suspicious transaction alerts"),
  	SCREEN_90_UP_SALE_BUTTON_LINK_BANK_ACCOUNT("SCREEN_90_UP_SALE_BUTTON2_LINK_BANK_ACCOUNT","Link your bank account"),
  	
  	//Payment up sale link credit card account strings
  	SCREEN_90_UP_SALE_PAID_TEXT3_LINK_CC_ACCOUNT("SCREEN_90_UP_SALE_PAID_TEXT3_LINK_CC_ACCOUNT","Check Tip"),
  	SCREEN_90_UP_SALE_PAID_TEXT4_LINK_CC_ACCOUNT("SCREEN_90_UP_SALE_PAID_TEXT4_LINK_CC_ACCOUNT","Link your credit card to Check:"),
  	SCREEN_90_UP_SALE_PAID_TEXT5_LINK_CC_ACCOUNT("SCREEN_90_UP_SALE_PAID_TEXT5_LINK_CC_ACCOUNT","1. See all your purchases in one place"),
  	SCREEN_90_UP_SALE_PAID_TEXT6_LINK_CC_ACCOUNT("SCREEN_90_UP_SALE_PAID_TEXT6_LINK_CC_ACCOUNT","2. Get suspicious transaction alerts"),
  	SCREEN_90_UP_SALE_BUTTON_LINK_CC_ACCOUNT("SCREEN_90_UP_SALE_BUTTON_LINK_CC_ACCOUNT","Link your credit card"),
  	
  	//Payment up sale add bill strings
  	SCREEN_90_UP_SALE_PAID_TEXT3_ADD_ACCOUNT("SCREEN_90_UP_SALE_PAID_TEXT3_ADD_ACCOUNT","Check Tip"),
  	SCREEN_90_UP_SALE_PAID_TEXT4_ADD_ACCOUNT("SCREEN_90_UP_SALE_PAID_TEXT4_ADD_ACCOUNT","Track more bills with Check:"),
  	SCREEN_90_UP_SALE_PAID_TEXT5_ADD_ACCOUNT("SCREEN_90_UP_SALE_PAID_TEXT5_ADD_ACCOUNT","1. Pay all your bills from one place"),
  	SCREEN_90_UP_SALE_PAID_TEXT6_ADD_ACCOUNT("SCREEN_90_UP_SALE_PAID_TEXT6_ADD_ACCOUNT","2. Get reminders when bills are due"),
  	SCREEN_90_UP_SALE_BUTTON_ADD_ACCOUNT("SCREEN_90_UP_SALE_BUTTON2_ADD_ACCOUNT","Add an account"),
  	
  	//one ux bank account landmines
  	SCREEN_90_UP_SALE_DIALOG_BANK_TITLE("SCREEN_90_UP_SALE_DIALOG_TITLE","Want this bill paid faster?"),
  	SCREEN_90_UP_SALE_DIALOG_BANK_MSG("SCREEN_90_UP_SALE_DIALOG_MSG","Verify your bank account by linking it to Check"),
  	  	
  	//one ux credit card account landmines
  	SCREEN_90_UP_SALE_DIALOG_CC_MSG("SCREEN_90_UP_SALE_DIALOG_CC_MSG","Get suspicious transaction alerts by linking your card to Check"),
  	 
  	//common
  	SCREEN_90_UP_SALE_DIALOG_YES("SCREEN_90_UP_SALE_DIALOG_YES","Yes"),
  	SCREEN_90_UP_SALE_DIALOG_NO("SCREEN_90_UP_SALE_DIALOG_NO","No"),
  	
  	//Free credit guard offer strings
  	FREE_CREDIT_GAURD_TEXT_1("FREE_CREDIT_GAURD_TEXT_1","Track your credit"),
  	FREE_CREDIT_GAURD_TEXT_2("FREE_CREDIT_GAURD_TEXT_2","score for free!"),
  	FREE_CREDIT_GAURD_TEXT_3("FREE_CREDIT_GAURD_TEXT_3","To redeem the free offer:"),
    /**
     * A digit kept as text. It is shown as-is and is not tied to the order of the texts around it.
     */
    FREE_CREDIT_GAURD_TEXT_4("FREE_CREDIT_GAURD_TEXT_4","1"),
    FREE_CREDIT_GAURD_TEXT_5("FREE_CREDIT_GAURD_TEXT_5","Pay any bill with Check"),
    FREE_CREDIT_GAURD_TEXT_6("FREE_CREDIT_GAURD_TEXT_6","2"),
    FREE_CREDIT_GAURD_TEXT_7("FREE_CREDIT_GAURD_TEXT_7","Register to get your score"),    
    FREE_CREDIT_GAURD_BUTTON_TEXT("FREE_CREDIT_GAURD_BUTTON_TEXT","Pay a bill to get score"),
    
    //Screen 91 strings
    SCREEN_91_TEXT1("SCREEN_91_TEXT1","Oops"),
    SCREEN_91_TEXT2("SCREEN_91_TEXT2","The was a problem"),
    SCREEN_91_TEXT3("SCREEN_91_TEXT3","Completing this payment:"),
    SCREEN_91_TEXT5("SCREEN_91_TEXT5","Have a question?"),
    /**
     * Holds an anchor element; only an HTML-aware view turns it into a link, otherwise the tag
     * text shows.
     */
    SCREEN_91_TEXT6("SCREEN_91_TEXT6","Read our <a href=\"http://app.example/android/billpay_faq.html\">Bill Pay FAQs</a>"),
    SCREEN_91_TEXT7("SCREEN_91_TEXT7","Email us at <a href=\"\">support@app.example</a>"),
    SCREEN_91_TEXT8("SCREEN_91_TEXT8","Contact our Live Help Desk <u>1-800-555-0100</u>"), 	
    
    //OSCAR suggestions related texts
	ACTION_REQUIRED("ACTION_REQUIRED","Action required"),
    /**
     * Uses {0} for the name of what was paid. If formatted with MessageFormat, the first argument
     * goes there.
     */
    OSCAR_ACCOUNT_NUMBER_DIALOG_TEXT_1("OSCAR_ACCOUNT_NUMBER_DIALOG_TEXT_1","You recently paid your {0}. We are missing some details required to complete the payment."),
    ENTER_YOUR_ACCOUNT_NUMBER("ENTER_YOUR_ACCOUNT_NUMBER","Enter your account number"),
    CONFIRM_PAYMENT("CONFIRM_PAYMENT","Confirm Payment"),
    /**
     * The delivery date is passed as {0}. If a java.util.Date is given to MessageFormat with this
     * bare token, it is formatted in the default locale's short date-time style.
     */
    OSCAR_ACCOUNT_NUMBER_DIALOG_DELIVARY_DATE("OSCAR_ACCOUNT_NUMBER_DIALOG_DELIVARY_DATE","Payment delivery date: {0}"),
    NOT_PAYABE_BILL_DIALOG_TEXT("NOT_PAYABE_BILL_DIALOG_TEXT","This bill is currently not payable. Please contact your biller directly for further information."),
    BILLER_PROGRAM_CONFIGURING_YOUR_ACCOUNT("BILLER_PROGRAM_CONFIGURING_YOUR_ACCOUNT","Preparing your account"),
    OSCAR_ACCOUNT_DETAILS_SUB_TITLE("OSCAR_ACCOUNT_DETAILS_SUB_TITLE","Relax, your bill is being processed and will be paid on time"),
    OSCAR_GUIDE_HEADER("OSCAR_GUIDE_HEADER","Tips for photographing your bill"),
    OSCAR_GUIDE_FIRST_TEXT("OSCAR_GUIDE_FIRST_TEXT","You must photograph the first page of your paper bill."),
    OSCAR_GUIDE_SECOND_TEXT("OSCAR_GUIDE_SECOND_TEXT", "Make sure the following is readable:" + "<br>" +
                                                        "&nbsp;&nbsp;" + "\u2022 Account number" + "<br>" +
                                                        "&nbsp;&nbsp;" + "\u2022 Biller address" + "<br>" +
                                                        "&nbsp;&nbsp;" + "\u2022 Amount due" + "<br>" +
                                                        "&nbsp;&nbsp;" + "\u2022 Date due (if applicable)"),
    /**
     * The <b> element bolds only the opening phrase when rendered as HTML.
     */
    OSCAR_GUIDE_THIRD_TEXT("OSCAR_GUIDE_THIRD_TEXT","<b>For best results</b>, place bill on a dark surface that is not reflective and is well lit. Position camera directly over bill (not angled)."),
    
    /**
     * The semicolon ends the constant list, and the constructor, fields and methods must come
     * after it. Adding a constant at the end means moving this semicolon past it.
     */
    OSCAR_NO_CAMERA_TEXT("OSCAR_NO_CAMERA_TEXT","Please close any app using the Camera first.");

	/**
	 * Runs once per constant during class initialization, before the static map exists. It only
	 * stores the two values and checks neither for null; a null key would be stored and would
	 * later become HashMap's null key in the static block.
	 */
	ReplacableText(String key, String text)
	{
		this.key = key;
		this.text = text;
	}
	
	/**
	 * Returns the current key, which may differ from the one the map was built with if setKey has
	 * been called since.
	 */
	public String getKey()
	{
		return key;
	}

	/**
	 * Changes the key on this constant only. The static map keeps the entry under the old key, so
	 * after setKey("X"), getReplaceableText("X") returns null while the old key still returns this
	 * constant. The change is visible to all code using this constant.
	 */
	public void setKey(String key)
	{
		this.key = key;
	}

	/**
	 * Returns the text exactly as stored, with placeholder tokens and HTML tags included; no
	 * formatting or substitution happens here.
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * Replaces the text for every user of this constant from then on. It does not touch other
	 * constants whose text was built from APP_NAME during initialization. The map holds the
	 * constant itself, so key lookups see the new text at once. The field is not volatile and no
	 * lock is taken, so a write on one thread has no guaranteed visibility on another.
	 */
	public void setText(String text)
	{
		this.text = text;
	}

	/**
	 * Neither field is final, because setKey and setText write them after construction.
	 */
	private String key;
	private String text;
	
	// Lookup by key; on duplicate keys the later constant wins
	private static Map<String, ReplacableText> map = new HashMap<String, ReplacableText>(ReplacableText.values().length);
	/**
	 * Static initializers run in textual order, so this block must stay below the map declaration
	 * it fills; placed above it, the reference to map would not compile.
	 */
	static
	{
	  // Iterates in declaration order, which is why the later of two same-key constants is kept.
	  // For key "MINIMUM_DUE", MINIMUM_DUE is put first and NEWS80_MINIMUM_DUE then replaces it.
	  for (ReplacableText replaceableText : ReplacableText.values())
	  {
	    // Reads getKey at this moment, so the map reflects keys as declared; setKey calls made
	    // afterwards are never seen here.
	    map.put(replaceableText.getKey(), replaceableText);
	  }
	}
	
	/**
	 * Returns null for any key with no entry. That includes a constant name that differs from its
	 * key, and any key assigned through setKey after initialization. HashMap.get also accepts null
	 * and returns null here, since no constant is declared with a null key. Unlike valueOf, it
	 * never throws.
	 */
	public static ReplacableText getReplaceableText(String key)
	{
	  return map.get(key);
	}
	
}
