/*
 * Fetches one page of results over REST, once, either on a read-ahead thread through run or
 * directly through fetch. fetch is synchronized and checks done, so the request is issued at most
 * once; afterward the result sits in response or the thrown exception in error. When read-ahead is
 * enabled, run renames the thread for the fetch and charges its CPU time to the owner session. The
 * remaining no-op methods are hooks for subclasses.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.mongodb.phoenix.api.PhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPagedReader;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.sql.JvmMetrics;

import java.net.URI;

/**
 * 页
 *
 */
public class Page implements Runnable {

	protected final AbstractPhoenixSession connection;
	protected final AbstractPagedReader cursor;
	protected HttpRequestBase request;
	protected final ResponseFormat context;
	protected ErrorDetail response;
	protected Exception error;
	/**
	 * Volatile so the unlocked check in run sees a fetch finished on another thread.
	 */
	protected volatile boolean done;
	private final int pageLatencyDelay;

	public Page(AbstractPhoenixSession connection, AbstractPagedReader cursor, HttpGet request, ResponseFormat context) {
		this.connection = connection;
		this.cursor = cursor;
		this.request = request;
		this.context = context;
		this.done = false;
		this.response = null;
		this.error = null;
		// When positive, this is passed to sleepUninterruptibly before every request.
		this.pageLatencyDelay = connection.getOptions().getInteger("DebugPageLatency");
	}

	protected Page(AbstractPhoenixSession connection, AbstractPagedReader cursor) {
		this(connection, cursor, null, null);
	}

	public AbstractPagedReader getCursor() {
		return cursor;
	}

	private boolean readAhead = true;

	public void disableReadAhead() {
		this.readAhead = false;
	}

	@Override
	public final void run() {
		// A cheap early exit; fetch repeats the check under its lock.
		if (!done) {
			long startTime = JvmMetrics.THREAD_MX_BEAN.getCurrentThreadCpuTime();
			String oldName = null;
			// Only in read-ahead mode is oldName set, so the rename, the restore and the CPU-time
			// counter all happen only then; the finally block restores the name even if fetch
			// throws.
			if (readAhead)
				oldName = Thread.currentThread().getName();
			if (readAhead)
				Thread.currentThread().setName(oldName + "-readahead-" + connection.getFactory().getDriver().toLowerCase());
			try {
				fetch();
			} finally {
				if (oldName != null) {
					Thread.currentThread().setName(oldName);
					long elapsed = JvmMetrics.THREAD_MX_BEAN.getCurrentThreadCpuTime() - startTime;
					connection.getOwnerSession().addToCounter(1, elapsed);
				}
			}
		}
	}

	protected synchronized void fetch() {
		if (done)
			return;//防止已经请求的情况下，再重复请求
		if (pageLatencyDelay > 0) {
			PhoenixDriver.sleepUninterruptibly(pageLatencyDelay);
		}
		try {
			// A closed cursor skips the request, which leaves response null while done still
			// becomes true.
			if (!cursor.isClosed())
				response = connection.doREST((HttpGet) request, context, "");
		} catch (Exception e) {
			// Failures are kept for getError rather than thrown to the caller or the executing
			// thread.
			error = e;
		}
		done = true;
	}

	public URI getURI() {
		return request.getURI();
	}

	public ErrorDetail getResponse() {
		return response;
	}

	public Exception getError() {
		return error;
	}

	public void setRequest(HttpRequestBase request) {
		this.request = request;
	}

	public void onRowsFetched(int rows) {
	}

	public void onComplete() {
	}

	/** Runs before the page's request; a hook for subclasses. */
	public void prepare() {
	}

	/** Runs once the page's rows are available; see onComplete. */
	public void finish() {
		onComplete();
	}

	/** The response of the page's request, or null. */
	public ErrorDetail getErrorDetail() {
		return getResponse();
	}
}
