/*
 * Carries out XA operations for one Informix connection by sending each one as a request over the
 * connection's SQLI channel and turning the server's reply status into an XA result. Each
 * operation that contacts the server holds the connection's monitor and wraps any send failure as
 * XAER_RMERR; after the reply it throws the status as an XAException if the status is negative. It
 * also remembers the xid whose end was called with TMFAIL, so that a following rollback of that
 * xid returns without contacting the server. The transaction timeout is only stored locally, and
 * the resource manager identity is built from connection properties.
 */
package com.welrovo.jdbcx.informix;

import com.welrovo.jdbc.informix.InformixImplConnection;
import com.welrovo.jdbc.informix.base.BaseConnection;
import com.welrovo.jdbc.informix.base.BaseConnectionProperties;
import com.welrovo.jdbc.informix.sqli.SQLICommunication;
import com.welrovo.jdbcx.informix.base.ImplXAResourceBase;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class InformixImplXAResource extends ImplXAResourceBase {
        private static String footprint = "$Revision$";

    /**
     * Read by getRmIdentification for the server name, port, database and user.
     */
    BaseConnectionProperties connectProps;
    /**
     * Seconds accepted by setTransactionTimeout; starts at 0 and is not passed to the request.
     */
    int timeout;
    /**
     * One request object is reused for every operation, and its xaStatus and recoverXids hold the
     * last reply, so they are read inside the same synchronized block that issued the call.
     */
    InformixSQLIXARequest request;

    /**
     * Only one xid is remembered; a TMFAIL end on another xid replaces it.
     */
    Xid failedTxnXid; // xid whose end() was called with TMFAIL; a later rollback of it is not sent to the server

    public InformixImplXAResource(BaseConnection connection) {
        this.connection = connection;
        this.connectProps = connection.getConnectionProperties();

        // The cast requires an Informix implementation connection; any other type throws
        // ClassCastException here.
        InformixImplConnection ifxcon = (InformixImplConnection) connection.implConnection;
        SQLICommunication comm = ifxcon.getComm();
        request = new InformixSQLIXARequest(comm);
        failedTxnXid = null;
    }

    @Override
    protected void start(Xid xid, int flags) throws XAException {
        // Locking on the connection keeps this exchange from interleaving with other traffic on
        // the same channel.
        synchronized (connection) {
            try {
                request.executeXA(72, xid, flags); // start
            } catch (Exception e) {
                // The caught exception is not attached, so callers see only the XAER_RMERR code.
                throw new XAException(XAException.XAER_RMERR);
            }
            // Runs after the reply has been read, so xaStatus holds the server's answer to this
            // start.
            checkStatus();

        }

    }

    @Override
    protected void end(Xid xid, int flags) throws XAException {
        synchronized (connection) {
            try {
                request.executeXA(68, xid, flags); // end
            } catch (Exception e) {
                throw new XAException(XAException.XAER_RMERR);
            }
            checkStatus();

            // This is reached only when the server accepted the end, because checkStatus throws
            // first on a negative status.
            if (flags == XAResource.TMFAIL)
                failedTxnXid = xid; // remember the failed xid so its rollback can be skipped
            else {
                // A non-TMFAIL end of the remembered xid clears the mark, so a later rollback of
                // it is sent normally; when no xid is remembered, equals(null) is false.
                if (xid.equals(failedTxnXid))
                {
                    failedTxnXid = null;
                }
            }

        }

    }

    @Override
    protected int prepare(Xid xid) throws XAException {
        synchronized (connection) {
            try {
                request.executeXA(70, xid, 0); // prepare
            } catch (Exception e) {
                throw new XAException(XAException.XAER_RMERR);
            }
            checkStatus();
            // A status of 0 maps to XA_OK and any positive status, for example 3, maps to
            // XA_RDONLY; negative statuses were already thrown by checkStatus.
            return request.xaStatus == 0 ? XAResource.XA_OK : XAResource.XA_RDONLY;
        }

    }

    @Override
    protected void commit(Xid xid, boolean onePhase) throws XAException {
        synchronized (connection) {
            // TMONEPHASE asks the server to commit without a prior prepare; a two-phase commit
            // sends 0.
            int commitFlags = onePhase ? XAResource.TMONEPHASE : 0;
            try {
                request.executeXA(67, xid, commitFlags); // commit
            } catch (Exception e) {
                throw new XAException(XAException.XAER_RMERR);
            }
            checkStatus();

        }

    }

    @Override
    protected void rollback(Xid xid) throws XAException {
        synchronized (connection) {
            // Skipping also clears the mark, so a second rollback of the same xid is sent to the
            // server.
            if (xid.equals(failedTxnXid)) // the failed transaction is not rolled back on the server again
            {
                failedTxnXid = null;
                return;
            }
            try {
                request.executeXA(65, xid, 0); // rollback
            } catch (Exception e) {
                throw new XAException(XAException.XAER_RMERR);
            }
            checkStatus();

        }

    }

    @Override
    protected void forget(Xid xid) throws XAException {
        synchronized (connection) {
            try {
                request.executeXA(69, xid, 0); // forget
            } catch (Exception e) {
                throw new XAException(XAException.XAER_RMERR);
            }
            checkStatus();

        }

    }

    @Override
    protected Xid[] recover(int flag) throws XAException {
        synchronized (connection) {
            try {
                // Recover carries no xid; the request writes a separate packet for this token that
                // does not read one.
                request.executeXA(71, null, flag); // recover
            } catch (Exception e) {
                throw new XAException(XAException.XAER_RMERR);
            }
            checkStatus();
            // After checkStatus the status is the number of xids read, so the array is empty when
            // it is 0.
            return request.recoverXids;
        }

    }

    @Override
    protected boolean setTransactionTimeout(int timeout) throws XAException {
        // Negative values fail with XAER_INVAL; any other value is stored, and false is returned
        // to report that the resource did not apply it.
        if (timeout < 0) {
            throw new XAException(XAException.XAER_INVAL);
        } else {
            this.timeout = timeout;
            return false;
        }
    }

    @Override
    protected int getTransactionTimeout() throws XAException {
        return timeout;
    }

    @Override
    protected String getRmIdentification() throws XAException {
        // rmID = servername_port_dbname_user

        String rmid;
        String servername, port, db, user;
        servername = connectProps.getProperty("serverName");
        port = connectProps.getProperty("portNumber");
        db = connectProps.getProperty("databaseName");
        // With no user the id ends in an underscore, for example server1_9088_stores_; a missing
        // property appears as the text null through concatenation.
        user = "";
        if (connectProps.hasUser()) {
            user = new String(connectProps.getUser());
        }
        rmid = servername + "_" + port + "_" + db + "_" + user;

        return rmid;
    }

    void checkStatus() throws XAException {
        // Zero and positive statuses are results, such as the prepare vote or the recover count;
        // only negative ones are errors and become the XAException error code.
        if (request.xaStatus >= 0) {
            return;
        }

        throw new XAException(request.xaStatus);
    }

}
