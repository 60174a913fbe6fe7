/*
 * Adds an account ID to the base tile and folds it into equality and hashing on top of every field
 * the base tile compares.
 */
package com.elrezo.check.overview.data.tilesStrip;

public class CreditGuard3Tile extends Tile {

	private static final long serialVersionUID = 1L;
	private String _accountID;

	public String getAccountID() {
		return _accountID;
	}

	public void setAccountID(String accountID) {
		_accountID = accountID;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the base hash, so two tiles with the same base fields but different IDs
		// usually hash apart.
		int result = super.hashCode();
		result = prime * result
				+ ((_accountID == null) ? 0 : _accountID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Tile.equals already returns false for null or a different class, so obj is a non-null
		// CreditGuard3Tile past this point.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		CreditGuard3Tile other = (CreditGuard3Tile) obj;
		if (_accountID == null) {
			if (other._accountID != null)
				return false;
		} else if (!_accountID.equals(other._accountID))
			return false;
		return true;
	}
}
