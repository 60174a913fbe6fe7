package com.elrezo.android.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Bean object to hold AccountFeeds inside a FeedGroup. Multiple AccountFeeds might be included in the same FeedGroup, grouped by an AccountFeed's groupName
 *
 */
public class FeedGroup implements Serializable{

	private static final long serialVersionUID = 1L;
	private String _name;
	private List<AccountFeed> _accountFeeds;
	
	/**
	 * The list is created here and its setter is private, so getAccountFeeds and add never see a
	 * null list.
	 */
	public FeedGroup(String name) {
		this.setName(name);
		this.setAccountFeeds(new ArrayList<AccountFeed>());
	}
	
	/**
	 * No duplicate check: the same account feed added twice appears twice, in call order.
	 */
	public void add(AccountFeed accountFeed){
		this.getAccountFeeds().add(accountFeed);
	}

	/**
	 * @return the name of the feed group
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @param name the name of the feed group
	 */
	private void setName(String name) {
		this._name = name;
	}

	
	/**
	 * @return the account feeds included in the group
	 */
	public List<AccountFeed> getAccountFeeds() {
		return _accountFeeds;
	}

	/**
	 * @param accountFeeds the account feeds included in the group
	 */
	private void setAccountFeeds(List<AccountFeed> accountFeeds) {
		this._accountFeeds = accountFeeds;
	}

	@Override
	public String toString() {
		String str = "feed group " + _name;
		
		if (null != _accountFeeds){
			str += " , " + _accountFeeds.size() + " account feeds";
		}
		
		return str;
	}

	/**
	 * The hash includes the mutable account feed list, so add changes it; don't add to a group
	 * held in a hash-based set or map.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_accountFeeds == null) ? 0 : _accountFeeds.hashCode());
		result = prime * result + ((_name != null) ? _name.hashCode() : 0);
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
		FeedGroup other = (FeedGroup) obj;
		if (_accountFeeds == null) {
			if (other._accountFeeds != null)
				return false;
		} else if (!_accountFeeds.equals(other._accountFeeds))
			return false;
		if (_name == null) {
			if (other._name != null)
				return false;
		} else if (!_name.equals(other._name))
			return false;
		return true;
	}
	
	
	
	
}
