/*
 * Holds one credit card account, or the summary row, as plain strings so it can be filled straight
 * from XML text and serialized. Amounts, percentages, APR and due date stay unparsed here;
 * CreditCardListAdapter parses or formats them when a row is drawn. CreditCardSaxHandler fills
 * every field from the child elements of one card element, or fills a subset from attributes for
 * the summary. hashCode and equals use all twenty fields, so two beans match only when every
 * value, display text included, is equal.
 */
package com.elrezo.check.data.payments.creditcard;

import java.io.Serializable;

public class CreditCardBean implements Serializable {
  /**
   * Fixed serial version; changing it makes previously serialized beans fail to deserialize.
   */
  private static final long serialVersionUID = 1L;
	/**
	 * Account identifier from the account-id element; the summary bean built by
	 * CreditCardSaxHandler carries CreditCardSaxHandler.TOTAL_BEAN here instead.
	 */
	private String accountID;
	private String providerName;
	private String accountName;
	/**
	 * Minimum payment amount as text; the adapter passes it with currency to
	 * ViewUtil.formatCurrencyValue.
	 */
	private String minimum;
	private String dueDate;
	private String balance;
	private String availableCredit;
	private String totalCredit;
	/**
	 * Share of credit used, as text such as "45.9"; the adapter parses it with Double.parseDouble
	 * and truncates it to 45 for the progress bar, and uses 0 when it is null or not a number.
	 */
	private String usagePercentage;
	private String apr;
	private String currency;
	/**
	 * Position of the minimum-payment marker as a percentage in text; the adapter multiplies it by
	 * 0.01 when placing the gauge, so "10" puts it one tenth of the way along.
	 */
	private String minPercentage;
	private String subAccountID;
	/**
	 * Kept as text, not boolean; whatever the is-status-ok element held is stored unchanged.
	 */
	private String isStatusOk;
	/**
	 * Fields from here down are display text rather than account data; firstLine and secondLine
	 * fill the row labels, and a non-empty statusText makes the adapter show a status instead of
	 * the usage bar.
	 */
	private String _singleLine;
	private String _firstLine;
	private String _secondLine;
	/**
	 * Value handed to PaymentsListAdapter.getTextColor to color both the status bullet and the
	 * status text.
	 */
	private String _statusColor;
	private String _statusText;
	/**
	 * When non-empty, shown as-is in place of the formatted availableCredit amount.
	 */
	private String _availableCreditText;
	
	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}
	public String getAccountID() {
		return accountID;
	}
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}
	public String getProviderName() {
		return providerName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getAccountName() {
		return accountName;
	}
	public void setMinimum(String minimum) {
		this.minimum = minimum;
	}
	public String getMinimum() {
		return minimum;
	}
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}
	public String getDueDate() {
		return dueDate;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getBalance() {
		return balance;
	}
	public void setAvailableCredit(String availableCredit) {
		this.availableCredit = availableCredit;
	}
	public String getAvailableCredit() {
		return availableCredit;
	}
	public void setTotalCredit(String totalCredit) {
		this.totalCredit = totalCredit;
	}
	public String getTotalCredit() {
		return totalCredit;
	}
	public void setUsagePercentage(String usagePercentage) {
		this.usagePercentage = usagePercentage;
	}
	public String getUsagePercentage() {
		return usagePercentage;
	}
	public void setApr(String apr) {
		this.apr = apr;
	}
	public String getApr() {
		return apr;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getCurrency() {
		return currency;
	}
	public void setMinPercentage(String minPercentage) {
		this.minPercentage = minPercentage;
	}
	public String getMinPercentage() {
		return minPercentage;
	}
	public String getSubAccountID() {
    return subAccountID;
  }
	
	public void setSubAccountID(String subAccountID) {
    this.subAccountID = subAccountID;
  }
	
	public String getIsStatusOk() {
    return isStatusOk;
  }
	
	/**
	 * The parameter differs from the field only in the case of its last letter, so the assignment
	 * needs no this qualifier.
	 */
	public void setIsStatusOk(String isStatusOK) {
    isStatusOk = isStatusOK;
	}
	
	public String getSingleLine() {
    return _singleLine;
  }
	
	public void setSingleLine(String singleLine) {
    _singleLine = singleLine;
  }
	
	public String getFirstLine() {
    return _firstLine;
  }
	
	public void setFirstLine(String firstLine) {
    _firstLine = firstLine;
  }
	
	public String getSecondLine() {
    return _secondLine;
  }
	
	public void setSecondLine(String secondLine) {
    _secondLine = secondLine;
  }
	
	public String getStatusColor() {
    return _statusColor;
  }
	
	public void setStatusColor(String statusColor) {
    _statusColor = statusColor;
  }
	
	public String getStatusText() {
    return _statusText;
  }
	
	public void setStatusText(String statusText) {
    _statusText = statusText;
  }
	
	public String getAvailableCreditText() {
    return _availableCreditText;
  }
	
	public void setAvailableCreditText(String availableCreditText) {
    _availableCreditText = availableCreditText;
  }
	
  @Override
  public int hashCode() {
    // Folds all twenty fields in a fixed order with multiplier 31; a null field adds 0, so a bean
    // with every field null hashes to 31 to the power 20 with int overflow wrapping. Any change to
    // the field list must be mirrored in equals.
    final int prime = 31;
    int result = 1;
    result = prime
        * result
        + ((_availableCreditText == null) ? 0 : _availableCreditText.hashCode());
    result = prime * result
        + ((_firstLine == null) ? 0 : _firstLine.hashCode());
    result = prime * result
        + ((_secondLine == null) ? 0 : _secondLine.hashCode());
    result = prime * result
        + ((_singleLine == null) ? 0 : _singleLine.hashCode());
    result = prime * result
        + ((_statusColor == null) ? 0 : _statusColor.hashCode());
    result = prime * result
        + ((_statusText == null) ? 0 : _statusText.hashCode());
    result = prime * result
        + ((accountID == null) ? 0 : accountID.hashCode());
    result = prime * result
        + ((accountName == null) ? 0 : accountName.hashCode());
    result = prime * result + ((apr == null) ? 0 : apr.hashCode());
    result = prime * result
        + ((availableCredit == null) ? 0 : availableCredit.hashCode());
    result = prime * result
        + ((balance == null) ? 0 : balance.hashCode());
    result = prime * result
        + ((currency == null) ? 0 : currency.hashCode());
    result = prime * result
        + ((dueDate == null) ? 0 : dueDate.hashCode());
    result = prime * result
        + ((isStatusOk == null) ? 0 : isStatusOk.hashCode());
    result = prime * result
        + ((minPercentage == null) ? 0 : minPercentage.hashCode());
    result = prime * result
        + ((minimum == null) ? 0 : minimum.hashCode());
    result = prime * result
        + ((providerName == null) ? 0 : providerName.hashCode());
    result = prime * result
        + ((subAccountID == null) ? 0 : subAccountID.hashCode());
    result = prime * result
        + ((totalCredit == null) ? 0 : totalCredit.hashCode());
    result = prime
        * result
        + ((usagePercentage == null) ? 0 : usagePercentage.hashCode());
    return result;
  }
  @Override
  public boolean equals(Object obj) {
    // Reference check is a shortcut; the field comparisons below would give the same answer.
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class match rather than instanceof, so a subclass instance never equals a
    // CreditCardBean even with the same field values.
    if (getClass() != obj.getClass())
      return false;
    CreditCardBean other = (CreditCardBean) obj;
    // Each block treats two nulls as equal and a null against a non-null as different; otherwise
    // String.equals decides, so "10" and "10.0" count as different.
    if (_availableCreditText == null) {
      if (other._availableCreditText != null)
        return false;
    } else if (!_availableCreditText.equals(other._availableCreditText))
      return false;
    if (_firstLine == null) {
      if (other._firstLine != null)
        return false;
    } else if (!_firstLine.equals(other._firstLine))
      return false;
    if (_secondLine == null) {
      if (other._secondLine != null)
        return false;
    } else if (!_secondLine.equals(other._secondLine))
      return false;
    if (_singleLine == null) {
      if (other._singleLine != null)
        return false;
    } else if (!_singleLine.equals(other._singleLine))
      return false;
    if (_statusColor == null) {
      if (other._statusColor != null)
        return false;
    } else if (!_statusColor.equals(other._statusColor))
      return false;
    if (_statusText == null) {
      if (other._statusText != null)
        return false;
    } else if (!_statusText.equals(other._statusText))
      return false;
    if (accountID == null) {
      if (other.accountID != null)
        return false;
    } else if (!accountID.equals(other.accountID))
      return false;
    if (accountName == null) {
      if (other.accountName != null)
        return false;
    } else if (!accountName.equals(other.accountName))
      return false;
    if (apr == null) {
      if (other.apr != null)
        return false;
    } else if (!apr.equals(other.apr))
      return false;
    if (availableCredit == null) {
      if (other.availableCredit != null)
        return false;
    } else if (!availableCredit.equals(other.availableCredit))
      return false;
    if (balance == null) {
      if (other.balance != null)
        return false;
    } else if (!balance.equals(other.balance))
      return false;
    if (currency == null) {
      if (other.currency != null)
        return false;
    } else if (!currency.equals(other.currency))
      return false;
    if (dueDate == null) {
      if (other.dueDate != null)
        return false;
    } else if (!dueDate.equals(other.dueDate))
      return false;
    if (isStatusOk == null) {
      if (other.isStatusOk != null)
        return false;
    } else if (!isStatusOk.equals(other.isStatusOk))
      return false;
    if (minPercentage == null) {
      if (other.minPercentage != null)
        return false;
    } else if (!minPercentage.equals(other.minPercentage))
      return false;
    if (minimum == null) {
      if (other.minimum != null)
        return false;
    } else if (!minimum.equals(other.minimum))
      return false;
    if (providerName == null) {
      if (other.providerName != null)
        return false;
    } else if (!providerName.equals(other.providerName))
      return false;
    if (subAccountID == null) {
      if (other.subAccountID != null)
        return false;
    } else if (!subAccountID.equals(other.subAccountID))
      return false;
    if (totalCredit == null) {
      if (other.totalCredit != null)
        return false;
    } else if (!totalCredit.equals(other.totalCredit))
      return false;
    if (usagePercentage == null) {
      if (other.usagePercentage != null)
        return false;
    } else if (!usagePercentage.equals(other.usagePercentage))
      return false;
    // Reached only when all twenty fields matched.
    return true;
  }
}
