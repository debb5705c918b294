package com.welrovo.jdbc.mongodb.util;

public class BlockingObjectQueue {
	private static String footprint = "$Revision$";  

	ObjectQueue queue;

	public BlockingObjectQueue() {
		queue = new ObjectQueue();
	}

	/**
	 * The wait is in a loop so a wakeup with an empty queue waits again.
	 */
	public synchronized Object take() throws InterruptedException {
		while (queue.isEmpty())
			wait();
		return queue.takeFirst();
	}

	/**
	 * Takes the first element, waiting up to the given time for one to arrive.
	 * 
	 * @param timeoutMillis the maximum time to wait, in milliseconds
	 * @return TIMEOUT_SENTINEL if timeout occur
	 * @throws InterruptedException
	 */
	public synchronized Object poll(long timeoutMillis) throws InterruptedException {
		// TIMEOUT_SENTINEL is returned instead of null because signal queues null as a real
		// element. A limit of 0 or less returns the sentinel at once.
		if (!queue.isEmpty())
			return queue.takeFirst();
		long start = System.currentTimeMillis(), elapsed = 0;
		for (; elapsed < timeoutMillis;) {
			// Waits only for the time still left, so repeated wakeups cannot stretch the total
			// wait.
			wait(timeoutMillis - elapsed);
			if (!queue.isEmpty())
				return queue.takeFirst();
			elapsed = System.currentTimeMillis() - start;
		}
		return TIMEOUT_SENTINEL;
	}

	public synchronized boolean isEmpty() {
		return queue.isEmpty();
	}

	public synchronized void put(Object obj) {
		queue.addElement(obj);
		// One element wakes one waiter.
		notify();
	}

	public final void signal() {
		put(null);
	}

	public static final Object TIMEOUT_SENTINEL = new Object();

}
