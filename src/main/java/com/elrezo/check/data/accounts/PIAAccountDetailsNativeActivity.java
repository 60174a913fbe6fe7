/*
 * Shows the details screen for one bill account, picked by the account and sub-account IDs carried
 * as intent extras. showBillDetails fetches the bills data through DataProvider, finds the
 * matching BillBean, stores it in _paymentItemBean and rebuilds the top banner, status row, action
 * buttons and suggestion panels from it. The fetch runs on create, on each resume, and whenever
 * the bills summary or bills history content URI changes. The stored bean is shared state read by
 * the layout, reporting and navigation helpers, so those helpers depend on a successful fetch
 * having set it first. Menu items and click listeners report analytics events, then hand off to
 * interrupt handlers or other activities for editing, linking, reminders, receipts and deletion.
 */
package com.elrezo.check.data.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServerLogger;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.interrupt.ReceiptInterruptHandler;
import com.elrezo.android.interrupt.ReceiptsListInterruptHandler;
import com.elrezo.android.interrupt.ShowBillerReminderInterruptHandler;
import com.elrezo.android.interrupt.ShowEditBillerOrRemindInterruptHandler;
import com.elrezo.android.interrupt.ShowLinkBillerOrRemindInterruptHandler;
import com.elrezo.android.interrupt.builder.FileCabinetInterruptBuilder;
import com.elrezo.android.interrupt.builder.ReceiptInterruptBuilder;
import com.elrezo.android.interrupt.builder.ReceiptsListInterruptBuilder;
import com.elrezo.android.interrupt.builder.ShowBillerReminderInterruptBuilder;
import com.elrezo.android.interrupt.builder.ShowEditBillerOrRemindInterruptBuilder;
import com.elrezo.android.interrupt.builder.ShowLinkBillerOrRemindInterruptBuilder;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.PaymentStatus;
import com.elrezo.check.billpay.billers.LinkBillerOrSetReminderFragment;
import com.elrezo.check.billpay.billers.LookupFlowBean;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentsListAdapter;
import com.elrezo.check.data.payments.bill.Category;
import com.elrezo.check.landmine.ButtonConfiguration;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.BillPayEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.ReportsUtils;
import com.elrezo.check.reports.SubEvent;
import com.elrezo.check.reports.bills.history.data.AccountBillsHistory;
import com.elrezo.check.reports.bills.history.data.AccountsBillsHistory;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * Showing Account details
 */
public class PIAAccountDetailsNativeActivity extends PIAAbstractActivity implements Reportable {

    private static final String LOG_TAG = "PIAAccountDetailsNativeActivity";
    /**
     * Intent extra keys written by getCreationIntent and read back by getAccountIDFromIntent,
     * getSubAccountIDFromIntent, getCategoryFromIntent and getBatchReportTrackingId.
     */
    public static final String PARAMETER_ACCOUNT_ID = "accountID";
    public static final String PARAMETER_SUB_ACCOUNT = "sub_account";
    public static final String TRACKING_ID_PARAM = "trackingID";
    public static final String PARAMETER_CATEGORY = "category";
    /**
     * Menu item IDs offset from Menu.NONE. onOptionsItemSelected switches on these values, and
     * MENU_ITEM_LINK_ACCOUNT is added only when isBillLinkable holds at menu creation.
     */
    public static final int MENU_ITEM_EDIT = Menu.NONE + 2;
    public static final int MENU_ITEM_LINK_ACCOUNT = Menu.NONE + 3;
    public static final int MENU_ITEM_DELETE = Menu.NONE + 4;

    /**
     * Both observers are created and registered in doOnCreate and exposed through
     * getContentObservers; each one refetches the bills data when its URI changes.
     */
    private ContentObserver _billsObserver;
    private ContentObserver _billsHistoryObserver;
    /**
     * The bill currently on screen. It is null until the first successful fetch in
     * showBillDetails, and it is replaced only when a fetched bean does not equal it.
     */
    private BillBean _paymentItemBean;

    /**
     * Builds the intent that opens this screen. When the caller is an AbstractActivity, its
     * MixPanel source is recorded first. A null or empty trackingID is replaced with a newly
     * generated client tracking ID, so passing "" still yields an intent whose trackingID extra
     * has a value.
     */
    public static Intent getCreationIntent(Activity caller, String accountID, String subAccount, String category, String trackingID) {
        if (caller instanceof AbstractActivity) {
            MixpanelEvent.setSource(((AbstractActivity)caller).getMixPanelSource());
        }
        trackingID = TextUtils.isEmpty(trackingID) ? ReportsUtils.generateClientTrackingId() : trackingID;
        Intent intent = new Intent(caller, PIAAccountDetailsNativeActivity.class);
        intent.putExtra(PARAMETER_ACCOUNT_ID, accountID);
        intent.putExtra(PARAMETER_SUB_ACCOUNT, subAccount);
        intent.putExtra(PARAMETER_CATEGORY, category);
        intent.putExtra(TRACKING_ID_PARAM, trackingID);
        return intent;
    }

    /**
     * Looks up a bill in the bills data and tells responseCaller whether this native screen
     * applies to it. With no sub-account ID, the first bill with a matching account ID is taken;
     * otherwise the bills data is queried by both IDs. A found payee or scanned bill goes to
     * success. Any other found bill goes to failure with that bill as data and an empty
     * description. Null data or no match goes to failure with null data, so callers can tell the
     * two cases apart.
     */
    public static void checkShouldUseAccountDetailsNativeActivity(final Context context, final String accountID, String subAccountID, final ServiceCaller<BillBean> responseCaller) {
        // Copied into a final local so that the anonymous callback below can read it.
        final String currentSubAccountID = subAccountID;
        DataProvider.getInstance(context).getDataFromWeb(Urls.BILLS, new ServiceCaller<BillsBean>() {

            @Override
            public void success(BillsBean data) {
                if (data == null) {
                    // Calls this callback's own failure method, which forwards the call to
                    // responseCaller.
                    failure(null, "data is null");
                    return;
                }
                BillBean billDetails = null;
                if (TextUtils.isEmpty(currentSubAccountID)) {
                    List<BillBean> billsList = data.getBillsList();
                    // A linear scan that stops at the first match. Bills with a null account ID
                    // are skipped rather than compared.
                    for (BillBean bean : billsList) {
                        if (bean.getAccountID() != null && bean.getAccountID().equals(accountID)) {
                            billDetails = bean;
                            break;
                        }
                    }
                }
                else {
                    billDetails = data.getBean(accountID, currentSubAccountID);
                }
                if (billDetails == null) {
                    failure(null, "data is null");
                    return;
                }
                // Only payee or scanned bills qualify. A bill that matched but does not qualify is
                // still passed along, as the failure data.
                if (billDetails.isPayee() || billDetails.isScanned()) {
                    responseCaller.success(billDetails);
                }
                else {
                    responseCaller.failure(billDetails, "");
                }

            }

            @Override
            public void failure(Object data, String description) {
                responseCaller.failure(data, description);
            }
        });
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        // setContentView comes first so that hideView and every later view lookup resolve against
        // this layout.
        setContentView(R.layout.pia_account_details_native);
        ClientLog.d(LOG_TAG, "doOnCreate");
        hideView(R.id.loading_progress_bar);

        super.doOnCreate(savedInstanceState);
        MixpanelEvent event = new MixpanelEvent("Account details", true).addProp("type", "anonymous");
        Reporter.getInstance(this).reportEvent(event);
        // The content stays hidden behind the loading indicator until a fetch in showBillDetails
        // succeeds and calls showRefreshingView(false).
        showRefreshingView(true);
        // When the bills summary changes, the loading view is shown again and the data refetched.
        // fromAppOpen is false here, so a failed refetch closes the screen without the error toast
        // or the open-error event.
        _billsObserver = new ContentObserver(getHandler()) {

            public void onChange(boolean selfChange) {
                showRefreshingView(true);
                showBillDetails(false);
            }
        };
        getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.ALL_BILLS_SUMMARY_URI, false, _billsObserver);
        // When the bills history changes, the data is refetched without showing the loading view.
        // The history cache decides whether getButtons adds the File Cabinet button.
        _billsHistoryObserver = new ContentObserver(getHandler()) {

            public void onChange(boolean selfChange) {
                showBillDetails(false);

            }
        };
        getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.BILLS_HISTORY_URI, false, _billsHistoryObserver);

        // Starts the first fetch. Everything that reads _paymentItemBean waits on this fetch
        // succeeding.
        setTitleAndPopulateBeanFromPayment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume so that changes made on other screens show up. The bean
        // comparison in showBillDetails keeps a repeat fetch with unchanged data from rebuilding
        // the layout.
        showBillDetails(false);
    }

    @Override
    protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes this screen once the link or reminder flow returns RESULT_LINKED. Every other
        // result code is ignored.
        if (resultCode == LinkBillerOrSetReminderFragment.RESULT_LINKED) {
            finish();
        }
    }

    @Override
    protected String getActivityName() {
        return "ShowAccountNative";
    }

    @Override
    protected boolean isScreenSupportPromotions() {
        return false;
    }

    @Override
    public String getScreenId() {
        // Appends the category extra. For example, category "LOANS" gives
        // "/AccountDetailsNative/LOANS", and a missing extra gives "/AccountDetailsNative/null"
        // through string concatenation.
        return "/AccountDetailsNative" + "/" + getCategoryFromIntent();
    }

    @Override
    public String getBatchReportScreenName() {
        // This screen name becomes the middle part of event names built in this class, for example
        // "PV-S110" for the page view, "A-S110-MenuEdit" for the edit action and
        // "A-S110-OpenError" for a failed open.
        return "S110";
    }

    @Override
    public boolean shouldReportPageStates() {
        return true;
    }

    @Override
    public SubEvent getBatchReportSubEvents() {
        return null;
    }

    @Override
    public String getBatchReportTrackingId() {
        // Null when the activity was started without a trackingID extra. getCreationIntent always
        // supplies one.
        String trackingID = getIntent().getStringExtra(TRACKING_ID_PARAM);
        return trackingID;
    }

    @Override
    protected List<ContentObserver> getContentObservers() {
        // Both observers are null until doOnCreate has run.
        return Arrays.asList(_billsObserver, _billsHistoryObserver);
    }

    @Override
    public boolean doOnCreateOptionsMenu(Menu menu) {
        // Returning true makes the menu shown.
        createAdditionalMenuItems(menu);
        return true;
    }

    @Override
    protected void createAdditionalMenuItems(Menu menu) {
        menu.add(Menu.NONE, MENU_ITEM_EDIT, Menu.NONE, "Edit").setIcon(R.drawable.edit);
        // isBillLinkable reads _paymentItemBean, so this menu code expects the bean to be set by
        // the time the menu is built.
        if (isBillLinkable()) {
            menu.add(Menu.NONE, MENU_ITEM_LINK_ACCOUNT, Menu.NONE, "Link Account").setIcon(R.drawable.ic_menu_link);
        }
        menu.add(Menu.NONE, MENU_ITEM_DELETE, Menu.NONE, "Delete").setIcon(R.drawable.delete);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Each known item sets handled to true, reports a screen event, and for link and delete
        // also a MixPanel event, before starting its action. Unknown IDs are passed to the
        // superclass, and its result is returned.
        switch (item.getItemId()) {
            case MENU_ITEM_EDIT:
                handled = true;
                reportScreenEvent("MenuEdit");
                doEdit();
                break;
            case MENU_ITEM_LINK_ACCOUNT:
                handled = true;
                reportScreenEvent("MenuLink");
                reportMixPanelEvent("Account details/Link", "account details menu");
                doLinkAccount();
                break;
            case MENU_ITEM_DELETE:
                handled = true;
                reportScreenEvent("MenuDelete");
                reportMixPanelEvent("Account delete", null);
                doDeleteAccount();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Init the paymentItemBean to be the bean passed in the intent.
     */
    private void setTitleAndPopulateBeanFromPayment() {
        setTitle("Account Details");
        // The initial fetch passes fromAppOpen true, so a failure here reports an open error and
        // shows a toast before the screen finishes.
        showBillDetails(true);

    }

    // set the paymentItemBean from the intent parameter.
    private void showBillDetails(final boolean fromAppOpen) {
        // Captured for the toast inside the callback, where this refers to the callback object and
        // not the activity.
        final PIAAbstractActivity activity = this;
        DataProvider.getInstance(this).getDataFromWeb(Urls.BILLS, new ServiceCaller<BillsBean>() {

            @Override
            public void success(BillsBean data) {
                if (data == null) {
                    failure(null, "BillsBean is null");
                    return;
                }
                // Both IDs come from the intent extras. No matching bean sends the flow to
                // failure, which finishes the screen.
                BillBean billBean = data.getBean(getAccountIDFromIntent(), getSubAccountIDFromIntent());
                if (billBean == null) {
                    failure(null, "billBean is null");
                    return;
                }
                // The page view is reported and the layout rebuilt only when no bean is stored yet
                // or the fetched bean differs by equals. A refresh with unchanged data therefore
                // reports nothing and leaves the views alone.
                if (getPaymentItemBean() == null || !getPaymentItemBean().equals(billBean)) {
                    try {
                        setPaymentItemBean(billBean);

                        reportPageView();

                        // set all objects
                        setActivityLayoutFromBillBean();
                    }
                    catch (Exception e) {
                        ClientLog.e(LOG_TAG, "Error", e);
                        failure(e, e.getMessage());
                    }
                }
                // Runs after both the changed and the unchanged paths, so the loading view shown
                // by the bills observer is cleared whenever a usable bean arrives.
                showRefreshingView(false);

            }

            @Override
            public void failure(Object data, String description) {
                // Only the first fetch logs, reports the open-error event and shows the toast.
                // Refetches from the observers or from onResume finish silently.
                if (fromAppOpen) {
                    ClientLog.e(LOG_TAG, "error, something happened " + description);
                    Event event = new Event("A" + "-" + getBatchReportScreenName() + "-OpenError", getBatchReportTrackingId()).addSubEventParam("data", data).addSubEventParam("description", description);
                    Reporter.getInstance(PIAAccountDetailsNativeActivity.this).reportEvent(event);

                    Toast.makeText(activity, "Could not show account details", Toast.LENGTH_LONG).show();
                }
                // Every failure closes the screen, whether it came from the first fetch or from a
                // later refresh.
                finish();

            }
        });

    }

    /**
     * Reports the page view event
     */
    private void reportPageView() {
        // The page view event, named "PV-S110", carries the current bean.
        Reporter.getInstance(this).reportEvent(new BillPayEvent("PV" + "-" + getBatchReportScreenName(), getPaymentItemBean()));
    }

    /**
     * Reports the events in this screen
     */
    private void reportScreenEvent(String action) {
        // Each screen action is sent twice: once as a BillPayEvent carrying the bean, and once as
        // an AnalyticsEvent filed under the screen name with the same "A-S110-action" label.
        Reporter.getInstance(this).reportEvent(new BillPayEvent("A" + "-" + getBatchReportScreenName() + "-" + action, getPaymentItemBean()));
        Reporter.getInstance(this).reportEvent(new AnalyticsEvent(getBatchReportScreenName(), "A" + "-" + getBatchReportScreenName() + "-" + action));
    }

    /**
     * Reports the events in this screen
     */
    private void reportMixPanelEvent(String eventName, String source) {
        // Reads the bean's first line, so this method needs _paymentItemBean to be set.
        String accountName = getPaymentItemBean().getFirstLine();
        MixpanelEvent event = new MixpanelEvent(eventName).addProp("account name", accountName).addProp("type", "anonymous");
        // The source is optional. Null or empty leaves the property off the event.
        if (!TextUtils.isEmpty(source)) {
            event.addProp("source", source);
        }
        Reporter.getInstance(this).reportEvent(event);
    }

    /**
     * Sets the activity layout according to the payment item bean.
     */
    private void setActivityLayoutFromBillBean() {
        // The font is applied last, over the whole decor view, so the text set by the three
        // section builders is included.
        setTopDetailsLayout();
        setAccountDetailsItemLayout();
        setSuggestionLayout();
        FontUtils.setRobotoFont(this, (ViewGroup)getWindow().getDecorView());
    }

    /**
     * Sets the top details layout according to the payment item bean parameter.
     */
    private void setTopDetailsLayout() {
        // ****************************************
        // set top details
        // ****************************************

        View topDetailsLayout = findViewById(R.id.topDetailsLayout);
        // set the color of the background according to the type of the payment
        topDetailsLayout.setBackgroundColor(Color.parseColor(getColorCode(getPaymentItemBean().getCategory())));

        // set the provider text
        TextView providerLabel = (TextView)findViewById(R.id.providerLabel);
        // The provider label shows the bean's title as it is.
        providerLabel.setText(getPaymentItemBean().getTitle());

        // set the amount
        TextView paymentsTotal = (TextView)findViewById(R.id.paymentsTotal);
        String finalAmountText = "";
        // The amount is shown only when the first value exists and is nonzero. For example, 0.0
        // leaves the text empty. A nonzero value with no currency gets "$" placed before
        // getFirstValueString's text, and a bean currency replaces the "$".
        if (getPaymentItemBean().getFirstValue() != null && getPaymentItemBean().getFirstValue().doubleValue() != 0.0) {
            finalAmountText = getPaymentItemBean().getFirstValueString();
        }
        if (!TextUtils.isEmpty(finalAmountText)) {
            String currency = "$";
            if (!TextUtils.isEmpty(getPaymentItemBean().getCurrency())) {
                currency = getPaymentItemBean().getCurrency();
            }
            finalAmountText = currency + finalAmountText;
        }
        paymentsTotal.setText(finalAmountText);
    }

    /**
     * Returns the HTML format of the top details background color for each payment type.
     */
    public static String getColorCode(Category category) {
        String colorCode = "";
        if (category == null) {
            colorCode = "#5D5C5C";

        }
        else {
            switch (category) {
                case CREDIT_CARDS:
                    colorCode = "#0268AF";
                    break;
                case INSURANCE:
                    colorCode = "#B59E6F";
                    break;
                case LOANS:
                    colorCode = "#FFB210";
                    break;
                case OTHER:
                    colorCode = "#F3582A";
                    break;
                default:
                    colorCode = "#DA470F";
                    break;
            }
        }

        return colorCode;
    }

    /**
     * Sets the Account Details layout according to the parameter Payment Item Bean.
     */
    private void setAccountDetailsItemLayout() {
        // ****************************************
        // set Account Details Item
        // ****************************************

        View accountAndSubLayout = findViewById(R.id.accountAndSub);
        // The views below are the status image, the status text, the due date, the action button
        // layout and the submit button. Each is first reset, then shown only when the bean has
        // data for it.
        ImageView paymentStatusImage = (ImageView)findViewById(R.id.paymentStatusImage);
        TextView billConditionText = (TextView)findViewById(R.id.billConditionText);
        TextView dueDateText = (TextView)findViewById(R.id.dueDateText);

        View buttonLayout = findViewById(R.id.bill_item_button_layout);

        Button submitButton = (Button)findViewById(R.id.submitButton);

        // first make the billConditionText empty.
        hideView(billConditionText);
        transparentView(dueDateText);

        transparentView(buttonLayout);
        // The submit listener is attached on every rebuild, even when the button layout stays
        // hidden below.
        submitButton.setOnClickListener(getOnActionClickListener(getPaymentItemBean(), this));

        // SHOW THE RECEIPT OPTIONAL IMAGE
        boolean bHasReceipts = false;
        // A receipt counts as present when the bean has a non-empty ref ID. This flag chooses the
        // status circle image and decides whether tapping the row opens the last receipt.
        String refId = getPaymentItemBean().getRefId();
        if (!TextUtils.isEmpty(refId)) {
            bHasReceipts = true;
        }

        String statusColor = getPaymentItemBean().getStatusColor();
        if (TextUtils.isEmpty(statusColor)) {
            // if no color specified, set the color to be yellow.
            statusColor = "yellow";
        }

        // One color, derived from the status color name, tints both the status text and the due
        // date text.
        int color = PaymentsListAdapter.getTextColor(this, statusColor);
        accountAndSubLayout.setOnClickListener(getOnLastReceiptClickListener(getPaymentItemBean(), this));
        // setOnClickListener makes a view clickable, so this call has to follow it to turn row
        // clicks off again when there is no receipt.
        accountAndSubLayout.setClickable(bHasReceipts);
        paymentStatusImage.setImageDrawable(getResources().getDrawable(PaymentsListAdapter.getCircleImage(statusColor, bHasReceipts)));
        if (!TextUtils.isEmpty(getPaymentItemBean().getStatusText())) {
            showView(billConditionText);
            billConditionText.setText(getPaymentItemBean().getStatusText());
            billConditionText.setTextColor(color);

        }
        // Each text view is shown only when its text is non-empty. Otherwise it keeps the hidden
        // or transparent state set at the top of this method.
        if (!TextUtils.isEmpty(getPaymentItemBean().getBillDueDescription())) {
            showView(dueDateText);
            dueDateText.setText(getPaymentItemBean().getBillDueDescription());
            dueDateText.setTextColor(color);
        }

        // The action button shows only when the payment status is present, is not ZOMBIE, is not
        // NOT_PAYABLE, and the button text is non-empty. Otherwise the button
        // layout stays as transparentView left it above.
        if (getPaymentItemBean().getPaymentStatus() != null && !PaymentStatus.ZOMBIE.equals(getPaymentItemBean().getPaymentStatus()) && !PaymentStatus.NOT_PAYABLE.equals(getPaymentItemBean().getPaymentStatus())) {
            if (!TextUtils.isEmpty(getPaymentItemBean().getButtonText())) {
                showView(buttonLayout);
                String actionText = getPaymentItemBean().getButtonText();
                submitButton.setText(actionText);
                // Shorter labels get a larger size. For example, "Pay" with 3 characters gets
                // 16dip, while "Pay now!" with 8 characters gets 14dip.
                submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (actionText.length() < 8) ? 16 : 14);
            }
        }
        // Fills the fixed child views of the buttons container in order. This expects the layout
        // to hold at least as many TextView children as getButtons returns, which is one or two.
        ViewGroup buttonsView = (ViewGroup)findViewById(R.id.oscar_account_details_buttons);
        final List<ButtonConfiguration> buttons = getButtons();
        int i;
        for (i = 0; i < buttons.size(); i++) {
            TextView button = (TextView)buttonsView.getChildAt(i);
            button.setVisibility(View.VISIBLE);
            final ButtonConfiguration buttonConfig = buttons.get(i);
            button.setText(buttonConfig.getText());
            // buttonConfig is final within each iteration, so each listener runs the action of its
            // own button.
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    WebViewInteruptClient interruptClient = new WebViewInteruptClient(PIAAccountDetailsNativeActivity.this);
                    interruptClient.doInterupt(null, buttonConfig.getAction());
                }
            });
        }
        // Continues from the index where the first loop stopped and hides every leftover child.
        for (; i < buttonsView.getChildCount(); i++) {
            TextView button = (TextView)buttonsView.getChildAt(i);
            button.setVisibility(View.GONE);
        }
        // A single button gives up its layout weight and gets a fixed width of 150dp instead of
        // stretching. This relies on the child's layout params being LinearLayout params.
        if (buttons.size() == 1) {
            TextView button = (TextView)buttonsView.getChildAt(0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)button.getLayoutParams();
            layoutParams.weight = 0;
            layoutParams.width = ViewUtil.dpToPixels(this, 150);
            button.setLayoutParams(layoutParams);
        }
    }

    /**
     * Receipts is always the first entry. File Cabinet is added second, only when the cached bills
     * history has a non-empty entry for this account ID. The history is read from the cache only,
     * without a fetch, so a missing cache simply leaves the File Cabinet button out.
     */
    private List<ButtonConfiguration> getButtons() {
        List<ButtonConfiguration> buttons = new LinkedList<ButtonConfiguration>();
        BillBean bill = getPaymentItemBean();

        ButtonConfiguration receiptsButton = new ButtonConfiguration("Receipts", new ReceiptsListInterruptBuilder(bill.getAccountID(), bill.getSubAccountID(), bill.getTitle(), null).build());
        buttons.add(receiptsButton);
        AccountsBillsHistory accountsBillsHistory = (AccountsBillsHistory)DataProvider.getInstance(this).getCachedData(Urls.BILLS_HISTORY);
        AccountBillsHistory accountBillsHistory = null;
        if (accountsBillsHistory != null) {
            accountBillsHistory = accountsBillsHistory.get(bill.getAccountID());
        }
        if (accountBillsHistory != null && !accountBillsHistory.isEmpty()) {
            ButtonConfiguration fileCabinetButton = new ButtonConfiguration("File Cabinet", new FileCabinetInterruptBuilder(bill.getAccountID(), bill.getSubAccountID()).build());
            buttons.add(fileCabinetButton);
        }

        return buttons;
    }

    /**
     * Returns the action button click listener.
     */
    private View.OnClickListener getOnActionClickListener(final BillBean bean, final AbstractActivity context) {
        final View.OnClickListener result = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtil.checkAndDisableView(v, 2000L)) {
                    WebViewInteruptClient interruptClient = new WebViewInteruptClient(context);
                    String trackingId = getBatchReportTrackingId();
                    String buttonAction = bean.getButtonAction();
                    if (!TextUtils.isEmpty(trackingId)) {
                        buttonAction += APIManager.addParam("&" + TRACKING_ID_PARAM + "=", trackingId);
                    }

                    interruptClient.doInterupt(null, buttonAction);
                }
            }
        };
        return result;
    }

    /**
     * Opens the receipt for the bean's ref ID through ReceiptInterruptHandler, tagged with the
     * screen's tracking ID. The row only accepts clicks when that ref ID is non-empty.
     */
    private View.OnClickListener getOnLastReceiptClickListener(final BillBean bean, final AbstractActivity context) {
        final View.OnClickListener result = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtil.checkAndDisableView(v, 2000L)) {
                    reportScreenEvent("LastReceiptClick");
                    String url = new ReceiptInterruptBuilder(getBatchReportTrackingId(), bean.getRefId()).build();
                    ReceiptInterruptHandler.getInstance().doInterrupt(context, url);
                }
            }
        };
        return result;
    }

    /**
     * Returns the receipts list click listener.
     */
    private View.OnClickListener getOnReceiptsListClickListener(final BillBean bean, final AbstractActivity context) {
        final View.OnClickListener result = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtil.checkAndDisableView(v, 2000L)) {
                    reportScreenEvent("ReceiptClick");
                    String url = new ReceiptsListInterruptBuilder(bean.getAccountID(), bean.getSubAccountID(), bean.getTitle(), getBatchReportTrackingId()).build();
                    ReceiptsListInterruptHandler.getInstance().doInterrupt(context, url);
                }
            }
        };
        return result;
    }

    /**
     * Sets the suggestion of adding an account layout.
     */
    private void setSuggestionLayout() {
        // ****************************************
        // set Suggestion
        // ****************************************

        setSuggestionReminder();
        // Both panels get their text and listeners first, then at most one is shown. An empty
        // normalized date shows the reminder panel. Otherwise a linkable bill shows the link
        // panel, and in every other case both panels stay hidden.
        setSuggestionLink();

        View getReminderLayout = findViewById(R.id.get_reminder_layout);
        View linkBillLayout = findViewById(R.id.link_bill_layout);
        if (TextUtils.isEmpty(getPaymentItemBean().getNormalizedDate())) {
            hideView(linkBillLayout);
            showView(getReminderLayout);
        }

        else if (isBillLinkable()) {
            showView(linkBillLayout);
            hideView(getReminderLayout);
        }
        else {
            hideView(linkBillLayout);
            hideView(getReminderLayout);

        }
    }

    /**
     * Sets the suggestion of adding a reminder for the bill.
     */
    private void setSuggestionReminder() {
        TextView suggestionReminderTextView = (TextView)findViewById(R.id.check_remembers_text);
        TextView suggestionReminderButtonTextView = (TextView)findViewById(R.id.get_reminder_button);
        ImageView suggestionReminderImageView = (ImageView)findViewById(R.id.get_reminder_image);
        // Both texts come from ReplacableText entries rather than string resources.
        suggestionReminderTextView.setText(ReplacableText.NATIVE_ACCOUNT_DETAILS_SUGGESTION_REMINDER_TEXT.getText());
        suggestionReminderButtonTextView.setText(ReplacableText.NATIVE_ACCOUNT_DETAILS_SUGGESTION_REMINDER_BUTTON_TEXT.getText());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtil.checkAndDisableView(v, 2000L)) {
                    reportMixPanelEvent("Account delete", null);
                    // The event name tells the button apart from the image, since the two share
                    // this listener.
                    reportScreenEvent((v.getId() == R.id.get_reminder_button) ? "RemindClick" : "RemindImageClick");
                    // Linkable bills get the combined link-or-remind flow; all other bills get the
                    // reminder flow alone.
                    if (isBillLinkable()) {
                        doLinkOrRemind();
                    }
                    else {
                        doRemindOnly();
                    }
                }
            }
        };
        suggestionReminderButtonTextView.setOnClickListener(onClickListener);
        suggestionReminderImageView.setOnClickListener(onClickListener);
    }

    /**
     * Returns true if bill can be auto-updated but is not configured.
     */
    boolean isBillConfigurable() {
        // Checks the "SOLO" lookup flow. A bill counts as configurable when that flow has at least
        // one field and a product config exists that reports itself not configured.
        LookupFlowBean lookupFlowBean = getPaymentItemBean().getLookupFlow("SOLO");
        boolean result = lookupFlowBean != null // there is lookup flow
                && lookupFlowBean.getLookupFlowFieldBeans().size() > 0 // there are lookup flow values
                && getPaymentItemBean().getProductConfigBean() != null // there is a product config
                && !getPaymentItemBean().getProductConfigBean().isConfigured(); // the bill is not configured
        return result;

    }

    /**
     * Returns true if the bill can be linked.
     */
    private boolean isBillLinkable() {
        boolean result = false;
        // Checks the "ProviderCredentials" lookup flow. Linking needs that flow with at least one
        // field, a product config and the bill's own link suggestion.
        LookupFlowBean lookupFlowBean = getPaymentItemBean().getLookupFlow("ProviderCredentials");

        result = lookupFlowBean != null // there is lookup flow
                && lookupFlowBean.getLookupFlowFieldBeans().size() > 0 // there are lookup flow values
                && getPaymentItemBean().getProductConfigBean() != null // there is a product config
                && getPaymentItemBean().isSuggestLinkAccount(); // the bill suggests linking
        // This has a side effect: a bill that suggests linking and has a product config but lacks
        // the flow or its fields reports an event on every call. The method runs from menu
        // creation, doEdit, setSuggestionLayout and the reminder click, so one screen can report
        // the event several times.
        if (!result) {
            // report bills that suggest linking but have no provider credentials lookup flow
            if (getPaymentItemBean().getProductConfigBean() != null && getPaymentItemBean().isSuggestLinkAccount()) {
                reportScreenEvent("SuggestLinkWithoutProviderCredentials");
            }
        }
        return result;

    }

    /**
     * Sets the suggestion of adding linking to assignable bill or adding reminder according to the parameter payment item bean.
     */
    private void setSuggestionLink() {
        // ****************************************
        // set Suggestion
        // ****************************************
        TextView suggestionLinkTextView = (TextView)findViewById(R.id.link_to_check_text);
        TextView suggestionLinkButtonTextView = (TextView)findViewById(R.id.link_button);
        ImageView suggestionLinkImageView = (ImageView)findViewById(R.id.link_image);

        suggestionLinkTextView.setText(ReplacableText.NATIVE_ACCOUNT_DETAILS_SUGGESTION_LINK_BILL_TEXT.getText());
        suggestionLinkButtonTextView.setText(ReplacableText.NATIVE_ACCOUNT_DETAILS_SUGGESTION_LINK_BILL_BUTTON_TEXT.getText());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtil.checkAndDisableView(v, 2000L)) {
                    // The event name tells the button apart from the image, since the two share
                    // this listener.
                    reportScreenEvent((v.getId() == R.id.link_button) ? "LinkClick" : "LinkImageClick");
                    reportMixPanelEvent("Account details/Link", "account details");
                    doLinkAccount();
                }
            }
        };
        suggestionLinkImageView.setOnClickListener(onClickListener);
        suggestionLinkButtonTextView.setOnClickListener(onClickListener);

    }

    /**
     * Returns the category from the intent.
     * 
     * @return the category from the intent.
     */
    private String getCategoryFromIntent() {
        String category = null;
        // Returns null when the intent has no extras or no value under the key. The same holds for
        // the account and sub-account getters below.
        Bundle extraBundle = getIntent().getExtras();
        if (extraBundle != null) {
            category = extraBundle.getString(PARAMETER_CATEGORY);
        }
        return category;
    }

    /**
     * Returns the accountID from the intent.
     * 
     * @return the accountID from the intent.
     */
    private String getAccountIDFromIntent() {
        String accountID = null;
        Bundle extraBundle = getIntent().getExtras();
        if (extraBundle != null) {
            accountID = extraBundle.getString(PARAMETER_ACCOUNT_ID);
        }
        return accountID;
    }

    /**
     * Returns the sub account ID from the intent.
     * 
     * @return the sub account ID from the intent.
     */
    private String getSubAccountIDFromIntent() {
        String subAccountID = null;
        Bundle extraBundle = getIntent().getExtras();
        if (extraBundle != null) {
            subAccountID = extraBundle.getString(PARAMETER_SUB_ACCOUNT);
        }
        return subAccountID;
    }

    /**
     * Returns the {@link #_paymentItemBean PaymentItemBean}
     * 
     * @return the paymentItemBean
     */
    private BillBean getPaymentItemBean() {
        // Null until showBillDetails stores the first fetched bean.
        return _paymentItemBean;
    }

    /**
     * Setting the {@link #_paymentItemBean PaymentItemBean}
     * 
     * @param paymentItemBean the paymentItemBean to set
     */
    private void setPaymentItemBean(BillBean paymentItemBean) {
        this._paymentItemBean = paymentItemBean;
    }

    /**
     * Shows or hides the content layout of the screen and the progress dialog.
     * 
     * @param bRefreshing true for showing the progress dialog and hide the content layout; false otherwise.
     */
    private void showRefreshingView(boolean bRefreshing) {
        // true shows the loading indicator and hides the main content layout; false reverses both.
        if (bRefreshing) {
            showView(R.id.loadingProgress);
            hideView(R.id.LinearLayout01);
        }
        else {
            showView(R.id.LinearLayout01);
            hideView(R.id.loadingProgress);
        }
    }

    /**
     * Navigates to edit screen
     */
    private void doEdit() {
        // Chooses one flow in priority order: configurable bills go to edit-or-remind, linkable
        // bills go to link-or-remind, and all others go to reminder only.
        if (isBillConfigurable()) {
            doEditOrRemind();
        }
        else if (isBillLinkable()) {
            doLinkOrRemind();
        }
        else {
            doRemindOnly();
        }

    }

    /**
     * Navigates to link account screen
     */
    private void doLinkAccount() {
        try {
            // The provider ID defaults to 0 when it is missing. A non-numeric ID makes
            // Integer.valueOf throw NumberFormatException. That exception is caught below, where
            // it is reported, shown as a toast and logged, and no screen is opened.
            Integer providerId = 0;
            if (getPaymentItemBean().getProviderId() != null) {
                providerId = Integer.valueOf(getPaymentItemBean().getProviderId());
            }
            Intent intent = AccountCredentialsActivity.getCreationIntentForEdit(this, getPaymentItemBean().getAccountID(), providerId, true);
            startActivity(intent);
        }
        catch (Exception e) {
            reportScreenEvent("doLinkAccountErrer");
            String message = "An error has occured; unable to link account.";
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            ServerLogger.log(message + ". " + e.getClass().getName() + ":" + e.getMessage());
            ClientLog.e("PIAAccountDetailsNativeActivity", "Error!", e);
        }
    }

    private void doLinkOrRemind() {
        // The interrupt carries the tracking ID, the account and sub-account IDs and the label
        // "Account Details". The edit and remind-only builders below pass "Edit Account" instead.
        String interrupt = new ShowLinkBillerOrRemindInterruptBuilder(getBatchReportTrackingId(), getPaymentItemBean().getAccountID(), getPaymentItemBean().getSubAccountID(), "Account Details").build();
        ShowLinkBillerOrRemindInterruptHandler.getInstance().doInterrupt(this, interrupt);
    }

    private void doEditOrRemind() {
        String interrupt = new ShowEditBillerOrRemindInterruptBuilder(getBatchReportTrackingId(), getPaymentItemBean().getAccountID(), getPaymentItemBean().getSubAccountID(), "Edit Account").build();
        ShowEditBillerOrRemindInterruptHandler.getInstance().doInterrupt(this, interrupt);
    }

    private void doRemindOnly() {
        String interrupt = new ShowBillerReminderInterruptBuilder(getBatchReportTrackingId(), getPaymentItemBean().getAccountID(), getPaymentItemBean().getSubAccountID(), "Edit Account").build();
        ShowBillerReminderInterruptHandler.getInstance().doInterrupt(this, interrupt);
    }

    /**
     * Asks for confirmation and deletes the account
     */
    private void doDeleteAccount() {

        // The dialog cannot be dismissed by back or outside taps. Only Continue starts the delete.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to delete this bill?").setCancelable(false).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The wait dialog stays up until the delete call returns; both the success and the
                // failure callbacks hide it.
                showWaitDialog("Deleting...");

                reportMixPanelEvent("Account delete approval", null);

                getAPIManagerInstance().deleteAccount(PIAAccountDetailsNativeActivity.this, getHandler(), getPaymentItemBean().getAccountID(), new ServiceCaller<Object>() {

                    @Override
                    public void success(Object data) {
                        hideWaitDialog();
                        Toast.makeText(PIAAccountDetailsNativeActivity.this, "Bill was successfully deleted", Toast.LENGTH_LONG).show();
                        // The application is notified of the deletion with the account ID. The
                        // screen then sets RESULT_CLOSE_ALL_ACTIVITIES as its result and calls
                        // doOnCloseAllActivities with RESULT_OK.
                        getMyApplication().onDeleteAccount(PIAAccountDetailsNativeActivity.this, getPaymentItemBean().getAccountID());

                        setResult(RESULT_CLOSE_ALL_ACTIVITIES);
                        doOnCloseAllActivities(PIAAbstractActivity.RESULT_OK);

                    }

                    @Override
                    public void failure(Object data, String description) {
                        // On failure the screen stays open, and the toast includes the service's
                        // description.
                        Toast.makeText(PIAAccountDetailsNativeActivity.this, "Bill was not deleted: " + description, Toast.LENGTH_LONG).show();
                        hideWaitDialog();
                    }
                });
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Guards against a null dialog before cancelling it.
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public String getMixPanelSource() {
        // Returned as this screen's MixPanel source. getCreationIntent records it when this
        // activity opens another screen of this kind.
        return "account details";
    }

}
