/*
 * Shows a payment reward offer in a dialog. The constructor fills the label lines, amount,
 * description and small print from the bean and replaceable texts, then wires the try-it and close
 * buttons. A source tag, "overview" when opened from OverviewActivity and "bills list" otherwise,
 * goes with the reward event sent on each show. Try-it reports an event, then either just closes
 * or shows a processing dialog while bills are fetched and opens the payments list or payee
 * search. The bean's tracking id travels with every click report and with the screens opened.
 */
package com.elrezo.check.paymentRewards;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.payee.PayeeCategory;
import com.elrezo.check.data.accounts.PayeeSearchActivity;
import com.elrezo.check.data.payments.PIAPaymentsActivity;
import com.elrezo.check.marketing.PaymentRewardBean;
import com.elrezo.check.overview.OverviewActivity;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;

/**
 *
 * PaymentRewardDialog is the dialog that shows the data of a paymentRewardBean
 *
 */
public class PaymentRewardDialog extends NoTitleDialog implements Reportable {
	
	private static final String LOG_TAG = "PaymentRewardDialog";
	
	/**
	 * When true, try-it only reports and closes, with no bill fetch or navigation.
	 */
	private boolean _isForTestVariantB2 = false;
	
	/**
	 * Copied from the bean once in the constructor. It is used in every click report and returned
	 * by getBatchReportTrackingId.
	 */
	private String _trackingId;
	private String _source;
	
	public PaymentRewardDialog(final AbstractActivity context, PaymentRewardBean paymentRewardBean,
			boolean isForTestVariantB2) {
		super(context);
		
		ClientLog.d(LOG_TAG, "PaymentRewardDialog called");
		
		setContentView(R.layout.payment_reward_dialog);
		
		// A null bean aborts construction with ExceptionInInitializerError after the content view
		// is already set. The amount and description lines below read from the bean.
		if(paymentRewardBean == null){
			ClientLog.e(LOG_TAG, "PaymentRewardDialog called with paymentRewardBean = null");
			throw new ExceptionInInitializerError();
		}
		
		_isForTestVariantB2 = isForTestVariantB2;
		_trackingId = paymentRewardBean.getTrackingId();
		// Any context other than OverviewActivity, including PIAPaymentsActivity, is tagged "bills
		// list".
		_source = context instanceof OverviewActivity ? "overview" : "bills list";
		
		// Handle paymentRewardBean and its data
		
		initPaymentRewardLabelFirstLine(paymentRewardBean);
		
		initPaymentRewardLabelSecondLine(paymentRewardBean);
		
		initPaymentRewardLabelThirdLine(paymentRewardBean);
		
		initPaymentRewardDesciprtion(paymentRewardBean);
		
		initPaymentRewardSmallInfo(paymentRewardBean);
		
		initPaymentRewardTryItButton(context, paymentRewardBean);
		
		initPaymentRewardCloseButton(context, paymentRewardBean);
	}
	
	/**
	 * Each call sends a "Reward" event with the source before the dialog appears, so showing the
	 * dialog twice reports twice.
	 */
	@Override
	public void show(){
		Reporter.getInstance(getContext()).reportEvent(
				new MixpanelEvent("Reward").addProp("source", _source));
		super.show();
	}
	
	private void initPaymentRewardLabelFirstLine(PaymentRewardBean paymentRewardBean){
		
		String titleText = ReplacableText.PAYMENT_REWARD__GET.getText();
		setText(R.id.payment_reward_dialog_label_first_line, titleText);
	}
	
	private void initPaymentRewardLabelSecondLine(PaymentRewardBean paymentRewardBean){
		
		// The amount is turned into display text by the bean's static formatter.
		String amountText = PaymentRewardBean.getFormattedAmount(paymentRewardBean.getAmount());
		setText(R.id.payment_reward_dialog_label_second_line, amountText);
	}
	
	private void initPaymentRewardLabelThirdLine(PaymentRewardBean paymentRewardBean){
		
		String titleText = ReplacableText.PAYMENT_REWARD__OFF.getText();
		setText(R.id.payment_reward_dialog_label_third_line, titleText);
	}
	
	private void initPaymentRewardDesciprtion(PaymentRewardBean paymentRewardBean){
		
		String text = paymentRewardBean.getText();
		
		// A null or empty description leaves the layout's own text and only logs.
		if(text == null || text.length() == 0){
			ClientLog.e(LOG_TAG, "initPaymentLabelSecondLine called with paymentRewardBean.getText = " + text);
		}
		else{
			setText(R.id.payment_reward_dialog_description_textView, text);			
		}
	}
	
	private void initPaymentRewardSmallInfo(PaymentRewardBean paymentRewardBean){
		
		String text = ReplacableText.PAYMENT_REWARD__SMALL_INFO.getText();
		
		// The small-print text comes from the replaceable texts, not the bean; when it is empty
		// the layout text stays.
		if(text == null || text.length() == 0){
			ClientLog.e(LOG_TAG, "initPaymentLabelSecondLine called with paymentRewardBean.titleText = " + text);
		}
		else{
			setText(R.id.payment_reward_dialog_small_info_textView, text);
		}
	}	
	
	private void initPaymentRewardTryItButton(final AbstractActivity context,
			final PaymentRewardBean paymentRewardBean)
	{
		Button tryItButton = (Button)findViewById(R.id.payment_reward_dialog_try_it_button);
		if (tryItButton != null) {
			
			// On the payments screen the button is hidden, yet its text and listener are still
			// set.
			if(context instanceof PIAPaymentsActivity){
				tryItButton.setVisibility(View.GONE);
			}			

			tryItButton.setText(Html.fromHtml(ReplacableText.PAYMENT_REWARD__TRY_IT_NOW.getText()));
			tryItButton.setOnClickListener(new View.OnClickListener() 
			{
				// Set by the processing dialog's cancel. Both service callbacks check it, so a
				// reply arriving after cancel neither navigates nor dismisses again.
				boolean tryItNowCanceled = false;
				
				@Override
				public void onClick(View v) {
					
					// With the screen name below this is "A-rewardInterstitial-tryItNow".
					String eventName = "A-" + getBatchReportScreenName() + "-tryItNow";
					SubEvent subEvents = new SubEvent();
					context.reportEvent(eventName , _trackingId, subEvents, null);
					
					// On the payments screen, or for the B2 variant, the dialog only closes, since
					// no further navigation is wanted there.
					if(_isForTestVariantB2 || ((context instanceof PIAPaymentsActivity) == true)){
						dismiss();
					}
					else{
						final ProcessingDialog dialog = new ProcessingDialog(context,
								ReplacableText.PROCESSING.getText());
						
						// Cancelling reports a cancel event, marks the flag and closes both the
						// processing dialog and this dialog.
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								String eventName = "A-" + getBatchReportScreenName() + "-tryItNowCancled";
								SubEvent subEvents = new SubEvent();
								context.reportEvent(eventName , _trackingId, subEvents, null);
								
								tryItNowCanceled = true;
								dialog.dismiss();
								dismiss();
							}
						});
						
						dialog.show();
						
						ServiceCaller<BillsBean> caller = new ServiceCaller<BillsBean>() {
							
							@Override
							public void success(BillsBean data) {
								ClientLog.d(LOG_TAG , "BillsDBFetchTask success called");
								//Canceled ?
								if(tryItNowCanceled == true) 
									return;
								
								// A null result or at least one bill opens the payments list, and
								// an empty list opens payee search over all categories. For
								// example, 3 bills lead to the payments list and 0 bills to payee
								// search.
								if(data == null || data.getBillsList().size() > 0){
									showPaymentsActivity(context, paymentRewardBean);
								}
								else{
									showBigBiller(context, paymentRewardBean);
								}
								// Both dialogs close only after the next screen has been started.
								dialog.dismiss();
								PaymentRewardDialog.this.dismiss();
							}
							
							@Override
							public void failure(Object error, String description) {
								
								//Canceled ?
								if(tryItNowCanceled == true) 
									return ;
								
								// A failed fetch still opens the payments list, so an uncancelled
								// try-it always leads to a screen.
								showPaymentsActivity(context, paymentRewardBean);
								dialog.dismiss();
								PaymentRewardDialog.this.dismiss();
							}
						};
						
						// Starts the bills request; its reply arrives through the caller built
						// above.
						DataProvider.getInstance(context).getData(Urls.BILLS, caller, false);
					}
				}
			});
		}
		else {
			ClientLog.e(LOG_TAG ,"error! findViewById returned null for given TryItButton");
		}
	}
	
	private void initPaymentRewardCloseButton(final AbstractActivity context,
			final PaymentRewardBean paymentRewardBean) 
	{
		Button closeButton = (Button)findViewById(R.id.payment_reward_dialog_close_button);
		if (closeButton != null) {
			
			// Made invisible rather than gone on the payments screen, so the button keeps its
			// space in the layout.
			if ( (context instanceof PIAPaymentsActivity) == true){
				closeButton.setVisibility(View.INVISIBLE);
			}
			
			closeButton.setText(Html.fromHtml(ReplacableText.PAYMENT_REWARD__CLOSE.getText()));
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String eventName = "A-" + getBatchReportScreenName() + "-close";
					SubEvent subEvents = new SubEvent();
					context.reportEvent(eventName , _trackingId, subEvents, null);
					dismiss();
				}
			});
		}
		else{
			ClientLog.e(LOG_TAG ,"error! findViewById returned null for given TryItButton");
		}
	}
	
	/**
	 * Reports a bills list event tagged with the reward pop-up source, then opens
	 * PIAPaymentsActivity with this dialog's tracking id.
	 */
	protected void showPaymentsActivity(AbstractActivity context,
			PaymentRewardBean paymentRewardBean) 
	{
		Reporter.getInstance(context).reportEvent(
				new MixpanelEvent("Bills list").addProp("source", "reward pop-up"));
 
		Intent intent = PIAPaymentsActivity.getCreationIntent(context, _trackingId, false, null);
		context.startActivity(intent);
	}
	
	/**
	 * Reports a pay-any-bill event, then opens payee search across all categories with the bean's
	 * tracking id.
	 */
	private void showBigBiller(final AbstractActivity context,
			PaymentRewardBean paymentRewardBean) 
	{
		Reporter.getInstance(context).reportEvent(
				new MixpanelEvent("Pay any bill").addProp("source", "reward pop-up"));
		
		Intent intent = PayeeSearchActivity.getCreationIntent(context,
				paymentRewardBean.getTrackingId(), PayeeCategory.ALL, false);
		
		context.startActivity(intent);
	}

	/**
	 * Used to build every click event name, so changing it renames those events.
	 */
	@Override
	public String getBatchReportScreenName() {
		return "rewardInterstitial";
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		return _trackingId;
	}

	/**
	 * Batch reports for this dialog carry no sub-events.
	 */
	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}
}
