/*
 * Unbounded FIFO of Runnables: take blocks while it is empty, and put's notify wakes one thread
 * waiting on this object's monitor.
 */
package com.elrezo.android;

import java.util.Vector;

public class AndroidBlockingQueue{


	protected Vector<Runnable> _queue = new Vector<Runnable>();
	
	public synchronized void put(Runnable item) {
		_queue.addElement(item);
		notify();
	}
	
	public synchronized Runnable take() throws InterruptedException {
		// A loop rather than an if, so a woken thread checks again that the queue is not empty
		// before removing from it.
		while(isEmpty()) {
			wait();
		}
		Runnable item = _queue.elementAt(0);
		_queue.removeElementAt(0);
		return item;
	}
	
	public synchronized boolean isEmpty() {
		return _queue.isEmpty();
	}
	
	public synchronized int size() {
		return _queue.size();
	}
}
