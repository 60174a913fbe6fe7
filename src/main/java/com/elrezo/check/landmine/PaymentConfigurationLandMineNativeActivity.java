/*
 * Runs a full-screen landmine activity that asks the user to set up a payment method for a
 * provider. It reads a MarketingLandMineBean from the intent extra that getCreationIntent() puts
 * in. It fills the titles, a message with the provider's name and two black-dot bullet lines, the
 * second holding a support phone number. The configure button passes the bean's click-interrupt
 * URL to WebViewInteruptClient. A later activity result with code 2434 forces a refresh of the
 * marketing data. onResume and onPause report paired PV-/PE- events under the batch report screen
 * name.
 */
package com.elrezo.check.landmine;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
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
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.marketing.MarketingLandMineBean;

import java.util.LinkedHashMap;
import java.util.List;

public class PaymentConfigurationLandMineNativeActivity extends LandMineAbstractActivity {

	private static final String LOG_TAG = PaymentConfigurationLandMineNativeActivity.class.getSimpleName();
	public static final String LAND_MINE_ACTIVITY_NAME = "PaymentMethodConfig";
	private static final String MARKETING_LAND_MIND_BEAN = "marketingLandMine";
	/**
	 * A custom result code; doOnActivityResult only acts on this exact value.
	 */
	public static final int LAND_MINE_ACTIVITY_SUCCESS_RESULT = 2434;
	
	
	private MarketingLandMineBean _marketingLandMineBean;
	protected ContentObserver _historyObserver;
	

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.payment_configuration_land_mine);
		super.doOnCreate(savedInstanceState);

		// title
		String titleText = ReplacableText.PAYMENT_CONFIG_LANDMINE_HEADER_TITLE.getText();
		setTitle(titleText);

		// configure button
		findViewById(R.id.submitBtn).setOnClickListener(configureButtonClicked());

		// The extra must have been set with getCreationIntent(). The bean's description and click
		// interrupt are read without a null check.
		_marketingLandMineBean = (MarketingLandMineBean) getIntent().getSerializableExtra(MARKETING_LAND_MIND_BEAN);
		
		// green title
		TextView methodConfigTitle = (TextView) findViewById(R.id.method_config_greenTitle);
		String greenTitleText = ReplacableText.PAYMENT_CONFIG_LANDMINE_TITLE.getText();
		methodConfigTitle.setText(greenTitleText);
		
		// message
		String message = ReplacableText.PAYMENT_CONFIG_LANDMINE_MESSAGE.getText();
		// String.replace swaps every literal "{Provider Name}" token for the bean's description.
		message = message.replace("{Provider Name}", _marketingLandMineBean.getDescription());
		TextView configMessage = (TextView) findViewById(R.id.method_config_message);
		configMessage.setText(message);
		
		// button
		TextView  btnText = (TextView) findViewById(R.id.btnText);
		String buttonnText = ReplacableText.PAYMENT_CONFIG_LANDMINE_BUTTON.getText();
		btnText.setText(buttonnText);
		
		
		// first bullet text
		View firstBullet = findViewById(R.id.firstBullet);
		
		// build the shape
	    ShapeDrawable drawable = new ShapeDrawable(new OvalShape());

	    // get paint and set color of shape
	    Paint paint = drawable.getPaint();
	    // "#000000" parses to opaque black, the fill colour of the oval drawn as the bullet dot.
	    int color = Color.parseColor("#000000");
	    paint.setColor(color);
	    
		firstBullet.setBackgroundDrawable(drawable); 

		String firstBulletText =
				ReplacableText.PAYMENT_CONFIG_LANDMINE_MESSAGE_FIRST_BULLET.getText();
			TextView bFirst = (TextView) findViewById(R.id.firstBulletText);
			bFirst.setText(firstBulletText);
		

		// bullet
		View secondBullet = findViewById(R.id.secondBullet);
		
		// build the shape
	    ShapeDrawable seconddrawable = new ShapeDrawable(new OvalShape());

	    // get paint and set color of shape
	    Paint secondpaint = seconddrawable.getPaint();
	    int secondcolor = Color.parseColor("#000000");
	    secondpaint.setColor(secondcolor);
	    
	    
	    
		secondBullet.setBackgroundDrawable(seconddrawable); 

		//  second bullet text
		
			secondBulletText();

	};
	
	private void secondBulletText() {
		
		final PaymentConfigurationLandMineNativeActivity activity = this;
		
		
		final TextView secondBulletText = (TextView) findViewById(R.id.secondBulletText);
			
			// The trailing space separates the prefix from the number, and the span below starts
			// right after it.
			String prefixes = ReplacableText.PAYMENT_CONFIG_LANDMINE_MESSAGE_SECOND_BULLET.getText()+" ";
			String tel = ReplacableText.PAYMENT_CONFIG_LANDMINE_PHONE_NUMBER.getText();
			SpannableString spanString = new SpannableString(prefixes+tel);

			// The phone type decides between a dial link and a plain underline.
			int type = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();

		// the phone number is a dial link only on devices that have telephony
		CharacterStyle spanType;
		if (type != TelephonyManager.PHONE_TYPE_NONE) {
			final URLSpan phoneSpan = new URLSpan(tel) {
				@Override
				public void onClick(View widget) {
					activity.reportEventGoogle(activity.getScreenId(), "CallSupportLink", "", 0);
					activity.reportEvent("A-SLandMinePaymentMethodConfig-SupportLink");
					// Keypad letters become digits before dialing; "ABC" becomes "222".
					String url = "tel:" + PhoneNumberUtils.convertKeypadLettersToDigits(this.getURL());
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call.
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					activity.startImplicitActivity(callIntent);
				}
			};
			spanType = phoneSpan;
		} else {
			spanType = new UnderlineSpan();
		}
		// The span covers only the number. With a 5-character prefix such as "Call " and a
		// 10-digit number, it runs from index 5 to 15.
		spanString.setSpan(spanType, prefixes.length(), (prefixes.length() + tel.length()), 0);
		secondBulletText.setText(spanString, TextView.BufferType.SPANNABLE);
		// Without LinkMovementMethod the TextView would not send taps to the URLSpan's onClick.
		secondBulletText.setMovementMethod(LinkMovementMethod.getInstance());

	
	}

	private View.OnClickListener configureButtonClicked() {
		final PaymentConfigurationLandMineNativeActivity activity = this;
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.reportEventGoogle(activity.getScreenId(), "Fix", "", 0);
				ClientLog.d(LOG_TAG, "configure clicked with interupt = " + _marketingLandMineBean.getClickInterrupt());
				WebViewInteruptClient interuptClient = new WebViewInteruptClient(activity);
				interuptClient.doInterupt(null, _marketingLandMineBean.getClickInterrupt());
			}
		};
	};

	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {

		ClientLog.d(LOG_TAG, "doOnActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);

		// Any other result code is ignored, and the marketing data is refreshed only after a
		// success.
		if (resultCode == LAND_MINE_ACTIVITY_SUCCESS_RESULT) {
			ClientLog.d(LOG_TAG, "Will update marketing xml");
			// force the marketing data synch up
			final DataProvider dataProvider = DataProvider.getInstance(this);
			dataProvider.refreshData(Urls.MARKETING_DATA);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown on this screen.
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open customer-support view. Only when none is open does it set
		// RESULT_CLOSE_APP and close the app.
		if (BillsPayUtils.isCustomerSupportvisible()) {
			BillsPayUtils.closeCustomerSupport(this);
		} else {
			ClientLog.d(LOG_TAG, "closeApplication started from " + this);
			setResult(RESULT_CLOSE_APP);
			doOnCloseApp();
		}
	}

	@Override
	public String getScreenId() {
		return "/BillPay/PaymentConfirmation/landMine";
	}

	public static Intent getCreationIntent(Context packageContext, MarketingLandMineBean landMindBean) {
		Intent result = new Intent(packageContext, PaymentConfigurationLandMineNativeActivity.class);
		result.putExtra(MARKETING_LAND_MIND_BEAN, landMindBean);
		return result;
	}
	
	@Override
	protected void onResume() {
		// LinkedHashMap keeps the "event" then "timestamp" order when the props are reported.
		LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
		props.put("event", "PV-"+getBatchReportScreenName());
		props.put("timestamp", BillPayFragment.getNow());
		reportBillsPay(props);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
		props.put("event", "PE-"+getBatchReportScreenName());
		props.put("timestamp", BillPayFragment.getNow());
		reportBillsPay(props);
		super.onPause();
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	public String getBatchReportScreenName() {
		return "interstitial-SLandMinePaymentMethodConfig";
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		// This screen registers no content observers.
		return null;
	}
	
	
}
