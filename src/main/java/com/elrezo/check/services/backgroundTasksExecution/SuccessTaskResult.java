package com.elrezo.check.services.backgroundTasksExecution;

/**
 * 
 * this class should be returned when you have a success in a task
 *
 */
public class SuccessTaskResult extends TaskResult
{

	/**
	 * apply hands data to ServiceCaller.success, cast to the caller's type.
	 */
	public SuccessTaskResult(Object data)
	{
		_data = data;
	}
}
