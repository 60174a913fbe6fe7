/*
 * Screen offering two ways to pay a bill, shown as a big biller row and a small biller row.
 * doOnCreate fills both rows' labels with replaceable text and sends their clicks to
 * bigBillerOnClick and smallBillerOnClick. The big biller path opens either the account category
 * tabs or payee search, based on the BigBillerType extra. The small biller path builds a blank,
 * locally marked manual BillBean and opens BillPayActivity with it. The "trackingID" extra feeds
 * the reported events and is passed on to payee search.
 */
package com.elrezo.android.activities;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.Reportable;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.BillPayActivity;
import com.elrezo.check.billpay.PaymentStatus;
import com.elrezo.check.billpay.billers.LookupFlowBean;
import com.elrezo.check.billpay.billers.ProductBean;
import com.elrezo.check.billpay.billers.ProductConfigBean;
import com.elrezo.check.billpay.payee.PayeeCategory;
import com.elrezo.check.data.accounts.PIAAccountsCategoryTabActivity;
import com.elrezo.check.data.accounts.PayeeSearchActivity;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentItemType;
import com.elrezo.check.reports.MixpanelEvent;
import com.elrezo.check.reports.SubEvent;

import java.util.ArrayList;
import java.util.List;

public class PayAnyoneActivity extends PIAAbstractActivity implements Reportable

{
	public final static String PREPOULATE_DEFAULT_BILL_KEY = "PREPOULATE_DEFAULT_BILL_KEY";
	/**
	 * Long.MAX_VALUE as a string, "9223372036854775807", used as the account id of the blank small
	 * biller bill.
	 */
	public final static String PREPOULATE_DEFAULT_ACCOUNT_ID = String.valueOf(Long.MAX_VALUE);

	public enum BigBillerType
	{
		REGULAR,
		ANONYMOUS
	};

	private static final String BIG_BILLER_TYPE_PARAM = "BIG_BILLER_TYPE_PARAM";


	/**
	 * Layout and click listeners are set up before super.doOnCreate is called.
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.pay_anyone_activity_layout);
		setTitle();

		View bigBillerItem = findViewById(R.id.pay_anyone_activity_big_biller_item);
		((TextView)bigBillerItem.findViewById(R.id.firstLineLabel)).setText(ReplacableText.BIG_BILLER.getText());
		((TextView)bigBillerItem.findViewById(R.id.secondLineLabel)).setText(ReplacableText.AT_T_DIREC_TV_VERIZON_GEICO_ETC.getText());
		bigBillerItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				bigBillerOnClick(view);
			}
		});
		
		View smallBillerItem = findViewById(R.id.pay_anyone_activity_small_biller_item);
		((TextView)smallBillerItem.findViewById(R.id.firstLineLabel)).setText(ReplacableText.SMALL_BILLER.getText());
		((TextView)smallBillerItem.findViewById(R.id.secondLineLabel)).setText(ReplacableText.YOUR_RENT_GYM_TUTOR_DAYCARE_LEAGUE_ETC.getText());
		smallBillerItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				smallBillerOnClick(view);
			}
		});

		super.doOnCreate(savedInstanceState);
	}

	@Override
	public boolean doOnCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	protected List<ContentObserver> getContentObservers()
	{
		return null;
	}

	private void setTitle()
	{
		String title = ReplacableText.PAY_ANY_BILL_CAPPED.getText();

		setTitle(title);
	}



	@Override
	public String getScreenId()
	{
		return "/BillPay/BigBillerSmallBiller";
	}

	public static Intent getCreationIntent(AbstractActivity context, String externalTrackingId, BigBillerType type)
	{
		Intent intent = new Intent(context, PayAnyoneActivity.class);
		if (!TextUtils.isEmpty(externalTrackingId))
		{
			intent.putExtra("trackingID", externalTrackingId);
		}

		intent.putExtra(BIG_BILLER_TYPE_PARAM, type);

		return intent;
	}

	public void bigBillerOnClick(View view)
	{
		// The click is acted on only when checkAndDisableView returns true for this view and 2000
		// ms.
		if(ViewUtil.checkAndDisableView(view, 2000L))
		{
			Intent intent = PIAAccountsCategoryTabActivity.getCreationIntent(this);;

			reportEvent("A-S299-BigBillerClick", getBatchReportTrackingId());
	
			// The extra is compared with equals. When it is missing or matches neither type, the
			// category tab intent created above is used.
			if (BigBillerType.REGULAR.equals(getIntent().getSerializableExtra(BIG_BILLER_TYPE_PARAM)))
			{
				intent = PIAAccountsCategoryTabActivity.getCreationIntent(this);
			}
			else if (BigBillerType.ANONYMOUS.equals(getIntent().getSerializableExtra(BIG_BILLER_TYPE_PARAM)))
			{
				// Payee search opens over all payee categories, carrying the same tracking id and
				// a false flag.
				intent = PayeeSearchActivity.getCreationIntent(this, getBatchReportTrackingId(), PayeeCategory.ALL, false);
			}
			startActivityForResult(intent, 0);
		}
	}

	public void smallBillerOnClick(View view)
	{
		if(ViewUtil.checkAndDisableView(view, 2000L))
		{
			// Sets the Mixpanel source to "small biller" from getMixPanelSource before the event
			// is reported.
			MixpanelEvent.setSource(getMixPanelSource());
			String trackingID = getBatchReportTrackingId();

			reportEvent("A-S299-SmallBillerClick", trackingID);
	
			// The bill has no biller: ACH is enabled but hidden, card payment is off and hidden,
			// and names are empty.
			BillBean bill = new BillBean();
			bill.setTrackingID(trackingID);
			bill.setAccountID(PREPOULATE_DEFAULT_ACCOUNT_ID);
			bill.setBillKey(PREPOULATE_DEFAULT_BILL_KEY);
			bill.setPaymentStatus(PaymentStatus.MANUAL_PAYABLE);
			bill.setLocalBill(true);
			bill.setAchEnabled(true);
			bill.setAchShown(false);
			bill.setCCEnabled(false);
			bill.setCcShown(false);
			bill.setUnmaskedName("");
	
			ProductConfigBean pcb = new ProductConfigBean();
			bill.setProductConfigBean(pcb);
	
			pcb.setDoInquire("manual");
			pcb.setConfigured(false);
			pcb.setBillerId("");
			pcb.setBillerName("");
	
			// The config holds exactly one empty ProductBean with an empty list of lookup flows.
			List<ProductBean> pblist = new ArrayList<ProductBean>(1);
			pcb.setProductBeans(pblist);
			ProductBean pb = new ProductBean();
			pblist.add(pb);
			pb.setProductCode("");
			pb.setProductName("");
	
			List<LookupFlowBean> lfbList = new ArrayList<LookupFlowBean>(0);
			pb.setLookupFlowBeans(lfbList);
	
			bill.setPaymentItemType(PaymentItemType.REGULAR);
	
			Intent intent = BillPayActivity.getCreationIntent(this, "localBillSendPaymentInformation", bill);

			// Started without requesting a result, unlike the big biller path, which uses
			// startActivityForResult with request code 0.
			startActivity(intent);
		}
	}

	@Override
	public String getBatchReportScreenName()
	{
		return "S299";
	}

	@Override
	public boolean shouldReportPageStates()
	{
		return true;
	}

	@Override
	public String getBatchReportTrackingId()
	{
		// Null when the activity was created without a non-empty tracking id.
		String externalTrackingId = getIntent().getStringExtra("trackingID");
		return externalTrackingId;
	}

	@Override
	public SubEvent getBatchReportSubEvents()
	{
		return null;
	}

	@Override
	public String getMixPanelSource()
	{
		return "small biller";
	}

}
