/*
 * Fixed-size worker pool: startUp starts the given number of threads, all running this object's
 * run loop, which take jobs in order from one shared AndroidBlockingQueue and run them. Network
 * jobs get their URL in the log name, and on the foreground task their blocking time is logged as
 * well. shutdown interrupts every thread and then calls the shutdown hook.
 */
package com.elrezo.android;

import com.elrezo.android.network.RunUrlJob;
import com.elrezo.android.util.Stopper;

public class AndroidTask implements Runnable{

	private static final String LOG_TAG = "AndroidTask"; 
	
	/** Action source blocking queue:*/
	private AndroidBlockingQueue _inQueue;
	
	/**
	 * Null until startUp. startUp treats non-null as already started, and shutdown never resets
	 * it, so a task can start at most once.
	 */
	private Thread[] _threadPool;
	
	/** Number of threads of this task.*/
	private int _totalThreads;
	
	private String _name;
	
	
	/*************************************************************
	 * Constructors & Initialization.							 *
	 *************************************************************/
	
	public AndroidTask(AndroidBlockingQueue inQueue, int totalThreads, String name){
		setInQueue(inQueue);
		setTotalThreads(totalThreads);
		setName(name);
	}

	/**
	 * Builds a private queue; callers submit jobs through getInQueue().put.
	 */
	public AndroidTask(int totalThreads,String name){
		this(new AndroidBlockingQueue(), totalThreads, name);
	}
	

	
	/**
	 * Worker loop: takes jobs from the queue and runs them until interrupted.
	 */
	public final void run(){
		boolean isFinish = false;
		Runnable job;
		while(!isFinish){
			try{
				// The blocking take is where an interrupt ends this worker; any other Throwable is
				// logged below and the loop goes on to the next job.
				job = getInQueue().take();
				String jobName = "not network";
				Stopper stopper = new Stopper().start();

				if (job instanceof RunUrlJob) {
					RunUrlJob netJob = (RunUrlJob) job;

					if (isForeGroundTask()) {
						netJob.logBlockingTime();
					}
					jobName = "network job " + netJob.getUrl();
				}

				ClientLog.d(LOG_TAG,
						getThread().getName() + " running "+ jobName);

				job.run();

				// Timing is logged for each network job, and for every job when this is the
				// foreground task.
				if (job instanceof RunUrlJob || isForeGroundTask()) {
					ClientLog.perf(jobName, stopper.elapsedTime(), jobName, isForeGroundTask());
				}

			} catch (InterruptedException intExp){
				isFinish = true;
			} catch (Throwable t){
				ClientLog.e(LOG_TAG,"Error! "+t.getClass().getName(),t);
			}
		}
	}
	
	
	/**
	 * Exact, case-sensitive match on the task name.
	 */
	public boolean isForeGroundTask() {
		return "Foreground Task".equals(getName());
	}


	/**
	 * Initialize the task.
	 */
	public final void startUp(){
		if (getThreadPool() != null){
			throw new RuntimeException("Attempt to initiate task '"+this.getName()+"' that have already initiated");
		}
		createTaskThreads(getTotalThreads());
		taskStartUp();
	}
	
	/**
	 * Terminate the task.
	 */
	public final void shutdown(){
		destroyTaskThreads();
		taskShutdown();
	}

	
	
	protected void taskStartUp(){
		/*Do nothing.*/
	}
	
	protected void taskShutdown(){
		/*Do nothing.*/
	}

	
	private void createTaskThreads(int totalThreads){
		setThreadPool(new Thread[totalThreads]);
		for (int i=0; i<totalThreads; i++){
			// For example, task "Foreground Task" with i = 0 gives "Check For Android - Foreground
			// Task [0]".
			String threadName = "Check For Android - "+getName()+" ["+i+"]";
			getThreadPool()[i] = new Thread(this, threadName);
			getThreadPool()[i].start();
		}
	}
	
	
	/**
	 * startUp must have run first, since the array is read directly. A thread interrupted while
	 * running a job can only be stopped by a later take that has to wait on an empty queue.
	 */
	private void destroyTaskThreads(){
		for (int i=0; i<getThreadPool().length;i++){
			getThreadPool()[i].interrupt();
		}
	}
	
	public String toString(){
		return "Task ["+getThreadName()+"]";
	}
	
	/*************************************************************
	 * Getters & Setters											*
	 *************************************************************/
	public AndroidBlockingQueue getInQueue() {
		return _inQueue;
	}





	private void setInQueue(AndroidBlockingQueue inQueue) {
		if (inQueue == null){
			throw new IllegalArgumentException("null input queue isn't allowed");
		}
		_inQueue = inQueue;
	}

	/**
	 * Names the calling thread, not a pool thread, so toString differs by caller.
	 */
	protected String getThreadName(){
		return getThread().getName();
	}
	
	private Thread getThread(){
		return Thread.currentThread();	
	}

	
	private Thread[] getThreadPool() {
		return _threadPool;
	}


	private void setThreadPool(Thread[] threadPool) {
		this._threadPool = threadPool;
	}


	public String getName() {
		return _name;
	}


	public int getTotalThreads() {
		return _totalThreads;
	}


	private void setTotalThreads(int totalThreads) {
		this._totalThreads = totalThreads;
	}


	private void setName(String name) {
		this._name = name;
	}

	
	
	
}
