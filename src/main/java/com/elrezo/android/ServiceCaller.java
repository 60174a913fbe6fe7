package com.elrezo.android;

/**
 * 
 * use this class in case you're calling an external webservice and implement
 * each callback method as you wish
 * 
 * 
 * @param <Data>
 *            this is the return type
 */
public abstract class ServiceCaller<Data> {

	/**
	 * implement this method if you want to do something when the webservice
	 * returned a success response
	 * 
	 * @param data
	 *            The object that the service returned
	 */
	public abstract void success(Data data);

	/**
	 * implement this method if you want to do something when the webservice
	 * returned an error response
	 * 
	 * @param data
	 *            The object that the service returned
	 * @param errorMsgFromServer
	 *            The msg from the server
	 */
	public abstract void failure(Object data, String errorMsgFromServer);
}
