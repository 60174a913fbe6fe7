/*
 * Narrows getData's return type to the Data type parameter, so callers get typed results.
 */
package com.elrezo.android.data;

public abstract class GenericAbstractSaxhandler<Data> extends AbstractSaxhandler
{
	@Override
	public abstract Data getData();

}
