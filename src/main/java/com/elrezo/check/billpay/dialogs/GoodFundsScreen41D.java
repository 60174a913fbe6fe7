/*
 * Shows a dialog whose second line embeds the support phone number as a tappable black link,
 * followed by later and call-support buttons. The link and the call button both run the base
 * class's phone handler, which reports a CallSupport event, dismisses and dials. The later button
 * reports and dismisses. Any exception during setup is logged and stops the remaining steps.
 */
package com.elrezo.check.billpay.dialogs;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;

public class GoodFundsScreen41D extends GoodFundsScreenAbstractDialog{

	private static final String LOG_TAG = GoodFundsScreen41D.class.getSimpleName();
	public GoodFundsScreen41D(AbstractActivity context) {
		super(context);


		try {
			setContentView(R.layout.good_funds_screen_41d);
			
			TextView dialogTitle = (TextView) findViewById(R.id.dialogTitle);
			dialogTitle.setText(ReplacableText.GOOD_FUNDS_S41D_TITLE.getText());
			
			TextView firstText = (TextView) findViewById(R.id.firstText);
			firstText.setText(ReplacableText.GOOD_FUNDS_S41D_FIRST_TEXT.getText());
			
			TextView secondText = (TextView) findViewById(R.id.secondText);
			String phone = ReplacableText.BILL_PAY_CUSTOMER_SUPPORT_PHONE_NUMBER.getText();
			String secondTextString = ReplacableText.GOOD_FUNDS_S41D_SECOND_TEXT.getText();
			
			
			SpannableString content = new SpannableString(secondTextString.replace("{number}", phone));
			
			ClickableSpan clickableSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					doClickPhone();
				}

			};
			
			// The range is the phone-length stretch just before the final character: a
			// 40-character text and a 12-character number give 27 to 39. It marks the number only
			// when "{number}" is followed by exactly one character. A negative start makes setSpan
			// throw, and the exception skips both buttons.
			content.setSpan(clickableSpan, content.length()-phone.length()-1,
					content.length()-1, 0);
			
			content.setSpan(new ForegroundColorSpan(Color.BLACK), content.length()-phone.length()-1,
					content.length()-1, 0);
			
			secondText.setText(content, TextView.BufferType.SPANNABLE);
			// The link movement method is what lets the clickable span react to taps.
			secondText.setMovementMethod(LinkMovementMethod.getInstance());
			
			
			TextView laterBtn = (TextView) findViewById(R.id.laterBtn);
			laterBtn.setText(ReplacableText.GOOD_FUNDS_S41D_BUTTON_LATER_TEXT.getText());
			laterBtn.setOnClickListener(getLaterListener());
			
			TextView callSupportBtn = (TextView) findViewById(R.id.callSupportBtn);
			callSupportBtn.setText(ReplacableText.GOOD_FUNDS_S41D_BUTTON_CALL_TEXT.getText());
			callSupportBtn.setOnClickListener(getCallSupportListener());
			
			
			
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		
		
	}

	private View.OnClickListener getCallSupportListener() {
		View.OnClickListener result = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doClickPhone();
			}
		};
		
		return result;
	}

	private View.OnClickListener getLaterListener() {
		View.OnClickListener result = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports "A-S41D-Later", then dismiss reports "PE-S41D".
				reportEvent("A", "Later");
				dismiss();
			}
		};
		return result;
	}

	protected String getScreenId() {
		return "S41D";
	}

}
