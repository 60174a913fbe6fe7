package com.elrezo.check.data.accounts;

import com.elrezo.check.accounts.data.Category;
import com.elrezo.check.accounts.data.LinkStatus;
import com.elrezo.check.accounts.data.Type;

import java.io.Serializable;
import java.util.List;

/**
 * The Class AccountBean.
 * 
 * Holds each single account data
 */
public class AccountBean implements Serializable {

	/** Auto generated Serial Version UID. */
	private static final long serialVersionUID = 2L;

	/** The account id. */
	private String _accountID;

	/** The display name. */
	private String _displayName;

	/** The provider name. */
	private String _providerName;

	/** The description. */
	private String _description;

	/** The category. */
	private Category _category;

	/** Link status enumerator. */
	private LinkStatus _linkStatus;

	/** A list of sub accounts. */
	private List<SubAccountBean> _subAccounts;

	/** The account type. */
	private Type _type;

	private StatusBean _statusBean;

	private boolean _statusOk;

	/**
	 * isRefreshing, errorLevel, statusColor and statusText are part of equals and hashCode. Two
	 * beans for the same account differ while their UI state differs.
	 */
	private boolean isRefreshing;

	private String errorLevel;

	private String statusColor;

	private String statusText;

	/**
	 * Gets the account id.
	 * 
	 * @return the account id
	 */
	public String getAccountID() {
		return _accountID;
	}

	/**
	 * Sets the account id.
	 * 
	 * @param accountId
	 *            the new account id
	 */
	public void setAccountID(final String accountId) {
		this._accountID = accountId;
	}

	/**
	 * Gets the display name.
	 * 
	 * @return the display name
	 */
	public String getDisplayName() {
		return _displayName;
	}

	/**
	 * Sets the display name.
	 * 
	 * @param displayName
	 *            the new display name
	 */
	public void setDisplayName(final String displayName) {
		this._displayName = displayName;
	}

	/**
	 * Gets the provider name.
	 * 
	 * @return the provider name
	 */
	public String getProviderName() {
		return _providerName;
	}

	/**
	 * Sets the provider name.
	 * 
	 * @param providerName
	 *            the new provider name
	 */
	public void setProviderName(final String providerName) {
		this._providerName = providerName;
	}

	/**
	 * Gets the description.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return _description;
	}

	/**
	 * Sets the description.
	 * 
	 * @param description
	 *            the new description
	 */
	public void setDescription(final String description) {
		this._description = description;
	}

	/**
	 * Gets the category.
	 * 
	 * @return the category
	 */
	public Category getCategory() {
		return _category;
	}

	/**
	 * Sets the category.
	 * 
	 * @param category
	 *            the new category
	 */
	public void setCategory(final Category category) {
		this._category = category;
	}

	/**
	 * Sets the refreshing state.
	 * 
	 * @param isRefreshing
	 *            true/false
	 */
	public void setRefreshing(final boolean isRefreshing) {
		// Changing this or any other field after the bean is used as a hash key or set member
		// changes its hash, and the entry can no longer be found.
		this.isRefreshing = isRefreshing;
	}

	/**
	 * Checks if is refreshing.
	 * 
	 * @return true, if is refreshing
	 */
	public boolean isRefreshing() {
		return isRefreshing;
	}

	/**
	 * Sets the error level.
	 * 
	 * @param errorLevel
	 *            the error level
	 */
	public void setErrorLevel(final String errorLevel) {
		this.errorLevel = errorLevel;
	}

	/**
	 * Gets the error level.
	 * 
	 * @return the error level
	 */
	public String getErrorLevel() {
		return errorLevel;
	}

	/**
	 * Gets the sub accounts.
	 * 
	 * @return the sub accounts
	 */
	public List<SubAccountBean> getSubAccounts() {
		return _subAccounts;
	}

	/**
	 * Sets the sub accounts.
	 * 
	 * @param subAccounts
	 *            the new sub accounts
	 */
	public void setSubAccounts(final List<SubAccountBean> subAccounts) {
		// Keeps the given list reference, so later changes to it show up here and in equals.
		this._subAccounts = subAccounts;
	}

	/**
	 * Checks if is status ok.
	 * 
	 * @return true, if is status ok
	 */
	public boolean isStatusOk() {
		return _statusOk;
	}

	/**
	 * Sets the status ok.
	 * 
	 * @param _statusOk
	 *            the new status ok
	 */
	public void setStatusOk(final boolean _statusOk) {
		this._statusOk = _statusOk;
	}

	/**
	 * Gets the status color.
	 * 
	 * @return the status color
	 */
	public String getStatusColor() {
		return statusColor;
	}

	/**
	 * Sets the status color.
	 * 
	 * @param _color
	 *            the new status color
	 */
	public void setStatusColor(final String _color) {
		this.statusColor = _color;
	}

	/**
	 * Gets the status text.
	 * 
	 * @return the status text
	 */
	public String getStatusText() {
		return statusText;
	}

	/**
	 * Sets the status text.
	 * 
	 * @param _text
	 *            the new status text
	 */
	public void setStatusText(final String _text) {
		this.statusText = _text;
	}

	/**
	 * Gets the status bean.
	 * 
	 * @return the status bean
	 */
	public StatusBean getStatusBean() {
		return _statusBean;
	}

	/**
	 * Sets the status bean.
	 * 
	 * @param _statusBean
	 *            the new status bean
	 */
	public void setStatusBean(final StatusBean _statusBean) {
		this._statusBean = _statusBean;
	}

	/**
	 * Gets the link status.
	 * 
	 * @return the link status
	 */
	public LinkStatus getLinkStatus() {
		return _linkStatus;
	}

	/**
	 * Sets the link status.
	 * 
	 * @param _linkStatus
	 *            the new link status
	 */
	public void setLinkStatus(final LinkStatus _linkStatus) {
		this._linkStatus = _linkStatus;
	}

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public Type getType() {
		return _type;
	}

	/**
	 * Sets the type.
	 * 
	 * @param type
	 *            the new type
	 */
	public void setType(Type type) {
		this._type = type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Must cover exactly the fields equals compares, or equal beans could hash differently.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_accountID == null) ? 0 : _accountID.hashCode());
		result = prime * result
				+ ((_category == null) ? 0 : _category.hashCode());
		result = prime * result
				+ ((_description == null) ? 0 : _description.hashCode());
		result = prime * result
				+ ((_displayName == null) ? 0 : _displayName.hashCode());
		result = prime * result
				+ ((_linkStatus == null) ? 0 : _linkStatus.hashCode());
		result = prime * result
				+ ((_providerName == null) ? 0 : _providerName.hashCode());
		result = prime * result
				+ ((_statusBean == null) ? 0 : _statusBean.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (_statusOk ? 1231 : 1237);
		result = prime * result
				+ ((_subAccounts == null) ? 0 : _subAccounts.hashCode());
		result = prime * result + ((_type == null) ? 0 : _type.hashCode());
		result = prime * result
				+ ((errorLevel == null) ? 0 : errorLevel.hashCode());
		result = prime * result + (isRefreshing ? 1231 : 1237);
		result = prime * result
				+ ((statusColor == null) ? 0 : statusColor.hashCode());
		result = prime * result
				+ ((statusText == null) ? 0 : statusText.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass is used rather than instanceof, so a subclass instance never equals an
		// AccountBean.
		if (getClass() != obj.getClass())
			return false;
		AccountBean other = (AccountBean) obj;
		if (_accountID == null) {
			if (other._accountID != null)
				return false;
		} else if (!_accountID.equals(other._accountID))
			return false;
		// Category, link status and type are compared by reference.
		if (_category != other._category)
			return false;
		if (_description == null) {
			if (other._description != null)
				return false;
		} else if (!_description.equals(other._description))
			return false;
		if (_displayName == null) {
			if (other._displayName != null)
				return false;
		} else if (!_displayName.equals(other._displayName))
			return false;
		if (_linkStatus != other._linkStatus)
			return false;
		if (_providerName == null) {
			if (other._providerName != null)
				return false;
		} else if (!_providerName.equals(other._providerName))
			return false;
		if (_statusBean == null) {
			if (other._statusBean != null)
				return false;
		} else if (!_statusBean.equals(other._statusBean))
			return false;
		if (_statusOk != other._statusOk)
			return false;
		// List.equals is order-sensitive, so the same sub accounts in another order are not equal.
		if (_subAccounts == null) {
			if (other._subAccounts != null)
				return false;
		} else if (!_subAccounts.equals(other._subAccounts))
			return false;
		if (_type != other._type)
			return false;
		if (errorLevel == null) {
			if (other.errorLevel != null)
				return false;
		} else if (!errorLevel.equals(other.errorLevel))
			return false;
		if (isRefreshing != other.isRefreshing)
			return false;
		if (statusColor == null) {
			if (other.statusColor != null)
				return false;
		} else if (!statusColor.equals(other.statusColor))
			return false;
		if (statusText == null) {
			if (other.statusText != null)
				return false;
		} else if (!statusText.equals(other.statusText))
			return false;
		return true;
	}
}
