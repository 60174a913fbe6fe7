/*
 * Serializable model of one payment hub row. It holds up to three text lines, an error description
 * and an edit flag. validateInput checks only the first line, because the row needs only that line
 * to be valid.
 */
package com.elrezo.check.billpay.paymentHub;

import android.text.TextUtils;

import java.io.Serializable;

public class RowElementBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private TextViewConfiguration firstLine;
    private TextViewConfiguration secondLine;    
    private TextViewConfiguration thirdLine;

    /**
     * Stored apart from the lines. validateInput ignores it.
     */
    private String _errorDescription;
    private boolean _editEnabled; 
    
    
    public TextViewConfiguration getFirstLine() {
		return firstLine;
	}
	public void setFirstLine(TextViewConfiguration firstLine) {
		this.firstLine = firstLine;
	}
	
	public TextViewConfiguration getSecondLine() {
		return secondLine;
	}
	public void setSecondLine(TextViewConfiguration secondLine) {
		this.secondLine = secondLine;
	}

	/**
	 * @return the thirdLine
	 */
    public TextViewConfiguration getThirdLine() {
        return thirdLine;
    }

    /**
     * @param thirdLine the thirdLine to set
     */
    public void setThirdLine(TextViewConfiguration thirdLine) {
        this.thirdLine = thirdLine;
    }

    public String getErrorDescription() {
        return _errorDescription;
    }

    public void setErrorDescription(final String errorDescription) {
        this._errorDescription = errorDescription;
    }
    
    public boolean isEditEnabled() {
        return _editEnabled;
    }
    public void setEditEnabled(boolean editEnabled) {
        this._editEnabled = editEnabled;
    }
    
    /**
     * Returns 0 - input is ok.
     * Returns 1 - first line is missing.
     * Returns 2 - first line text is empty.
     */    
    protected int validateInput() {
        
        // The null check comes first, so getText is never called on a missing line. If the first
        // line's text is null or empty the result is 2. Any non-empty text gives 0, whatever the
        // second and third lines hold.
        int res = 0;
        
        if (getFirstLine() == null) {
            res = 1;
        }
        else if (TextUtils.isEmpty(getFirstLine().getText())) {
            res = 2; 
        }
        
        return res;
    }  
}
