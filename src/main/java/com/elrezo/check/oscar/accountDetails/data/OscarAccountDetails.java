/*
 * Top-level result of parsing account details: a title, an optional subtitle, a list of button
 * configurations and the bill details. The SAX handler creates it when the account-details element
 * opens and attaches the bill details and buttons as their elements close, so either stays null if
 * its element is absent. Equality and hashing cover all four fields, delegating to BillDetails and
 * to the list's own equals.
 */
package com.elrezo.check.oscar.accountDetails.data;

import com.elrezo.check.landmine.ButtonConfiguration;

import java.io.Serializable;
import java.util.List;

public class OscarAccountDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _title;
	/**
	 * Stores the list that is passed in, not a copy, so later changes the caller makes to that
	 * list show through getButtons and equals.
	 */
	private List<ButtonConfiguration> _buttons;
	private BillDetails _billDetails;
	private String _subTitle;

	public String getTitle() {
		return _title;
	}

	void setTitle(String title) {
		_title = title;
	}

	public List<ButtonConfiguration> getButtons() {
		return _buttons;
	}

	void setButtons(List<ButtonConfiguration> buttons) {
		_buttons = buttons;
	}

	public BillDetails getBillDetails() {
		return _billDetails;
	}

	void setBillDetails(BillDetails billDetails) {
		_billDetails = billDetails;
	}

	public String getSubTitle() {
		return _subTitle;
	}

	/**
	 * Unlike the other setters this one is public, so code outside this package can also change
	 * the subtitle.
	 */
	public void setSubTitle(String subTitle) {
		_subTitle = subTitle;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_billDetails == null) ? 0 : _billDetails.hashCode());
		result = prime * result + ((_buttons == null) ? 0 : _buttons.hashCode());
		result = prime * result + ((_subTitle == null) ? 0 : _subTitle.hashCode());
		result = prime * result + ((_title == null) ? 0 : _title.hashCode());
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
		OscarAccountDetails other = (OscarAccountDetails) obj;
		if (_billDetails == null) {
			if (other._billDetails != null)
				return false;
		} else if (!_billDetails.equals(other._billDetails))
			return false;
		if (_buttons == null) {
			if (other._buttons != null)
				return false;
		} else if (!_buttons.equals(other._buttons))
			return false;
		if (_subTitle == null) {
			if (other._subTitle != null)
				return false;
		} else if (!_subTitle.equals(other._subTitle))
			return false;
		if (_title == null) {
			if (other._title != null)
				return false;
		} else if (!_title.equals(other._title))
			return false;
		return true;
	}

}
