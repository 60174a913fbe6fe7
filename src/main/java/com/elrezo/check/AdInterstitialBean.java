/*
 * Plain holder for the settings of an interstitial ad: start URL and its raw-resource form,
 * display duration, back-key support, launch interval, show limit, analytics name and tracking ID.
 * The constructor routes every argument through its setter, and no value is checked or converted
 * anywhere in the class.
 */
package com.elrezo.check;

public class AdInterstitialBean {

	/************************************************************************/
	/***************************** Members **********************************/
	/************************************************************************/
	private String _startUpUrl;
	private String _startUpUrlRawResources;
	private int _duration;
	private boolean _isBackKeySupported;
	/**
	 * Kept as a String, unlike the int duration; nothing here parses it.
	 */
	private String _durationInterupt;
	private int _launchInterval;
	private int _maxTimeShown;
	private String _analyticsName;
	private String _trackingID;
	
	/************************************************************************/
	/******************************* Ctors **********************************/
	/************************************************************************/
	
	public AdInterstitialBean(String startUpUrl,
							  String startUpUrlRawResources,
			 				  boolean isBackKeySupported,
			 				  int duration,
			 				  String durationInterupt,
			 				  int launchInterval,
			 				  int maxTimeShown,
			 				  String analyticsName,
			 				  String trackingID){
		
		// Setters run in a different order from the parameters; each only assigns one field, so
		// the order has no effect.
		setStartUpUrl(startUpUrl);
		setDuration(duration);
		setDurationInterupt(durationInterupt);
		setLaunchInterval(launchInterval);
		setMaxTimeShown(maxTimeShown);
		setAnalyticsName(analyticsName);
		setBackKeySupported(isBackKeySupported);
		setTrackingID(trackingID);
		setStartUpUrlRawResources(startUpUrlRawResources);
		
	}
	
	/************************************************************************/
	/******************************* Methods ********************************/
	/************************************************************************/

	public String getStartUpUrl() {
		return _startUpUrl;
	}

	public void setStartUpUrl(String mStartUpUrl) {
		this._startUpUrl = mStartUpUrl;
	}

	/**
	 * Named getBackKeySupported rather than is..., so callers must use this exact name.
	 */
	public boolean getBackKeySupported() {
		return _isBackKeySupported;
	}

	public void setBackKeySupported(boolean mBackKeySupported) {
		this._isBackKeySupported = mBackKeySupported;
	}

	public int getDuration() {
		return _duration;
	}

	public void setDuration(int mDuration) {
		this._duration = mDuration;
	}

	public String getDurationInterupt() {
		return _durationInterupt;
	}

	public void setDurationInterupt(String durationInterupt) {
		this._durationInterupt = durationInterupt;
	}

	public int getMaxTimeShown() {
		return _maxTimeShown;
	}

	public void setMaxTimeShown(int maxTimeShown) {
		this._maxTimeShown = maxTimeShown;
	}

	public String getAnalyticsName() {
		return _analyticsName;
	}

	public void setAnalyticsName(String analyticsName) {
		this._analyticsName = analyticsName;
	}

	public String getTrackingID() {
		return _trackingID;
	}

	/**
	 * The parameter has the same name as the field, so the this. prefix is what makes the
	 * assignment reach the field.
	 */
	public void setTrackingID(String _trackingID) {
		this._trackingID = _trackingID;
	}

	public int getLaunchInterval() {
		return _launchInterval;
	}

	/**
	 * Same shadowing as above; dropping this. would leave the field at 0.
	 */
	public void setLaunchInterval(int _launchInterval) {
		this._launchInterval = _launchInterval;
	}

	public String getStartUpUrlRawResources() {
		return _startUpUrlRawResources;
	}

	/**
	 * Same shadowing; without this. the field would stay null.
	 */
	public void setStartUpUrlRawResources(String _startUpUrlRawResources) {
		this._startUpUrlRawResources = _startUpUrlRawResources;
	}
}
