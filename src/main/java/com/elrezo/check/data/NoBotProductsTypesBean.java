/*
 * Describes one product type by name, id, category key and category name, filled through setters.
 * Equality and hashing use all four fields, so two beans match only when every field is equal or
 * null in both. Because it implements Serializable, the bean can travel in Intents and saved
 * state, and it keeps its value identity in sets and maps.
 */
package com.elrezo.check.data;

import java.io.Serializable;

/**
 * A product type ("no-bot") that a provider offers for bills added without credentials.
 */
public class NoBotProductsTypesBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _name;
	private String _id;
	private String _categoryKey;
	private String _categoryName;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public String getCategoryKey() {
		return _categoryKey;
	}

	public void setCategoryKey(String categoryKey) {
		this._categoryKey = categoryKey;
	}

	public String getCategoryName() {
		return _categoryName;
	}

	public void setCategoryName(String categoryName) {
		this._categoryName = categoryName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Fields are folded in the same order that equals checks them, with each null counted as
		// 0, so equal beans always hash alike. With all four fields null the result is 31^4 =
		// 923521.
		result = prime * result + ((_categoryKey == null) ? 0 : _categoryKey.hashCode());
		result = prime * result + ((_categoryName == null) ? 0 : _categoryName.hashCode());
		result = prime * result + ((_id == null) ? 0 : _id.hashCode());
		result = prime * result + ((_name == null) ? 0 : _name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass comparison means a subclass never equals this class, even with identical
		// fields.
		if (getClass() != obj.getClass())
			return false;
		NoBotProductsTypesBean other = (NoBotProductsTypesBean) obj;
		// A single differing field makes the beans unequal, for example the same id with another
		// category name.
		if (_categoryKey == null) {
			if (other._categoryKey != null)
				return false;
		} else if (!_categoryKey.equals(other._categoryKey))
			return false;
		if (_categoryName == null) {
			if (other._categoryName != null)
				return false;
		} else if (!_categoryName.equals(other._categoryName))
			return false;
		if (_id == null) {
			if (other._id != null)
				return false;
		} else if (!_id.equals(other._id))
			return false;
		if (_name == null) {
			if (other._name != null)
				return false;
		} else if (!_name.equals(other._name))
			return false;
		return true;
	}
}
