/*
 * Form that sends a request for a new provider, with its name, URL and account credentials, to the
 * API manager together with the device ID and app name. Validation requires only a provider name.
 * Two hidden inputs change what happens: credentials accepted by Backdoor turn on client logging,
 * and one fixed provider-name and URL pair stores a fixed ONE_UX_TRACKING value instead of sending
 * anything. Every path past validation ends by finishing the activity.
 */
package com.elrezo.check.activities;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.CheckApplication;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.security.Backdoor;

import java.util.List;

/**
 * An activity representing the execution for requesting a new provider
 * 
 */
public class PIAProviderRequest extends PIAAbstractActivity implements OnClickListener {

	@Override
	protected void doOnServiceConnected(int serviceID) {
		buildLayout();

	}

	private void buildLayout() {
		setTitle("New Provider Request:");
		// The content view is set only when sendButton is absent, so a repeat service connection
		// keeps the text already entered.
		if (findViewById(R.id.sendButton) == null) {
			setContentView(R.layout.provider_request);
			findViewById(R.id.sendButton).setOnClickListener(this);
		}
		EditText accountPassword = (EditText) findViewById(R.id.accountPassword);
		// Keeps the default typeface while the transformation method masks the typed characters.
		accountPassword.setTypeface(Typeface.DEFAULT);
		accountPassword.setTransformationMethod(new PasswordTransformationMethod());

	}

	@Override
	public void onClick(View view) {
		if (view.equals(findViewById(R.id.sendButton))) {
			reportEventGoogle(getScreenId(), "Send", "", 0);
			sendRequest();
		}

	}

	private void sendRequest() {
		String err = validate();
		if (err != null) {
			Toast.makeText(this, err, Toast.LENGTH_LONG).show();
		} else {
			final String providerName = ((EditText) findViewById(R.id.providerName)).getText().toString();
			final String url = ((EditText) findViewById(R.id.url)).getText().toString();

			String username = ((EditText) findViewById(R.id.accountUsername)).getText().toString();
			String password = ((EditText) findViewById(R.id.accountPassword)).getText().toString();

			// Built before the hidden checks, although only the final branch sends it.
			final String requestedData = "Removed field from screen" + "\nDeviceID=" + SettingsManager.getDeviceID(this) + "\nappName="
					+ getAppName();
			
			// Checked before the tracking trigger; it returns early so no request is sent.
			if (Backdoor.isOpened(this, username, password))
			{
				CheckApplication.setLogEnabled(true);
				Toast.makeText(this, "Logs are now enabled", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			
			
			// hidden trigger that sets a fixed 1UX tracking value
			if ("Tracking1ux".equals(providerName) && "Velmont".equals(url))
			{
				PIASettingsManager.setString(this, "ONE_UX_TRACKING", "123456789");
				Toast.makeText(this, "1UX tracking set to '123456789'", Toast.LENGTH_LONG).show();
				finish();
			}
			else
			{
				getAPIManagerInstance().requestNewProvider(this, getHandler(), providerName, url, username, password, requestedData);

				// The thank-you toast appears right after the call is issued, without waiting for
				// any result.
				Toast.makeText(this, "Your feedback was sent, Thank you!", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * Returns an error message or null; only the provider name is checked, so the other fields may
	 * be empty.
	 */
	private String validate() {
		String err = null;
		final String providerName = ((EditText) findViewById(R.id.providerName)).getText().toString();
		((EditText) findViewById(R.id.accountUsername)).getText().toString();
		((EditText) findViewById(R.id.accountPassword)).getText().toString();
		if (providerName == null || "".equals(providerName)) {
			err = "Account Name field is empty";
		}
		return err;
	}

	public static Intent getCreationIntent(Context context) {
		Intent intent = new Intent(context, PIAProviderRequest.class);
		return intent;
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

	@Override
	public String getScreenId() {
		return "/AddAcount/ProviderRequest";
	}

	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		return true;
	}

}
