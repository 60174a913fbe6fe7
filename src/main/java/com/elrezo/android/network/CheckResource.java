/*
 * Pairs an HTTP GET request with a flag recording whether it was authenticated anonymously.
 * Equality and hashing use only the request's URI, so two instances for the same URI count as
 * equal in sets and maps whatever their flags or headers.
 */
package com.elrezo.android.network;

import org.apache.http.client.methods.HttpGet;

public class CheckResource
{
	private HttpGet _httpGet;
	private boolean _authenticatedAnonymously;
	
	public CheckResource(HttpGet httpGet, boolean authenticatedAnonymously) 
	{
		setHttpGet(httpGet);
		setAuthenticatedAnonymously(authenticatedAnonymously);
	}
	
	@Override
	public boolean equals(Object o) 
	{
		if (o != null) 
		{
			if (o instanceof CheckResource) 
			{
				CheckResource checkResource = (CheckResource)o;
				// Only the URI is compared, so the anonymous flag is ignored; both requests must
				// be non-null for this and hashCode to work.
				if (this.getHttpGet().getURI().equals(checkResource.getHttpGet().getURI()))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() 
	{
		return this.getHttpGet().getURI().hashCode();
	}
	
	public HttpGet getHttpGet() 
	{
		return _httpGet;
	}

	private void setHttpGet(HttpGet httpGet) 
	{
		_httpGet = httpGet;
	}

	public boolean isAuthenticatedAnonymously() 
	{
		return _authenticatedAnonymously;
	}

	public void setAuthenticatedAnonymously(boolean authenticatedAnonymously) 
	{
		this._authenticatedAnonymously = authenticatedAnonymously;
	}

	
}
