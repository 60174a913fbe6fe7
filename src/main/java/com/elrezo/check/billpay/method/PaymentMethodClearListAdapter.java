/*
 * Backs a list view of payment methods, where each row shows two text lines and a clear button.
 * Tapping the button opens a confirmation dialog. Cancelling only reports analytics events and
 * closes the dialog. Confirming shows the updating animation and asks the API manager to clear
 * that account. On success the payment methods data is refreshed; on failure a toast is shown.
 * setList must be called before the list view asks for a count or rows, since _list starts out
 * null.
 */
package com.elrezo.check.billpay.method;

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

import java.text.MessageFormat;
import java.util.List;

public class PaymentMethodClearListAdapter extends BaseAdapter {

    private static final String LOG_TAG = PaymentMethodClearListAdapter.class.getSimpleName();
    /**
     * The list passed to setList is stored by reference, not copied.
     */
    List<PaymentMethodBean> _list;
    LayoutInflater mInflater;
    AbstractActivity _context;
    String _todayDate;


    /**
     * Caches a row's three child views so a recycled row can skip findViewById.
     */
    static class Holder {
        TextView accountName;
        TextView accountNumber;
        TextView clearButton;
    }

    public PaymentMethodClearListAdapter(AbstractActivity context)
    {
        _context = context;
    }


    /**
     * Requires setList to have been called first, because the constructor never initialises _list.
     */
    public int getCount() {
        return _list.size();
    }

    @Override
    public PaymentMethodBean getItem(int location) {
        return _list.get(location);
    }

    @Override
    public long getItemId(int location) {
        // The row position doubles as the id, so an id follows the position, not the payment
        // method, when the list changes.
        return location;
    }

    @Override
    public View getView(int location, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid
        // unneccessary calls
        // to findViewById() on each row.
        Holder holder;

        // When convertView is not null, we can reuse it directly, there is no
        // need to re-inflate it.
        // We only inflate a new View when the convertView supplied by ListView
        // is null.
        if (convertView == null) {
            // The cast relies on the root of bill_pay_clear_item being a LinearLayout.
            convertView = ((LinearLayout) _context.getLayoutInflater().inflate(R.layout.bill_pay_clear_item,null));



            // Creates a ViewHolder and store references to the child
            // views
            holder = new Holder();
            holder.accountName = (TextView) convertView.findViewById(R.id.clearItemAccountName);
            holder.accountNumber = (TextView) convertView.findViewById(R.id.clearItemAccountNumber);
            holder.clearButton = (TextView) convertView.findViewById(R.id.clearItemButton);


            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (Holder) convertView.getTag();
        }

        PaymentMethodBean bean = getItem(location);

        holder.accountName.setText(bean.getFirstLine());
        holder.accountNumber.setText(bean.getSecondLine());
        holder.clearButton.setText("Clear Payment Source Details");
        // A fresh listener is set on every bind, so a recycled row's button acts on the bean now
        // shown at this position, not the one it was first built for.
        holder.clearButton.setOnClickListener(getOnClickListener(bean));

        // Fonts are applied on every bind, recycled rows included.
        FontUtils.setRobotoFont(_context, convertView);
        return convertView;
    }

    private View.OnClickListener getOnClickListener(final PaymentMethodBean bean)
    {
        View.OnClickListener result = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClientLog.d(LOG_TAG,"Clearing Payment method");
                // The three body texts are built from the bean's account label.
                final BillPayClearDialog clearDialog =  new BillPayClearDialog(_context,"Are you sure?",GetFirstText(bean),GetSecondText(bean),GetThirdText(bean));
                clearDialog.setNegativeOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Cancelling reports two analytics events before dismissing.
                        _context.reportBillsPay(BillPayReceiptsListActivity.getProps("A-S214-No"));
                        _context.reportBillsPay(BillPayReceiptsListActivity.getProps("PE-S214"));
                        clearDialog.dismiss();
                    }});
                // The confirm listener is handed the dialog so it can dismiss it itself.
                clearDialog.setPositiveOnClickListener(getClearPaymentMethodOnClickListener(clearDialog, bean));
                // The view event is reported before the dialog is shown.
                _context.reportBillsPay(BillPayReceiptsListActivity.getProps("PV-S214"));
                clearDialog.show();
            }
        };

        return  result;
    }

    private String GetFirstText(PaymentMethodBean bean)
    {
        // MessageFormat fills {0} with the label, so for the label "Visa 1234" the text reads
        // "...set up Visa 1234 as a payment source will be erased."
        return  MessageFormat.format("All Bill information you entered to set up {0} as a payment source will be erased.", bean.getAccountLabel());
    }

    private Spanned GetSecondText(PaymentMethodBean bean)
    {
        // Html.fromHtml turns the <b> tags into a bold span, which is why this returns Spanned
        // rather than String.
        return Html.fromHtml("<b>NOTE:</b> Your cash balance and transactions for your "+bean.getAccountLabel()+" account will still be availble.");

    }

    private Spanned GetThirdText(PaymentMethodBean bean)
    {
        return Html.fromHtml("<b>NOTE:</b> To re-use "+bean.getAccountLabel()+" as a payment source you will need to set up your payment information all over again.");

    }

    public void setList(List<PaymentMethodBean> list)
    {
        _list = list;
    }

    public List<PaymentMethodBean> getList()
    {
        return _list;
    }



    /**
     * Builds the confirm action; the request runs asynchronously and its outcome arrives through
     * the ServiceCaller callbacks.
     */
    private View.OnClickListener getClearPaymentMethodOnClickListener(final Dialog dialog, final PaymentMethodBean bean) {

        View.OnClickListener result = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                ServiceCaller caller = new ServiceCaller() {

                    @Override
                    public void success(Object data) {
                        _context.reportBillsPay(BillPayReceiptsListActivity.getProps("A-S210-Clear-Success"));
                        dialog.dismiss();
                        // Refreshing Urls.PAYMENT_METHODS reloads the payment methods data after a
                        // successful clear.
                        DataProvider.getInstance(_context).refreshData(Urls.PAYMENT_METHODS);
                    }

                    @Override
                    public void failure(Object data, String description) {
                        // A non-empty description is reported as Failure; null or "" is reported
                        // as GeneralFailure. Either way the toast prefixes the description with
                        // "Error, ".
                        if (description != null && !description.equals(""))
                        {
                            _context.reportBillsPay(
                                    BillPayReceiptsListActivity.getProps("A-S210-Clear-Failure"));
                        }
                        else
                        {
                            _context.reportBillsPay(BillPayReceiptsListActivity.getProps("A-S210-Clear-GeneralFailure"));
                        }
                        _context.hideUpdatingAnimation();
                        dialog.dismiss();
                        Toast.makeText(_context, "Error, "+description, Toast.LENGTH_SHORT).show();
                    }
                };

                // The animation is shown and the dialog closed before the request starts; the
                // failure path hides the animation again.
                _context.showUpdatingAnimation();
                dialog.dismiss();
                // Both the account id and the sub-account id identify which payment method to
                // clear.
                _context.getAPIManagerInstance().clearPaymentMethod(_context.getMyApplication(), _context.getHandler(), caller, bean.getAccountId(), bean.getSubAccountId());
            }
        };

        return result;
    }

}
