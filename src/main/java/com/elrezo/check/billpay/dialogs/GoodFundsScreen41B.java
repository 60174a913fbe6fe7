/*
 * Shows a dialog with three fixed lines, the third embedding the support phone number as a
 * tappable black link, plus later and call-support buttons. Tapping the link or the call button
 * runs the base class's phone handler, which reports a CallSupport event, dismisses and dials. The
 * later button reports and dismisses. Any exception during setup is logged and ends setup at that
 * point.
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

public class GoodFundsScreen41B extends GoodFundsScreenAbstractDialog {

	private static final String LOG_TAG = GoodFundsScreen41B.class.getSimpleName();
	public GoodFundsScreen41B(AbstractActivity context) {
		super(context);

		try {
			setContentView(R.layout.good_funds_screen_41b);
			TextView dialogTitle = (TextView) findViewById(R.id.dialogTitle);
			dialogTitle.setText(ReplacableText.GOOD_FUNDS_S41B_TITLE.getText());
			
			TextView firstText = (TextView) findViewById(R.id.firstText);
			firstText.setText(ReplacableText.GOOD_FUNDS_S41B_FIRST_TEXT.getText());
			
			TextView secondText = (TextView) findViewById(R.id.secondText);
			secondText.setText(ReplacableText.GOOD_FUNDS_S41B_SECOND_TEXT.getText());
			
			TextView thirdText = (TextView) findViewById(R.id.thirdText);
			String phone = ReplacableText.BILL_PAY_CUSTOMER_SUPPORT_PHONE_NUMBER.getText();
			String thirdTextString = ReplacableText.GOOD_FUNDS_S41B_THIRD_TEXT.getText();
			
			
			SpannableString content = new SpannableString(thirdTextString.replace("{number}", phone));
			
			ClickableSpan clickableSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					doClickPhone();
				}

			};
			
			// The span covers the phone-length characters before the final character: a
			// 40-character text with a 12-character number gives the range 27 to 39. It matches
			// the number only when "{number}" sits right before one last character. If the number
			// is longer than the text, setSpan throws and the buttons below are never set.
			content.setSpan(clickableSpan, content.length()-phone.length()-1,
					content.length()-1, 0);
			
			content.setSpan(new ForegroundColorSpan(Color.BLACK), content.length()-phone.length()-1,
					content.length()-1, 0);
			
			thirdText.setText(content, TextView.BufferType.SPANNABLE);
			// The clickable span only gets taps once a link movement method is installed.
			thirdText.setMovementMethod(LinkMovementMethod.getInstance());
			
			
			TextView laterBtn = (TextView) findViewById(R.id.laterBtn);
			laterBtn.setText(ReplacableText.GOOD_FUNDS_S41B_BUTTON_LATER_TEXT.getText());
			laterBtn.setOnClickListener(getLaterListener());
			
			TextView callSupportBtn = (TextView) findViewById(R.id.callSupportBtn);
			callSupportBtn.setText(ReplacableText.GOOD_FUNDS_S41B_BUTTON_CALL_TEXT.getText());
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
				// Reports "A-S41B-Later" first; dismiss then reports "PE-S41B".
				reportEvent("A", "Later");
				dismiss();
			}
		};
		return result;
	}


	protected String getScreenId() {
		return "S41B";
	}

}
