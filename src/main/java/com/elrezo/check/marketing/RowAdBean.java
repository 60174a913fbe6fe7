/*
 * Serializable description of an ad row: its text or HTML content, title, landing page,
 * click-interrupt value, test name and a Position. Equality and hashing cover every instance field
 * except the tracking id, so two rows differing only in tracking id count as equal and collapse
 * together in hash-based collections.
 */
package com.elrezo.check.marketing;

import java.io.Serializable;

public class RowAdBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Landing page takes part in equality, unlike the tracking id.
	 */
	private String _landingPage;
	private String _component;
	private String _name;
	/**
	 * Written by setClickInterrupt and read by getRowClickInterrupt; the two accessor names
	 * differ.
	 */
	private String _rowClickInterrupt;
	private String _rowHtml;
	private String _rowText;
    private String _trackingId;
    /**
     * Test name is part of equality, so the same row under two different tests compares unequal.
     */
    private String _testName;    
    private String _titleText;
    
    /**
     * Declared with static type Object although the values are strings; code that needs a String
     * must cast.
     */
    public static final Object PAY_ANY_ONE_TEST_A = "showLocalTestA";
    public static final Object PAY_ANY_ONE_TEST_B = "showLocalTestB";
    
	/**
	 * May stay null when never set; equals and hashCode both handle that case.
	 */
	private Position _rowPosition;
	
	
	
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		this._name = name;
	}
	public String getComponent() {
		return _component;
	}
	public void setComponent(String component) {
		_component = component;
	}
	
	public String getLandingPage() {
		return _landingPage;
	}
	
	public void setLandingPage(String landingPage) {
		_landingPage = landingPage;
	}
	
	
	public void setClickInterrupt(String rowClickInterrupt) {
		_rowClickInterrupt = rowClickInterrupt;
	}
	
	public void setRowHtml(String rowHtml) {
		_rowHtml = rowHtml;
	}
	
	public String getRowClickInterrupt() {
		return _rowClickInterrupt;
	}
	
	public String getRowHtml() {
		return _rowHtml;
	}
	
	public Position getRowPosition() {
		return _rowPosition;
	}
	
	public void setRowPosition(Position position) {
		_rowPosition = position;
	}
	
	public String getRowText() {
		return _rowText;
	}
	
	public void setRowText(String rowText) {
		_rowText = rowText;
	}
	
	public String getTrackingId() {
		return _trackingId;
	}

	public void setTrackingId(String trackingId) {
		_trackingId = trackingId;
	}
	public String getTestName() {
		return _testName;
	}
	public void setTestName(String testName) {
		_testName = testName;
	}
	public String getTitleText() {
		return _titleText;
	}
	public void setTitleText(String titleText) {
		_titleText = titleText;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_component == null) ? 0 : _component.hashCode());
		result = prime * result
				+ ((_landingPage == null) ? 0 : _landingPage.hashCode());
		result = prime * result + ((_name == null) ? 0 : _name.hashCode());
		result = prime
				* result
				+ ((_rowClickInterrupt == null) ? 0 : _rowClickInterrupt
						.hashCode());
		result = prime * result
				+ ((_rowHtml == null) ? 0 : _rowHtml.hashCode());
		result = prime * result
				+ ((_rowPosition == null) ? 0 : _rowPosition.hashCode());
		result = prime * result
				+ ((_rowText == null) ? 0 : _rowText.hashCode());
		result = prime * result
				+ ((_testName == null) ? 0 : _testName.hashCode());
		result = prime * result
				+ ((_titleText == null) ? 0 : _titleText.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass())
			return false;
		RowAdBean other = (RowAdBean) obj;
		if (_component == null) {
			if (other._component != null)
				return false;
		} else if (!_component.equals(other._component))
			return false;
		if (_landingPage == null) {
			if (other._landingPage != null)
				return false;
		} else if (!_landingPage.equals(other._landingPage))
			return false;
		if (_name == null) {
			if (other._name != null)
				return false;
		} else if (!_name.equals(other._name))
			return false;
		if (_rowClickInterrupt == null) {
			if (other._rowClickInterrupt != null)
				return false;
		} else if (!_rowClickInterrupt.equals(other._rowClickInterrupt))
			return false;
		if (_rowHtml == null) {
			if (other._rowHtml != null)
				return false;
		} else if (!_rowHtml.equals(other._rowHtml))
			return false;
		if (_rowPosition != other._rowPosition)
			return false;
		if (_rowText == null) {
			if (other._rowText != null)
				return false;
		} else if (!_rowText.equals(other._rowText))
			return false;
		if (_testName == null) {
			if (other._testName != null)
				return false;
		} else if (!_testName.equals(other._testName))
			return false;
		if (_titleText == null) {
			if (other._titleText != null)
				return false;
		} else if (!_titleText.equals(other._titleText))
			return false;
		return true;
	}
	
	
	
	

}
