/*
 * Shows a dialog built from a fixed layout, fills its six text views from replaceable text
 * entries, and gives it two actions: tapping the fourth text opens a web page through the owning
 * activity, and the OK button closes the dialog. It also implements the reporting interface with a
 * constant screen name, page-state reporting turned on, an empty tracking id and no sub-events.
 */
package com.elrezo.check.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.view.NoTitleDialog;
import com.elrezo.check.reports.SubEvent;

public class DeviceLimitedDialog extends NoTitleDialog implements
		Reportable{

	private static final String LOG_TAG = "PaymentRewardDialog";

	public DeviceLimitedDialog(final AbstractActivity context) {
		super(context);
		ClientLog.d(LOG_TAG, "DeviceLimitedDialog called");
		
		
		// The layout must be set before the setText and findViewById calls below, because they
		// look up views inside it.
		setContentView(R.layout.device_limited_dialog);
		
		setText(R.id.device_limited_textView1,ReplacableText.DEVICE_LIMITED_TEXT1.getText());
		setText(R.id.device_limited_textView2,ReplacableText.DEVICE_LIMITED_TEXT2.getText());
		setText(R.id.device_limited_textView3,ReplacableText.DEVICE_LIMITED_TEXT3.getText());
		setText(R.id.device_limited_textView4,ReplacableText.DEVICE_LIMITED_TEXT4.getText());
		setText(R.id.device_limited_textView5,ReplacableText.DEVICE_LIMITED_TEXT5.getText());
		setText(R.id.device_limited_textView6,ReplacableText.DEVICE_LIMITED_TEXT6.getText());
		
		// The tap sends an ACTION_VIEW intent through the activity given to the constructor, so
		// the page opens outside the dialog and the dialog stays shown.
		findViewById(R.id.device_limited_textView4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://account.example"));
				context.startActivity(i);
				
			}
		});
		
		Button ok = (Button) findViewById(R.id.okButton);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the outer instance explicitly, because inside the anonymous listener a
				// plain this would be the listener.
				DeviceLimitedDialog.this.dismiss();
			}
		}); 
	}
	
	@Override
	public String getBatchReportScreenName() {
		return "DeviceLimitedDialog";
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		// Returns an empty string rather than null, so report builders that read the tracking id
		// always get a non-null value.
		return "";
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

}
