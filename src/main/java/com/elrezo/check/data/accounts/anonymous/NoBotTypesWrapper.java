/*
 * Wraps a list of type beans in one Serializable object so the whole list can travel as a single
 * Intent extra, as AnonymousAccountTypeActivity sends and reads it.
 */
package com.elrezo.check.data.accounts.anonymous;

import com.elrezo.check.data.NoBotProductsTypesBean;

import java.io.Serializable;
import java.util.List;

public class NoBotTypesWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The constructor and the setter store the caller's list reference as is.
     */
    private List<NoBotProductsTypesBean> _types;

    public NoBotTypesWrapper(List<NoBotProductsTypesBean> types) {
	setTypes(types);
    }

    public List<NoBotProductsTypesBean> getTypes() {
	return _types;
    }

    public void setTypes(List<NoBotProductsTypesBean> types) {
	_types = types;
    }

}
