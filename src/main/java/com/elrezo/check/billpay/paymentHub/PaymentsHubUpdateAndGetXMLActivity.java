/*
 * Connects the payment hub callbacks to a BillPayAbstractActivity. On success it replaces the
 * activity's fragment stack with a PaymentHubFragment built from the bean. On failure it shows a
 * toast and closes the activity. Account ids come from the activity's current payment item when
 * there is one, and otherwise from the bean. The optional _onFinish runnable runs on both paths,
 * before the navigation or the close.
 */
package com.elrezo.check.billpay.paymentHub;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.check.billpay.BillPayAbstractActivity;
import com.elrezo.check.data.payments.BillBean;

public class PaymentsHubUpdateAndGetXMLActivity extends PaymentsHubUpdateAndGetXMLAbstract {

    private BillPayAbstractActivity _billPayAbstractActivity;
    /**
     * May be null, in which case both hooks skip it.
     */
    private Runnable _onFinish;

    
    public PaymentsHubUpdateAndGetXMLActivity(BillPayAbstractActivity activity, String trackingId, Runnable onFinish) {
        super(activity, trackingId);
        
        this._billPayAbstractActivity = activity;
        this._isByInsight = false;   
        this._onFinish = onFinish;
    }
    
    @Override
    protected String getAccountId(final PaymentHubBean paymentHuybBean) {
        // Prefers the activity's payment item. If the activity or the item is null, it falls back
        // to the bill element in the bean.
        final BillBean paymentItemBean = _billPayAbstractActivity != null ? _billPayAbstractActivity.getPaymentItemBean() : null;

        return paymentItemBean != null ? paymentItemBean.getAccountID() : super.getAccountId(paymentHuybBean);
    }

    @Override
    protected String getSubAccountId(final PaymentHubBean paymentHuybBean) {
        final BillBean paymentItemBean = _billPayAbstractActivity != null ? _billPayAbstractActivity.getPaymentItemBean() : null;

        return paymentItemBean != null ? paymentItemBean.getBillKey() : super.getSubAccountId(paymentHuybBean);
    }

    @Override
    protected void doFinish(PaymentHubBean paymentHubBean) {
        
        // Only a PaymentHubActivity has its state initialised from the bean. Other activities just
        // receive the new fragment.
        if (_billPayAbstractActivity instanceof PaymentHubActivity) {
            ((PaymentHubActivity)_billPayAbstractActivity).initActivityState(paymentHubBean);
        }
        
        // Create payment hub fragment.
        
        Bundle bundle = PaymentHubFragment.getCreationArguments(paymentHubBean);
        
        PaymentHubFragment nextFragment = new PaymentHubFragment();
        
        nextFragment.setArguments(bundle );
        
        if (_onFinish != null) {
            _onFinish.run();
        }
        
        // For insight requests, the payment item title is replaced with the bill element's first
        // line text. The bill element is non-null here because success checks it before calling
        // doFinish.
        if (_isByInsight && _billPayAbstractActivity.getPaymentItemBean() != null) {
            _billPayAbstractActivity.getPaymentItemBean().setTitle(paymentHubBean.getBillElementBean().getFirstLine().getText());
        }
        
        _billPayAbstractActivity.popAllThenStartFragment(nextFragment);
  
    }

    @Override
    protected void doFailure(final Object data, final String description) {
        
        if (_onFinish != null) {
            _onFinish.run();
        }
        
        // The toast goes through runOnUiThread so it is shown on the UI thread. An empty
        // description falls back to the bad XML text.
        _billPayAbstractActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String s = TextUtils.isEmpty(description)? ReplacableText.PAYMENT_HUB_BAD_XML_RESULT.getText() : description;
                Toast.makeText(_billPayAbstractActivity, s, Toast.LENGTH_LONG).show();                
            }
            
        });
     
        
        // The activity is finished right after the toast is posted. It does not wait for the toast
        // to appear.
        _billPayAbstractActivity.finish();
    }
}
