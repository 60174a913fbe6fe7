/*
 * A provider list row that also carries the ProviderBean it was built from, so code that handles a
 * row can read that provider back through getProviderBean.
 */
package com.elrezo.check.data.accounts;

import android.graphics.drawable.Drawable;

import com.elrezo.android.activities.ListItemBean;
import com.elrezo.android.data.ProviderBean;

public class ProviderListItemBean extends ListItemBean{
    
    private ProviderBean _providerBean;
    
    public ProviderListItemBean(String name, String minorText, String ID, Drawable icon, int actionType, ProviderBean providerBean){
        
        super(name, minorText, ID, icon, actionType);
        setProviderBean(providerBean);
    }    

    public ProviderBean getProviderBean() {
        return _providerBean;
    }
    
    public void setProviderBean(ProviderBean providerBean){
        _providerBean = providerBean;
    }
}
