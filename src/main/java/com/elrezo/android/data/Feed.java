/*
 * Serializable value object for one feed item: provider, type, subject, dates, display fields,
 * extra key-value fields, context text, and button and action strings. The constructor fills most
 * fields through setters. Several setters stay public so that the new flag, context, dates and
 * button settings can change later. Equality and hashing take in every field, lists included, so
 * two feeds match only when all their values and list contents agree.
 */
package com.elrezo.android.data;

import java.io.Serializable;
import java.util.List;

public class Feed implements Serializable{

	/**
	 * Changing this breaks deserializing feeds saved with the current value.
	 */
	private static final long serialVersionUID = 2L;
	
	private String _providerName;
	private String _accountID;
	private String _type;
	private String _subject;
	private String _date;
	private List<FeedField> _fields;
	private List<ExtraDataFeedField> _exDatafields;
	private String _feedContext;
	/**
	 * Not set by the constructor, so each new feed starts as false until setNew is called.
	 */
	private boolean _isNew;
	private String _buttonAction;
	private String _buttonText;
	private String _formattedDate;
	private String _action;
	
	
	
	
	/**
	 * Neither _accountID nor _isNew is taken here; the lists are stored as given, not copied, so
	 * later changes to them show through getFields and getExDataFields.
	 */
	public Feed(String providerName, String type, String subject,
			List<FeedField> fields, List<ExtraDataFeedField> exDataFields,
			String date, String context, String _buttonText,
			String _buttonAction, String formattedDate,String action) {
		setProviderName(providerName);
		setType(type);
		setSubject(subject);
		setFields(fields);
		setExDatafields(exDataFields);
		setDateLongStr(date);
		setFeedContext(context);
		setButtonText(_buttonText);
		setButtonAction(_buttonAction);
		setFormattedDate(formattedDate);
		setAction(action);
	}
	
	/**
	 * Public, unlike the setters for provider, type, subject and the lists, so the context can be
	 * replaced after construction and then counts toward equality and hashing.
	 */
	public void setFeedContext(String context) {
		_feedContext = context;
	}
	
	public String getFeedContext() {
		return _feedContext;
	}

	public String getType() {
		return _type;
	}

	private void setType(String type) {
		_type = type;
	}

	public String getSubject() {
		return _subject;
	}

	private void setSubject(String subject) {
		_subject = subject;
	}

	public List<FeedField> getFields() {
		return _fields;
	}

	private void setFields(List<FeedField> fields) {
		this._fields = fields;
	}

	public List<ExtraDataFeedField> getExDataFields() {
		return _exDatafields;
	}

	private void setExDatafields(List<ExtraDataFeedField> exfields) {
		this._exDatafields = exfields;
	}

	public String getProviderName() {
		return _providerName;
	}

	private void setProviderName(String providerName) {
		this._providerName = providerName;
	}

	public String getAccountID() {
		return _accountID;
	}

	private void setAccountID(String accountID) {
		this._accountID = accountID;
	}
	
	@Override
	public String toString() {
		// Builds a debug summary with the provider name, the field counts and every extra field as
		// a key-value pair; a null list is reported instead of counted.
		String result = "Feed " + this._providerName;
		if (this._fields != null){
			result += " , " + this._fields.size() + " fields ";
		} else {
			result += "fields in null";
		}
		
		if (this._exDatafields != null){
			result += " , " + this._exDatafields.size() + " exDatafields ";
			for (ExtraDataFeedField extField: this._exDatafields){
				result += extField.getKey() + "-" + extField.getValue() + ", ";
			}
			
		} else {
			result += "exDatafields in null";
		}
		
		return result;
	}

	/**
	 * True as soon as any extra field has the key itinerary-id; a null extra-field list or no
	 * match gives false.
	 */
	public boolean isItinerary() {
		boolean res = false;
		
		if(getExDataFields() != null) {
			for (ExtraDataFeedField extField : getExDataFields()) {
				if(extField.getKey().equals("itinerary-id")) {
					res = true;
					break;
				}
			}
		}
		
		return res;
	}

	/**
	 * Stores the date string as given, without parsing or checking it; getFormattedDate holds the
	 * separately supplied display form.
	 */
	public void setDateLongStr(String date) {
		_date  = date;
	}
	
	public String getDateLongStr() {
		return _date;
	}

	public boolean isNew() {
		return _isNew;
	}

	public void setNew(boolean isNew) {
		this._isNew = isNew;
	}

	public String getButtonText() {
		return _buttonText;
	}

	public void setButtonText(String _buttonText) {
		this._buttonText = _buttonText;
	}

	public String getButtonAction() {
		return _buttonAction;
	}

	public void setButtonAction(String _buttonAction) {
		this._buttonAction = _buttonAction;
	}

	public String getFormattedDate() {
		return _formattedDate;
	}

	public void setFormattedDate(String _formattedDate) {
		this._formattedDate = _formattedDate;
	}

	public String getAction() {
		return _action;
	}

	public void setAction(String _action) {
		this._action = _action;
	}

	/**
	 * Mixes in every field that equals compares, so equal feeds always get equal hashes; each step
	 * multiplies the running result by 31 and adds the field's hash, with null fields adding 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_accountID == null) ? 0 : _accountID.hashCode());
		result = prime * result + ((_action == null) ? 0 : _action.hashCode());
		result = prime * result
				+ ((_buttonAction == null) ? 0 : _buttonAction.hashCode());
		result = prime * result
				+ ((_buttonText == null) ? 0 : _buttonText.hashCode());
		result = prime * result + ((_date == null) ? 0 : _date.hashCode());
		result = prime
				* result
				+ ((_exDatafields == null) ? 0 : _exDatafields.hashCode());
		result = prime * result
				+ ((_feedContext == null) ? 0 : _feedContext.hashCode());
		result = prime * result + ((_fields == null) ? 0 : _fields.hashCode());
		result = prime
				* result
				+ ((_formattedDate == null) ? 0 : _formattedDate.hashCode());
		// The flag adds the same constants Boolean.hashCode uses, 1231 for true and 1237 for
		// false.
		result = prime * result + (_isNew ? 1231 : 1237);
		result = prime * result
				+ ((_providerName == null) ? 0 : _providerName.hashCode());
		result = prime * result
				+ ((_subject == null) ? 0 : _subject.hashCode());
		result = prime * result + ((_type == null) ? 0 : _type.hashCode());
		return result;
	}

	/**
	 * Compares classes first, so a subclass instance never equals a Feed; each String field is
	 * compared null-safely, and the lists through List.equals, which needs the same elements in
	 * the same order.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Feed other = (Feed) obj;
		if (_accountID == null) {
			if (other._accountID != null)
				return false;
		} else if (!_accountID.equals(other._accountID))
			return false;
		if (_action == null) {
			if (other._action != null)
				return false;
		} else if (!_action.equals(other._action))
			return false;
		if (_buttonAction == null) {
			if (other._buttonAction != null)
				return false;
		} else if (!_buttonAction.equals(other._buttonAction))
			return false;
		if (_buttonText == null) {
			if (other._buttonText != null)
				return false;
		} else if (!_buttonText.equals(other._buttonText))
			return false;
		if (_date == null) {
			if (other._date != null)
				return false;
		} else if (!_date.equals(other._date))
			return false;
		if (_exDatafields == null) {
			if (other._exDatafields != null)
				return false;
		} else if (!_exDatafields.equals(other._exDatafields))
			return false;
		if (_feedContext == null) {
			if (other._feedContext != null)
				return false;
		} else if (!_feedContext.equals(other._feedContext))
			return false;
		if (_fields == null) {
			if (other._fields != null)
				return false;
		} else if (!_fields.equals(other._fields))
			return false;
		if (_formattedDate == null) {
			if (other._formattedDate != null)
				return false;
		} else if (!_formattedDate.equals(other._formattedDate))
			return false;
		if (_isNew != other._isNew)
			return false;
		if (_providerName == null) {
			if (other._providerName != null)
				return false;
		} else if (!_providerName.equals(other._providerName))
			return false;
		if (_subject == null) {
			if (other._subject != null)
				return false;
		} else if (!_subject.equals(other._subject))
			return false;
		if (_type == null) {
			if (other._type != null)
				return false;
		} else if (!_type.equals(other._type))
			return false;
		return true;
	}
}
