/*
 * Serializable wrapper for one line's text, so that row beans holding it can be serialized whole.
 */
package com.elrezo.check.billpay.paymentHub;

import java.io.Serializable;

public class TextViewConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    private String _text;

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        this._text = text;
    }
    
   
}
