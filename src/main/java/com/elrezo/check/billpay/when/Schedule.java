/*
 * A WhenOption that adds a posting date; the getter hands back the same Date object the setter
 * stored.
 */
package com.elrezo.check.billpay.when;

import java.util.Date;

public class Schedule extends WhenOption {
	private static final long serialVersionUID = 1L;

	private Date _postingDate;

	public Date getPostingDate() {
		return _postingDate;
	}

	public void setPostingDate(Date postingDate) {
		this._postingDate = postingDate;
	}

}
