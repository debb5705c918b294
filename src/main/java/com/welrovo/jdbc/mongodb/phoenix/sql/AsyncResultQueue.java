/*
 * Hands result blocks from a producer to a consumer through a bounded blocking queue. initResult
 * sizes the queue and block size from session settings and resets the per-result state. run or
 * addObject then enqueue an optional ResultMetaData, navigator blocks stamped with running row
 * offsets, and a final QueryResult that marks the end. Consumers drain through takeResult,
 * takeResultBatch, flushResults or skipToResult, each of which clears hasMore on reaching the
 * terminal QueryResult. Because put and take block, producer and consumer must run on different
 * threads.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.BaseNavigator;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Level;

public class AsyncResultQueue implements Runnable {

	final Session context;
	QueryResult result;
	private ArrayBlockingQueue<Object> queue;
	int queueCapacity;
	/**
	 * Volatile because it may be set from a thread other than the one taking results; it is copied
	 * onto each result handed out.
	 */
	volatile long startTime;
	int blockSize;
	int rowOffset;
	/**
	 * The last ResultMetaData taken from the queue; it is attached to every later block.
	 */
	private ResultMetaData marker;
	boolean hasMore;
	/**
	 * Volatile so the producer side can observe that skipToResult has abandoned the stream.
	 */
	volatile boolean finished;

	/**
	 * True only after takeResult returns a navigator block, and reset at the start of each
	 * takeResult call.
	 */
	private boolean prefetched;

	static final int MODE_DEFAULT = 0;
	static final int MODE_PREFETCH = 1;
	static final int DEFAULT_QUEUE_SIZE = 20;

	AsyncResultQueue(Session context) {
		this.context = context;
	}

	/**
	 * Sets up the queue for a new result. Example: with tempDirOffset 1000 and fetch size 5000,
	 * the fetch size is clamped to 1000, so blockSize is 1000. With maxDepth 0, capacity is
	 * 1000/1000/4 = 0, which is then raised to 1. With tempDirOffset 100000 and fetch size 1000,
	 * capacity is 25, which is capped at 20. A nonzero maxDepth overrides all of this.
	 */
	void initResult(QueryResult result) {

		this.result = result;

		int maxRowsStored = result.getFetchSize();

		// calculate the max size of the block
		if (context.tempDirOffset != 0 && maxRowsStored > context.tempDirOffset) {
			result.setFetchSize(context.tempDirOffset);
		}

		blockSize = result.getFetchSize();

		if (context.maxDepth != 0) {
			maxRowsStored = context.maxDepth;
		} else if (context.tempDirOffset != 0) {
			maxRowsStored = context.tempDirOffset / result.getFetchSize() / 4;

			if (maxRowsStored > DEFAULT_QUEUE_SIZE) {
				maxRowsStored = DEFAULT_QUEUE_SIZE;
			}
		} else {
			maxRowsStored = DEFAULT_QUEUE_SIZE;
		}

		if (maxRowsStored < 1) {
			maxRowsStored = 1;
		}

		// The existing queue is reused only when its capacity already matches.
		if (queue == null || queueCapacity != maxRowsStored) {
			queue = new ArrayBlockingQueue<>(maxRowsStored);
			queueCapacity = maxRowsStored;
		}

		result.batchTask = this;
		this.hasMore = true;
		// Resetting these lets one instance serve successive results.
		this.finished = false;

		this.rowOffset = 0;
	}

	/**
	 * Used to measure the CPU time spent by the thread running run().
	 */
	public static final ThreadMXBean THREAD_MX_BEAN = ManagementFactory.getThreadMXBean();

	@Override
	public void run() {

		long time = THREAD_MX_BEAN.getCurrentThreadCpuTime();

		Thread currentThread = Thread.currentThread();
		String oldName = currentThread.getName();

		AbstractPhoenixDriver mainContext = (AbstractPhoenixDriver) context.getServiceIo().getEntry(0).getFactory();
		// The thread name carries a parse suffix only while run executes, and the finally block
		// restores it.
		currentThread.setName(oldName + "-parse-" + mainContext.getDriver().toLowerCase());

		try {
			QueryResult rows = context.dispatch(result);

			try {
				if (context.logBuilder.isLoggable(Level.FINE)) {
					context.logBuilder.startLogMessage();
					rows.logDetails(context.logBuilder, false);
					context.logBuilder.log(Level.FINE, "AsyncContext.addObject");
				}

				BaseNavigator ne = rows.getNavigator();

				if (ne != null) {
					ne.setRowOffset(rowOffset);
					rowOffset += ne.getSize();
				}

				// This blocks while the queue is full, until a consumer takes an entry.
				queue.put(rows);
			} catch (InterruptedException e) {
				if (context.logBuilder.isLoggable(Level.CONFIG)) {
					context.logBuilder.startLogMessage("Result Put Interrupted");
					context.logBuilder.log(Level.FINE, "AsyncContext.run", e);
				}

				// Restores the interrupt flag; the dispatched rows are then not enqueued.
				currentThread.interrupt();
			}

		} finally {
			currentThread.setName(oldName);

			time = THREAD_MX_BEAN.getCurrentThreadCpuTime() - time;
			// CPU nanoseconds used by this run are added to counter 0, even when dispatch throws.
			context.addToCounter(0, time);
		}
	}

	/**
	 * Accepts metadata, navigator blocks or a final QueryResult. Navigators get the running row
	 * offset: blocks of 100 and 50 rows receive offsets 0 and 100. An interrupted put is rethrown
	 * as error 458.
	 */
	public void addObject(Object o) {

		try {
			BaseNavigator ne = null;

			if (o instanceof BaseNavigator) {
				ne = (BaseNavigator) o;
			} else if (o instanceof QueryResult) {
				ne = ((QueryResult) o).getNavigator();
			}

			if (ne != null) {
				ne.setRowOffset(rowOffset);
				rowOffset += ne.getSize();
			}

			if (context.logBuilder.isLoggable(Level.FINE)) {
				context.logBuilder.startLogMessage();

				if (o instanceof ResultMetaData) {
					context.logBuilder.addLogPair("queueCapacity", queueCapacity);
					((ResultMetaData) o).logMetaData(context.logBuilder);
				} else if (o instanceof BaseNavigator) {
					((BaseNavigator) o).logRows(context.logBuilder, null);
				} else if (o instanceof QueryResult) {
					((QueryResult) o).logDetails(context.logBuilder, false);
				}

				context.logBuilder.log(Level.FINE, "AsyncContext.addObject");
			}

			queue.put(o);
		} catch (InterruptedException e) {
			throw ErrorFactory.error(458, e);
		}
	}

	/**
	 * If the first entry is ResultMetaData, it is recorded as marker and the next entry is taken.
	 * A navigator is wrapped as a mode 1 result. A QueryResult ends the stream and is returned as
	 * is. Any other entry, or any Throwable including interruption, comes back as an error result
	 * rather than being thrown.
	 */
	public QueryResult takeResult() {

		prefetched = false;

		try {
			Object o = queue.take();

			if (o instanceof ResultMetaData) {
				marker = (ResultMetaData) o;
				o = queue.take();
			}

			if (o instanceof BaseNavigator) {
				QueryResult r = QueryResult.fromNavigator((BaseNavigator) o);

				r.metaData = marker;
				r.setStartTime(startTime);
				r.mode = 1;
				prefetched = true;

				return r;
			} else if (o instanceof QueryResult) {
				QueryResult r = (QueryResult) o;

				hasMore = false;

				return r;
			}

			throw ErrorFactory.error(458);
		} catch (Throwable t) {
			return QueryResult.fromError(t);
		}
	}

	/**
	 * Like takeResult, but it uses the marker recorded earlier. A terminal data result is
	 * rewrapped with the marker and mode 0.
	 */
	public QueryResult takeResultBatch() {

		try {
			Object o = queue.take();

			if (o instanceof BaseNavigator) {
				QueryResult r = QueryResult.fromNavigator((BaseNavigator) o);

				r.metaData = marker;
				r.setStartTime(startTime);
				r.mode = 1;

				return r;
			} else if (o instanceof QueryResult) {
				QueryResult r = (QueryResult) o;

				hasMore = false;

				if (r.isData()) {
					r = QueryResult.fromNavigator(r.getNavigator());

					r.metaData = marker;
					r.setStartTime(startTime);
					r.mode = 0;

					return r;
				}

				return r;
			}

			throw ErrorFactory.error(458);
		} catch (Throwable t) {
			return QueryResult.fromError(t);
		}
	}

	/**
	 * Takes entries until hasMore is cleared, concatenating all row blocks into the first
	 * navigator. The combined result is stored in session persistence and null is returned. An
	 * error result stops the drain and is returned immediately. Because the loop is a do-while, at
	 * least one entry is always taken.
	 */
	public QueryResult flushResults() {
		BaseNavigator rows = null;

		try {
			do {
				Object o = queue.take();

				if (o instanceof BaseNavigator) {
					BaseNavigator newRows = (BaseNavigator) o;

					rows = appendRows(rows, newRows);
				} else if (o instanceof QueryResult) {
					QueryResult r = (QueryResult) o;

					hasMore = false;

					if (r.isData()) {
						rows = appendRows(rows, r.getNavigator());
					} else if (r.isError()) {
						return r;
					} else {
						if (context.logger.isLoggable(Level.CONFIG)) {
							AsyncLogger logBuilder = new AsyncLogger(context.logger);

							logBuilder.startLogMessage("Unexepected async result");
							r.logDetails(logBuilder, false);
							logBuilder.log(Level.CONFIG, "AsyncContext.clearResult");
						}
					}
				}
			} while (hasMore);

			QueryResult r = QueryResult.fromNavigator(rows);

			r.metaData = marker;
			r.setStartTime(startTime);

			context.persistence.store(r);

			return null;
		} catch (Throwable t) {
			return QueryResult.fromError(t);
		}
	}

	/**
	 * The first block becomes the accumulator and is mutated by the later appends; later blocks
	 * are consumed through their own iteration.
	 */
	private BaseNavigator appendRows(BaseNavigator rows, BaseNavigator newRows) {
		if (rows == null) {
			rows = newRows;
		} else {
			while (newRows.hasNext()) {
				Object r = newRows.getNext();

				rows.add(r);
			}
		}

		return rows;
	}

	/**
	 * Sets finished before draining, then discards entries until the terminal QueryResult and
	 * returns EMPTY_RESULT.
	 */
	public QueryResult skipToResult() {

		finished = true;

		try {
			while (true) {
				Object o = queue.take();

				if (o instanceof QueryResult) {
					hasMore = false;

					return QueryResult.EMPTY_RESULT;
				}
			}
		} catch (Throwable t) {
			return QueryResult.fromError(t);
		}
	}

	public int getBlockSize() {
		return blockSize;
	}

	public void setStartTime(long starTime) {
		this.startTime = starTime;
	}

	public boolean isFinished() {
		return finished;
	}
}
