/*
 * Shows a dialog whose second line embeds the support phone number as a tappable black link, with
 * a later button and a fix button. The fix button gets the caller's listener unchanged, so this
 * class neither reports nor dismisses for it; whatever that listener does is all that happens. The
 * link runs the base phone handler, and the later button reports and dismisses.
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

public class GoodFundsScreen42A extends GoodFundsScreenAbstractDialog {

	private static final String LOG_TAG = GoodFundsScreen42A.class.getSimpleName();
	public GoodFundsScreen42A(AbstractActivity context,View.OnClickListener onfixClick) {
		super(context);

		try {
		
			setContentView(R.layout.good_funds_screen_42a);
			TextView dialogTitle = (TextView) findViewById(R.id.dialogTitle);
			dialogTitle.setText(ReplacableText.GOOD_FUNDS_S42A_TITLE.getText());
			
			TextView firstText = (TextView) findViewById(R.id.firstText);
			firstText.setText(ReplacableText.GOOD_FUNDS_S42A_FIRST_TEXT.getText());
			
			TextView secondText = (TextView) findViewById(R.id.secondText);
			String phone = ReplacableText.BILL_PAY_CUSTOMER_SUPPORT_PHONE_NUMBER.getText();
			String secondTextString = ReplacableText.GOOD_FUNDS_S42A_SECOND_TEXT.getText();
			
			
			SpannableString content = new SpannableString(secondTextString.replace("{number}", phone));
			
			ClickableSpan clickableSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					doClickPhone();
				}

			};
			
			// The span runs over the phone-length characters before the last character: a
			// 40-character text with a 12-character number gives 27 to 39. It hits the number only
			// when "{number}" precedes exactly one final character. If the start is negative,
			// setSpan throws and neither button is set.
			content.setSpan(clickableSpan, content.length()-phone.length()-1,
					content.length()-1, 0);
			
			content.setSpan(new ForegroundColorSpan(Color.BLACK), content.length()-phone.length()-1,
					content.length()-1, 0);
			
			secondText.setText(content, TextView.BufferType.SPANNABLE);
			secondText.setMovementMethod(LinkMovementMethod.getInstance());
			
			
			TextView laterBtn = (TextView) findViewById(R.id.laterBtn);
			laterBtn.setText(ReplacableText.GOOD_FUNDS_S42A_BUTTON_LATER_TEXT.getText());
			laterBtn.setOnClickListener(getLaterListener());
			
			TextView fixThisButton = (TextView) findViewById(R.id.fixBtn);
			fixThisButton.setText(ReplacableText.GOOD_FUNDS_S42A_BUTTON_FIX_TEXT.getText());
			// A null listener leaves taps on this button doing nothing.
			fixThisButton.setOnClickListener(onfixClick);
			
			
			
			
			
			
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		
	}

	private View.OnClickListener getLaterListener() {
		View.OnClickListener result = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reportEvent("A", "Later");
				dismiss();
			}
		};
		return result;
	}





	protected String getScreenId() {
		return "S42A";
	}

}
