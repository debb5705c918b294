/*
 * Describes one slice of object names, either on an executor thread or inline, as part of a
 * fan-out coordinated through the shared SfSessionMeta. Each task views a fixed-size range of the
 * full name list, passes that range to describeSObjects and appends the returned list to a shared
 * result deque. In run, a failure is appended to a separate error deque instead. enqueue raises
 * the shared pendingCount. run lowers it in its finally block, and the run that brings it to zero
 * counts down doneLatch.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.core.ClientLogger;
import com.welrovo.jdbc.sforce.phoenix.sql.SqlRuntime;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;

import java.util.Deque;
import java.util.List;
import java.util.logging.Level;

class SfFetchObjects implements Runnable {
    protected final SfSessionMeta sessionMeta;
    /**
     * The result and error deques are shared with the other tasks and the creator. This task only
     * appends to them.
     */
    protected final Deque<List<MetadataInfo>> results;
    protected final Deque<Exception> errors;
    protected final List<String> names;
    protected final int lowerIndex;
    protected final int upperIndex;

    SfFetchObjects(final SfSessionMeta sessionMeta, final List<String> allNames, final int idx, final int objectsPerThread, final Deque<List<MetadataInfo>> out, final Deque<Exception> err) {
        this.sessionMeta = sessionMeta;
        this.results = out;
        this.errors = err;
        // subList gives a view of the half-open range [idx, idx + objectsPerThread). For example,
        // idx 100 with 50 per thread covers names 100..149, so lowerIndex is 100 and upperIndex is
        // 149. The range must fit inside allNames, or subList throws IndexOutOfBoundsException.
        // Because it is a view, allNames must not be structurally changed while the task is
        // pending.
        this.names = allNames.subList(idx, idx + objectsPerThread);
        this.lowerIndex = idx;
        this.upperIndex = idx + objectsPerThread - 1;
    }

    protected void enqueue() {
        // The counter is raised before submission; the caller holds one count while enqueuing, so
        // the latch cannot be released early by a task that finishes first.
        final int remaining = this.sessionMeta.pendingCount.incrementAndGet();
        final ClientLogger logBuilder = this.sessionMeta.session.getLogBuilder();
        if (logBuilder.isFineLoggable()) {
            logBuilder.startLogMessage("Enqueuing").addLogPair("index", remaining).addLogPair("lower", this.lowerIndex).addLogPair("upper", this.upperIndex).log(Level.FINE, this.getClass().getSimpleName());
        }
        // With no executor, execute is called directly on the calling thread rather than through
        // run. An exception from the describe call then propagates to the caller instead of being
        // added to the error deque.
        if (this.sessionMeta.executor == null) {
            this.execute();
        } else {
            this.sessionMeta.executor.execute(this);
        }
    }

    protected int execute() {
        final List<MetadataInfo> theseResults = this.sessionMeta.webServiceSession.describeSObjects(this.sessionMeta.session, this.names);
        this.results.add(theseResults);
        // The returned deque size is used only as the "work" value in run's finishing log line.
        return this.results.size();
    }

    @Override
    public final void run() {
        final long t0 = SqlRuntime.cpuClock.getCurrentThreadCpuTime();
        final String oldThreadName = Thread.currentThread().getName();
        // The thread carries a suffix naming the driver while it works. The finally block puts the
        // old name back.
        Thread.currentThread().setName(oldThreadName + "-metadata-" + this.sessionMeta.session.getFactory().getDriver().toLowerCase());
        final ClientLogger logBuilder = this.sessionMeta.session.getLogBuilder();
        if (logBuilder.isFineLoggable()) {
            logBuilder.startLogMessage("Starting").addLogPair("index", this.sessionMeta.pendingCount.get()).addLogPair("lower", this.lowerIndex).addLogPair("upper", this.upperIndex).log(Level.FINE, this.getClass().getSimpleName());
        }
        // MIN_VALUE is a sentinel meaning execute did not return. The work pair is logged only
        // when a real size was obtained.
        int work = Integer.MIN_VALUE;
        try {
            work = this.execute();
        } catch (Exception ex) {
            // The return still passes through finally, so a failed task also decrements the
            // counter and can release the latch.
            this.errors.addLast(ex);
            return;
        } finally {
            final int remaining = this.sessionMeta.pendingCount.decrementAndGet();
            if (logBuilder.isFineLoggable()) {
                logBuilder.startLogMessage("Finishing").addLogPair("index", remaining).addLogPair("lower", this.lowerIndex).addLogPair("upper", this.upperIndex);
                if (work > Integer.MIN_VALUE) {
                    logBuilder.addLogPair("work", work);
                }
                logBuilder.log(Level.FINE, this.getClass().getSimpleName());
            }
            // Only the decrement that reaches exactly zero counts the latch down.
            if (remaining == 0) {
                this.sessionMeta.doneLatch.countDown();
            }
            if (oldThreadName != null) {
                Thread.currentThread().setName(oldThreadName);
                final long delta = SqlRuntime.cpuClock.getCurrentThreadCpuTime() - t0;
            }
        }
    }
}
