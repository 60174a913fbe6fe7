/*
 * Base screen for a settings list whose layout, list view, header controller and list binding come
 * from subclasses, with item clicks routed to actions by the item's ID string. On create it sets
 * the layout and then binds the list. Each click on an enabled ListItemBean goes first to
 * handleUserClick, which matches the ID against the ITEM_ constants, and then to
 * handleOtherItemTypes for subclass items. The actions report analytics events and then open a
 * mail chooser, the store page or a provider request screen, or run a logout that asks for
 * confirmation, calls the logout service and closes the application. The public static helpers
 * build support, share and plain or HTML e-mails that other screens can call.
 */
package com.elrezo.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.list.HeaderViewController;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.receiver.ServicesStarterIntentReceiver;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.c2dm.C2DMUtils;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIASettingsActivity;
import com.elrezo.check.activities.SettingsListAdapter;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.MixpanelEvent;

import java.net.URLDecoder;

public abstract class SettingsActivity extends AbstractActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Each ITEM_ value is compared with equals against ListItemBean.getID() in handleUserClick, so
	 * the IDs bound into the list must match these strings exactly.
	 */
	protected static final String ITEM_PASSCODE = "Passcode Lock";
	protected static final String ITEM_SUPPORT_PUSH = "Support Push Notifications";
	protected static final String ITEM_DELETE_USER = "Log Out Now";
	protected static final String ITEM_ENABLE_FILE_CABINET = "Enable File Cabinet";
	protected static final String ITEM_SEND_SUPPORT = "Support Request";
	protected static final String ITEM_RANK_APP = "Rate Our Application";
	protected static final String ITEM_ABOUT = "About Check";
	protected static final String ITEM_PROVIDER_REQUEST = "New Provider Request";
	protected static final String ITEM_FEATURE_REQUEST = "Enhancement Request";
	protected static final String ITEM_INVITE_FRIEND = "Share App With A Friend";
	protected static final String ITEM_SAVE_PASSWORD = "Save Password on the Device";

	@Override
	protected Interupter getWebViewInterupt() {
		return null;
	}

	/**
	 * Intent extra key under which getCreationIntent stores the version string.
	 */
	protected static final String VERISON_NUMBER = "version_number";

	static final String LOG_TAG = "SettingsActivity";

	protected static final int SUB_ACTIVITY_VERIFY_PASSCODE = 100;

	protected abstract int getLayoutID();

	protected abstract void bindList();

	/**
	 * Add last item in list
	 */
	protected void addItemAtEndOfList(SettingsListAdapter adapter) {

	}

	protected void addItemAfterDeleteUser(SettingsListAdapter adapter) {

	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "doOnCreate started");
		// The layout is set before bindList so that bindList can look up views that live in this
		// layout.
		setContentView(getLayoutID());
		bindList();
	}

	protected void reLaunchBackgroundService(Context context) {
		ServicesStarterIntentReceiver.reLaunchBackgroundService(context,
				getVersionNumber());
	}

	protected void stopBackgroundService(Context context) {
		String C2DM_REGISTRATIONID = SettingsManager.getString(context,
				"c2dm_registration");

		// With no stored push registration, the background service is stopped directly; otherwise
		// only push unregistration is requested here.
		if (TextUtils.isEmpty(C2DM_REGISTRATIONID)) {
			ServicesStarterIntentReceiver.stopBackgroundService(context,
					getVersionNumber());
		} else {
			ClientLog
					.d(LOG_TAG,
							"C2DM_REGISTRATIONID no empty will call unregisterC2DM");
			C2DMUtils.unregisterC2DM(context);
		}
	}

	/**
	 * Every branch is a separate if rather than an else-if, but the ITEM_ strings are distinct, so
	 * one ID runs at most one action. An ID matching none of them does nothing here.
	 */
	protected void handleUserClick(String itemID) {

		if (ITEM_SAVE_PASSWORD.equals(itemID)) {

		}
		if (ITEM_PASSCODE.equals(itemID)) {

		}

		if (ITEM_DELETE_USER.equals(itemID)) {
			reportEventGoogle(getScreenId(), "LogOutNow", "", 0);
			doDeleteUser();
		}

		if (ITEM_SEND_SUPPORT.equals(itemID)) {
			reportEventGoogle(getScreenId(), "SupportRequest", "", 0);
			sendSupport(this, null);
		}
		if (ITEM_ABOUT.equals(itemID)) {
			reportEventGoogle(getScreenId(), "AboutCheck", "", 0);
			doAbout();
		}

		if (ITEM_RANK_APP.equals(itemID)) {
			Reporter.getInstance(this).reportEvent(
					new MixpanelEvent("Menu/Settings/Rate"));
			reportEventGoogle(getScreenId(), "RateApp", "", 0);
			// Opens the store listing for this app's own package name.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + getPackageName()));
			startActivity(intent);
		}

		if (ITEM_PROVIDER_REQUEST.equals(itemID)) {
			reportEventGoogle(getScreenId(), "ProviderRequest", "", 0);
			// The default getRequestProviderActivity returns null, so unless a subclass overrides
			// it the click only reports the event.
			Intent ia = getRequestProviderIntent();
			if (ia != null)
				startActivity(ia);
		}

		if (ITEM_FEATURE_REQUEST.equals(itemID)) {
			reportEventGoogle(getScreenId(), "EnhancementRequest", "", 0);
			CharSequence displayAppName = getAppName();

			// The request sentence is followed by several blank lines for the user to type into,
			// and the DeviceID line comes last. For an app named "Check" the subject becomes
			// "Check: Enhancement Request".
			String s = "I would like to request an enhancement be made for the "
					+ displayAppName + " app:\n\n\n\n\n\n\n";
			s += "DeviceID:" + SettingsManager.getDeviceID(this);

			sendEmail(this, ReplacableText.APP_SUPPORT_EMAIL.getText(),
					(displayAppName + ": Enhancement Request"), s);

		}

	}

	/**
	 * Builds an HTML body in which both the bold app name and the printed address link to the same
	 * share address. The recipient is null, so the user chooses one in the mail app.
	 */
	public static void doShareAppWithFriend(AbstractActivity context) {

		String productionUrl = "https://share.example/mobile/getShareAppLink.htm?cbm_android_taf";
		String str = "<a href = \"" + productionUrl + "\"><b>"
				+ context.getAppName() + "</b></a>";
		String s = "Hi,<br><br>I want to recommend an app I've been using: "
				+ str
				+ ". It's an amazing app for paying bills and managing my money. It's a FREE download and FREE service.<br><br>It's available on iPhone/iPad, Android, and Blackberry.<br><br>Here's the link to download it:<br>";
		s += "<a href = \"" + productionUrl + "\">" + productionUrl + "</a>";

		SettingsActivity.sendHTMLEmail(context, null, "Take a look at Check", s);
	}

	protected Intent getRequestProviderIntent() {
		return getRequestProviderActivity();
	}

	protected Intent getRequestProviderActivity() {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows that are not ListItemBean instances, and disabled rows, are ignored.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof ListItemBean) {
			ListItemBean liBean = (ListItemBean) item;

			if (liBean.isItemEnabled()) {
				handleUserClick(liBean.getID());
				// Both handlers run for every enabled click, so a subclass can act on IDs that
				// handleUserClick does not know.
				handleOtherItemTypes(liBean);
			}
		}
	}

	protected void handleOtherItemTypes(ListItemBean item) {

	}

	/**
	 * A null comment becomes empty, so the body starts with five newlines and then the DeviceID,
	 * App ID and Signature lines. For version "3.1" and code 42 the last line reads
	 * "Signature:#Android_v3.1 (Code 42)".
	 */
	public static void sendSupport(AbstractActivity context, String comment) {

		if (comment == null) {
			comment = "";
		}

		String s = "\n\n\n\n\n";
		s += "DeviceID:" + SettingsManager.getDeviceID(context);
		s += "\nApp ID:" + PIASettingsManager.getInstance().getAppId();
		String buildExtandedVersion = "";
		// If reading the version code throws, the suffix stays empty and the signature ends right
		// after the version number.
		try {
			buildExtandedVersion = " (Code "
					+ PIASettingsManager.getInstance().getVersionCode() + ")";
		} catch (Exception e) {
			// Do nothing
		}
		s += "\nSignature:#Android_v"
				+ PIASettingsManager.getInstance().getVersionNumber()
				+ buildExtandedVersion;

		String displayAppName = PIASettingsManager.getInstance().getAppName();

		sendEmail(context, ReplacableText.APP_SUPPORT_EMAIL.getText(),
				displayAppName + ": Support Request", comment + s);
	}

	/**
	 * A null recipient leaves EXTRA_EMAIL unset, so the user fills in the address. Wrapping the
	 * intent in createChooser lets the user pick the mail app.
	 */
	public static void sendEmail(AbstractActivity ctx, String recepient,
			String subject, String body) {

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("plain/text");

		if (recepient != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { recepient });

		// URLDecoder turns "+" into a space and decodes %xx escapes, so a subject such as "a+b"
		// arrives as "a b". The body is decoded the same way.
		String decoded = URLDecoder.decode(subject);

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, decoded);

		decoded = URLDecoder.decode(body);

		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, decoded);

		ctx.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	/**
	 * Unlike sendEmail, only the subject is URL-decoded here. The body is parsed from HTML into
	 * styled text, so tags such as <br> and <a> become line breaks and links.
	 */
	public static void sendHTMLEmail(AbstractActivity ctx, String recepient,
			String subject, String body) {

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("message/rfc822");

		if (recepient != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { recepient });

		String decoded = URLDecoder.decode(subject);

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, decoded);

		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

		ctx.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	protected void doDeleteUser() {
		ClientLog.d(LOG_TAG, "doDeleteUser started");
		final SettingsActivity activity = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The confirmation cannot be dismissed with the back key; the user must pick Log Out or
		// Cancel.
		builder.setMessage("Are you sure you want to logout?")
				.setCancelable(false)
				.setPositiveButton(
						"Log Out",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Events are reported and flushed before the network call, so they
								// are sent even though the application closes afterwards.
								dialog.dismiss();
								Reporter reporter = Reporter.getInstance(activity);
								reporter.reportEvent(new MixpanelEvent("Menu/Settings/Logout"));
								reporter.flushMixpanel();
								reporter.flush();
								reporter.clearSuperProperties();
								// The non-cancelable progress dialog stays up until the success
								// path dismisses it just before closing the application.
								final Dialog processingDialog = new ProcessingDialog(
										activity, ReplacableText.LOGGING_OUT
												.getText());
								processingDialog.setCancelable(false);
								// Show it
								processingDialog.show();

								Reporter.getInstance(activity).reportEvent(
										new Event("A-Logout"));

								Reporter.getInstance(activity).flush();

								// The callback is delivered through this activity's handler, and
								// the success path clears the stored credentials, runs
								// doOnDeleteUser(true), dismisses the progress dialog and then
								// closes the application.
								APIManager.getInstance(activity).logout(
										getHandler(), new ServiceCaller<String>() {

											@Override
											public void success(String data) {
												Reporter.getInstance(activity)
														.reportEvent(
																new Event(
																		"A-Logout-Success"));

												getLoginManagerInstance()
														.clearCredentials(
																activity);

												doOnDeleteUser(true);
												processingDialog.dismiss();
												closeApplication();
											}

											@Override
											public void failure(Object data,
													String initialMessage) {
												Reporter.getInstance(activity)
														.reportEvent(
																new Event(
																		"A-Logout-Failure"));

												// A failed server logout records its own event and
												// then runs the success path, so the local logout
												// and the close still happen.
												success(null);
											}
										});

							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (dialog != null) {
									dialog.cancel();
								}
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * The intent always targets PIASettingsActivity, whichever subclass calls it, and carries the
	 * version under VERISON_NUMBER.
	 */
	public static Intent getCreationIntent(Context context, String versionNumber) {
		Intent i = new Intent(context, PIASettingsActivity.class);
		i.putExtra(VERISON_NUMBER, versionNumber);
		return i;
	}

	protected abstract HeaderViewController getHeaderViewController(
			AbstractActivity context, String header);

	protected abstract ListView getListView();

	@Override
	protected Intent getAddAccountCreationIntent() {
		return null;
	}

	@Override
	protected Intent getAccountCredentialsCreationIntent(int id, String string) {
		return null;
	}

}
