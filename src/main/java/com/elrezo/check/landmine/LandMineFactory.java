/*
 * Turns a marketing landmine description into something the app can display: an activity intent, a
 * Dialog or a DialogFragment. It wraps that in a LandMineIntentBean together with a decision on
 * whether to show it. The single static method compares the bean's component string against known
 * names, ignoring case, and builds the matching display object. Where the display class offers a
 * shouldShow check, the method uses it. A null bean or a component no branch recognises yields
 * null, and the returned bean's show method does the actual display.
 */
package com.elrezo.check.landmine;

import android.content.Intent;
import android.os.Bundle;

import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.check.creditscore.FreeCreditGuardDialog;
import com.elrezo.check.data.payments.RegisterDialog;
import com.elrezo.check.landmine.billconfiguration.BillConfigurationLandMineIntentBean;
import com.elrezo.check.marketing.MarketingHTMLLandMineBean;
import com.elrezo.check.marketing.MarketingLandMineBean;
import com.elrezo.check.marketing.MarketingWebViewActivity;
import com.elrezo.check.marketing.WebResourceBean;
import com.elrezo.check.reports.ReportsUtils;

public class LandMineFactory {

	private static final String LOG_TAG = LandMineFactory.class.getSimpleName();
	/**
	 * Public key for a landmine name; the factory method below never reads it.
	 */
	public static final String LAND_MINE_NAME	= "landMineName";
	
	/**
	 * Branches are tested top to bottom and the first match wins. A fixed name such as
	 * "InvalidEmail" therefore takes precedence over the PrePayStateLandmineDialog and
	 * BillConfigurationStateLandMineActivity name checks and over the MarketingHTMLLandMineBean
	 * type test. Example: an HTML bean whose component is "InvalidEmail" becomes an
	 * InvalidEmailLandMineDialog, not a web view.
	 */
	public static LandMineIntentBean getLandMineActivity(AbstractActivity context, MarketingLandMineBean nativeLandMineBean) {
		LandMineIntentBean landMineIntentBean	= null;
		Intent landMineIntent					= null;
		if (nativeLandMineBean != null) {
			ClientLog.d(LOG_TAG, "requesting landmine activity with name = " + nativeLandMineBean.getComponent());
			// The four native-activity branches (PaymentMethodConfig and the three GoodFunds
			// names) always set shouldShow to true, with no stored-state check, unlike the
			// branches further down.
			if (nativeLandMineBean.getComponent().equalsIgnoreCase("PaymentMethodConfig")) {
				ClientLog.d(LOG_TAG, "landmine activity with name = " + nativeLandMineBean.getComponent() + " found will return " + PaymentConfigurationLandMineNativeActivity.class.getSimpleName());
				landMineIntent = PaymentConfigurationLandMineNativeActivity.getCreationIntent(context, nativeLandMineBean);
				landMineIntentBean = new LandMineIntentBean(nativeLandMineBean);
				landMineIntentBean.setIntent(landMineIntent);
				landMineIntentBean.setShouldShow(true);
				ClientLog.d(LOG_TAG, "landmine should show = true");
			} else if (nativeLandMineBean.getComponent().equalsIgnoreCase("GoodFundsNSF")) {
				ClientLog.d(LOG_TAG, "landmine activity with name = " + nativeLandMineBean.getComponent() + " found will return " + GoodFundNSFLandMineActivity.class.getSimpleName());
				landMineIntent = GoodFundNSFLandMineActivity.getCreationIntent(context, nativeLandMineBean);
				landMineIntentBean = new LandMineIntentBean(nativeLandMineBean);
				landMineIntentBean.setIntent(landMineIntent);
				landMineIntentBean.setShouldShow(true);
				ClientLog.d(LOG_TAG, "landmine should show = true");
			}
			else if (nativeLandMineBean.getComponent().equalsIgnoreCase("GoodFundsBad")) {
				ClientLog.d(LOG_TAG, "landmine activity with name = " + nativeLandMineBean.getComponent() + " found will return " + GoodFundBadLandMineActivity.class.getSimpleName());
				landMineIntent = GoodFundBadLandMineActivity.getCreationIntent(context, nativeLandMineBean);
				landMineIntentBean = new LandMineIntentBean(nativeLandMineBean);
				landMineIntentBean.setIntent(landMineIntent);
				landMineIntentBean.setShouldShow(true);
				ClientLog.d(LOG_TAG, "landmine should show = true");
			}
			else if (nativeLandMineBean.getComponent().equalsIgnoreCase("GoodFundsInvalid")) {
				ClientLog.d(LOG_TAG, "landmine activity with name = " + nativeLandMineBean.getComponent() + " found will return " + GoodFundInvalidLandMineActivity.class.getSimpleName());
				landMineIntent = GoodFundInvalidLandMineActivity.getCreationIntent(context, nativeLandMineBean);
				landMineIntentBean = new LandMineIntentBean(nativeLandMineBean);
				landMineIntentBean.setIntent(landMineIntent);
				landMineIntentBean.setShouldShow(true);
				ClientLog.d(LOG_TAG, "landmine should show = true");
			}
			
			else if (nativeLandMineBean.getComponent().equalsIgnoreCase("webViewLandMine")) {
				// This landmine shows only while the stored flag is absent or false.
				boolean alreadyShown = SettingsManager.getBoolean(context, "WEB_VIEW_LAND_MINE_SHOWN", false);
				// The intent is built even when the stored flag says the landmine was already
				// shown; only shouldShow carries that decision, and nothing in this method writes
				// the flag.
				landMineIntent = WebViewLandMineActivity.getCreationIntent(context, nativeLandMineBean);
				landMineIntentBean = new LandMineIntentBean(nativeLandMineBean);
				landMineIntentBean.setIntent(landMineIntent);
				landMineIntentBean.setShouldShow(!alreadyShown);
			}
			else if (nativeLandMineBean.getComponent().equalsIgnoreCase("PayOneBill")) {
				// Dialog branches set a dialog instead of an intent, and the dialog is constructed
				// before its shouldShow check runs, so it exists even when it will not be shown.
				PayOneLandMineDialog dialog = new PayOneLandMineDialog(context, nativeLandMineBean);
				landMineIntentBean = new LandMineIntentBean(nativeLandMineBean);
				landMineIntentBean.setDialog(dialog);
				boolean shouldShow = PayOneLandMineDialog.shouldShow(context);
				landMineIntentBean.setShouldShow(shouldShow);
			}
			else if (nativeLandMineBean.getComponent().equalsIgnoreCase("InvalidEmail")) {
				InvalidEmailLandMineDialog dialog = new InvalidEmailLandMineDialog(context, nativeLandMineBean);
				landMineIntentBean = new LandMineIntentBean(nativeLandMineBean);
				landMineIntentBean.setDialog(dialog);
				boolean shouldShow = InvalidEmailLandMineDialog.shouldShow(context);
				landMineIntentBean.setShouldShow(shouldShow);
			}	
			else if (nativeLandMineBean.getComponent().equalsIgnoreCase("GiveUsAReview")) {
				GiveUsAReviewLandMineDialog dialog = new GiveUsAReviewLandMineDialog(context, nativeLandMineBean);
				landMineIntentBean = new LandMineIntentBean(nativeLandMineBean);
				landMineIntentBean.setDialog(dialog);
				boolean shouldShow = GiveUsAReviewLandMineDialog.shouldShow(context);
				landMineIntentBean.setShouldShow(shouldShow);
			}
			else if (nativeLandMineBean.getComponent().equalsIgnoreCase("RegisterDialog")) {
				// ExceptionInInitializerError is thrown when RegisterDialog's static
				// initialization fails; catching it makes this one landmine yield null instead of
				// propagating the error to the caller.
				try {
					RegisterDialog registerDialog = new RegisterDialog(context, nativeLandMineBean.getTrackingId());
					landMineIntentBean = new LandMineIntentBean(nativeLandMineBean);
					landMineIntentBean.setDialog(registerDialog);
					boolean shouldShow = RegisterDialog.shouldShow(context);
					landMineIntentBean.setShouldShow(shouldShow);
				} catch (ExceptionInInitializerError ex) {
					// Discards any partly built bean, so the caller gets the same null as for an
					// unknown name.
					landMineIntentBean = null;
				}

			}
			
			else if (nativeLandMineBean.getComponent().equalsIgnoreCase("AddAnonymousBillerLandMineWireless")) {
				AddAnonymousBillerLandMineWireless dialog = new AddAnonymousBillerLandMineWireless(context, nativeLandMineBean);
				landMineIntentBean = new LandMineIntentBean(nativeLandMineBean);
				landMineIntentBean.setDialog(dialog);
				boolean shouldShow = AddAnonymousBillerLandMineWireless.shouldShow(context);
				landMineIntentBean.setShouldShow(shouldShow);
			}
			
			else if (nativeLandMineBean.getComponent().equalsIgnoreCase("AddAnonymousBillerLandMineCreditCard")) {
				AddAnonymousBillerLandMineCreditCard dialog = new AddAnonymousBillerLandMineCreditCard(context, nativeLandMineBean);
				landMineIntentBean = new LandMineIntentBean(nativeLandMineBean);
				landMineIntentBean.setDialog(dialog);
				boolean shouldShow = AddAnonymousBillerLandMineCreditCard.shouldShow(context);
				landMineIntentBean.setShouldShow(shouldShow);
			}
			
			else if (nativeLandMineBean.getComponent().equalsIgnoreCase("FreeCreditGuardDialog")) {
				FreeCreditGuardDialog dialog = new FreeCreditGuardDialog(context, nativeLandMineBean.getTrackingId());
				landMineIntentBean = new LandMineIntentBean(nativeLandMineBean);
				landMineIntentBean.setDialog(dialog);
				boolean shouldShow = FreeCreditGuardDialog.shouldShow(context);
				landMineIntentBean.setShouldShow(shouldShow);
			}
			
			else if (PrePayStateLandmineDialog.isLandmineName(nativeLandMineBean.getComponent())) {
				// The accepted names come from PrePayStateLandmineDialog.isLandmineName, and its
				// getCreationIntent returns a Bundle here, which becomes the fragment's arguments.
				Bundle bundle = PrePayStateLandmineDialog.getCreationIntent(nativeLandMineBean);
				PrePayStateLandmineDialog dialogFragment = new PrePayStateLandmineDialog();
				dialogFragment.setAbstractActivity(context); 
				// Android requires setArguments before the fragment is added to a FragmentManager,
				// so it must happen here, before show attaches it.
				dialogFragment.setArguments(bundle);  
				landMineIntentBean = new LandMineIntentBean(nativeLandMineBean);
				landMineIntentBean.setDialogFragment(dialogFragment);
				boolean shouldShow = PrePayStateLandmineDialog.shouldShow(context);
				landMineIntentBean.setShouldShow(shouldShow);
			}

			else if (BillConfigurationStateLandMineActivity.isLandmineName(nativeLandMineBean.getComponent())) {
				ClientLog.d(LOG_TAG, "landmine activity with name = " + nativeLandMineBean.getComponent() + " found will return " + BillConfigurationStateLandMineActivity.class.getSimpleName());
				landMineIntent = BillConfigurationStateLandMineActivity.getCreationIntent(context, nativeLandMineBean, null);
				// Uses the BillConfigurationLandMineIntentBean subtype rather than the base bean,
				// and the activity's creation intent receives null as its third argument.
				landMineIntentBean = new BillConfigurationLandMineIntentBean(nativeLandMineBean);
				landMineIntentBean.setIntent(landMineIntent);
				boolean shouldShow = BillConfigurationStateLandMineActivity.shouldShow(context);
				landMineIntentBean.setShouldShow(shouldShow);
			}
			else if (nativeLandMineBean instanceof MarketingHTMLLandMineBean) {
				// The same "interstitial" page type feeds both the generated tracking id and the
				// activity intent, so the two stay consistent.
				String pageType					= "interstitial";
				WebResourceBean bean			= new WebResourceBean();
				bean.init((MarketingHTMLLandMineBean)nativeLandMineBean);
				String trackingId				= ReportsUtils.generateInterTrackingId(pageType);
				// This branch keeps its intent in a local variable, so landMineIntent stays null
				// for HTML results.
				Intent intent					= MarketingWebViewActivity.getCreationIntent(context, bean, trackingId, pageType, true);
				landMineIntentBean				= new LandMineIntentBean(nativeLandMineBean);
				landMineIntentBean.setIntent(intent);
				boolean shouldShow				= MarketingWebViewActivity.shouldShow(context);
				landMineIntentBean.setShouldShow(shouldShow);
			}
			// landMineIntent is assigned only by the native-activity and webViewLandMine branches,
			// so this message is also logged for dialog, fragment, bill-configuration and HTML
			// results, which are still returned.
			if (landMineIntent == null) {
				ClientLog.d(LOG_TAG, "landmine activity with name = " + nativeLandMineBean.getComponent() + " not found");
			}
		} else {
			ClientLog.d(LOG_TAG, "requesting landmine activity with null bean");
		}
		// Null for a null bean, an unmatched component, or a RegisterDialog initializer failure.
		return landMineIntentBean;
	}

}
