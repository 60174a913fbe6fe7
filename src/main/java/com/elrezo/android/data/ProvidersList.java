package com.elrezo.android.data;

import java.util.ArrayList;

/**
 * Providers in the order the server listed them, e.g. the results of a provider search.
 */
public class ProvidersList extends ArrayList<ProviderBean> {

	private static final long serialVersionUID = 1L;

}
