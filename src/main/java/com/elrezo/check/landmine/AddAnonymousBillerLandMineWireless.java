/*
 * Wireless version of the anonymous biller landmine: it supplies wireless texts, an image and a
 * report suffix to the base dialog. Unlike the credit card version, all five providers go through
 * the same add flow, each with its own id and label. Each listener sends the UNDEFINED model to
 * the base onProviderClick.
 */
package com.elrezo.check.landmine;

import android.view.View;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.billpay.OrccMappedProviderModel;
import com.elrezo.check.marketing.MarketingLandMineBean;

public class AddAnonymousBillerLandMineWireless extends AddAnonymousBillerLandMineAbstract{

	/**
	 * Public name of this landmine variant, kept separate from the log tag.
	 */
	public static final String LAND_MINE_ACTIVITY_NAME = "AddAnonymousBillerLandMineWireless";

	private static final String LOG_TAG = "AddAnonymousBillerLandMineWireless";

	public AddAnonymousBillerLandMineWireless(final AbstractActivity activity, final MarketingLandMineBean businessBean) {
		super(activity, businessBean);
		ClientLog.i(LOG_TAG, "AddAnonymousBillerLandMineWireless ctor called");
	}

	@Override
	public String getBatchReportScreenNameSuffix() {
		// Gives screen names ending in "-WireLess", with this exact casing, in every report built
		// from the base screen name.
		return "-WireLess";
	}

	@Override
	protected String getSecondLineText() {
		return ReplacableText.Add_ANONUMOUS__DID_YOU_KNOW_WIRELESS.getText();
	}

	@Override
	protected String getProv1Text() {
		return ReplacableText.Add_ANONUMOUS__WIRELESS_PROV1.getText();
	}

	@Override
	protected String getProv2Text() {
		return ReplacableText.Add_ANONUMOUS__WIRELESS_PROV2.getText();
	}

	@Override
	protected String getProv3Text() {
		return ReplacableText.Add_ANONUMOUS__WIRELESS_PROV3.getText();
	}

	@Override
	protected String getProv4Text() {
		return ReplacableText.Add_ANONUMOUS__WIRELESS_PROV4.getText();
	}

	@Override
	protected String getProv5Text() {
		return ReplacableText.Add_ANONUMOUS__WIRELESS_PROV5.getText();
	}

	@Override
	protected View.OnClickListener getProv1OnClick() {
		// The id and label are read once, while the base constructor runs, and are held by the
		// listener from then on.
		String id1 = ReplacableText.Add_ANONUMOUS__WIRELESS_PROV1_Id.getText();
		String text1 = getProv1Text();
		return getOnProviderClick(id1, text1);
		
	}

	@Override
	protected View.OnClickListener getProv2OnClick() {
		String id2 = ReplacableText.Add_ANONUMOUS__WIRELESS_PROV2_Id.getText();
		String text2 = getProv2Text();
		return getOnProviderClick(id2, text2);
		

	}

	@Override
	protected View.OnClickListener getProv3OnClick() {
		final String id3 = ReplacableText.Add_ANONUMOUS__WIRELESS_PROV3_Id.getText();
		final String text3 = getProv3Text();
		return getOnProviderClick(id3, text3);
	}

	@Override
	protected View.OnClickListener getProv4OnClick() {
		final String id4 = ReplacableText.Add_ANONUMOUS__WIRELESS_PROV4_Id.getText();
		final String text4 = getProv4Text();
		return getOnProviderClick(id4, text4);
	}

	@Override
	protected View.OnClickListener getProv5OnClick() {
		// The fifth provider is handled like the other four here, so every entry in this dialog
		// adds a biller.
		final String id5 = ReplacableText.Add_ANONUMOUS__WIRELESS_PROV5_Id.getText();
		final String text5 = getProv5Text();
		return getOnProviderClick(id5, text5);
			}
	
	protected View.OnClickListener getOnProviderClick(final String providerId,
										 final String providerName) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wireless providers are added with the UNDEFINED model, so only the provider id
				// tells them apart.
				final String model = OrccMappedProviderModel.UNDEFINED.name();
				onProviderClick(model, providerId, providerName);
			}
		};

	}
	
	@Override
	protected int getImageDrawable() {
		// The base class sets this drawable on the image view while it is being built.
		return R.drawable.orange_circle_wireless;
	}

	/**
	 * Only delegates, so the base dismiss still clears both showing flags.
	 */
	@Override
	public void dismiss() {
		
		
		super.dismiss();
	}

	
}
