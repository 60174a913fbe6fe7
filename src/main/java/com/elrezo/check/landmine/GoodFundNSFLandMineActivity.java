/*
 * Shows a full-screen NSF notice on the shared payment configuration land mine layout, filled from
 * the MarketingLandMineBean that getCreationIntent puts in the launching intent. doOnCreate sets
 * the title and a message carrying the provider name from the bean's additional data. It adds a
 * first bullet with the amount owed and a second bullet ending in a support number that opens the
 * dialer on devices with a phone. The action button is hidden, so the bean's click interrupt is
 * never run here and no activity result is handled. Back closes the app, and resume and pause send
 * page view and page exit reports.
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

public class GoodFundNSFLandMineActivity extends LandMineAbstractActivity
{
	public static final String LAND_MINE_ACTIVITY_NAME = "GoodFundsNSF";

	private static final String LOG_TAG = GoodFundNSFLandMineActivity.class.getSimpleName();

	/**
	 * Read once in doOnCreate; it is null when the screen was launched without the extra, and each
	 * use checks for that.
	 */
	private MarketingLandMineBean _marketingLandMineBean;

	private static final String MARKETING_LAND_MIND_BEAN = "marketingLandMine";
	
	@Override
	protected void doOnCreate(final Bundle savedInstanceState)
	{
		setContentView(R.layout.payment_configuration_land_mine);
		super.doOnCreate(savedInstanceState);

		final String titleText = ReplacableText.PAYMENT_CONFIG_LANDMINE_HEADER_TITLE.getText();
		setTitle(titleText);
		
		final Intent intent =  getIntent();
		_marketingLandMineBean = (MarketingLandMineBean)intent.getSerializableExtra(MARKETING_LAND_MIND_BEAN);
		
		final TextView methodConfigTitle = (TextView) findViewById(R.id.method_config_greenTitle);
		final String greenTitleText = ReplacableText.GOOD_FUNDS_NSF_LANDMINE_GREEN_LABEL.getText();
        methodConfigTitle.setText(greenTitleText);
        
        String message = ReplacableText.GOOD_FUNDS_NSF_LANDMINE_MAIN_TEXT.getText();
        final TextView configMessage = (TextView) findViewById(R.id.method_config_message);
        
        // Stays empty when no bean arrived, which sends the message down the colon-replacing
        // branch.
        String providerName = "";
		if (_marketingLandMineBean != null)
		{
			final String additionalData = _marketingLandMineBean.getAdditionalData();
			providerName = WebViewInteruptClient.extractParameter(additionalData, "provider_name");
		}

        // With no provider name, every colon in the message becomes a period; otherwise the
        // message is followed by a line break and the name, for example provider X.
        if (TextUtils.isEmpty(providerName))
		{
        	configMessage.setText(message.replace(":", "."));
		}
        else
		{
        	configMessage.setText(message + "\n" + providerName);
		}
        
        // The submit button is set to GONE, so it takes no space in the layout and this screen
        // offers no fix action.
        findViewById(R.id.submitBtn).setVisibility(View.GONE);
        
        //add circle beside first bullet
        final View firstBullet = findViewById(R.id.firstBullet);
        // A black filled oval set as the bullet view's background to draw a round marker.
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(Color.parseColor("#000000"));
        firstBullet.setBackgroundDrawable(drawable);
        
       
        
		String firstBulletText = ReplacableText.GOOD_FUNDS_NSF_LANDMINE_FIRST_BULLET.getText();
        final TextView firstBulletTextView = (TextView) findViewById(R.id.firstBulletText);
        // The replaceable default holds only when no bean arrived; a bean lacking amount_owned
        // gives the literal word "money".
        String amountString = ReplacableText.GOOD_FUNDS_NSF_LANDMINE_MONEY.getText();
        if (_marketingLandMineBean != null)
        {
        	final String additionalData = _marketingLandMineBean.getAdditionalData();
        	amountString = WebViewInteruptClient.extractParameter(additionalData, "amount_owned");
        	if (TextUtils.isEmpty(amountString))
        	{
        		amountString = "money";
        	}
        }
        // Replaces each "{amount}" placeholder; for example, amount_owned "40" makes "{amount}"
        // read "40".
        firstBulletText = firstBulletText.replace("{amount}", amountString);
        firstBulletTextView.setText(firstBulletText);
        
        //add circle beside second bullet
        final View secondBullet = findViewById(R.id.secondBullet);
       ShapeDrawable seconddrawable = new ShapeDrawable(new OvalShape());
       seconddrawable.getPaint().setColor(Color.parseColor("#000000"));
       secondBullet.setBackgroundDrawable(seconddrawable);
     
       secondBulletText();
	}

	/**
	 * Builds the second bullet as one replaceable sentence, a space, then the support number. Only
	 * the number is styled: as a dial link on devices with a phone, and as underlined text
	 * elsewhere.
	 */
	private void secondBulletText()
	{
		final TextView secondBulletText = (TextView) findViewById(R.id.secondBulletText);
      

		final String phoneNumber = ReplacableText.GOOD_FUNDS_NSF_LANDMINE_PHONE_NUMBER.getText();
		String str = ReplacableText.GOOD_FUNDS_NSF_LANDMINE_SECOND_BULLET.getText() +" ";
		SpannableString text = new SpannableString(str + phoneNumber);
		
		CharacterStyle phoneSpan;
		final TelephonyManager tm =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    int phoneType = tm.getPhoneType();
	    
	    // PHONE_TYPE_NONE means the device has no telephony, so the number is only underlined
	    // instead of linked.
	    if (phoneType != TelephonyManager.PHONE_TYPE_NONE) 
	    {
	        final GoodFundNSFLandMineActivity activity = this;
	        URLSpan urlphoneSpan = new URLSpan(phoneNumber)
	        {
	            @Override
	            public void onClick(View widget)
	            {
	            	activity.reportEventGoogle(getScreenId(),"CallSupportLink","", 0);
	    			activity.reportEvent("A-SLandMineGoodFundsNSF-SupportLink");
	    			
	            	// Keypad letters are mapped to digits first. ACTION_DIAL fills in the dialer
	            	// but leaves placing the call to the user.
	            	final String number = "tel:" + PhoneNumberUtils.convertKeypadLettersToDigits(getURL());
	                final Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
	                activity.startImplicitActivity(callIntent);             
	            }
	        };
	        phoneSpan = urlphoneSpan;

	    } else 
	    {
	       // Render phone numbers as non hyperlink text
	        UnderlineSpan underlineSpan = new UnderlineSpan();
	        phoneSpan = underlineSpan;
	    }
	    // The span starts after the added space: with bullet text "Call" (str "Call " of length 5)
	    // and number "555", it covers indices 5 to 8.
	    text.setSpan(phoneSpan, str.length(), str.length() + phoneNumber.length(), 0);
	    secondBulletText.setText(text, TextView.BufferType.SPANNABLE);
	    // LinkMovementMethod lets taps reach the URLSpan; without it the link would not respond.
	    secondBulletText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	@Override
	public boolean isDisplayHomeAsUpEnabled() 
	{
		return false;
	}
	
	@Override
	public void onBackPressed() 
	{	
		ClientLog.d(LOG_TAG, "closeApplication started from " + this);
		setResult(RESULT_CLOSE_APP);
		this.doOnCloseApp();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}


	@Override
	public String getScreenId()
	{
		return "/BillPay/GoodFunds/landMine/NSF";
	}
	

	
	/**
	 * getCreationIntent - static creator intent that passes the interrupt object to this activity via the intent extra 
	 * @param context Application context
	 * @param marketingLandMineBean interrupt object
	 * @return intent to launch this activity
	 */
	public static Intent getCreationIntent(final Context context,final MarketingLandMineBean marketingLandMineBean)
	{
		final Intent intent = new Intent(context, GoodFundNSFLandMineActivity.class);
		// The key must match the one doOnCreate reads, or the bean comes through as null.
		intent.putExtra(MARKETING_LAND_MIND_BEAN, marketingLandMineBean);
		return intent;
	}
	
	@Override
	protected void onResume()
	{
		// Sends a "PV-" page view event with a timestamp, paired with the "PE-" exit sent in
		// onPause; LinkedHashMap keeps "event" before "timestamp".
		final LinkedHashMap<String, String> enterProps = new LinkedHashMap<String, String>();
		enterProps.put("event", "PV-" + getBatchReportScreenName());
		enterProps.put("timestamp", BillPayFragment.getNow());

		reportBillsPay(enterProps);
	
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		final LinkedHashMap<String, String> exitProps = new LinkedHashMap<String, String>();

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
		return "interstitial-SLandMineGoodFundsNSF";
	}
	
	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
}
