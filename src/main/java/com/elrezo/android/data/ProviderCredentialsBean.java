package com.elrezo.android.data;

import com.elrezo.check.data.NoBotProductsTypesBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The labels of a provider's sign-in fields, and the product types it offers for bills added
 * without credentials. An id of -1 means no provider.
 */
public class ProviderCredentialsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _name;
	private String _groupName;
	private int _id;
	private String _usernameLabel;
	private String _passwordLabel;
	private String _input1Label;
	private String _input2Label;
	private boolean _postAddAction;
	private List<NoBotProductsTypesBean> _products = new ArrayList<NoBotProductsTypesBean>();

	public ProviderCredentialsBean(ProviderBean providerBean) {
		this(providerBean.getName(), null, providerBean.getId(), providerBean.getUsernameLabel(),
				providerBean.getPasswordLabel(), providerBean.getCustom1Label(),
				providerBean.getCustom2Label(), false);
	}

	public ProviderCredentialsBean(String name, String groupName, int providerID, String usernameLabel,
			String passwordLabel, String input1Label, String input2Label, boolean postAddAction) {
		_name = name;
		_groupName = groupName;
		_id = providerID;
		_usernameLabel = usernameLabel;
		_passwordLabel = passwordLabel;
		_input1Label = input1Label;
		_input2Label = input2Label;
		_postAddAction = postAddAction;
	}

	public String getName() {
		return _name;
	}

	public int getId() {
		return _id;
	}

	public String getUsernameLabel() {
		return _usernameLabel;
	}

	public String getPasswordLabel() {
		return _passwordLabel;
	}

	public String getInput1Label() {
		return _input1Label;
	}

	public String getInput2Label() {
		return _input2Label;
	}

	/**
	 * True when the provider needs more configuration after the account is added.
	 */
	public boolean isPostAddAction() {
		return _postAddAction;
	}

	public List<NoBotProductsTypesBean> getProducts() {
		return _products;
	}

	public void setProducts(List<NoBotProductsTypesBean> products) {
		this._products = products;
	}
}
