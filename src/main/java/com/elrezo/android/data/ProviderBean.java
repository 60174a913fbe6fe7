package com.elrezo.android.data;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A provider (biller, bank or card issuer) an account can be linked at. The credential fields
 * hold the labels of the provider's sign-in fields, not user values.
 */
public class ProviderBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _name;
	private int _id;
	private String _type;
	private String _category;
	private String _usernameLabel;
	private String _passwordLabel;
	private String _custom1Label;
	private String _custom2Label;

	public ProviderBean() {
	}

	public ProviderBean(String name, int id, String type, String category, String usernameLabel,
			String passwordLabel, String custom1Label, String custom2Label) {
		_name = name;
		_id = id;
		_type = type;
		_category = category;
		_usernameLabel = usernameLabel;
		_passwordLabel = passwordLabel;
		_custom1Label = custom1Label;
		_custom2Label = custom2Label;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public int getId() {
		return _id;
	}

	public void setId(int id) {
		this._id = id;
	}

	public String getType() {
		return _type;
	}

	public String getCategory() {
		return _category;
	}

	public String getUsernameLabel() {
		return _usernameLabel;
	}

	public String getPasswordLabel() {
		return _passwordLabel;
	}

	public String getCustom1Label() {
		return _custom1Label;
	}

	public String getCustom2Label() {
		return _custom2Label;
	}

	/**
	 * True when the bean holds all that the credentials screen needs to link an account without
	 * fetching the provider: an id, a name and the user name and password labels.
	 */
	public boolean isValid() {
		return _id > 0 && !TextUtils.isEmpty(_name) && !TextUtils.isEmpty(_usernameLabel)
				&& !TextUtils.isEmpty(_passwordLabel);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_category == null) ? 0 : _category.hashCode());
		result = prime * result + ((_custom1Label == null) ? 0 : _custom1Label.hashCode());
		result = prime * result + ((_custom2Label == null) ? 0 : _custom2Label.hashCode());
		result = prime * result + _id;
		result = prime * result + ((_name == null) ? 0 : _name.hashCode());
		result = prime * result + ((_passwordLabel == null) ? 0 : _passwordLabel.hashCode());
		result = prime * result + ((_type == null) ? 0 : _type.hashCode());
		result = prime * result + ((_usernameLabel == null) ? 0 : _usernameLabel.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProviderBean other = (ProviderBean) obj;
		return _id == other._id && TextUtils.equals(_name, other._name)
				&& TextUtils.equals(_type, other._type)
				&& TextUtils.equals(_category, other._category)
				&& TextUtils.equals(_usernameLabel, other._usernameLabel)
				&& TextUtils.equals(_passwordLabel, other._passwordLabel)
				&& TextUtils.equals(_custom1Label, other._custom1Label)
				&& TextUtils.equals(_custom2Label, other._custom2Label);
	}
}
