package com.elrezo.android.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Bean for all accounts grouped under the same account group heading. For example, if an institute named "Bank" has two accounts,
 * each of them will have its own AccountFeed. If another institute named "Chase" has an account with Bank's group name, this account will add to Account Feed group under banks.
 *
 */
public class AccountFeed implements Serializable{

	/**
	 * The feed list and its elements are serialized with this object, so Feed has to be
	 * serializable as well.
	 */
	private static final long serialVersionUID = 1L;
	
	private String _accountID;
	private String _providerName;
	private String _description;
	/**
	 * Stays null until the first addFeed call, so getFeeds can return null.
	 */
	private List<Feed> _feeds;
	private String _groupName;
	private String _logoID;
	private String _logoPath;
	
	/**
	 * The list is created on the first add; no duplicate check is made, and feeds keep the order
	 * they were added in.
	 */
	public void addFeed(Feed feed){
		
		if (null == this.getFeeds()){
			this.setFeeds(new ArrayList<Feed>());
		}
		
		this.getFeeds().add(feed);
	}

	/**
	 * @return the list of feeds held in the account feed
	 */
	public List<Feed> getFeeds() {
		return _feeds;
	}

	/**
	 * @param feeds the list of feeds held in the account feed
	 */
	private void setFeeds(List<Feed> feeds) {
		this._feeds = feeds;
	}

	/**
	 * @return the account id
	 */
	public String getAccountID() {
		return _accountID;
	}

	/**
	 * @param accountID the account id
	 */
	public void setAccountID(String accountID) {
		this._accountID = accountID;
	}

	/**
	 * @return the provider name
	 */
	public String getProviderName() {
		return _providerName;
	}

	/**
	 * @param providerName the provider name
	 */
	public void setProviderName(String providerName) {
		this._providerName = providerName;
	}

	/**
	 * @return the account description
	 */
	public String getDescription() {
		return _description;
	}

	/**
	 * @param description the account description
	 */
	public void setDescription(String description) {
		this._description = description;
	}

	public String getGroupName() {
		return _groupName;
	}

	public void setGroupName(String groupName) {
		this._groupName = groupName;
	}

	/**
	 * @return the id of the account feed's logo
	 */
	public String getLogoID() {
		return _logoID;
	}

	/**
	 * @param logoID the id of the account feed's logo 
	 */
	public void setLogoID(String logoID) {
		this._logoID = logoID;
	}

	/**
	 * @return the path to the logo of the account feed
	 */
	public String getLogoPath() {
		return _logoPath;
	}

	/**
	 * @param logoPath the path to the logo of the account feed
	 */
	public void setLogoPath(String logoPath) {
		this._logoPath = logoPath;
	}

	@Override
	public String toString() {
		// An unset provider prints as "null", and the feed count is left out while no feed has
		// been added.
		String str = "AccountFeed " + _providerName;
		
		if (null != _feeds){
			str += " , " + _feeds.size() + " feeds";
		}
	
		return str;
	}

	/**
	 * Covers the same seven fields as equals, including the mutable feed list, so calling addFeed
	 * or any setter changes the hash; don't mutate an instance held in a hash-based set or map.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_accountID == null) ? 0 : _accountID.hashCode());
		result = prime * result
				+ ((_description == null) ? 0 : _description.hashCode());
		result = prime * result + ((_feeds == null) ? 0 : _feeds.hashCode());
		result = prime * result
				+ ((_groupName == null) ? 0 : _groupName.hashCode());
		result = prime * result + ((_logoID == null) ? 0 : _logoID.hashCode());
		result = prime * result
				+ ((_logoPath == null) ? 0 : _logoPath.hashCode());
		result = prime * result
				+ ((_providerName != null) ? _providerName.hashCode() : 0);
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
		AccountFeed other = (AccountFeed) obj;
		if (_accountID == null) {
			if (other._accountID != null)
				return false;
		} else if (!_accountID.equals(other._accountID))
			return false;
		if (_description == null) {
			if (other._description != null)
				return false;
		} else if (!_description.equals(other._description))
			return false;
		// A null feed list and an empty one compare unequal.
		if (_feeds == null) {
			if (other._feeds != null)
				return false;
		} else if (!_feeds.equals(other._feeds))
			return false;
		if (_groupName == null) {
			if (other._groupName != null)
				return false;
		} else if (!_groupName.equals(other._groupName))
			return false;
		if (_logoID == null) {
			if (other._logoID != null)
				return false;
		} else if (!_logoID.equals(other._logoID))
			return false;
		if (_logoPath == null) {
			if (other._logoPath != null)
				return false;
		} else if (!_logoPath.equals(other._logoPath))
			return false;
		if (_providerName == null) {
			if (other._providerName != null)
				return false;
		} else if (!_providerName.equals(other._providerName))
			return false;
		return true;
	}
}
