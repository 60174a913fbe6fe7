/*
 * Bill-pay screen shown when an automatic inquiry fails. It shows the account number passed in, a
 * support link that reports an event and places a call to the bill-pay support number, and an OK
 * button that finishes the hosting activity with result code 873. getCreationIntent builds an
 * Intent carrying the account number and bill bean extras. The constructor hands that Intent to
 * BillPayFragment, and getAccountNumber and getBillBean read the extras back through getIntent.
 */
package com.elrezo.check.billpay.billers;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.android.util.FontUtils;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.data.payments.BillBean;

import java.util.LinkedHashMap;

public class FailInquireFragment extends BillPayFragment implements
		View.OnClickListener
{
	/**
	 * Extra key shared by getCreationIntent and getAccountNumber; the "billBean" literal is shared
	 * in the same way by getCreationIntent and getBillBean.
	 */
	private static final String	ACCOUNT_NUMBER	= "accountNum";
	public FailInquireFragment(Intent intent)
	{
		super(intent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.auto_inquire_failed, container, false);
		FontUtils.setRobotoFont(getActivity(), v);
		return v;
	}
	
	@Override
	public LinkedHashMap<String, String> getEnterProps()
	{
		return getProps("PV-S36C22E", null);
	}
	
	@Override
	protected void doOnActivityCreated(Bundle bundle)
	{
		super.doOnActivityCreated(bundle);
		// Sets the header arrow layout's background to white on this screen.
		findViewById(R.id.billpay_header_arrowLayout).setBackgroundColor(Color.WHITE);
		TextView accountNumber = (TextView)findViewById(R.id.autoInquireAccountNumberValue);
		TextView support = (TextView)findViewById(R.id.inquireFailSupportLink);
		
		support.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The tap is reported before the phone call starts.
				getMyActivity().reportBillsPay(getProps("A-S36C22E-SupportLink", null));
				PIAAbstractActivity.startPhoneCall(getMyActivity(), ReplacableText.BILL_PAY_CUSTOMER_SUPPORT_PHONE_NUMBER.getText());
			}
		});
		
		accountNumber.setText(getAccountNumber());
		findViewById(R.id.okBtn).setOnClickListener(this);
	}

	private CharSequence getAccountNumber()
	{
		return getIntent().getStringExtra(ACCOUNT_NUMBER);
	}
	
	public static Intent getCreationIntent(AbstractActivity activity, String accountNumber, BillBean billBean)
	{
		// No target component is set; the Intent only carries the two extras.
		Intent intent = new Intent();
		intent.putExtra(ACCOUNT_NUMBER, accountNumber);
		// The bean is stored as a Serializable extra, which is how getBillBean reads it back.
		intent.putExtra("billBean", billBean);
		return intent;
	}
	
	private BillBean getBillBean()
	{
		return (BillBean)getIntent().getSerializableExtra("billBean");
	}


	@Override
	public String getScreenId()
	{
		// This screen reports no screen id.
		return null;
	}

	@Override
	public void onClick(View v)
	{
		// The result code is set before finish so the calling screen receives it.
		getMyActivity().setResult(873);
		getMyActivity().finish();
	}
	
	@Override
	public String getBillpayTag()
	{
		return FailInquireFragment.class.getSimpleName();
	}

	@Override
	public BillBean getFragmentBillBean()
	{
		return getBillBean();
	}
}
