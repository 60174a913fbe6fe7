/*
 * Parses the payment-methods response and also reports how many ACH, credit card and debit card
 * methods the user has. processXml builds the bean with PaymentMethodsSaxHandler and counts each
 * of its three lists. It registers the three counts as super properties with the Reporter, then
 * returns the bean to the caller.
 */
package com.elrezo.android.data.cache.urlHandlers;

import android.net.Uri;

import com.elrezo.android.constants.Urls;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.SaxUtil;
import com.elrezo.check.billpay.method.PaymentMethodsSaxHandler;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.reports.MixpanelEvent;

public class PaymentMethodsUrlHandler implements UrlHandler {

    private static final String LOG_TAG = PaymentMethodsUrlHandler.class.getSimpleName();

    @Override
    public Uri getUrl() {
        return Urls.PAYMENT_METHODS;
    }

    @Override
    public Object processXml(PIAApplication application, String xml) {
        PaymentMethodsSaxHandler handler = new PaymentMethodsSaxHandler();
        // The cast assumes this handler yields a PaymentMethodsBean. A null result is handled by
        // the checks below.
        PaymentMethodsBean paymentMethodsBean = (PaymentMethodsBean) SaxUtil.parseXml(xml, handler);

        // Each count stays 0 when the bean or that list is null. For example, a bean holding only
        // two credit cards reports ACH 0, CC 2, debit 0.
        int numOfAch = 0;
        int numOfCC = 0;
        int numOfDC = 0;

        if ( (paymentMethodsBean != null) && (paymentMethodsBean.getAchPaymentMethodBeans() != null) ) {
            numOfAch = paymentMethodsBean.getAchPaymentMethodBeans().size();
        }

        if ( (paymentMethodsBean != null) && (paymentMethodsBean.getCreditCardPaymentMethodBeans() != null) ) {
            numOfCC = paymentMethodsBean.getCreditCardPaymentMethodBeans().size();
        }

        if ( (paymentMethodsBean != null) && (paymentMethodsBean.getDebitCardPaymentMethodBeans() != null) ) {
            numOfDC = paymentMethodsBean.getDebitCardPaymentMethodBeans().size();
        }

        MixpanelEvent superProps = new MixpanelEvent(null);

        superProps.addProp("Number of ACH payment methods", numOfAch);
        superProps.addProp("Number of CC payment methods", numOfCC);
        superProps.addProp("Number of Debit payment methods", numOfDC);

        // This runs even when parsing failed, so a null bean still registers all three counts as
        // 0.
        Reporter.getInstance(application).registerSuperProperties(superProps);

        return paymentMethodsBean;
    }

}
