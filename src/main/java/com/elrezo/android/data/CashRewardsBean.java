package com.elrezo.android.data;

import java.io.Serializable;
import java.util.List;

/**
 * The cash rewards page as the server sent it, with the ids of the offers it holds.
 */
public class CashRewardsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _html;
	private List<String> _offerIds;

	public String getHtml() {
		return _html;
	}

	public void setHtml(String html) {
		this._html = html;
	}

	public List<String> getOfferIds() {
		return _offerIds;
	}

	public void setOfferIds(List<String> offerIds) {
		this._offerIds = offerIds;
	}

	public boolean hasOffers() {
		return _offerIds != null && !_offerIds.isEmpty();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_html == null) ? 0 : _html.hashCode());
		result = prime * result + ((_offerIds == null) ? 0 : _offerIds.hashCode());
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
		CashRewardsBean other = (CashRewardsBean) obj;
		if (_html == null) {
			if (other._html != null)
				return false;
		} else if (!_html.equals(other._html))
			return false;
		if (_offerIds == null) {
			if (other._offerIds != null)
				return false;
		} else if (!_offerIds.equals(other._offerIds))
			return false;
		return true;
	}
}
