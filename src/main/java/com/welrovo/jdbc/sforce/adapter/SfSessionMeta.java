/*
 * Loads object descriptions from the server for a session. The global object list is fetched while
 * holding the web service session's lock, filtered, and split into batches. Each batch goes to an
 * SfFetchObjects request, which is given the shared results and errors deques and this object,
 * with its latch, pending counter and executor. With more than one thread the batches run on a
 * fixed pool, and the caller waits on the latch before merging results or raising errors.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.soap.FileProperties;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

class SfSessionMeta {

	final SfSession session;
	final SfWebServiceSession webServiceSession;
	/**
	 * One-shot latch, counted down here when releasing the enqueue hold leaves pendingCount at
	 * zero.
	 */
	final CountDownLatch doneLatch = new CountDownLatch(1);
	final AtomicInteger pendingCount = new AtomicInteger(0);
	ExecutorService executor = null;

	SfSessionMeta(SfSession session, SfWebServiceSession webServiceSession) {
		this.session = session;
		this.webServiceSession = webServiceSession;

	}
	
	/**
	 * Names in hiddenObjects are skipped, and unqueryable names are added to the caller's set so
	 * they are skipped the next time too; if no names remain, no describe calls are made.
	 */
	List<MetadataInfo> getObjectDescriptionsFromServer(
			Set<String> hiddenObjects) throws SfException {
		if (webServiceSession == null)
			throw session.getError().newError(9506);
		FileProperties[] globalObjects;
		synchronized (webServiceSession) {
			globalObjects = webServiceSession.describeGlobal(session);
		}
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < globalObjects.length; ++i) {
			FileProperties object = globalObjects[i];
			String name = object.getString("name");
			if (hiddenObjects.contains(name)) {
				if (session.logger.isFinerLoggable())
					session.logger.log(Level.FINER, "Eliminated hidden object: " + name);
				continue;
			}
			if (!object.getBoolean("queryable")) {
				hiddenObjects.add(name);
				if (session.logger.isFinerLoggable())
					session.logger.log(Level.FINER, "Eliminated unqueryable object: " + name);
				continue;
			}
			names.add(name);
		}
		if (names.isEmpty())
			return Collections.<MetadataInfo>emptyList();
		return getObjectDescriptions(names);
	 }

	private List<MetadataInfo> getObjectDescriptions(ArrayList<String> names) throws SfException {
		ConcurrentLinkedDeque<List<MetadataInfo>> results = new ConcurrentLinkedDeque<>();
		ConcurrentLinkedDeque<Exception> errors = new ConcurrentLinkedDeque<Exception>();
		List<SfFetchObjects> requests = new ArrayList<SfFetchObjects>();
		// Example: 250 names with MaxDescribeObjects 100 give batches starting at 0, 100 and 200,
		// with sizes 100, 100 and 50.
		int maxDescribe = session.getOptions().getInteger("MaxDescribeObjects").intValue();
		int sz = names.size();
		// split the object names into batches of at most maxDescribe
		for (int idx = 0;;) {
			int count = Math.min(sz, maxDescribe);
			SfFetchObjects fetchObjects = new SfFetchObjects(this, names,
					idx, count, results, errors);
			requests.add(fetchObjects);
			idx += count;
			sz -= count;
			if (sz <= 0)
				break;
		}
		// Uses at most one thread per batch, so three batches with MetadataThreads 8 use three
		// threads; with one thread or fewer no pool is created and the latch is not awaited.
		int threadCount = Math.min(
				session.getOptions().getInteger("MetadataThreads").intValue(),
				requests.size());
		boolean shutdownExecutor = (threadCount > 1);
		try {
			if (shutdownExecutor)
				executor = Executors.newFixedThreadPool(threadCount);
			// Held while enqueuing, so a batch that finishes before the next is enqueued cannot
			// release the latch.
			pendingCount.incrementAndGet();
			for (SfFetchObjects request : requests)
				request.enqueue();
			if (pendingCount.decrementAndGet() == 0)
				doneLatch.countDown();
			boolean interrupted = false;
			// Keeps waiting after an interrupt and restores the interrupt flag afterwards; a 30
			// minute timeout raises error 12127.
			for (;;) {
				try {
					if (shutdownExecutor
							&& !doneLatch.await(30L, TimeUnit.MINUTES))
						throw ErrorFactory.newException(12127);
					break;
				} catch (InterruptedException ex) {
					interrupted = true;
				}
			}
			if (interrupted)
				Thread.currentThread().interrupt();
		} finally {
			// The executor field is cleared even on failure, so a later call starts without a
			// pool.
			if (executor != null)
				executor.shutdown();
			executor = null;
		}
		// A single error is rethrown as is when it is an SfException and wrapped otherwise;
		// several errors are reported only by their count.
		switch (errors.size()) {
		case 0:
			break;
		case 1:
			Exception e = errors.remove();
			if (e instanceof SfException)
				throw (SfException) e;

			throw ErrorFactory.newException(session.logger, e,
					12125);
		default:
			throw ErrorFactory.newException(session.logger, null,
					12126,
					new Object[] { Integer.valueOf(errors.size()) });
		}
		// Results are merged into the first list taken from the deque, in the order the deque
		// holds them.
		List<MetadataInfo> ret = results.poll();
		for (List<MetadataInfo> result = results.poll(); result != null; result = results
				.poll())
			ret.addAll(result);
		return ret;
	}
	
}
