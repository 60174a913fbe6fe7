/*
 * Runs on its own thread and checks connectivity, then reports a single result to the caller
 * through success(null) or failure(code, message). First the device connection is checked through
 * ConnectionUtil; if that fails, NOT_CONNECTED is reported. With server testing enabled, a small
 * image is requested from the common server, and each failed attempt is followed by a request to
 * m.google.com. This tells apart a server problem (SEVER_ISSUE) from having no internet at all
 * (NOT_CONNECTED).
 */
package com.elrezo.android.network;

import android.content.Context;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ConnectionUtil;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.check.PIASettingsManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ConnectivityTester extends Thread 
{
	private ServiceCaller<Object> _caller;
	private Context _context;
	private boolean _testServer;
	private static final String LOG_TAG = "ConnectivityTester";
    
    /**
     * Failure codes passed to the caller: 1 means the server never answered but Google did at
     * least once, and 2 means no connection at all.
     */
    public final static Integer SEVER_ISSUE = 1;
	public final static Integer NOT_CONNECTED = 2;
	
	public ConnectivityTester (Context context, ServiceCaller<Object> caller, boolean testServer)
	{
		setContext(context);
		setCaller(caller);
		setTestServer(testServer);
	}
	
	@Override
	public void run()
	{
		ClientLog.i(LOG_TAG, "ConnectivityTester started");
		
		if (ConnectionUtil.isConnected(getContext(), 5, 1000))
		{
			if (_testServer)
			{
				// Counts rounds in which Google also failed; it can pass 2 only in the third
				// round, so NOT_CONNECTED needs all three Google probes to fail. For example, if
				// the server fails three times and Google fails twice and then answers, the count
				// ends at 2 and SEVER_ISSUE is reported.
				int googleReturnFalse = 0;
				for (int i = 0; i < 3; i++)
				{
					if (testServer())
					{
						getCaller().success(null);
						return;
					}
					else
					{
						if (!testGoogle())
						{
							googleReturnFalse++;
							// neither the server nor google answered repeatedly - no internet at all
							if (googleReturnFalse > 2)
							{
								ClientLog.d(LOG_TAG, "ConnectivityTester - No interent (sever + google)");
								getCaller().failure(NOT_CONNECTED, "ConnectivityTester No interent (sever + google)");
								return;
							}
						}
					}
				}
				
				ClientLog.d(LOG_TAG, "ConnectivityTester - No server");
				getCaller().failure(SEVER_ISSUE, "ConnectivityTester No server");
				return;
			}


			// Without server testing, a device connection alone counts as success.
			getCaller().success(null);
		}
		else
		{
			ClientLog.d(LOG_TAG, "ConnectivityTester - No internet (connectivity)");
			getCaller().failure(NOT_CONNECTED, "No internet");
		}
	}
	
	private boolean testGoogle()
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try
		{
			 // Connect and read timeouts are 10 s each, so each probe can block for about 20 s,
			 // and the loop runs up to six probes.
			 setConnectionTimeOut(httpClient);
			 
			 HttpGet requestForTest = new HttpGet("http://m.google.com");
			 
			 HttpResponse response = httpClient.execute(requestForTest);
			 
			 if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			 {
				ClientLog.d(LOG_TAG, "ConnectivityTester check google - ok");
				return true;
			 }
		}
		catch (Exception e)
		{
			
		}

		finally
		{
			// Runs on every path, including the early return, so the client's connections are
			// released.
			httpClient.getConnectionManager().shutdown();
		}

		// Reached on a non-200 status or on any exception, such as a timeout, which the empty
		// catch turns into a plain failure.
		ClientLog.d(LOG_TAG, "ConnectivityTester check google - no google");
		return false;
	}
	
	private boolean testServer()
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try
		{
			 setConnectionTimeOut(httpClient);
			 
			 // Builds the request from the common server address and the user agent from the
			 // settings manager.
			 HttpGet getMethod = NetworkManager.createGetRequest(LoginManager.commonServer + "/images/dot_trans.gif", PIASettingsManager.getInstance().getUserAgent(getContext()));

			 
			 HttpResponse response = httpClient.execute(getMethod);
			 
			 if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			 {
				ClientLog.d(LOG_TAG, "ConnectivityTester check server - ok");
				return true;
			 }
			 
			 
		}
		catch (Exception e)
		{
			
		}
		
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}

		ClientLog.d(LOG_TAG, "ConnectivityTester check server - no server");
		return false;
	}
	
	public void setContext(Context context)
	{
		_context = context;
	}
	
	public Context getContext()
	{
		return _context;
	}
	
	public void setCaller(ServiceCaller<Object>  caller)
	{
		_caller = caller;
	}
	
	public void setTestServer(boolean testServer)
	{
		_testServer = testServer;
	}
	
	public ServiceCaller<Object>  getCaller()
	{
		return _caller;
	}

	private void setConnectionTimeOut(DefaultHttpClient httpClient)
	{
		// The client's own parameter object is changed in place, then set back on the client.
		HttpParams httpParameters = httpClient.getParams();

		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		httpClient.setParams(httpParameters);
	}

	

}
