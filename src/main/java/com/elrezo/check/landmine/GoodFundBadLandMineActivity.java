/*
 * Shows a full-screen notice built from replaceable texts, filled in with provider name and amount
 * parameters from the marketing bean's additional data. doOnCreate sets the title, the message and
 * two bulleted lines with drawn black dots. The second bullet's phone number becomes a dial link
 * only on devices with a phone radio type. Page view and page exit events go out on resume and
 * pause, and back closes the app instead of finishing the screen.
 */
package com.elrezo.check.landmine;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.marketing.MarketingLandMineBean;

import java.util.LinkedHashMap;
import java.util.List;

public class GoodFundBadLandMineActivity extends LandMineAbstractActivity {

	private static final String LOG_TAG = GoodFundBadLandMineActivity.class.getSimpleName();

	private static final String MARKETING_LAND_MIND_BEAN = "marketingLandMine";
	public static final String LAND_MINE_ACTIVITY_NAME = "GoodFundsBad";

	private MarketingLandMineBean _marketingLandMineBean;


	@Override
	protected void doOnCreate(Bundle bundle) {
		setContentView(R.layout.payment_configuration_land_mine);
		
		super.doOnCreate(bundle);

		String titleText = ReplacableText.PAYMENT_CONFIG_LANDMINE_HEADER_TITLE.getText();
		setTitle(titleText);
		
		// May be null; every read of the bean below is guarded and falls back to the plain texts.
		_marketingLandMineBean = (MarketingLandMineBean) getIntent().getSerializableExtra(MARKETING_LAND_MIND_BEAN);

		TextView methodConfigTitle = ((TextView)findViewById(R.id.method_config_greenTitle));
		String greenTitleText = ReplacableText.GOOD_FUNDS_BAD_LANDMINE_GREEN_LABEL.getText();
		methodConfigTitle.setText(greenTitleText);
		
		String message = ReplacableText.GOOD_FUNDS_BAD_LANDMINE_MAIN_TEXT.getText();
		TextView configMessage = ((TextView) findViewById(R.id.method_config_message));
		
		String providerName = "";
		if(_marketingLandMineBean != null)
			providerName = WebViewInteruptClient.extractParameter(_marketingLandMineBean.getAdditionalData(), "provider_name");
		
		// Without a provider name every colon in the message becomes a period, so "Contact your
		// bank:" reads "Contact your bank."; otherwise the name goes on a new line after the
		// message.
		if(TextUtils.isEmpty(providerName)) {
			configMessage.setText(message.replace(":", "."));
		} else {
			configMessage.setText(message + "\n" + providerName);
		}
		
		findViewById(R.id.submitBtn).setVisibility(View.GONE);
		
		View firstBullet = findViewById(R.id.firstBullet);
		// A black oval drawable serves as the bullet dot; each bullet gets its own drawable
		// instance.
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		drawable.getPaint().setColor(Color.parseColor("#000000"));
		firstBullet.setBackgroundDrawable(drawable);
		
		String firstBulletText = ReplacableText.GOOD_FUNDS_BAD_LANDMINE_FIRST_BULLET.getText();
		TextView firstBulletTextView = (TextView)findViewById(R.id.firstBulletText);
		
		String amountString = ReplacableText.GOOD_FUNDS_BAD_LANDMINE_MONEY.getText();
		// With a bean present, an empty amount_owned parameter falls back to the literal "money";
		// the replaceable default text is used only when there is no bean.
		if(_marketingLandMineBean != null) {
			amountString = WebViewInteruptClient.extractParameter(_marketingLandMineBean.getAdditionalData(), "amount_owned");
			if(TextUtils.isEmpty(amountString))
				amountString = "money";
		}
		
		// Replaces each "{amount}" placeholder in the bullet text.
		firstBulletText = firstBulletText.replace("{amount}", amountString);
		
		firstBulletTextView.setText(firstBulletText);
		
		View secondBullet = findViewById(R.id.secondBullet);
		ShapeDrawable seconddrawable = new ShapeDrawable(new OvalShape());
		seconddrawable.getPaint().setColor(Color.parseColor("#000000"));
		secondBullet.setBackgroundDrawable(seconddrawable);	
		secondBulletText();
	}
	
	private void secondBulletText() {
		TextView secondBulletText = (TextView)findViewById(R.id.secondBulletText);
		String bulletPrefix = ReplacableText.GOOD_FUNDS_BAD_LANDMINE_SECOND_BULLET.getText() + " ";
		String phoneNumber = ReplacableText.GOOD_FUNDS_BAD_LANDMINE_PHONE_NUMBER.getText();
		
		SpannableString text = new SpannableString(bulletPrefix + phoneNumber);
		
		CharacterStyle phoneSpan;
		final GoodFundBadLandMineActivity activity = this;

		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		int phoneType = manager.getPhoneType();
		
		// Only devices with a phone radio get a clickable number; others get a plain underline
		// with no click action.
		if(phoneType != TelephonyManager.PHONE_TYPE_NONE)
		{
			URLSpan urlphoneSpan = new URLSpan(phoneNumber) { 
		        @Override public void onClick(View widget) {
		        	activity.reportEventGoogle(activity.getScreenId(), "CallSupportLink", "", 0);
		        	
		        	activity.reportEvent("A-SLandMineGoodFundsBad-SupportLink");
		        	
		        	// Keypad letters become digits before dialing, so "1-800-FLOWERS" dials
		        	// "1-800-3569377".
		        	String number = "tel:" + PhoneNumberUtils.convertKeypadLettersToDigits(getURL());
		        	// ACTION_DIAL opens the dialer with the number filled in, leaving the call
		        	// itself to the user.
		        	Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
					activity.startImplicitActivity(callIntent);
		        }
		    };
		    
		    phoneSpan = urlphoneSpan;
		}
		else
		{
			UnderlineSpan underlineSpan = new UnderlineSpan();
			phoneSpan = underlineSpan;
		}

		// The span covers only the number: with a 5-character prefix and a 12-character number it
		// runs from 5 to 17.
		text.setSpan(phoneSpan, bulletPrefix.length(), bulletPrefix.length() + phoneNumber.length(), 0);
		
		secondBulletText.setText(text,TextView.BufferType.SPANNABLE);
		// LinkMovementMethod routes taps to the span's onClick; without it the link would not
		// respond.
		secondBulletText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public boolean isDisplayHomeAsUpEnabled() {
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// Back skips the default handling; it sets RESULT_CLOSE_APP as the result and takes the
		// app-close path.
		ClientLog.d(LOG_TAG, "closeApplication started from " + this);
		setResult(RESULT_CLOSE_APP);

		doOnCloseApp();		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

 	@Override
	public String getScreenId() {
		return "/BillPay/GoodFunds/landMine/Bad";
	}
	
	public static Intent getCreationIntent(Context context, MarketingLandMineBean landMineBean) {
		Intent intent = new Intent(context, GoodFundBadLandMineActivity.class);
		intent.putExtra(MARKETING_LAND_MIND_BEAN, landMineBean);
		return intent;
	}	
	
	@Override
	protected void onResume() {
		LinkedHashMap<String, String> enterProps = new LinkedHashMap<String, String>();
		// Reported before super.onResume, as event "PV-interstitial-SLandMineGoodFundsBad" with
		// the current time.
		enterProps.put("event", "PV-" + getBatchReportScreenName());
		enterProps.put("timestamp", BillPayFragment.getNow());
		reportBillsPay(enterProps);			
		
		super.onResume();	
	}
	
	@Override
	protected void onPause() {
		LinkedHashMap<String, String> exitProps = new LinkedHashMap<String, String>();
		// The matching exit event, "PE-" plus the same screen name, is sent before super.onPause.
		exitProps.put("event", "PE-" + getBatchReportScreenName());
		exitProps.put("timestamp", BillPayFragment.getNow());
		reportBillsPay(exitProps);			
		
		super.onPause();	
	}	
	
	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}
	
	public String getBatchReportScreenName() {
		return "interstitial-SLandMineGoodFundsBad";
	}	

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
}
