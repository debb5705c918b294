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
	 * @param l the maximum time to wait, in milliseconds
	 * @return TIMEOUT_SENTINEL if timeout occur
	 * @throws InterruptedException
	 */
	public synchronized Object poll(long l) throws InterruptedException {
		// TIMEOUT_SENTINEL is returned instead of null because signal queues null as a real
		// element. A limit of 0 or less returns the sentinel at once.
		if (!queue.isEmpty())
			return queue.takeFirst();
		long l1 = System.currentTimeMillis(), l2 = 0;
		for (; l2 < l;) {
			// Waits only for the time still left, so repeated wakeups cannot stretch the total
			// wait.
			wait(l - l2);
			if (!queue.isEmpty())
				return queue.takeFirst();
			l2 = System.currentTimeMillis() - l1;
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
