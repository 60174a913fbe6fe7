package com.elrezo.check.services.backgroundTasksExecution;

/**
 * 
 * this class should be returned when you have a failure in a task
 *
 */
public class FailureTaskResult extends TaskResult
{

	/**
	 * Passed with _data to ServiceCaller.failure by apply.
	 */
	String _description;
	
	public FailureTaskResult(Object data, String description)
	{
		_data = data;
		_description = description;
	}
}
