/*
 * Credit card version of the anonymous biller landmine: it supplies credit card texts, an image
 * and a report suffix to the base dialog. Providers 1 to 4 each get a listener that adds that
 * provider through the base onProviderClick with the CREDIT_CARD model. The fifth entry does not
 * add a biller but opens payee search over all categories and closes the landmine.
 */
package com.elrezo.check.landmine;

import android.content.Intent;
import android.view.View;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.billpay.OrccMappedProviderModel;
import com.elrezo.check.billpay.payee.PayeeCategory;
import com.elrezo.check.data.accounts.PayeeSearchActivity;
import com.elrezo.check.marketing.MarketingLandMineBean;

public class AddAnonymousBillerLandMineCreditCard extends AddAnonymousBillerLandMineAbstract{

	/**
	 * Public name of this landmine variant, kept separate from the log tag.
	 */
	public static final String LAND_MINE_ACTIVITY_NAME = "AddAnonymousBillerLandMineCreditCard";

	private static final String LOG_TAG = "AddAnonymousBillerLandMineCreditCard";

	public AddAnonymousBillerLandMineCreditCard (final AbstractActivity activity, MarketingLandMineBean businessBean) {
		super(activity, businessBean);
		ClientLog.i(LOG_TAG, "AddAnonymousBillerLandMineCreditCard ctor called");
	}

	@Override
	public String getBatchReportScreenNameSuffix() {
		// Appended to the base screen name and to the analytics path, so reports can tell this
		// variant apart.
		return "-CreditCard";
	}

	@Override
	protected String getSecondLineText() {
		return ReplacableText.Add_ANONUMOUS__DID_YOU_KNOW_CREDITCARD.getText();
	}

	@Override
	protected String getProv1Text() {
		return ReplacableText.Add_ANONUMOUS__CREDITCARD_PROV1.getText();
	}

	@Override
	protected String getProv2Text() {
		return ReplacableText.Add_ANONUMOUS__CREDITCARD_PROV2.getText();
	}

	@Override
	protected String getProv3Text() {
		return ReplacableText.Add_ANONUMOUS__CREDITCARD_PROV3.getText();
	}

	@Override
	protected String getProv4Text() {
		return ReplacableText.Add_ANONUMOUS__CREDITCARD_PROV4.getText();
	}

	@Override
	protected String getProv5Text() {
		return ReplacableText.Add_ANONUMOUS__CREDITCARD_PROV5.getText();
	}

	@Override
	protected View.OnClickListener getProv1OnClick() {
		// The provider id and label are read once, when the base constructor calls this hook, and
		// kept in the returned listener.
		String id1 = ReplacableText.Add_ANONUMOUS__CREDITCARD_PROV1_Id.getText();
		String text1 = getProv1Text();

		// The label is passed as the provider name, so it is what shows up in the analytics and
		// add-account reports.
		return getOnProviderClick(id1, text1);
	}

	@Override
	protected View.OnClickListener getProv2OnClick() {
		String id2 = ReplacableText.Add_ANONUMOUS__CREDITCARD_PROV2_Id.getText();
		String text2 = getProv2Text();
		return getOnProviderClick(id2, text2);
	}

	@Override
	protected View.OnClickListener getProv3OnClick() {
		String id3 = ReplacableText.Add_ANONUMOUS__CREDITCARD_PROV3_Id.getText();
		String text3 = getProv3Text();
		return getOnProviderClick(id3, text3);
	}

	@Override
	protected View.OnClickListener getProv4OnClick() {
		String id4 = ReplacableText.Add_ANONUMOUS__CREDITCARD_PROV4_Id.getText();
		String text4 = getProv4Text();
		return getOnProviderClick(id4, text4);
	}

	@Override
	protected View.OnClickListener getProv5OnClick() {
		// Only this entry skips the add flow: it starts payee search with this dialog's tracking
		// id and then dismisses, so IS_SHOWING is cleared as the search opens.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = PayeeSearchActivity
						.getCreationIntent(getAbstractActivity(),
						getBatchReportTrackingId(), PayeeCategory.ALL, false);
				getAbstractActivity().startActivityForResult(intent, 0);
				AddAnonymousBillerLandMineCreditCard.this.dismiss();

			}
		};
	}
	
	
	/**
	 * Builds one listener per provider, and each listener captures its own id and name as final
	 * values.
	 */
	protected View.OnClickListener getOnProviderClick(final String providerId,
							final String providerName) {
			return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All credit card providers share this model; only the provider id and name
				// differ.
				final String model = OrccMappedProviderModel.CREDIT_CARD.name();
				onProviderClick(model, providerId, providerName);
			}
			};

	}

	@Override
	protected int getImageDrawable() {
		// The base class sets this drawable on the image view while it is being built.
		return R.drawable.orange_circle_credit_cards;
	}
}
