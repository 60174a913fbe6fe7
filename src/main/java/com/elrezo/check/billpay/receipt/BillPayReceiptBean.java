/*
 * Holds one bill-payment receipt as a serializable set of mostly string fields, filled all at once
 * by the large constructor or one at a time through setters, with the bill key and account id kept
 * together in a BillIdentifier. Receipts order themselves by their sorting-date text: compareTo
 * first lets compareExtremeCases settle null and "unknown" values, then parses the remaining pair
 * with a fixed pattern and puts later moments first. equals and hashCode cover every field except
 * the additional-data flag, so receipts that differ only in that flag are equal and hash alike.
 */
package com.elrezo.check.billpay.receipt;

import com.elrezo.android.ClientLog;
import com.elrezo.check.billpay.BillIdentifier;
import com.elrezo.check.billpay.PaymentStatus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The natural ordering reads only the sorting date, while equals reads nearly every field, so two
 * different receipts with the same parsed moment compare as 0 yet are not equal; code that sorts
 * them or keys them by this ordering sees them as ties.
 */
public class BillPayReceiptBean implements Serializable, Comparable<BillPayReceiptBean>{
	/**
	 * Tag for every ClientLog call in compareTo and its parse-failure branches.
	 */
	private static final String LOG_TAG = "BillPayReceiptBean";
	
	/**
	 * Fixed at 1, so serialized copies are matched by this constant rather than by a value
	 * computed from the field list; a field change does not alter it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Built in the constructor from accountId and billKey; getBillKey and getAccountId read
	 * through it, and equals and hashCode delegate to its own equals and hashCode.
	 */
	private BillIdentifier _billIdentifier;
	
	/**
	 * Receives the constructor's dueDate argument, while _dueDate further down receives
	 * displayDueDate, so the two due-date fields can hold different text.
	 */
	private String _normalizedDueDate;
	private String _amountDue;
	private String _minPayment;
	private String _currency;
	private String _category;
	private String _description;
	private String _paymentSourceTitle;
	private String _paymentSourceDescription;
	private String _paymentAmount;
	private String _paymentCurrency;
	private String _paymentEstDate;
	private String _paymentSentDate;
	private String _paymentActualDate;
	private String _paymentRefId;
	/**
	 * equals compares this with != rather than equals, so two receipts match here only when they
	 * hold the same PaymentStatus reference.
	 */
	private PaymentStatus _paymentStatus;
	private String _paymentDescription;
	private String _paymentDetailsDescription;
	/**
	 * Kept as text rather than a boolean; equals compares the exact string, so two different
	 * spellings of the same answer make receipts unequal.
	 */
	private String _isRepayable;
	private String _title;
	/**
	 * The only field compareTo reads; expected to be null, "unknown" in any letter case, or a
	 * timestamp in the "yyyy-MM-dd HH:mm:ss.S" pattern, and any other text is ordered as a parse
	 * failure.
	 */
	private String _sortingDate;
	private String _dueDate;
	private String _firstLine;
    private String _secondLine;
    private String _payAgainAction;
    private String _transactionFee;
    private String _transactionFeeDescription;
    private String _paymentCancelDate;
    private String _paymentSourceAccountNumber;
    private String _paymentStatusColor;
    private String _paymentStatusText;
    private String _reward;
    /**
     * Like _paymentStatus, compared with != in equals, so only the same reference matches.
     */
    private TimingType _timingType;
    private String _paymentFormattedDate;
    private String _paymentShortStatusText;
    private String _fundsDeductionMessage;
    /**
     * Left out of both equals and hashCode, so changing it after a receipt is placed in a
     * hash-based collection does not move or hide it there.
     */
    private boolean _additionalData;

    /**
     * Throws NullPointerException if setBillIdentifier was given null; the constructor always
     * installs a new identifier, so this only happens after a later setter call.
     */
    public String getBillKey() {
        return getBillIdentifier().getBillKey();
    }

    /**
     * Same dependency on a non-null bill identifier as getBillKey.
     */
    public String getAccountId() {
        return getBillIdentifier().getAccountID();
    }
	
	public String getDescription() {
		return _description;
	}
	public void setDescription(String description) {
		this._description = description;
	}
	public String getNormalizedDueDate() {
		return _normalizedDueDate;
	}
	public void setNormalizedDueDate(String dueDate) {
		this._normalizedDueDate = dueDate;
	}
	public String getAmountDue() {
		return _amountDue;
	}
	public void setAmountDue(String amountDue) {
		this._amountDue = amountDue;
	}
	public String getMinPayment() {
		return _minPayment;
	}
	public void setMinPayment(String minPayment) {
		this._minPayment = minPayment;
	}
	public String getCurrency() {
		return _currency;
	}
	public void setCurrency(String currency) {
		this._currency = currency;
	}
	public String getCategory() {
		return _category;
	}
	public void setCategory(String category) {
		this._category = category;
	}
	public String getPaymentSourceTitle() {
		return _paymentSourceTitle;
	}
	public void setPaymentSourceTitle(String paymentSourceTitle) {
		this._paymentSourceTitle = paymentSourceTitle;
	}
	public String getPaymentAmount() {
		return _paymentAmount;
	}
	public void setPaymentAmount(String paymentAmount) {
		this._paymentAmount = paymentAmount;
	}
	public String getPaymentSourceDescription() {
		return _paymentSourceDescription;
	}
	public void setPaymentSourceDescription(String paymentSourceDescription) {
		this._paymentSourceDescription = paymentSourceDescription;
	}
	public String getPaymentCurrency() {
		return _paymentCurrency;
	}
	public void setPaymentCurrency(String paymentCurrency) {
		this._paymentCurrency = paymentCurrency;
	}
	public String getPaymentEstDate() {
		return _paymentEstDate;
	}
	public void setPaymentEstDate(String paymentEstDate) {
		this._paymentEstDate = paymentEstDate;
	}
	public String getPaymentSentDate() {
		return _paymentSentDate;
	}
	public void setPaymentSentDate(String paymentSentDate) {
		this._paymentSentDate = paymentSentDate;
	}
	public String getPaymentActualDate() {
		return _paymentActualDate;
	}
	public void setPaymentActualDate(String paymentActualDate) {
		this._paymentActualDate = paymentActualDate;
	}
	public String getPaymentRefId() {
		return _paymentRefId;
	}
	public void setPaymentRefId(String paymentRefId) {
		this._paymentRefId = paymentRefId;
	}
	public String getPaymentDescription() {
		return _paymentDescription;
	}
	public void setPaymentDescription(String paymentDescription) {
		this._paymentDescription = paymentDescription;
	}
	public String getPaymentDetailsDescription() {
		return _paymentDetailsDescription;
	}
	public void setPaymentDetailsDescription(String paymentDetailsDescription) {
		this._paymentDetailsDescription = paymentDetailsDescription;
	}
	public PaymentStatus getPaymentStatus() {
		return _paymentStatus;
	}
	public void setPaymentStatus(PaymentStatus paymentStatus) {
		this._paymentStatus = paymentStatus;
	}
	public String getIsRepayable() {
		return _isRepayable;
	}
	public void setIsRepayable(String isRepayable) {
		this._isRepayable = isRepayable;
	}
	public String getTitle() {
		return _title;
	}
	public void setTitle(String title) {
		this._title = title;
	}
	public String getSortingDate() {
		return _sortingDate;
	}
	public void setSortingDate(String sortingDate) {
		this._sortingDate = sortingDate;
	}

	/**
	 * Every argument is positional and almost all are String, so swapping two neighbours still
	 * compiles and stores values in the wrong fields; each argument goes to exactly one setter,
	 * and only accountId and billKey are combined.
	 */
	public BillPayReceiptBean(String billKey, String accountId,
			String title, String description, String dueDate,
			String amountDue, String minPayment, String currency,
			String category, String paymentSourceTitel,
			String paymentSrcDesc, String paymentSourceAccountNumber, String payAmount,
			String payCurr, String estDate, String paySendDate,
			String pamntActualDate, String refId,
			PaymentStatus paymentStatus, String pmntDesc,
			String paymentDetailsDescription, String isRepayable, String sortingDate,
			String displayDueDate, String firstLine, 
            String secondLine, String payAgainAction, String transactionFee, String transactionFeeDescription, 
            String paymentCancelDate, String paymentStatusColor, String paymentStatusText, String reward, TimingType timingType,
            String paymentFormattedDate, String paymentShortStatusText, String fundsDeductionMessage, boolean additionalData) {
		// BillIdentifier takes accountId first and billKey second, the reverse of this
		// constructor's own parameter order.
		setBillIdentifier(new BillIdentifier(accountId, billKey));
		setTitle(title);
		setDescription(description);
		// The dueDate parameter fills the normalized due date, not _dueDate.
		setNormalizedDueDate(dueDate);
		setAmountDue(amountDue);
		setMinPayment(minPayment);
		setCurrency(currency);
		setCategory(category);
		setPaymentSourceTitle(paymentSourceTitel);
		setPaymentSourceDescription(paymentSrcDesc);
		setPaymentSourceAccountNumber(paymentSourceAccountNumber);
		setPaymentAmount(payAmount);
		setPaymentCurrency(payCurr);
		setPaymentEstDate(estDate);
		setPaymentSentDate(paySendDate);
		setPaymentActualDate(pamntActualDate);
		setPaymentRefId(refId);
		setPaymentStatus(paymentStatus);
		setPaymentDescription(pmntDesc);
		setPaymentDetailsDescription(paymentDetailsDescription);
		setIsRepayable(isRepayable);
		setSortingDate(sortingDate);
		// displayDueDate is what fills _dueDate and therefore getDueDate.
		setDueDate(displayDueDate);
        setFirstLine(firstLine);
        setSecondLine(secondLine);
        setPayAgainAction(payAgainAction);
        setTransactionFee(transactionFee);
        setTransactionFeeDescription(transactionFeeDescription);
        setPaymentCancelDate(paymentCancelDate);
        setPaymentStatusColor(paymentStatusColor);
        setPaymentStatusText(paymentStatusText);
        setReward(reward);
        setTimingType(timingType);
        setPaymentFormattedDate(paymentFormattedDate);
        setPaymentShortStatusText(paymentShortStatusText);
		setFundsDeductionMessage(fundsDeductionMessage);
		setAdditionalData(additionalData);
	}

	/**
	 * Order produced: null sorting date first, then "unknown", then text that does not parse, then
	 * parsed timestamps from latest to earliest. For example, a null date against "unknown" gives
	 * -1, "unknown" against a timestamp gives -1, and a later timestamp against an earlier one
	 * gives -1, so the later receipt sorts ahead.
	 */
	@Override
	public int compareTo(BillPayReceiptBean another) {
		// The initial 0 is always overwritten by compareExtremeCases.
		int result = 0;
		// Logs on every call, so sorting a list of n receipts writes a debug line for each of the
		// roughly n log n comparisons the sort makes.
		ClientLog.d(LOG_TAG, "getSortingDate()=" + this.getSortingDate() + " another.getSortingDate()=" + another.getSortingDate());
		result = compareExtremeCases(another);
		ClientLog.d(LOG_TAG, "ExtremeCases result=" + result);
		// -2 is a sentinel from compareExtremeCases meaning both sides hold a sorting date that is
		// neither null nor "unknown"; any other value is already final and skips parsing.
		if(result == -2){
			// Each Calendar stays null after a parse failure, which the ordering below reads as
			// "no date".
			Calendar cal1 = null;
			Calendar cal2 = null;
			// reversing
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
			// The parse uses the pattern built on the line above; a new SimpleDateFormat is
			// created per call, so no formatter state is shared between comparisons.
			try{
				// getInstance starts at the current time, but setTime overwrites it with the
				// parsed moment when the parse succeeds.
				cal1 = Calendar.getInstance();
				// Sorting dates must look like "yyyy-MM-dd HH:mm:ss.S". A side that can't be
				// parsed sorts before every parsed date, and two such sides compare as 0.
				cal1.setTime(df.parse(this.getSortingDate()));
			}catch (Exception e) {
				ClientLog.e(LOG_TAG, "error parsing date for this " + this.getSortingDate());
				// Reset to null so the Calendar still holding the current time is not mistaken for
				// a parsed date.
				cal1 = null;
			}
			try{
				cal2 = Calendar.getInstance();
				// Same rule for the other side: a parse failure is ordered instead of throwing out
				// of the sort.
				cal2.setTime(df.parse(another.getSortingDate()));
			}catch (Exception e) {
				ClientLog.e(LOG_TAG, "error parsing date for other " + another.getSortingDate());
				// Same reset for the other side.
				cal2 = null;
			}
			// In the parsed case the arguments are deliberately swapped: when this receipt's
			// moment is later, cal2 is earlier, cal2.compareTo(cal1) is negative and this receipt
			// sorts first; identical moments give 0.
			if(cal1 == null || cal2 == null)
				result = (cal1 == null) ? ((cal2 == null) ? 0 : -1) : 1;
			else
				result = cal2.compareTo(cal1);
		}
		// Logs the final result whichever branch produced it.
		ClientLog.d(LOG_TAG, "compareTo result=" + result);
		return result;
	}

	/**
	 * Returns 0, -1 or 1 when nulls or "unknown" decide the order, and -2 when both dates need
	 * parsing. Examples: null vs null gives 0, null vs "unknown" gives -1, "Unknown" vs "UNKNOWN"
	 * gives 0, "unknown" vs a timestamp gives -1, and two timestamps give -2.
	 */
	private int compareExtremeCases(BillPayReceiptBean another) {
		int result = 0;
		// Two null dates skip every check and return the initial 0.
		if(!(this.getSortingDate() == null && another.getSortingDate() == null)){
			// Null is tested before "unknown", so a null date sorts ahead of an "unknown" one, and
			// isUnknown is only reached with two non-null dates.
			if(this.getSortingDate() == null)
				result = -1;
			else if(another.getSortingDate() == null)
				result = 1;
			else if(this.isUnknown() && another.isUnknown())
				result = 0;
			else if(this.isUnknown())
				result = -1;
			else if(another.isUnknown())
				result = 1;
			else
				result = -2;
		}
		return result;
	}
	
	/**
	 * Case-insensitive match, so "Unknown" and "UNKNOWN" count too. Any other non-date text falls
	 * through to parsing and sorts before every parsed date.
	 */
	private boolean isUnknown() {
		// The null check makes isUnknown false for a missing date, leaving nulls to
		// compareExtremeCases' own branches.
		return ((this.getSortingDate() != null) && (this.getSortingDate().toLowerCase().equals("unknown")));
	}
	
	/**
	 * Display due date, separate from the normalized due date; neither is read by compareTo.
	 */
	public String getDueDate() {
		return _dueDate;
	}

	public void setDueDate(String dueDate) {
		this._dueDate = dueDate;
	}

    public String getFirstLine() {
        return _firstLine;
    }

    public void setFirstLine(String firstLine) {
        this._firstLine = firstLine;
    }

    public String getSecondLine() {
        return _secondLine;
    }

    public void setSecondLine(String secondLine) {
        this._secondLine = secondLine;
    }

    public String getPayAgainAction() {
        return _payAgainAction;
    }

    public void setPayAgainAction(String payAgainAction) {
        this._payAgainAction = payAgainAction;
    }

    public String getTransactionFee() {
        return _transactionFee ;
    }

    public void setTransactionFee(String transactionFee) {
        this._transactionFee = transactionFee;
    }
    
    public String getTransactionFeeDescription() {
        return _transactionFeeDescription;
    }

    public void setTransactionFeeDescription(String transactionFeeDescription) {
        this._transactionFeeDescription = transactionFeeDescription;
    }

    public String getPaymentCancelDate() {
        return this._paymentCancelDate;
    }

    public void setPaymentCancelDate(String paymentCancelDate) {
        this._paymentCancelDate = paymentCancelDate;
    }

    public String getPaymentSourceAccountNumber() {
        return _paymentSourceAccountNumber;
    }

    public void setPaymentSourceAccountNumber(String paymentSourceAccountNumber) {
        this._paymentSourceAccountNumber = paymentSourceAccountNumber;
    }
    
    public String getPaymentStatusColor() {
        return this._paymentStatusColor;
    }

    public void setPaymentStatusColor(String color) {
        this._paymentStatusColor = color;
    }
    
    public String getPaymentStatusText() {
        return this._paymentStatusText;
    }

    public void setPaymentStatusText(String statusText) {
        this._paymentStatusText = statusText;
    }

    public String getReward() {
        return _reward;
    }

    public void setReward(String reward) {
        this._reward = reward;
    }

    /**
     * Returns whatever the constructor or the last setBillIdentifier call stored, which getBillKey
     * and getAccountId dereference without a null check.
     */
    public BillIdentifier getBillIdentifier() {
        return _billIdentifier;
    }

    /**
     * Accepts null, after which getBillKey and getAccountId throw while equals and hashCode still
     * treat null as a valid value.
     */
    public void setBillIdentifier(BillIdentifier billIdentifier) {
        this._billIdentifier = billIdentifier;
    }

    public TimingType getTimingType() {
        return _timingType;
    }

    public void setTimingType(TimingType timingType) {
        this._timingType = timingType;
    }
    
    public String getPaymentFormattedDate(){
        return this._paymentFormattedDate;
    }
    public void setPaymentFormattedDate(String paymentFormattedDate){
        this._paymentFormattedDate = paymentFormattedDate;
    }
    
    public String getPaymentShortStatusText(){
        return this._paymentShortStatusText;
    }
    public void setPaymentShortStatusText(String paymentShortStatusText){
        this._paymentShortStatusText = paymentShortStatusText;
    }

	public String getFundsDeductionMessage() {
		return this._fundsDeductionMessage;
	}

	public void setFundsDeductionMessage(String fundsDeductionMessage) {
		this._fundsDeductionMessage = fundsDeductionMessage;
	}

	/**
	 * Folds each field's hash into result with multiply-by-31-then-add, in a fixed order, over all
	 * fields except _additionalData; a null field adds 0. For example, with _amountDue and
	 * _billIdentifier both null the first two steps give 31 and then 961. Overflow wraps silently
	 * in int arithmetic.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Field order here changes the hash value but not correctness; a field added to equals
		// must also be added here, or equal receipts could hash differently.
		result = prime * result
				+ ((_amountDue == null) ? 0 : _amountDue.hashCode());
		result = prime
				* result
				+ ((_billIdentifier == null) ? 0 : _billIdentifier.hashCode());
		result = prime * result
				+ ((_category == null) ? 0 : _category.hashCode());
		result = prime * result
				+ ((_currency == null) ? 0 : _currency.hashCode());
		result = prime * result
				+ ((_description == null) ? 0 : _description.hashCode());
		result = prime * result + ((_dueDate == null) ? 0 : _dueDate.hashCode());
		result = prime * result
				+ ((_firstLine == null) ? 0 : _firstLine.hashCode());
		result = prime
				* result
				+ ((_fundsDeductionMessage == null) ? 0
						: _fundsDeductionMessage.hashCode());
		result = prime * result
				+ ((_isRepayable == null) ? 0 : _isRepayable.hashCode());
		result = prime * result
				+ ((_minPayment == null) ? 0 : _minPayment.hashCode());
		result = prime
				* result
				+ ((_normalizedDueDate == null) ? 0 : _normalizedDueDate
						.hashCode());
		result = prime
				* result
				+ ((_payAgainAction == null) ? 0 : _payAgainAction.hashCode());
		result = prime
				* result
				+ ((_paymentActualDate == null) ? 0 : _paymentActualDate
						.hashCode());
		result = prime * result
				+ ((_paymentAmount == null) ? 0 : _paymentAmount.hashCode());
		result = prime
				* result
				+ ((_paymentCancelDate == null) ? 0 : _paymentCancelDate
						.hashCode());
		result = prime
				* result
				+ ((_paymentCurrency == null) ? 0 : _paymentCurrency.hashCode());
		result = prime
				* result
				+ ((_paymentDescription == null) ? 0 : _paymentDescription
						.hashCode());
		result = prime
				* result
				+ ((_paymentDetailsDescription == null) ? 0
						: _paymentDetailsDescription.hashCode());
		result = prime * result
				+ ((_paymentEstDate == null) ? 0 : _paymentEstDate.hashCode());
		result = prime
				* result
				+ ((_paymentFormattedDate == null) ? 0 : _paymentFormattedDate
						.hashCode());
		result = prime * result
				+ ((_paymentRefId == null) ? 0 : _paymentRefId.hashCode());
		result = prime * result
				+ ((_paymentSentDate == null) ? 0 : _paymentSentDate.hashCode());
		result = prime
				* result
				+ ((_paymentShortStatusText == null) ? 0
						: _paymentShortStatusText.hashCode());
		result = prime
				* result
				+ ((_paymentSourceAccountNumber == null) ? 0
						: _paymentSourceAccountNumber.hashCode());
		result = prime
				* result
				+ ((_paymentSourceDescription == null) ? 0
						: _paymentSourceDescription.hashCode());
		result = prime
				* result
				+ ((_paymentSourceTitle == null) ? 0 : _paymentSourceTitle
						.hashCode());
		// Uses PaymentStatus.hashCode while equals compares the reference; the same reference
		// always gives the same hash, so equal receipts still agree here.
		result = prime * result
				+ ((_paymentStatus == null) ? 0 : _paymentStatus.hashCode());
		result = prime
				* result
				+ ((_paymentStatusColor == null) ? 0 : _paymentStatusColor
						.hashCode());
		result = prime
				* result
				+ ((_paymentStatusText == null) ? 0 : _paymentStatusText
						.hashCode());
		result = prime * result + ((_reward == null) ? 0 : _reward.hashCode());
		result = prime * result
				+ ((_secondLine == null) ? 0 : _secondLine.hashCode());
		result = prime * result
				+ ((_sortingDate == null) ? 0 : _sortingDate.hashCode());
		result = prime * result
				+ ((_timingType == null) ? 0 : _timingType.hashCode());
		result = prime * result + ((_title == null) ? 0 : _title.hashCode());
		result = prime * result
				+ ((_transactionFee == null) ? 0 : _transactionFee.hashCode());
		// The null test is written the other way round but has the same effect: 0 for null, the
		// string's hash otherwise.
		result = prime
				* result
				+ ((_transactionFeeDescription != null) ? _transactionFeeDescription
						.hashCode() : 0);
		return result;
	}

	/**
	 * Checks fields in the same set hashCode uses and returns false at the first mismatch; two
	 * null values count as matching.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass rather than instanceof, so a subclass instance is never equal to a plain
		// BillPayReceiptBean even with identical fields.
		if (getClass() != obj.getClass())
			return false;
		BillPayReceiptBean other = (BillPayReceiptBean) obj;
		if (_amountDue == null) {
			if (other._amountDue != null)
				return false;
		} else if (!_amountDue.equals(other._amountDue))
			return false;
		// Delegates to BillIdentifier.equals, so matching on bill key and account id depends on
		// that class.
		if (_billIdentifier == null) {
			if (other._billIdentifier != null)
				return false;
		} else if (!_billIdentifier.equals(other._billIdentifier))
			return false;
		if (_category == null) {
			if (other._category != null)
				return false;
		} else if (!_category.equals(other._category))
			return false;
		if (_currency == null) {
			if (other._currency != null)
				return false;
		} else if (!_currency.equals(other._currency))
			return false;
		if (_description == null) {
			if (other._description != null)
				return false;
		} else if (!_description.equals(other._description))
			return false;
		if (_dueDate == null) {
			if (other._dueDate != null)
				return false;
		} else if (!_dueDate.equals(other._dueDate))
			return false;
		if (_firstLine == null) {
			if (other._firstLine != null)
				return false;
		} else if (!_firstLine.equals(other._firstLine))
			return false;
		if (_fundsDeductionMessage == null) {
			if (other._fundsDeductionMessage != null)
				return false;
		} else if (!_fundsDeductionMessage.equals(other._fundsDeductionMessage))
			return false;
		if (_isRepayable == null) {
			if (other._isRepayable != null)
				return false;
		} else if (!_isRepayable.equals(other._isRepayable))
			return false;
		if (_minPayment == null) {
			if (other._minPayment != null)
				return false;
		} else if (!_minPayment.equals(other._minPayment))
			return false;
		if (_normalizedDueDate == null) {
			if (other._normalizedDueDate != null)
				return false;
		} else if (!_normalizedDueDate.equals(other._normalizedDueDate))
			return false;
		if (_payAgainAction == null) {
			if (other._payAgainAction != null)
				return false;
		} else if (!_payAgainAction.equals(other._payAgainAction))
			return false;
		if (_paymentActualDate == null) {
			if (other._paymentActualDate != null)
				return false;
		} else if (!_paymentActualDate.equals(other._paymentActualDate))
			return false;
		if (_paymentAmount == null) {
			if (other._paymentAmount != null)
				return false;
		} else if (!_paymentAmount.equals(other._paymentAmount))
			return false;
		if (_paymentCancelDate == null) {
			if (other._paymentCancelDate != null)
				return false;
		} else if (!_paymentCancelDate.equals(other._paymentCancelDate))
			return false;
		if (_paymentCurrency == null) {
			if (other._paymentCurrency != null)
				return false;
		} else if (!_paymentCurrency.equals(other._paymentCurrency))
			return false;
		if (_paymentDescription == null) {
			if (other._paymentDescription != null)
				return false;
		} else if (!_paymentDescription.equals(other._paymentDescription))
			return false;
		if (_paymentDetailsDescription == null) {
			if (other._paymentDetailsDescription != null)
				return false;
		} else if (!_paymentDetailsDescription
				.equals(other._paymentDetailsDescription))
			return false;
		if (_paymentEstDate == null) {
			if (other._paymentEstDate != null)
				return false;
		} else if (!_paymentEstDate.equals(other._paymentEstDate))
			return false;
		if (_paymentFormattedDate == null) {
			if (other._paymentFormattedDate != null)
				return false;
		} else if (!_paymentFormattedDate.equals(other._paymentFormattedDate))
			return false;
		if (_paymentRefId == null) {
			if (other._paymentRefId != null)
				return false;
		} else if (!_paymentRefId.equals(other._paymentRefId))
			return false;
		if (_paymentSentDate == null) {
			if (other._paymentSentDate != null)
				return false;
		} else if (!_paymentSentDate.equals(other._paymentSentDate))
			return false;
		if (_paymentShortStatusText == null) {
			if (other._paymentShortStatusText != null)
				return false;
		} else if (!_paymentShortStatusText
				.equals(other._paymentShortStatusText))
			return false;
		if (_paymentSourceAccountNumber == null) {
			if (other._paymentSourceAccountNumber != null)
				return false;
		} else if (!_paymentSourceAccountNumber
				.equals(other._paymentSourceAccountNumber))
			return false;
		if (_paymentSourceDescription == null) {
			if (other._paymentSourceDescription != null)
				return false;
		} else if (!_paymentSourceDescription
				.equals(other._paymentSourceDescription))
			return false;
		if (_paymentSourceTitle == null) {
			if (other._paymentSourceTitle != null)
				return false;
		} else if (!_paymentSourceTitle.equals(other._paymentSourceTitle))
			return false;
		// Reference comparison: two receipts match here only if they hold the same PaymentStatus
		// object or both hold null.
		if (_paymentStatus != other._paymentStatus)
			return false;
		if (_paymentStatusColor == null) {
			if (other._paymentStatusColor != null)
				return false;
		} else if (!_paymentStatusColor.equals(other._paymentStatusColor))
			return false;
		if (_paymentStatusText == null) {
			if (other._paymentStatusText != null)
				return false;
		} else if (!_paymentStatusText.equals(other._paymentStatusText))
			return false;
		if (_reward == null) {
			if (other._reward != null)
				return false;
		} else if (!_reward.equals(other._reward))
			return false;
		if (_secondLine == null) {
			if (other._secondLine != null)
				return false;
		} else if (!_secondLine.equals(other._secondLine))
			return false;
		if (_sortingDate == null) {
			if (other._sortingDate != null)
				return false;
		} else if (!_sortingDate.equals(other._sortingDate))
			return false;
		// Same reference rule for TimingType.
		if (_timingType != other._timingType)
			return false;
		if (_title == null) {
			if (other._title != null)
				return false;
		} else if (!_title.equals(other._title))
			return false;
		if (_transactionFee == null) {
			if (other._transactionFee != null)
				return false;
		} else if (!_transactionFee.equals(other._transactionFee))
			return false;
		if (_transactionFeeDescription == null) {
			if (other._transactionFeeDescription != null)
				return false;
		} else if (!_transactionFeeDescription
				.equals(other._transactionFeeDescription))
			return false;
		// Reached only when every compared field matched; _additionalData is never checked.
		return true;
	}

	/**
	 * Plain flag outside equals, hashCode and compareTo, so it affects none of them.
	 */
	public boolean isAdditionalData() {
		return _additionalData;
	}

	public void setAdditionalData(boolean additionalData) {
		this._additionalData = additionalData;
	}
}
