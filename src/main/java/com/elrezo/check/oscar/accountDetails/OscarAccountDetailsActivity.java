/*
 * Shows the details of one account whose ID comes from the launching intent. On creation it
 * registers a content observer on that account's details URI and fetches the details, then fills
 * in the title, subtitle, two bill status lines and the buttons from the fetched data. Once the
 * details are shown it requests the statement image as a raw stream. A foreground job reads the
 * bytes and posts a renderer back to the UI thread, which decodes the image and makes it tappable.
 * The Delete menu item asks for confirmation, calls the delete API and, on success, closes every
 * activity.
 */
package com.elrezo.check.oscar.accountDetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.interrupt.builder.ShowStatementInterruptBuilder;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.ConcurrencyUtil;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.landmine.ButtonConfiguration;
import com.elrezo.check.oscar.accountDetails.data.OscarAccountDetails;
import com.elrezo.check.overview.data.Text;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.ReportsUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class OscarAccountDetailsActivity extends PIAAbstractActivity
{
	private static final String	NAME						= "S100-Oscar";
	private static final String	CATEGORY					= "/OscarAccountDetails";
	public static final int		MENU_ITEM_EDIT				= Menu.FIRST + 1;
	public static final int		MENU_ITEM_LINK_ACCOUNT		= Menu.FIRST + 2;
	public static final int		MENU_ITEM_DELETE			= Menu.FIRST + 3;
	public static final String	PARAMETER_ACCOUNT_ID		= "accountID";
	public static final String	PARAMETER_SUB_ACCOUNT		= "sub_account";
	public static final String	TRACKING_ID_PARAM			= "trackingID";

	private static final String	LOG_TAG						= OscarAccountDetailsActivity.class.getSimpleName();
	private ContentObserver		_oscarAccountDetailsObserver;

	/**
	 * Builds the launch intent. A null or empty tracking ID is replaced by a newly generated one,
	 * so every launch carries a tracking ID.
	 */
	public static Intent getCreationIntent(Activity activity, String accountID, String subAccount, String trackingID)
	{
		trackingID = TextUtils.isEmpty(trackingID) ? ReportsUtils.generateClientTrackingId() : trackingID;
		Intent intent = new Intent(activity, OscarAccountDetailsActivity.class);
		intent.putExtra(PARAMETER_ACCOUNT_ID, accountID);
		intent.putExtra(PARAMETER_SUB_ACCOUNT, subAccount);
		intent.putExtra(TRACKING_ID_PARAM, trackingID);
		return intent;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.oscar_account_details);
		hideView(R.id.loading_progress_bar);
		setTitle("Account Details");

		super.doOnCreate(savedInstanceState);

		showView(R.id.loadingProgress);

		// The observer posts through the activity's handler, and each change repeats the whole
		// fetch-and-render path.
		_oscarAccountDetailsObserver = new ContentObserver(getHandler())
		{
			public void onChange(boolean selfChange)
			{
				showAccountDetails();
			}
		};

		// Notification for descendants is off, so only changes to this exact account URI trigger a
		// refetch.
		getContentResolver().registerContentObserver(getUrl(getAccountIDFromIntent()), false,
				_oscarAccountDetailsObserver);
		showAccountDetails();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Reporter.getInstance(this).reportEvent(new Event("PV-" + NAME));
		Reporter.getInstance(this).reportEvent(new AnalyticsEvent(CATEGORY));
	}

	/**
	 * Returns null for a null or empty ID. Otherwise it appends the ID as a query parameter, so ID
	 * "42" yields the details URI with accountID=42 added, URL-encoded by the builder.
	 */
	public static Uri getUrl(String accountID)
	{
		Uri url;
		if (TextUtils.isEmpty(accountID))
		{
			url = null;
		}
		else
		{
			url = Urls.OSCAR_ACCOUNT_DETAILS;
			Uri.Builder builder = url.buildUpon();
			builder.appendQueryParameter(PARAMETER_ACCOUNT_ID, accountID);
			url = builder.build();
		}
		return url;
	}

	public String getTrackingId()
	{
		String trackingID = getIntent().getStringExtra(TRACKING_ID_PARAM);
		return trackingID;
	}

	/**
	 * Hands the base class a one-element list holding the observer that doOnCreate created.
	 */
	@Override
	protected List<ContentObserver> getContentObservers()
	{
		List<ContentObserver> result = new ArrayList<ContentObserver>();
		result.add(_oscarAccountDetailsObserver);
		return result;
	}

	/**
	 * The options menu consists of the single Delete item, and returning true makes it shown.
	 */
	@Override
	public boolean doOnCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		createAdditionalMenuItems(menu);
		return true;
	}

	@Override
	protected void createAdditionalMenuItems(com.actionbarsherlock.view.Menu menu)
	{
		MenuItem menuItemDelete	= menu.add(0, MENU_ITEM_DELETE, 0, "Delete");
		menuItemDelete.setIcon(R.drawable.delete);
	}

	/**
	 * Delete reports the action and then opens the confirmation dialog. Any other item falls
	 * through to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		boolean result;
		switch (item.getItemId())
		{
		case MENU_ITEM_DELETE:
			reportScreenEvent("MenuDelete");
			doDeleteAccount();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * On failure the user sees a toast and the activity finishes, so the screen never stays stuck
	 * on the loading indicator.
	 */
	private void showAccountDetails()
	{
		DataProvider.getInstance(this).getDataFromWeb(getUrl(getAccountIDFromIntent()),
				new ServiceCaller<OscarAccountDetails>()
				{
					@Override
					public void success(OscarAccountDetails data)
					{
						showAccountDetails(data);
					}

					@Override
					public void failure(Object data, String errorMsg)
					{
						Toast.makeText(OscarAccountDetailsActivity.this,
								ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER
										.getText(), Toast.LENGTH_LONG).show();
						finish();
					}
				});
	}

	/**
	 * Each user action is reported twice: as an Event named "A-S100-Oscar-" plus the name, and as
	 * an AnalyticsEvent under the category. For example, "MenuDelete" gives
	 * "A-S100-Oscar-MenuDelete".
	 */
	private void reportScreenEvent(String name)
	{
		Reporter.getInstance(this).reportEvent(new Event("A-" + NAME + "-" + name));
		Reporter.getInstance(this).reportEvent(new AnalyticsEvent(CATEGORY, name));
	}

	/**
	 * Expects the bill details, their status and the first line to be non-null. Colors must be
	 * strings that Color.parseColor accepts, such as "#FF0000", or it throws
	 * IllegalArgumentException.
	 */
	private void showAccountDetails(OscarAccountDetails accountDetails)
	{
		((TextView)findViewById(R.id.oscar_account_details_title)).setText(accountDetails.getTitle());
		
		String subTitle = accountDetails.getSubTitle();
		if (TextUtils.isEmpty(subTitle))
		{
			hideView(R.id.oscar_account_details_sub_title);
		}
		else
		{
			showView(R.id.oscar_account_details_sub_title);
			((TextView)findViewById(R.id.oscar_account_details_sub_title)).setText(subTitle);
		}

		TextView textView = (TextView)findViewById(R.id.oscar_account_details_bill_first_line);
		Text billText = accountDetails.getBillDetails().getStatus().getFirstLine();
		textView.setText(billText.getText());
		textView.setTextColor(Color.parseColor(billText.getColor()));

		textView = (TextView)findViewById(R.id.oscar_account_details_bill_second_line);
		billText = accountDetails.getBillDetails().getStatus().getSecondLine();
		// A missing or empty second line is set to GONE, so it takes no space in the layout.
		if(billText == null || billText.isEmpty())
		{
            textView.setVisibility(View.GONE);
            
		}
		else
		{
			textView.setVisibility(View.VISIBLE);
			textView.setText(billText.getText());
			textView.setTextColor(Color.parseColor(billText.getColor()));			
		}

		ViewGroup buttonLayout = (ViewGroup)findViewById(R.id.oscar_account_details_buttons);
		final List<ButtonConfiguration> buttons = accountDetails.getButtons();
		// The loop is driven by the layout's child count, and child i takes buttons.get(i). The
		// list therefore needs at least as many entries as there are children: three children with
		// two configurations would throw at i = 2.
		for (int i = 0; i < buttonLayout.getChildCount(); ++i)
		{
			final TextView button = (TextView)buttonLayout.getChildAt(i);
			final ButtonConfiguration buttonConfiguration = buttons.get(i);
			button.setText(buttonConfiguration.getText());
			// A tap forwards the button's action string to the interrupt client with a null first
			// argument.
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					new WebViewInteruptClient(OscarAccountDetailsActivity.this).doInterupt(null,
							buttonConfiguration.getAction());
				}
			});
		}

		// The main loading indicator is hidden once the text is filled in. The statement's own
		// progress bar stays visible until the image renders or the request fails.
		final String statementUrl = accountDetails.getBillDetails().getStatementUrl();
		hideView(R.id.loadingProgress);

		// On success the stream is handed to a foreground job instead of being read here. On
		// failure the statement spinner is hidden, an error event is reported and the failure is
		// logged.
		ServiceCaller<InputStream> statementCaller = new ServiceCaller<InputStream>()
		{
			@Override
			public void success(InputStream inputStream)
			{
                JobRunnerService.getInstance(OscarAccountDetailsActivity.this)
                .handleForegroundJob(new ReadStatement(OscarAccountDetailsActivity.this, inputStream, statementUrl));				
			}

			@Override
			public void failure(Object data, String errorMsg)
			{
				hideView(R.id.oscar_account_details_statement_progress_bar);
				Reporter.getInstance(OscarAccountDetailsActivity.this).reportEvent(
						new Event("E-" + NAME + "-Can'tReadStatement"));
				ClientLog.e(LOG_TAG, "Can't read statement");
			}
		};

		// The statement request starts only after the details arrive, because its URL comes from
		// them. The pipe height is set after the bill layout has its content.
		APIManager.getInstance(this).getRawDataByGetRequest(getHandler(), statementUrl, statementCaller);
		ViewUtil.setPipeHeight(findViewById(R.id.oscar_account_details_bill_layout));
	}

	/**
	 * Returns null when the intent has no extras, which makes getUrl return null too.
	 */
	private String getAccountIDFromIntent()
	{
		Bundle extras = getIntent().getExtras();
		return extras == null ? null : extras.getString(PARAMETER_ACCOUNT_ID);
	}

	private void doDeleteAccount()
	{
		// The dialog is not cancelable, so it closes only through Continue or Cancel, not by back
		// or outside touches.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to delete this bill?");
		builder.setCancelable(false);
		final Activity activity = this;
		builder.setPositiveButton("Continue", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// The wait dialog is shown before the request, and both the success and failure
				// paths hide it.
				showWaitDialog("Deleting...");
				getAPIManagerInstance().deleteAccount((AbstractActivity)activity, getHandler(),
						getAccountIDFromIntent(), new ServiceCaller<Object>()
						{
							@Override
							public void success(Object externalSystemName)
							{
								hideWaitDialog();
								Toast.makeText((AbstractActivity)activity, "Bill was successfully deleted",
										Toast.LENGTH_LONG).show();
								// The application is told which account was removed.
								// RESULT_CLOSE_ALL_ACTIVITIES is then set so callers further up
								// the stack close as well, before this activity closes the rest.
								getMyApplication().onDeleteAccount((AbstractActivity)activity,
										getAccountIDFromIntent());
								setResult(RESULT_CLOSE_ALL_ACTIVITIES);
								doOnCloseAllActivities(Activity.RESULT_OK);
							}

							@Override
							public void failure(Object data, String errorMsg)
							{
								Toast.makeText((AbstractActivity)activity, "Bill was not deleted: " + errorMsg,
										Toast.LENGTH_LONG).show();
								hideWaitDialog();
							}
						});
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				if (dialog != null)
				{
					dialog.cancel();
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Runs on the UI thread. It decodes the whole byte array into a bitmap and hides the statement
	 * spinner.
	 */
	private final class RenderStatement implements Runnable
	{
		private final AbstractActivity	_context;
		private final byte[]			_bytes;
		private final String			_statementUrl;

		private RenderStatement(AbstractActivity activity, byte[] bytes, String statementUrl)
		{
			_context = activity;
			_bytes = bytes;
			_statementUrl = statementUrl;
		}

		@Override
		public void run()
		{
			ImageView imageView = (ImageView)findViewById(R.id.oscar_account_details_statement);
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(_bytes, 0, _bytes.length));
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A tap builds a show-statement interrupt from the statement URL with type
					// "image/jpeg" and opens it through the interrupt client.
					String interruptUrl = new ShowStatementInterruptBuilder(null, _statementUrl, "image/jpeg").build();
					new WebViewInteruptClient(_context).doInterupt(null, interruptUrl);
				}
			});

			hideView(R.id.oscar_account_details_statement_progress_bar);
		}
	}

	/**
	 * Runs as a foreground job. It reads the whole stream into memory and then posts
	 * RenderStatement to the UI thread, so views are touched only there.
	 */
	private final class ReadStatement implements Runnable
	{
		private final AbstractActivity	_context;
		private final InputStream		_inputStream;
		private final String			_statementUrl;

		private ReadStatement(AbstractActivity activity, InputStream inputStream, String statementUrl)
		{
			_context = activity;
			_inputStream = inputStream;
			_statementUrl = statementUrl;
		}

		@Override
		public void run()
		{
			byte[] data = NetworkManager.readByteArray(_inputStream);
			ConcurrencyUtil.runOnUiThread(new RenderStatement(_context, data, _statementUrl));
		}
	}

	/**
	 * The screen ID is the same category string that is used for analytics events.
	 */
	@Override
	public String getScreenId()
	{
		return CATEGORY;
	}
	
}
