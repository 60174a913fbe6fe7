/*
 * Shows an interstitial dialog for a payment reward in one of three layouts: CPA offer, CPA
 * receive or regular. _current picks which layout is visible and which texts are used.
 * initForReward rebuilds the views for it each time the arrows switch between the CPA bean and the
 * optional regular bean. The try-it button sends an offer to a web page. Otherwise it fetches the
 * bills list and opens payee search or the payments screen. Every action is reported under a
 * screen name derived from _current.
 */
package com.elrezo.check.paymentRewards;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.activities.WebPageActivity;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.payee.PayeeCategory;
import com.elrezo.check.data.accounts.PayeeSearchActivity;
import com.elrezo.check.data.payments.PIAPaymentsActivity;
import com.elrezo.check.marketing.PaymentRewardBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.SubEvent;

import java.util.LinkedHashMap;

public class PaymentRewardWithCPADialog extends NoTitleDialog implements Reportable{

	private static final String LOG_TAG = "PaymentRewardDialog";
	private PaymentRewardBean  _paymentRewardCPABean;
	private PaymentRewardBean  _paymentRewardBean;
	/**
	 * Reward currently on screen. It always refers to either the CPA bean or the regular bean, and
	 * it starts as the CPA bean.
	 */
	private PaymentRewardBean  _current;
	private String _trackingId;
	private View _layout;
	/**
	 * When true, the try-it click closes this dialog before it starts any navigation.
	 */
	boolean _isForTestVariantB2 = false;

	public PaymentRewardWithCPADialog(AbstractActivity context,PaymentRewardBean paymentRewardCPABean, PaymentRewardBean paymentRewardBean,boolean isForTestVariantB2) {

		super(context);
		ClientLog.d(LOG_TAG, "PaymentRewardDialog called");
		// The content view must be set before initForReward, because that method looks up its
		// views inside this layout.
		this.setContentView(R.layout.payment_reward_with_cpa_dialog);
		if (paymentRewardCPABean == null) {
			ClientLog.e(LOG_TAG,
					"PaymentRewardDialog called with paymentRewardBean = null");
			// A CPA bean is required. The regular bean may be null, in which case the arrows are
			// hidden.
			throw new ExceptionInInitializerError();

		}
		_isForTestVariantB2 = isForTestVariantB2;
		_paymentRewardCPABean = paymentRewardCPABean;
		_paymentRewardBean = paymentRewardBean;
		_current = _paymentRewardCPABean;
		initForReward(context,_current);
	}

	public View getAndShowCurrentDialogLayout(){ 

		View view1 = findViewById(R.id.payment_reward_cpa_offer_Dialog);
		View view2 = findViewById(R.id.payment_reward_cpa_recieve_Dialog);
		View view3 = findViewById(R.id.payment_reward_regular_Dialog);
		View res = null;

		// The choice relies on equals. A regular bean that equals the CPA bean is therefore shown
		// with a CPA layout.
		if (_current.equals(_paymentRewardCPABean)) {
			if (_paymentRewardCPABean.isOffer()) {
				show(view1);
				hide(view2);
				hide(view3);
				res = view1;
			} else {
				show(view2);
				hide(view1);
				hide(view3);
				res = view2;
			}
		} else {
			show(view3);
			hide(view1);
			hide(view2);
			res = view3;
		}

		return res;
	}

	private void hide(View v) {
		v.setVisibility(View.GONE);

	}

	private void show(View v) {
		v.setVisibility(View.VISIBLE);

	}

	public void initForReward(AbstractActivity context,PaymentRewardBean paymentRewardBean){

		// _layout must be assigned first, because every init step below finds its views inside it
		// rather than in the whole dialog.
		_layout = getAndShowCurrentDialogLayout();
		// The tracking id follows the reward being shown, so reports sent after a toggle carry the
		// new reward's id.
		_trackingId = paymentRewardBean.getTrackingId();
		initPaymentRewardLabelFirstLine(paymentRewardBean);
		initPaymentRewardLabelSecondLine(paymentRewardBean);
		initPaymentRewardDesciprtion(paymentRewardBean);
		initPaymentRewardSmallInfo(paymentRewardBean);
		initPaymentRewardTryItButton(context, paymentRewardBean);
		initPaymentRewardCloseButton(context, paymentRewardBean);
		initArrowButtons();
	}

	private void initArrowButtons() {

		// Arrows toggle between the CPA reward and the regular reward
		View.OnClickListener clickListener = new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				// Switches to the other bean and rebuilds the views, which also attaches this
				// listener to the arrows of the newly shown layout. The page-view event is built
				// after the switch, so a move to the regular reward reports
				// "PV-rewardInterstitial".
				_current = _current.equals(_paymentRewardCPABean)?_paymentRewardBean:_paymentRewardCPABean;
				initForReward(getAbstractActivity(),_current);
				String screenName =  "PV-"+getBatchReportScreenName();
				Reporter.getInstance(getAbstractActivity()).reportEvent(new Event(screenName,_trackingId));
			}
		};

		View dots = _layout.findViewById(R.id.payment_reward_dialog_dots);
		View arrowLeft = _layout.findViewById(R.id.payment_reward_dialog_arrow_left);
		View arrowRight = _layout.findViewById(R.id.payment_reward_dialog_arrow_right);
		// With no regular reward there is nothing to toggle to, so no listener is attached and the
		// dots and arrows are hidden.
		if(_paymentRewardBean != null){
			arrowLeft.setOnClickListener(clickListener);
			arrowRight.setOnClickListener(clickListener);
		}else{
			dots.setVisibility(View.INVISIBLE);
			arrowLeft.setVisibility(View.INVISIBLE);
			arrowRight.setVisibility(View.INVISIBLE);
		}
	}

	private void initPaymentRewardLabelFirstLine(PaymentRewardBean paymentRewardBean) {

		String titleText = paymentRewardBean.getTitleText();
		if(titleText == null || titleText.length() == 0){
			ClientLog.w(LOG_TAG, "initPaymentLabelFirstLine called with paymentRewardBean.titleText = "+ titleText);
		}else{
			// Turning each space into a line break after HTML parsing puts every word of the title
			// on its own line.
			titleText = titleText.replace(" ", "<br>");
		}

		setText(R.id.payment_reward_dialog_label_first_line, titleText);
	}

	private void initPaymentRewardLabelSecondLine(PaymentRewardBean paymentRewardBean) {

		String amountText = PaymentRewardBean.getFormattedAmount(paymentRewardBean.getAmount());
		setText(R.id.payment_reward_dialog_label_second_line, amountText);

	}

	private void initPaymentRewardDesciprtion(PaymentRewardBean paymentRewardBean) {

		String text = paymentRewardBean.getText();
		if(text == null || text.length() == 0){
			ClientLog.e(LOG_TAG, "initPaymentLabelSecondLine called with paymentRewardBean.getText = "+ text);
		}else {
			setText(R.id.payment_reward_dialog_description_textView, text);
		}
	}

	private void initPaymentRewardSmallInfo(PaymentRewardBean paymentRewardBean) {

		String titleText = ReplacableText.PAYMENT_REWARD__SMALL_INFO.getText();

		// The regular small-info text is the default, and the CPA state overrides it with the
		// offer or receive variant.
		if (_current.equals(_paymentRewardCPABean)) {
			if (_paymentRewardCPABean.isOffer()) {
				titleText = ReplacableText.PAYMENT_REWARD__SMALL_INFO_CPA_OFFER.getText();
			} else {
				titleText = ReplacableText.PAYMENT_REWARD__SMALL_INFO_CPA_RECIEVE
						.getText();
			}
		} 

		if(TextUtils.isEmpty(titleText)){
			ClientLog.e(LOG_TAG, "initPaymentLabelSecondLine called with paymentRewardBean.titleText = "+ titleText);
		}else{
			setText(R.id.payment_reward_dialog_small_info_textView, titleText);
		}

	}

	/**
	 * Text is parsed as HTML. Any exception thrown while parsing or setting it blanks the view
	 * instead of propagating.
	 */
	protected void setText(int textViewId, String text){ 
		TextView textView = (TextView) _layout.findViewById(textViewId);
		if (textView != null) {
			try {
				Spanned label = Html.fromHtml(text);
				textView.setText(label);
			} catch (Exception  e) {
				textView.setText("");
				ClientLog.e(LOG_TAG, "error!" ,e);
			}  
		} else {
			ClientLog.e(LOG_TAG, "error! findViewById returned null for given textViewId text: "+text);
		}
	}

	private void initPaymentRewardTryItButton(final AbstractActivity context,final PaymentRewardBean paymentRewardBean) {
		Button tryItButton = (Button) _layout
				.findViewById(R.id.payment_reward_dialog_try_it_button);
		if (tryItButton != null) {

			String titleText = ReplacableText.PAYMENT_REWARD__TRY_IT_NOW.getText();
			
			if (_current.equals(_paymentRewardCPABean)){
				if(_paymentRewardCPABean.isOffer()){
					titleText = ReplacableText.PAYMENT_REWARD__GET_OFFER.getText();
				}else{
					titleText = ReplacableText.PAYMENT_REWARD__PAY_A_BILL.getText();
				}	
			}
			
			tryItButton.setText(Html.fromHtml(titleText));

			tryItButton.setOnClickListener(new View.OnClickListener() {
				// Shared by the cancel listener and both service callbacks, this flag makes them
				// skip navigation once the processing dialog is canceled. It is never reset, so
				// any later fetch started by this listener also returns early.
				boolean tryItNowCanceled = false;
				@Override
				public void onClick(View arg0) {

					String eventName = "A-"+getBatchReportScreenName()+"-tryItNow";
					SubEvent subEvents = new SubEvent();
					context.reportEvent(eventName, _trackingId, subEvents,
							null);
					Reporter.getInstance(getAbstractActivity()).reportEvent(new AnalyticsEvent(getBatchReportScreenName(), "tryItNow"));
					if (_isForTestVariantB2) {
						dismiss();
					}
					
					// Offers open in a web page at the server base joined with the offer path.
					// Every other reward first checks the user's bills.
					if(_current.isOffer()){
						String title = ReplacableText.IN_APP_OFFER_TITLE.getText();
						String url = LoginManager.commonServer + _current.getOfferUrl();
						Intent intent = WebPageActivity.getCreationIntent(getAbstractActivity(), title,url ,true,null,false);
						getAbstractActivity().startActivity(intent);
						dismiss();
					}else{
						final ProcessingDialog dialog = new ProcessingDialog(
								context, ReplacableText.PROCESSING.getText());
						// Canceling the spinner reports the cancel, sets the flag so the pending
						// fetch result is ignored, and closes both dialogs.
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								String eventName = "A-"+getBatchReportScreenName()+"-tryItNowCancled";
								SubEvent subEvents = new SubEvent();
								context.reportEvent(eventName, _trackingId, subEvents,
										null);
								Reporter.getInstance(getAbstractActivity()).reportEvent(new AnalyticsEvent(getBatchReportScreenName(), "tryItNowCancled"));
								tryItNowCanceled = true;		
								dialog.dismiss();
								dismiss();
							}
						});
	
						dialog.show();
						
						ServiceCaller<BillsBean> caller = new ServiceCaller<BillsBean>(){		
								
							@Override
							public void success(BillsBean data) {
								ClientLog.d(LOG_TAG, "BillsDBFetchTask success called");
								if(tryItNowCanceled){
									return;
								}
								// Only a non-null result with an empty bills list leads to payee
								// search. A null result or any bills lead to the payments screen,
								// and so does a failed fetch.
								if(data != null && data.getBillsList().size()<= 0){
									showBigBiller(context, paymentRewardBean);
								}else{
									showPaymentsActivity(context, paymentRewardBean);
								}
								// Both dialogs close only after navigation has started.
								dialog.dismiss();
								dismiss();
							}
							
							@Override
							public void failure(Object zeroData, String errorString) {
								if(tryItNowCanceled){
									return;
								}
								showPaymentsActivity(context, paymentRewardBean);
								dialog.dismiss();
								dismiss();
							}
								};
						    DataProvider.getInstance(context)
								.getData(Urls.BILLS, caller );
					}
				}
			});

		} else {
			ClientLog
					.e(LOG_TAG,
							"error! findViewById returned null for given TryItButton");
		}
	}

	private void initPaymentRewardCloseButton(final AbstractActivity context,
			PaymentRewardBean paymentRewardBean) {
		Button closeButton = (Button) _layout
				.findViewById(R.id.payment_reward_dialog_close_button);
		if (closeButton != null) {

			closeButton.setText(Html.fromHtml(ReplacableText.PAYMENT_REWARD__CLOSE.getText()));

			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Reported through the activity's own event reporting and also as an analytics
					// event before the dialog closes.
					String eventName = "A-"+getBatchReportScreenName()+"-close";
					SubEvent subEvents = new SubEvent();
					context.reportEvent(eventName, _trackingId, subEvents, null);
					Reporter.getInstance(getAbstractActivity()).reportEvent(new AnalyticsEvent(getBatchReportScreenName(), "close"));
					dismiss();
				}
			});

		} else {
			ClientLog
			.e(LOG_TAG,
					"error! findViewById returned null for given TryItButton");
		}
	}

	protected void showPaymentsActivity(AbstractActivity context ,PaymentRewardBean paymentRewardBean) {
		// Uses _trackingId, which initForReward set from the bean currently shown.
		Intent intent = PIAPaymentsActivity.getCreationIntent(context, _trackingId,false,null);
		context.startActivity(intent);
	}

	private void showBigBiller(AbstractActivity context,PaymentRewardBean paymentRewardBean){

		final Intent intent = PayeeSearchActivity
				.getCreationIntent(context, paymentRewardBean.getTrackingId() ,PayeeCategory.ALL,false );
		context.startActivity(intent);

	}

	@Override
	public String getBatchReportScreenName() {
		// The regular reward gives "rewardInterstitial". The CPA reward appends "CpaOffer" or
		// "CpaRecieve", for example "rewardInterstitialCpaOffer". This name prefixes the action
		// and page-view event names.
		String  res = "rewardInterstitial";
		if(_current.equals(_paymentRewardCPABean)){
			if(_current.isOffer()){
				res +="CpaOffer";
			}else{
				res +="CpaRecieve";
			}
		}
		return res;
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		return _trackingId;
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public LinkedHashMap<String, String> getExtraProperties() {
		return null;
	}
}
