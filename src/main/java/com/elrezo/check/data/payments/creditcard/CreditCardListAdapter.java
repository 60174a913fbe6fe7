/*
 * Renders credit card beans as list rows, reusing inflated rows through a view holder. setList
 * must supply the list before the list view asks for count or items, because getCount reads its
 * size directly. For each row getView hides the optional parts and binds the two label lines. It
 * then shows either a colored status bullet with text, when the bean has status text, or a credit
 * usage bar with balance, available credit, minimum payment and a marker placed by
 * getMinGaugeOffset. Failures while binding are logged and leave the row partly filled rather than
 * propagating.
 */
package com.elrezo.check.data.payments.creditcard;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.list.BaseAbstractAdapter;
import com.elrezo.android.util.FontUtils;
import com.elrezo.check.data.payments.PaymentsListAdapter;

import java.util.List;

public class CreditCardListAdapter extends BaseAbstractAdapter {

	/**
	 * Activity used to inflate rows, load drawables and read display metrics.
	 */
	private AbstractActivity _context;
	
	private static final String LOG_TAG = "CreditCardListAdapter";
	
	/**
	 * Caches a row's child views, looked up once on inflation and stored as the row's tag, so
	 * recycled rows skip findViewById.
	 */
	static class CreditCardItemHolder 
	{
		TextView firstLineLabel;
		TextView secondLineLabel;
		View statusBullet;
		TextView statusText;
		RelativeLayout barTableLayout;
		
		TextView totalCredit;
		TextView apr;
		ProgressBar progress;
		TextView balance;
		TextView minimumDue;
		TextView minimumLabel;
		View minGauge;
		
		/**
		 * Two bar drawables loaded per holder; getView swaps between them depending on whether the
		 * card has a positive credit total.
		 */
		public Drawable progressDrawable;
		public Drawable progressDisabledDrawable;
		TextView available;
		TextView headerTitle;

		TextView totalAvailable;
		TextView totalCreditBalance;
		TextView totalMinimum;
	}

	private List<CreditCardBean> _list;
	
	public CreditCardListAdapter(AbstractActivity context) 
	{
		super(context);
		_context = context;
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public CreditCardBean getItem(int location) {
		return _list.get(location);
	}

	@Override
	public long getItemId(int location) {
		// The position doubles as the id, so an id follows the position, not the card, if the list
		// changes order.
		return location;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		CreditCardItemHolder holder;
		// New rows are inflated and their views looked up once; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) 
		{
			holder = new CreditCardItemHolder();
				
			try 
			{
				convertView = (LinearLayout) _context.getLayoutInflater().inflate(R.layout.credit_card_item_layout, null);
				
				holder.firstLineLabel = (TextView) convertView.findViewById(R.id.firstLineLabel);
				holder.secondLineLabel = (TextView) convertView.findViewById(R.id.secondLineLabel);
				holder.statusBullet = convertView.findViewById(R.id.statusBullet);
				holder.statusText = (TextView) convertView.findViewById(R.id.statusText);
				
				holder.barTableLayout = (RelativeLayout) convertView.findViewById(R.id.barTableLayout);
				holder.totalCredit = (TextView) convertView.findViewById(R.id.totalCredit);
				holder.apr = (TextView) convertView.findViewById(R.id.apr);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.ProgressBar01);
				holder.balance = (TextView) convertView.findViewById(R.id.balance);
				holder.minimumDue = (TextView) convertView.findViewById(R.id.minimumDue);
				holder.minimumLabel = (TextView) convertView.findViewById(R.id.minLabel);
				holder.minGauge = convertView.findViewById(R.id.minGauge);
				
				holder.progressDrawable = _context.getResources().getDrawable(R.drawable.progress_horizontal);
				holder.progressDisabledDrawable = _context.getResources().getDrawable(R.drawable.progress_horizontal_disabled);
			} 
			catch (Exception e) 
			{
				ClientLog.e(LOG_TAG, "Error!", e);
			}
			
			convertView.setTag(holder);
		} 
		else 
			holder = (CreditCardItemHolder) convertView.getTag();
		
		//clear previous instance visibility status
		if (holder.statusText != null) 
			holder.statusText.setVisibility(View.GONE);
		
		// Rows are recycled, so a row that last showed a status, the bar or an APR would otherwise
		// keep showing it for the next card bound into it.
		if (holder.statusBullet != null) 
			holder.statusBullet.setVisibility(View.GONE);
		
		if (holder.barTableLayout != null) 
			holder.barTableLayout.setVisibility(View.GONE);
		
		if (holder.apr != null)  
			holder.apr.setVisibility(View.GONE);

		CreditCardBean bean = getItem(location);
		
		// Any exception while binding is logged.
		// The row is then shown with whatever was set before it.
		try
		{
			//common data
			holder.firstLineLabel.setText(bean.getFirstLine());
			holder.secondLineLabel.setText(bean.getSecondLine());
			
			//if status - display
			if (!TextUtils.isEmpty(bean.getStatusText())) 
			{
				holder.statusBullet.setVisibility(View.VISIBLE);
				
				ShapeDrawable bullet = new ShapeDrawable(new OvalShape());
				bullet.getPaint().setColor(PaymentsListAdapter.getTextColor(_context, bean.getStatusColor()));
				holder.statusBullet.setBackgroundDrawable(bullet);
				
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText(bean.getStatusText());
				holder.statusText.setTextColor(PaymentsListAdapter.getTextColor(_context, bean.getStatusColor()));
			}
			else//credit usage bar
			{
				holder.barTableLayout.setVisibility(View.VISIBLE);
				
				// APR appears only when present and non-empty, so text "19.99" shows as "APR:
				// 19.99%".
				if (bean.getApr() != null && !bean.getApr().equals("")) 
				{
					holder.apr.setVisibility(View.VISIBLE);
					holder.apr.setText("APR: " + bean.getApr() + "%");
				}

				// Null or non-numeric text is logged and shows as zero usage; the rest of the bar
				// is still bound.
				Double usage_percentage = 0.0;
				try 
				{
					usage_percentage = Double.parseDouble(bean.getUsagePercentage());
				} 
				catch (Exception e) 
				{
					ClientLog.e(LOG_TAG, "Error!", e);
				}
				// Defaults to 1.0 so a missing or unparsable credit total still enables the bar;
				// only a parsed value of zero or less disables it. Parse errors here are dropped
				// without logging.
				Double total_credit = 1.0;
				
				try 
				{
					total_credit = Double.parseDouble(bean.getTotalCredit());
				} 
				catch (Exception e) 
				{
				}
				
				// With total credit "0" the bar switches to the disabled drawable at 0 and the
				// minimum marker is hidden while keeping its space, since INVISIBLE is used rather
				// than GONE.
				if (total_credit > 0) 
				{
					holder.progress.setProgressDrawable(holder.progressDrawable);
					holder.progress.setProgress(usage_percentage.intValue());
					holder.minGauge.setVisibility(View.VISIBLE);
				} 
				else 
				{
					holder.progress.setProgressDrawable(holder.progressDisabledDrawable);
					holder.progress.setProgress(0);
					holder.minGauge.setVisibility(View.INVISIBLE);
				}
				
				holder.balance.setText(ViewUtil.formatCurrencyValue(bean.getBalance(), bean.getCurrency()));
				
				// Text from the server takes precedence over the formatted amount.
				String available_cr_text = getAvailableCreditFinalText(bean);
				
				holder.totalCredit.setText(available_cr_text);
				
				// An empty or missing due date drops the date from the label.
				if (TextUtils.isEmpty(bean.getDueDate()))
					holder.minimumLabel.setText("Minimum payment:");
				else 
					holder.minimumLabel.setText("Minimum payment due on " + bean.getDueDate() + ": ");
				holder.minimumDue.setText(ViewUtil.formatCurrencyValue(bean.getMinimum(), bean.getCurrency()));
				
				RelativeLayout.LayoutParams params;
				params = (RelativeLayout.LayoutParams)holder.minGauge.getLayoutParams();
				// Only the left margin is set. It comes from getMinGaugeOffset and is 0 when the
				// percentage cannot be used.
				params.setMargins(getMinGaugeOffset(bean.getMinPercentage()), 0, 0, 0);
			}
		}
		catch (Exception e) 
	    {
	      ClientLog.e(LOG_TAG, "Error!", e);
	    }
		
		// Applied on every bind, including recycled rows.
		FontUtils.setRobotoFont(_context, convertView);
		return convertView;
	}
	
  private String getAvailableCreditFinalText(CreditCardBean bean) {
    // Returns the bean's available-credit text when non-empty, else the available credit formatted
    // with the bean's currency; the formatting runs in both cases.
    String available_cr_text = bean.getAvailableCreditText();
    String available_credit = ViewUtil.formatCurrencyValue(bean.getAvailableCredit(), bean.getCurrency());
    
    if (!TextUtils.isEmpty(available_cr_text)) 
      return available_cr_text;
    else 
      return available_credit;
  }
  
  /**
   * Turns a minimum percentage into a left margin: screen width in dp less 44, times the
   * percentage over 100, truncated. On a 1080-pixel-wide screen at density 3 the width is 360, and
   * "10" gives (360 - 44) * 0.1 = 31.6, so 31. Null or non-numeric input is logged and gives 0.
   */
  private int getMinGaugeOffset(String minimum_pct) {
    int i;
    
    try
    {
      Display display = _context.getWindowManager().getDefaultDisplay();
      DisplayMetrics outMetrics = new DisplayMetrics();
      display.getMetrics(outMetrics);

      float density = _context.getResources().getDisplayMetrics().density;
      float dpWidth = outMetrics.widthPixels / density;
            
      double min_pct = Double.parseDouble(minimum_pct) * 0.01;
      // 44dp of horizontal padding excluded from the gauge width
      i = (int)((dpWidth- 44) * min_pct);
    }
    catch (Exception e) 
    {
      ClientLog.e(LOG_TAG, "Error! with number " + minimum_pct, e);
      i = 0;
    }
    return i;
  }
  
  /**
   * Keeps the given list reference as the backing data; it is not copied.
   */
  public void setList(List<CreditCardBean> list) 
  {
    _list = list;
  }
}
