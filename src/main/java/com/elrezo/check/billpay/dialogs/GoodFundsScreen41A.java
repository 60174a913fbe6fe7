/*
 * Shows a dialog whose second line states the amount owed on the payment method and whose third
 * line embeds the support phone number as a tappable black link. The link and the call button both
 * go through the base class's phone handler, which reports the tap, dismisses and dials. The later
 * button reports and dismisses. Setup runs in one try block, so a failure at any step is logged
 * and the remaining views keep whatever the layout defines.
 */
package com.elrezo.check.billpay.dialogs;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.billpay.method.PaymentMethodBean;

public class GoodFundsScreen41A extends GoodFundsScreenAbstractDialog {

	private static final String LOG_TAG = GoodFundsScreen41A.class.getSimpleName();
	public GoodFundsScreen41A(AbstractActivity context,PaymentMethodBean paymentMethodBean) {
		super(context);

		try {
			setContentView(R.layout.good_funds_screen_41a);
			TextView dialogTitle = (TextView) findViewById(R.id.dialogTitle);
			dialogTitle.setText(ReplacableText.GOOD_FUNDS_S41A_TITLE.getText());
			
			
			TextView firstText = (TextView) findViewById(R.id.firstText);
			firstText.setText(ReplacableText.GOOD_FUNDS_S41A_FIRST_TEXT.getText());
			
			TextView secondText = (TextView) findViewById(R.id.secondText);
			// The amount line is shown only when both currency and value are non-empty; otherwise
			// the view is removed with GONE. Currency and value are joined with no separator, so
			// "$" and "12.50" replace "{amount}" with "$12.50".
			if(!TextUtils.isEmpty(paymentMethodBean.getOweAmountCurrency()) 
					&& !TextUtils.isEmpty(paymentMethodBean.getOweAmountValue())){
				String secondTextString = ReplacableText.GOOD_FUNDS_S41A_SECOND_TEXT.getText();
				secondText.setText(secondTextString.replace("{amount}", new StringBuilder().append(paymentMethodBean.getOweAmountCurrency()).append(paymentMethodBean.getOweAmountValue()).toString()));
				
			}else{
				secondText.setVisibility(View.GONE);
			}
			
			
			
			TextView thirdText = (TextView) findViewById(R.id.thirdText);
			String phone = ReplacableText.BILL_PAY_CUSTOMER_SUPPORT_PHONE_NUMBER.getText();
			String thirdTextString = ReplacableText.GOOD_FUNDS_S41A_THIRD_TEXT.getText();
			
			
			SpannableString content = new SpannableString(thirdTextString.replace("{number}", phone));
			
			ClickableSpan clickableSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					doClickPhone();
				}

			};
			
			// The span covers the phone-length characters just before the last character: with a
			// 40-character text and a 12-character number it runs from 27 to 39. It lands on the
			// number only when "{number}" is followed by exactly one final character. A number
			// longer than the text gives a negative start, setSpan throws, and the catch is
			// reached with both buttons still unset.
			content.setSpan(clickableSpan, content.length()-phone.length()-1,
					content.length()-1, 0);
			
			content.setSpan(new ForegroundColorSpan(Color.BLACK), content.length()-phone.length()-1,
					content.length()-1, 0);
			
			thirdText.setText(content, TextView.BufferType.SPANNABLE);
			// Without a link movement method the clickable span would not receive taps.
			thirdText.setMovementMethod(LinkMovementMethod.getInstance());
			
			
			TextView laterBtn = (TextView) findViewById(R.id.laterBtn);
			laterBtn.setText(ReplacableText.GOOD_FUNDS_S41A_BUTTON_LATER_TEXT.getText());
			laterBtn.setOnClickListener(getLaterListener());
			
			TextView callSupportBtn = (TextView) findViewById(R.id.callSupportBtn);
			callSupportBtn.setText(ReplacableText.GOOD_FUNDS_S41A_BUTTON_CALL_TEXT.getText());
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
				// Reports "A-S41A-Later" before dismiss, whose override then reports "PE-S41A".
				reportEvent("A", "Later");
				dismiss();
			}
		};
		return result;
	}
	
	protected String getScreenId() {
		return "S41A";
	}

}
