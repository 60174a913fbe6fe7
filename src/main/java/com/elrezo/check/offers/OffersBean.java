/*
 * Serializable model of a tabbed offers screen: tab bar settings, the list of tabs, a screen
 * title, a tracking id and a list of offer ids. The SAX handler fills it while parsing, and the
 * activity receives it as a serializable Intent extra. equals and hashCode cover all five fields,
 * treating two nulls as equal.
 */
package com.elrezo.check.offers;

import java.io.Serializable;
import java.util.List;

public class OffersBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Combines the five fields with multiplier 31, with each null adding 0. These are the same
	 * fields that equals compares.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_offerIds == null) ? 0 : _offerIds.hashCode());
		result = prime * result
				+ ((_screenTitle == null) ? 0 : _screenTitle.hashCode());
		result = prime * result
				+ ((_tabsData == null) ? 0 : _tabsData.hashCode());
		result = prime * result
				+ ((_tabsList == null) ? 0 : _tabsList.hashCode());
		result = prime * result
				+ ((_trackingId == null) ? 0 : _trackingId.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance never equals an OffersBean.
		if (getClass() != obj.getClass())
			return false;
		OffersBean other = (OffersBean) obj;
		if (_offerIds == null) {
			if (other._offerIds != null)
				return false;
		} else if (!_offerIds.equals(other._offerIds))
			return false;
		if (_screenTitle == null) {
			if (other._screenTitle != null)
				return false;
		} else if (!_screenTitle.equals(other._screenTitle))
			return false;
		if (_tabsData == null) {
			if (other._tabsData != null)
				return false;
		} else if (!_tabsData.equals(other._tabsData))
			return false;
		if (_tabsList == null) {
			if (other._tabsList != null)
				return false;
		} else if (!_tabsList.equals(other._tabsList))
			return false;
		if (_trackingId == null) {
			if (other._trackingId != null)
				return false;
		} else if (!_trackingId.equals(other._trackingId))
			return false;
		return true;
	}


	public TabsData getTabsData() {
		return _tabsData;
	}

	public void setTabsData(TabsData value) {
		this._tabsData = value;
	}

	public List<Tab> getTabsList() {
		return _tabsList;
	}

	public void setTabsList(List<Tab> value) {
		this._tabsList = value;
	}

	public void setScreenTitle(String screenTitle) {
		this._screenTitle = screenTitle;
	}

	public String getScreenTitle() {
		return _screenTitle;
	}


	/**
	 * Prints only the tabs data, the tab list and the screen title; trackingId and offerIds are
	 * left out.
	 */
	@Override
	public String toString() {
		return "SegmentedOffersList [_tabsData=" + _tabsData + ", _tabsList="
				+ _tabsList + ", _screenTitle=" + _screenTitle + "]";
	}		

	public Long getTrackingId() {
		return _trackingId;
	}

	public void setTrackingId(Long value) {
		this._trackingId = value;
	}

	public List<String> getOfferIds() {
		return _offerIds;
	}

	public void setOfferIds(List<String> values) {
		this._offerIds = values;
	}

	private TabsData _tabsData;
	private List<Tab> _tabsList;	
	private String _screenTitle;
	/**
	 * Boxed, so it may be null; the activity sends a null id as 0.
	 */
	private Long _trackingId;
	private List<String> _offerIds;

	/**
	 * True only when both lists have at least one entry. Both lists must already be set, since
	 * neither is checked for null here.
	 */
	public boolean hasOffers() {
		return !getOfferIds().isEmpty() && !_tabsList.isEmpty();
	}
}
