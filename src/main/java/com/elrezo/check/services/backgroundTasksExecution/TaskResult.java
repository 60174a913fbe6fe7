package com.elrezo.check.services.backgroundTasksExecution;

import com.elrezo.android.ServiceCaller;

/**
 * 
 * This class defines reply from a task - The success and fail result is used to determine
 * what method within ServiceCaller will be called. 
 * 
 *
 */

public class TaskResult
{

	protected Object _data;
	private static final String LOG_TAG = TaskResult.class.getSimpleName();
	
	<Data> void apply(ServiceCaller<Data> serviceCaller)
	{
		if (this instanceof SuccessTaskResult)
		{
			serviceCaller.success((Data) _data);
		}
		else if (this instanceof FailureTaskResult)
		{
			serviceCaller.failure(_data, ((FailureTaskResult) this)._description);
		}
		else
		{
			throw new IllegalStateException("Illegal state - not success nor failure");
		}
		
	}
	
	public Object getData()
	{
		return _data;
	}
	
	
	
}
