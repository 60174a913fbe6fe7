/*
 * Shows a full-screen notice for the invalid-funds case of a bill payment, using the shared
 * payment configuration land mine layout. doOnCreate reads the MarketingLandMineBean that
 * getCreationIntent placed in the launching intent. It fills the title, the message and two
 * bulleted lines from replaceable texts, plus a provider name and an amount parsed from the bean's
 * additional data. The support number becomes a dial link when the device has a phone. The action
 * button runs the bean's click interrupt, and a success result coming back refreshes marketing
 * data. Back closes the app, and resume and pause send page view and page exit reports.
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
import com.elrezo.android.constants.Urls;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.marketing.MarketingLandMineBean;

import java.util.LinkedHashMap;
import java.util.List;

public class GoodFundInvalidLandMineActivity extends LandMineAbstractActivity
{
	public static final String LAND_MINE_ACTIVITY_NAME = "GoodFundsInvalid";

	private static final String LOG_TAG = GoodFundInvalidLandMineActivity.class.getSimpleName();

	/**
	 * Bean read from the launching intent in doOnCreate; it is null when the intent carried none,
	 * and every later use checks for that.
	 */
	private MarketingLandMineBean _marketingLandMineBean;

	/**
	 * Intent extra key shared by getCreationIntent and doOnCreate.
	 */
	private static final String MARKETING_LAND_MIND_BEAN = "marketingLandMine";

	@Override
	protected void doOnCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.payment_configuration_land_mine);
		super.doOnCreate(savedInstanceState);

		final String titleText = ReplacableText.PAYMENT_CONFIG_LANDMINE_HEADER_TITLE.getText();
		setTitle(titleText);
		
		findViewById(R.id.submitBtn).setOnClickListener(actionButtonClicked());
		
		final Intent intent =  getIntent();
		_marketingLandMineBean = (MarketingLandMineBean)intent.getSerializableExtra(MARKETING_LAND_MIND_BEAN);
		
		final TextView methodConfigTitle = (TextView) findViewById(R.id.method_config_greenTitle);
		final String greenTitleText = ReplacableText.GOOD_FUNDS_INVALID_LANDMINE_GREEN_LABEL.getText();
        methodConfigTitle.setText(greenTitleText);
        
        String message = ReplacableText.GOOD_FUNDS_INVALID_LANDMINE_MAIN_TEXT.getText();
        
        final TextView configMessage = (TextView) findViewById(R.id.method_config_message);
        
        // Stays empty when no bean arrived, which sends the message down the colon-replacing
        // branch below.
        String providerName = "";
        if (_marketingLandMineBean != null)
		{
			final String additionalData = _marketingLandMineBean.getAdditionalData();
			providerName = WebViewInteruptClient.extractParameter(additionalData, "provider_name");
		}
        // With no provider name, every colon in the main text becomes a period; with one, say
        // provider X, the unchanged text is followed by a line break and then X.
        if (TextUtils.isEmpty(providerName))
		{
        	configMessage.setText(message.replace(":", "."));
		}
        else
		{
        	configMessage.setText(message + "\n" + providerName);
		}
        
        final TextView btnText = (TextView) findViewById(R.id.btnText);
        final String buttonnText = ReplacableText.GOOD_FUNDS_INVALID_LANDMINE_BUTTON.getText();
        btnText.setText(buttonnText);
        
        //add  circle beside firstBullet
        final View firstBullet = findViewById(R.id.firstBullet);
        // A black filled oval set as the bullet view's background, drawn as a round bullet marker.
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(Color.parseColor("#000000"));
        firstBullet.setBackgroundDrawable(drawable);
        
        String firstBulletText = ReplacableText.GOOD_FUNDS_INVALID_LANDMINE_FIRST_BULLET.getText();
        final TextView firstBulletTextView = (TextView) findViewById(R.id.firstBulletText);
        // This replaceable default is used only when no bean arrived; a bean without an
        // amount_owned value falls back to the literal word "money" instead.
        String amountString = ReplacableText.GOOD_FUNDS_INVALID_LANDMINE_MONEY.getText();
        if (_marketingLandMineBean != null)
        {
        	final String additionalData = _marketingLandMineBean.getAdditionalData();
        	amountString = WebViewInteruptClient.extractParameter(additionalData, "amount_owned");
        	if (TextUtils.isEmpty(amountString))
        	{
        		amountString = "money";
        	}
        }
        // Every "{amount}" placeholder in the bullet text is replaced; for example, amount_owned
        // "25.00" turns "{amount}" into "25.00".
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
	 * Builds the second bullet as two replaceable lines followed directly by the support phone
	 * number, and styles only the number: a clickable dial link when the device reports a phone
	 * type, otherwise a plain underline.
	 */
	private void secondBulletText()
	{
		final TextView secondBulletText = (TextView) findViewById(R.id.secondBulletText);

		final String secondBulleAText = ReplacableText.GOOD_FUNDS_INVALID_LANDMINE_SECOND_BULLET_A.getText();
		final String secondBulleBText = ReplacableText.GOOD_FUNDS_INVALID_LANDMINE_SECOND_BULLET_B.getText();

		String str = secondBulleAText +"\n"+ secondBulleBText;
		final String phoneNumber = ReplacableText.GOOD_FUNDS_INVALID_LANDMINE_PHONE_NUMBER.getText();
		// The number is appended with no separator, so any spacing before it must come from the
		// texts themselves.
		SpannableString text = new SpannableString(str + phoneNumber);
		
		CharacterStyle phoneSpan;
		final TelephonyManager tm =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    int phoneType = tm.getPhoneType();
	    
	    // PHONE_TYPE_NONE means the device has no telephony, so a dial link would have nothing to
	    // open and the number is only underlined.
	    if (phoneType != TelephonyManager.PHONE_TYPE_NONE) 
	    {
	        final GoodFundInvalidLandMineActivity activity = this;
	        URLSpan urlphoneSpan = new URLSpan(phoneNumber)
	        {
	            @Override
	            public void onClick(View widget)
	            {
	            	activity.reportEventGoogle(getScreenId(),"CallSupportLink","", 0);
	    			activity.reportEvent("A-SLandMineGoodFundsInvalid-SupportLink");
	    			
	            	// Keypad letters become digits before the tel: URI is built, so
	            	// "1-800-FLOWERS" dials "1-800-3569377". ACTION_DIAL only opens the dialer
	            	// with the number filled in and does not place the call.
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
	    // The span covers exactly the number: with str "ab\ncd" (length 5) and number "555", it
	    // runs from index 5 to index 8.
	    text.setSpan(phoneSpan, str.length(), str.length() + phoneNumber.length(), 0);
	    secondBulletText.setText(text, TextView.BufferType.SPANNABLE);
	    // Without LinkMovementMethod the TextView would not pass taps to the URLSpan's onClick.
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
	
    /**
     * Reports a "Fix" event on every tap. Only when a bean arrived does it hand the bean's click
     * interrupt to a new WebViewInteruptClient, so with no bean the tap is only reported.
     */
    private View.OnClickListener actionButtonClicked()
	{
		final GoodFundInvalidLandMineActivity activity = this;
		return new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				activity.reportEventGoogle(getScreenId(),"Fix","", 0);
				if (_marketingLandMineBean != null)
				{
					ClientLog.d(LOG_TAG, "configure clicked with interupt = " + _marketingLandMineBean.getClickInterrupt());
					final WebViewInteruptClient interuptClient = new WebViewInteruptClient(activity);
					interuptClient.doInterupt(null, _marketingLandMineBean.getClickInterrupt());
				}
				
			}
		};
	}
	
	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data)
	{
		ClientLog.d(LOG_TAG,"doOnActivityResult requestCode="+requestCode+", resultCode="+resultCode);
		// Only the success code from the native payment configuration land mine triggers a refresh
		// of the marketing data; any other result is just logged.
		if (resultCode == PaymentConfigurationLandMineNativeActivity.LAND_MINE_ACTIVITY_SUCCESS_RESULT)
		{
			ClientLog.d(LOG_TAG, "Will update marketing xml");
			
			final DataProvider dataProvider = DataProvider.getInstance(this);
			dataProvider.refreshData(Urls.MARKETING_DATA);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false keeps the options menu from being shown.
		return false;
	}


	@Override
	public String getScreenId()
	{
		return "/BillPay/GoodFunds/landMine/Invalid";
	}
	
	/**
	 * getCreationIntent - static creator intent that passes the interrupt object to this activity via the intent extra 
	 * @param context Application context
	 * @param marketingLandMineBean interrupt object
	 * @return intent to launch this activity
	 */
	public static Intent getCreationIntent(final Context context,final MarketingLandMineBean marketingLandMineBean)
	{
		final Intent intent = new Intent(context, GoodFundInvalidLandMineActivity.class);
		// The key must match the one doOnCreate reads, or the bean arrives there as null.
		intent.putExtra(MARKETING_LAND_MIND_BEAN, marketingLandMineBean);
		return intent;
	}
	
	@Override
	protected void onResume()
	{
		// LinkedHashMap keeps insertion order, so "event" is sent ahead of "timestamp".
		final LinkedHashMap<String, String> enterProps = new LinkedHashMap<String, String>();
		// "PV-" marks the page view on resume and pairs with the "PE-" page exit sent from onPause
		// under the same screen name.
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
		return "interstitial-SLandMineGoodFundsInvalid";
	}
	
	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
}
