/*
 * Wraps the list of prepay state items. The list is null until set and is stored by reference, so
 * later changes to it show through.
 */
package com.elrezo.check.landmine.prepaystate;

import java.util.List;

public class PrePayStateDataBean {
	
	private List<PrePayStateItemBean> _prePayStateItems;

	public List<PrePayStateItemBean> getPrePayStateItems() {
		return _prePayStateItems;
	}

	public void setPrePayStateItems(List<PrePayStateItemBean> prePayStateItems) {
		_prePayStateItems = prePayStateItems;
	}
	
	

}
