/*
 * List adapter that shows BillPayReceiptBean receipts as history rows. setList must be called
 * before the list view queries the adapter, because getCount reads the list directly. getView
 * reuses or inflates a row, fills the title and description according to the per-provider mode,
 * formats the amount through initPaymentAmount, and colours a status dot and status text from the
 * receipt's status.
 */
package com.elrezo.check.billpay.receipt;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.util.FontUtils;
import com.elrezo.check.billpay.transactionFee.TransactionFeeSwitchStatus;
import com.elrezo.check.billpay.transactionFee.TransactionFeeUtils;
import com.elrezo.check.data.payments.PaymentsListAdapter;
import com.elrezo.check.marketing.MarketingDataBean;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class BillPayHistoryAdatpter extends BaseAdapter {
	
	private static final String LOG_TAG = "BillPayHistoryAdatpter";
	
	Activity _context;
	List<BillPayReceiptBean> _list;
	
	MarketingDataBean _marketingDataBean;

	/**
	 * When true, rows show the payment date in place of the biller name, hide the description and
	 * use the short status text.
	 */
	boolean _perProviderFiltered;
	
	public BillPayHistoryAdatpter(Activity activity, MarketingDataBean marketingDataBean, boolean perProviderFiltered){
		_context = activity;		
		_marketingDataBean = marketingDataBean;
		_perProviderFiltered = perProviderFiltered;
	}
	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public Object getItem(int pos) {
		return _list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position also serves as the id, so ids stay stable only while the list is unchanged.
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
	    Holder holder;
		// A recycled view is reused only if it is a history item layout. Any other view is
		// replaced by a new inflation, and that row's holder is cached in its tag.
		if (view == null || view.getId() != R.id.billPayHistoryItemLayout) {
			view = _context.getLayoutInflater().inflate(R.layout.bill_pay_history_item, null);
			holder = new Holder();
			holder.billerName = (TextView) view.findViewById(R.id.billName);
			holder.billDesc = (TextView) view.findViewById(R.id.billDescription);
			holder.statusImage = view.findViewById(R.id.paymentStatusImage);
			holder.paymentAmount = (TextView) view.findViewById(R.id.paymentAmount);
			holder.sentDate = (TextView) view.findViewById(R.id.paymentDate);
			
			view.setTag(holder);
		}
		else{
			holder = (Holder)view.getTag();
		}
		
		BillPayReceiptBean bean= _list.get(pos);
		
		if (_perProviderFiltered) {
			holder.billerName.setText(bean.getPaymentFormattedDate());
			holder.billDesc.setVisibility(View.GONE);
		}
		else {			
			holder.billerName.setText(bean.getFirstLine());
			holder.billDesc.setText(bean.getSecondLine());
			holder.billDesc.setVisibility(View.VISIBLE);
		}
		
		initPaymentAmount(holder, bean);
		
		// A null status hides the dot and clears the date text, so a recycled row does not keep
		// the previous receipt's status.
		if( bean.getPaymentStatus() != null){
			holder.statusImage.setVisibility(View.VISIBLE);
			
			String paymentStatusColor = bean.getPaymentStatusColor();
			// An empty status colour defaults to green, which is then used for both the circle and
			// the text colour.
			if (TextUtils.isEmpty(paymentStatusColor))
			    paymentStatusColor = "green";

			int circleRes = PaymentsListAdapter.getCircleImage(paymentStatusColor, true);
			
			holder.statusImage.setBackgroundDrawable(_context.getResources().getDrawable(circleRes));
			
			holder.sentDate.setText(_perProviderFiltered ? bean.getPaymentShortStatusText() : bean.getPaymentStatusText()); 
	        holder.sentDate.setTextColor(PaymentsListAdapter.getTextColor(_context, paymentStatusColor));
		}
		else {
			holder.statusImage.setVisibility(View.GONE);
			holder.sentDate.setText("");
		}
		
		FontUtils.setRobotoFont(_context, view);
		
	    ViewUtil.setPipeHeight(view);

		return view;
	}
	
	public void initPaymentAmount(Holder holder, BillPayReceiptBean bean) {
	    
	    String paymentAmountStr = bean.getPaymentAmount();
	    
	    String paymentAmountTxt = "";
	    
	    if (!TextUtils.isEmpty(paymentAmountStr)) {
	        
	        Double paymentAmount = null;
	        // Locale.US fixes the decimal separator to a dot whatever the device locale is. For
	        // example, 12.5 becomes 12.50 and 3 becomes 3.00.
	        DecimalFormat decFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));    

	        final String fmtPaymentAmount;

	        try {
	            paymentAmount = Double.parseDouble(paymentAmountStr);
	        }
	        catch (NumberFormatException e) {
	            ClientLog.e(LOG_TAG, "Error!", e);
	        }
	        
	        if (paymentAmount != null) {
	            fmtPaymentAmount = decFormat.format(paymentAmount);
	        }
	        else {
	            // An amount that cannot be parsed is shown as the raw string rather than dropped.
	            fmtPaymentAmount = paymentAmountStr;
	        }
	        
	        if (!TextUtils.isEmpty(bean.getTransactionFee())) {
	            
	            Double transactionFee = null;

	            try {
	                transactionFee = Double.parseDouble(bean.getTransactionFee());
	            }
	            catch (NumberFormatException e) {
	                ClientLog.e(LOG_TAG, "Error!", e);
	            }
	            
	            // Any switch status other than SHOW adds the fee into the displayed amount.
	            TransactionFeeSwitchStatus transactionFeeSwitchStatus = TransactionFeeUtils.getSwitchStatus("S92", _context, _marketingDataBean);
	            
	            
	            // Example: an amount of 12.5 and a fee of 1.25 with a non-SHOW switch give 13.75.
	            // With SHOW, or if either value failed to parse, the display stays 12.50.
	            if (paymentAmount != null && transactionFee != null && TransactionFeeSwitchStatus.SHOW != transactionFeeSwitchStatus) {
	                Double fullAmount = paymentAmount + transactionFee;
	                paymentAmountStr = decFormat.format(fullAmount);
	            }
	            else {
	                paymentAmountStr = fmtPaymentAmount;
	            }
	        }
	        else {
	            paymentAmountStr = fmtPaymentAmount;
	        }
	        
	        // The formatted number is passed to ReceiptActivity.formatPaymentAmount together with
	        // the bean. An empty amount skips all of this and leaves the text empty.
	        paymentAmountTxt = ReceiptActivity.formatPaymentAmount(bean, paymentAmountStr);
	    }	    

	    holder.paymentAmount.setText(paymentAmountTxt);
	}
	
	/**
	 * @param list the list to set
	 */
	public void setList(List<BillPayReceiptBean> list) {
		this._list = list;
	}
	
	/**
	 * Keeps a row's child views in its tag, so a reused row needs no new findViewById lookups.
	 */
	static class Holder {
		TextView billerName;
		TextView billDesc;
		View statusImage;
		TextView paymentAmount;
		TextView sentDate;
	}
}
