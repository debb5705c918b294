package com.welrovo.jdbcx.mongodb.base;

import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.BaseExceptions;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * Base class for XA resource implementations. The connection lifecycle
 * methods are no-ops by default; the transaction methods are left to
 * subclasses.
 */
public abstract class MongoXaResource
{
    private static String footprint =
        "$Revision$";

    /**
     * The underlying connection.
     */
    protected BaseConnection connection;

    /**
     * The exception generator.
     */
    protected BaseExceptions exceptions;

	/** connection with extra state info */
	protected MongoConnection xaState;

    /**
     * State constants.
     */
    protected final static int STATE_NEW = 0;

    protected final static int STATE_STARTED = 1;

    /**
     * Also the initial value of state, so a new resource starts out ended, not STATE_NEW.
     */
    protected final static int STATE_ENDED = 2;

    /**
     * The current transaction state.
     */
    protected int state = STATE_ENDED;

    /**
     * Makes sure the connection is open.
     * @throws SQLException On all error conditions.
     */
    protected void ensureOpen(int minimumLevel ) throws SQLException
    {
        // minimumLevel is ignored. This only delegates to open(), which does nothing unless a
        // subclass overrides it.
        open();
    }

    /**
     * Opens the connection; does nothing by default.
     *
     * @throws SQLException On all error conditions.
     */
    protected void open() throws SQLException
    {
    }

    /**
     * Closes the connection; does nothing by default.
     *
     * @throws SQLException On all error conditions.
     */
    protected void close() throws SQLException
    {
    }

    /**
     * Return this connection to be used in the pool.
     *
     * @throws SQLException On all error conditions.
     */
    protected void reset() throws SQLException
    {
    }

    /**
     * Can this connection be reused?
     * @return Status of the reuse.
     */
    protected boolean isReusable()
    {
        // By default every connection is reported as reusable. A subclass must override this to
        // keep a connection out of the pool.
        return true;
    }

    /**
     * Commits the global transaction specified by xid.
     *
     * @param xid A global transaction identifier to be followed by commit.
     * @param onePhase True if the resource manager should use one-phase commit
     * protocol to commit the work done on behalf of xid.
     *
     * @throws XAException On error.
     */
    protected abstract void commit(Xid xid, boolean onePhase)
        throws XAException;

    /**
     * Ends the work performed on behalf of a transaction branch. The
     * resource manager disassociates the XA resource from the transaction
     * branch specified and lets the transaction complete.
     *
     * @param xid A global transaction identifier that is the same as what
     * was used previously in the start method.
     * @param flags One of TMSUSPEND, TMFAIL, or TMSUCCESS.
     *
     * @throws XAException On error.
     */
    protected abstract void end(Xid xid, int flags)
        throws XAException;

    /**
     * Tells the resource manager to forget about a heuristically completed
     * transaction branch.
     *
     * @param xid A global transaction identifier which is the same as what
     * was used previously in the start method.
     *
     * @throws XAException On error.
     */
    protected abstract void forget(Xid xid)
        throws XAException;

    /**
     * Obtains the current transaction timeout value set for this XAResource
     * instance.
     *
     * @return The transaction timeout value in seconds.
     *
     * @throws XAException On error.
     */
    protected abstract int getTransactionTimeout()
        throws XAException;


    /**
     * Asks the resource manager to prepare for a transaction commit of the
     * transaction specified in xid.
     *
     * @param xid A global transaction identifier.
     *
     * @return XA_RDONLY or XA_OK.
     *
     * @throws XAException On error.
     */
    protected abstract int prepare(Xid xid)
        throws XAException;

    /**
     * Retrieves a list of prepared transaction branches.
     *
     * @param flag One of TMSTARTRSCAN, TMENDRSCAN, TMNOFLAGS.
     * @return The prepared transaction branches.
     *
     * @throws XAException On error.
     */
    protected abstract Xid[] recover(int flag)
        throws XAException;


    /**
     * Informs the resource manager to roll back work done on behalf of a
     * transaction branch.
     *
     * @param xid A global transaction identifier.
     *
     * @throws XAException On error.
     */
    protected abstract void rollback(Xid xid)
        throws XAException;

    /**
     * Sets the current transaction timeout value for this XAResource instance.
     *
     * @param seconds The transaction timeout value in seconds.
     * @return Whether the timeout was set.
     *
     * @throws XAException On error.
     */
    protected abstract boolean setTransactionTimeout(int seconds)
        throws XAException;

    /**
     * Starts work on behalf of a transaction branch.
     *
     * @param xid A global transaction identifier to be associated with the
     * resource.
     * @param flags One of TMNOFLAGS, TMRESUME, TMJOIN.
     *
     * @throws XAException On error.
     */
    protected abstract void start(Xid xid, int flags)
        throws XAException;

    /**
     * Gets the xid string for the resource manager.
     *
     * @return A string representation of the xid for the resource manager.
     *
     * @throws XAException On error.
     */
    protected abstract String getXidString()
        throws XAException;

    /*
       Determine if the Resource Managers are the same.
       @param xa Resource Manager for this transaction branch.
       @return Whether both xid strings are equal.

       @throws XAException On error.
    */
    protected boolean isSameRm(MongoXaResource xa) throws XAException
    {
       // Two resources count as the same resource manager exactly when their xid strings are
       // equal, compared case-sensitively. An XAException from either getXidString call propagates
       // to the caller.
       return getXidString().equals(xa.getXidString());
    }

}
