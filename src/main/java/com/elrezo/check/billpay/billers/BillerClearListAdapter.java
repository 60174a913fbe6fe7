/*
 * Adapter for the biller-clear list: each row shows a bill's two text lines and a "Clear Billing
 * Details" button. Tapping the button opens a BillPayClearDialog. No reports its event and
 * dismisses the dialog. Yes dismisses it, shows the updating animation and calls clearBiller with
 * the bill's account id and bill key. On success DataProvider is asked to refresh BILLS data; on
 * failure the animation is hidden and a toast shows the description. setList must be called before
 * the list view asks for rows, because getCount reads _list directly.
 */
package com.elrezo.check.billpay.billers;

import android.app.Dialog;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.util.FontUtils;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.billpay.BillPayClearDialog;
import com.elrezo.check.billpay.receipt.BillPayReceiptsListActivity;
import com.elrezo.check.data.payments.BillBean;

import java.text.MessageFormat;
import java.util.List;

public class BillerClearListAdapter extends BaseAdapter
{
	private static final String LOG_TAG = BillerClearListAdapter.class.getSimpleName();
	/**
	 * Null until setList is called; getCount throws while it is null.
	 */
	List<BillBean> _list;
	LayoutInflater mInflater;
	String _todayDate;
	AbstractActivity _context;

	public BillerClearListAdapter(AbstractActivity context)
	{
		super();
		mInflater = context.getLayoutInflater();
		_context = context;
	}

	public int getCount()
	{
		return _list.size();
	}

	public BillBean getItem(int location) 
	{
		return _list.get(location);
	}

	public long getItemId(int location)
	{
		// The row id is simply the position.
		return location;
	}

	public View getView(int location, View convertView, ViewGroup parent)
	{
		Holder holder;

		// New rows are inflated once and their views cached in a Holder stored as the tag, so
		// recycled rows skip findViewById.
		if (convertView == null)
		{
			convertView = (LinearLayout) _context.getLayoutInflater().inflate(R.layout.bill_pay_clear_item, null);

			holder = new Holder();
			holder.accountName = (TextView) convertView.findViewById(R.id.clearItemAccountName);
			holder.accountNumber = (TextView) convertView.findViewById(R.id.clearItemAccountNumber);
			holder.clearButton = (TextView)convertView.findViewById(R.id.clearItemButton);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		final BillBean bean = getItem(location);
		holder.accountName.setText(bean.getFirstLine());
		holder.accountNumber.setText(bean.getSecondLine());
		holder.clearButton.setText("Clear Billing Details");
		// The listener is set again on every bind, because a recycled row would otherwise keep
		// acting on the bill it showed before.
		holder.clearButton.setOnClickListener(getOnClickListener(bean));
		
		FontUtils.setRobotoFont(_context, convertView);
		
		return convertView;
	}


	private View.OnClickListener getOnClickListener(final BillBean bean)
	{
		View.OnClickListener result = new View.OnClickListener()
		{

			public void onClick(View v)
			{
				ClientLog.d(LOG_TAG, "Clearing Biller account");

				final BillPayClearDialog clearDialog = new BillPayClearDialog(
						_context, "Are you sure?", GetFirstText(bean), GetSecondText(bean), GetThirdText(bean));

				clearDialog.setNegativeOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// No reports its own action, closes the dialog, then reports the
						// screen-exit event PE-S249.
						_context.reportBillsPay(BillPayReceiptsListActivity.getProps("A-S249-No"));
						
						clearDialog.dismiss();
						
						_context.reportBillsPay(BillPayReceiptsListActivity.getProps("PE-S249"));
					}
				});

				clearDialog.setPositiveOnClickListener(getClearBillerOnClickListener(clearDialog, bean));
				
				// The view event is reported just before the dialog appears.
				_context.reportBillsPay(BillPayReceiptsListActivity.getProps("PV-S249"));
				clearDialog.show();
			}
		};

		return result;
	}
	
	private String GetFirstText(BillBean bean)
	{
		// MessageFormat puts the bill title in place of {0}; for example, the title "Water" gives
		// "...for your Water bill will be erased".
		return MessageFormat.format("All bill information you entered to set up payments for your {0} bill will be erased", bean.getTitle());
	}
	
	private Spanned GetSecondText(BillBean bean)
	{
		// Html.fromHtml is used so that "NOTE:" renders in bold.
		return Html.fromHtml("<b>NOTE:</b> Your bill details and history will still be availble.");
	}
	
	private Spanned GetThirdText(BillBean bean)
	{
		return Html.fromHtml("<b>NOTE:</b> To pay your bill, you will need to enter your billing details all over again.");
	}
	
	
	private View.OnClickListener getClearBillerOnClickListener(final Dialog dialog,final BillBean bean)
	{
		View.OnClickListener result = new View.OnClickListener()
		{

			public void onClick(View v)
			{
				ServiceCaller caller = new ServiceCaller()
				{
					
					@Override
					public void success(Object data)
					{
						_context.reportBillsPay(BillPayReceiptsListActivity.getProps("A-S220-ClearSuccess"));
						
						dialog.dismiss();
						DataProvider.getInstance(_context).refreshData(Urls.BILLS);
					}

					@Override
					public void failure(Object data, String description)
					{
						// A non-empty description is reported as ClearFailure; a null or empty one
						// is reported as GeneralFailure.
						if(description != null && !description.equals(""))
						{
							_context.reportBillsPay(BillPayReceiptsListActivity.getProps("A-S220-ClearFailure"));
						}
						else
						{
							_context.reportBillsPay(BillPayReceiptsListActivity.getProps("A-S220-GeneralFailure"));
						}
						
						_context.hideUpdatingAnimation();
						dialog.dismiss();
						Toast.makeText(_context, "Error, " + description, Toast.LENGTH_SHORT).show();
					}
				};
				
				// The dialog is closed before the request is sent, so the updating animation is
				// the only feedback while it runs.
				_context.showUpdatingAnimation();
				dialog.dismiss();
				_context.getAPIManagerInstance().clearBiller(_context.getMyApplication(), _context.getHandler(), caller, bean.getAccountID(), bean.getBillKey());
			}
		};

		return result;
	}
	
	public void setList(List<BillBean> list)
	{
		_list = list;
	}

	public List<BillBean> getList()
	{
		return _list;
	}

	/**
	 * Caches a row's three views.
	 */
	static class Holder
	{
		TextView accountName;
		TextView accountNumber;
		TextView clearButton;
	}
}
