/*
 * Holds a serializable bundle of segmented offers data: tab data, a tab list, a screen title,
 * offer ids and a tracking id. It has plain getters and setters and value-based equality over all
 * five fields. Any field may be null. equals treats two nulls as matching and hashCode hashes a
 * null as 0, so the two stay consistent.
 */
package com.elrezo.check.offers;

import java.io.Serializable;
import java.util.List;

public class SegmentedOffersList implements Serializable {

	/**
	 * Keep this unchanged unless the serialized form should stop matching instances that were
	 * stored earlier.
	 */
	private static final long serialVersionUID = 1L;
	private TabsData _tabsData;
	private List<Tab> _tabsList;
	private String _screenTitle;
	private List<String> _offerIds;
	private Long _trackingId;
	
	@Override
	public int hashCode() {

		// Folds each field hash into the result (0 when the field is null) after multiplying the
		// running result by 31, so field order matters. With all fields null the result is 31^5 =
		// 28629151. Int overflow wraps, which is harmless for a hash.
		int prime = 31;
		int result = 1;
		result = prime * result + ((_offerIds == null) ? 0 : _offerIds.hashCode());
		result = prime * result + ((_screenTitle == null) ? 0 : _screenTitle.hashCode());
		result = prime * result + ((_tabsData == null) ? 0 : _tabsData.hashCode());
		result = prime * result + ((_tabsList == null) ? 0 : _tabsList.hashCode());
		result = prime * result + ((_trackingId == null) ? 0 : _trackingId.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same runtime class, so a subclass instance never equals a plain
		// SegmentedOffersList, even with identical fields.
		if (getClass() != obj.getClass()) {
			return false;
		}
		SegmentedOffersList other = (SegmentedOffersList) obj;
		if (_offerIds == null) {
			if (other._offerIds != null) {
				return false;
			}
		} else if (!_offerIds.equals(other._offerIds)) {
			return false;
		}
		if (_screenTitle == null) {
			if (other._screenTitle != null) {
				return false;
			}
		} else if (!_screenTitle.equals(other._screenTitle)) {
			return false;
		}
		if (_tabsData == null) {
			if (other._tabsData != null) {
				return false;
			}
		} else if (!_tabsData.equals(other._tabsData)) {
			return false;
		}
		if (_tabsList == null) {
			if (other._tabsList != null) {
				return false;
			}
		} else if (!_tabsList.equals(other._tabsList)) {
			return false;
		}
		if (_trackingId == null) {
			if (other._trackingId != null) {
				return false;
			}
		} else if (!_trackingId.equals(other._trackingId)) {
			return false;
		}
		return true;
	}
	
	public TabsData getTabsData() {
	
		return _tabsData;
	}
	
	public void setTabsData(TabsData tabsData) {
	
		_tabsData = tabsData;
	}
	
	public List<Tab> getTabsList() {
	
		return _tabsList;
	}
	
	public void setTabsList(List<Tab> tabsList) {
	
		_tabsList = tabsList;
	}

	public void setScreenTitle(String screenTitle) {

		_screenTitle = screenTitle;
	}

	public String getScreenTitle() {

		return _screenTitle;
	}

	@Override
	public String toString() {

		// Prints only tabs data, tab list and screen title; offer ids and tracking id do not
		// appear in the string.
		return "SegmentedOffersList [_tabsData=" + _tabsData + ", _tabsList=" + _tabsList + ", _screenTitle="
				+ _screenTitle + "]";
	}

	public Long getTrackingId() {
	
		return _trackingId;
	}

	public void setTrackingId(Long value) {
	
		_trackingId = value;
	}

	public List<String> getOfferIds() {

		return _offerIds;
	}

	public void setOfferIds(List<String> offerIds) {

		_offerIds = offerIds;
	}


}
