package com.elrezo.check.security;

import android.os.Bundle;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.passcode.PasscodeActivity;

public abstract class SecurityWizardActivity extends PIAAbstractActivity {


	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setProgressIcons(this);
		super.doOnCreate(savedInstanceState);
	}

	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		return true;
	}

	public static void setProgressIcons(AbstractActivity context) {
		ImageView icon1 = (ImageView) context.findViewById(R.id.step1Icon);
		ImageView icon2 = (ImageView) context.findViewById(R.id.step2Icon);
		ImageView icon3 = (ImageView) context.findViewById(R.id.step3Icon);
		if (PIASettingsManager.hasSecQuestion(context)) {
			icon1.setImageDrawable(context.getResources().getDrawable(
					R.drawable.check_mark_gray));
		} else {
			if (context instanceof SecurityWizardStep1Activity) {

				icon1.setImageDrawable(context.getResources().getDrawable(
							R.drawable.step1_image_selected));

			} else {
			icon1.setImageDrawable(context.getResources().getDrawable(
					R.drawable.step1_image_unselected));
			}
			
		}

		if (PasscodeActivity.hasPasscode(context)) {
			icon2.setImageDrawable(context.getResources().getDrawable(
					R.drawable.check_mark_gray));

		} else {
			if (context instanceof SecurityWizardStep2Activity) {

				icon2.setImageDrawable(context.getResources().getDrawable(
						R.drawable.step2_image_selected));
			} else {
				icon2.setImageDrawable(context.getResources().getDrawable(
						R.drawable.step2_image_unselected));
			}
		}
		if (!PIASettingsManager.isMailIncomplete(context)) {
			icon3.setImageDrawable(context.getResources().getDrawable(
					R.drawable.check_mark_gray));
		} else {
			if (context instanceof SecurityWizardStep3Activity) {

				icon3.setImageDrawable(context.getResources().getDrawable(
						R.drawable.step3_image_selected));
			} else {
				icon3.setImageDrawable(context.getResources().getDrawable(
						R.drawable.step3_image_unselected));
			}
		}
	}

}
