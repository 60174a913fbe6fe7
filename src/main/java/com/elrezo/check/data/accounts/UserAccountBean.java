/*
 * Holds one account entry as plain strings: its category, display name and description, its
 * provider login and logo details, its account ID, and the status fields error level, status code,
 * status text, message and verify status. UserAccountsSaxHandler creates one instance for each
 * account element and calls every setter. Callers then read the values back through the matching
 * getters. No setter checks or converts its input, so a value the handler never saw stays null
 * here.
 */
package com.elrezo.check.data.accounts;

public class UserAccountBean {
	
	private String category;
	private String displayName;
	private String description;
	
	private String provider;
	private String loginUrl;
	private String defaultLogo;
	/**
	 * Filled from the logo_id element in UserAccountsSaxHandler, because the bean has no separate
	 * logo ID field.
	 */
	private String defaultLogoId;
	private String logoUrl;
	private String logoImageType;
	
	private String accountID;
	
	/**
	 * These four status fields come from hyphenated elements (error-level, status-code,
	 * status-text, message), while the account fields above come from underscore names.
	 */
	private String errorLevel;
	private String statusCode;
	private String statusText;
	private String message;
	
	/**
	 * Filled from the verify-status element, which is also hyphenated.
	 */
	private String verifyStatus;
	

	public void setCategory(String category) {
		this.category = category;
	}
	
	
	public String getCategory() {
		return category;
	}
	
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	
	public String getDisplayName() {
		return displayName;
	}
	
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	
	public String getDescription() {
		return description;
	}
	
	
	public void setProvider(String provider) {
		this.provider = provider;
	}
	
	
	public String getProvider() {
		return provider;
	}
	
	
	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}
	
	
	public String getLoginUrl() {
		return loginUrl;
	}
	
	
	public void setDefaultLogo(String defaultLogo) {
		this.defaultLogo = defaultLogo;
	}
	
	
	public String getDefaultLogo() {
		return defaultLogo;
	}
	
	
	public void setDefaultLogoId(String defaultLogoId) {
		this.defaultLogoId = defaultLogoId;
	}
	
	
	public String getDefaultLogoId() {
		return defaultLogoId;
	}
	
	
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	
	
	public String getLogoUrl() {
		return logoUrl;
	}
	
	
	public void setLogoImageType(String logoImageType) {
		this.logoImageType = logoImageType;
	}
	
	
	public String getLogoImageType() {
		return logoImageType;
	}
	
	
	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}
	
	
	public String getAccountID() {
		return accountID;
	}
	
	
	public void setErrorLevel(String errorLevel) {
		this.errorLevel = errorLevel;
	}
	
	
	public String getErrorLevel() {
		return errorLevel;
	}
	
	
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	
	
	public String getStatusCode() {
		return statusCode;
	}
	
	
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
	
	
	public String getStatusText() {
		return statusText;
	}
	
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	
	public String getMessage() {
		return message;
	}
	
	
	public void setVerifyStatus(String verifyStatus) {
		this.verifyStatus = verifyStatus;
	}
	
	
	public String getVerifyStatus() {
		return verifyStatus;
	}
	
}
