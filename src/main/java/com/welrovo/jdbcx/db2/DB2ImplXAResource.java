package com.welrovo.jdbcx.db2;

import com.welrovo.jdbc.db2.DB2ImplConnection;
import com.welrovo.jdbc.db2.base.BaseConnection;
import com.welrovo.jdbc.db2.base.BaseWarnings;
import com.welrovo.jdbc.db2.drda.DrdaReader;
import com.welrovo.jdbc.db2.drda.DrdaWriter;
import com.welrovo.jdbc.db2.drda.DRDAXARequest;
import com.welrovo.jdbc.db2.util.ObjectList;
import com.welrovo.jdbcx.db2.base.BaseXAResource;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * XA resource that provides transactional boundary control for a
 * DB2 connection.
 */
public class DB2ImplXAResource extends BaseXAResource {

    /**
     * Revision identifier string embedded in the class file.
     **/
    private static String footprint = "$Revision$";

    //The BaseConnection associated with a given DB2ImplXAResource instance
    BaseConnection connection;

    //The DB2 implementation connection associated with a given DB2ImplXAResource instance
    DB2ImplConnection implConn;
    
    /** Reference to the drda request object */
    DRDAXARequest request;
    
    /** XAResource transaction timeout. */
    int timeout;
    
    private BaseWarnings warnings;
    
    /** Collection of suspended xids */
    private ObjectList suspendedXids;
    
    public DrdaWriter writer; 
    
    public DrdaReader reader;

    /**
     * Construct an XA Resource wrapper for the specified connection.
     */
    public DB2ImplXAResource(final BaseConnection connection) {
        // One resource serves exactly one connection, and all XA calls lock on that connection
        // object.
        this.connection = connection;
        // The connection's implementation must be a DB2ImplConnection, or construction fails with
        // ClassCastException.
        this.implConn = (DB2ImplConnection) connection.implConnection;
        
        this.suspendedXids = new ObjectList();
        
        //Create a drda request here (vs doing it for each call we do to it)
        this.reader = implConn.drdaSession.getReader();
        this.writer = implConn.drdaChannel;
        this.warnings = implConn.warnings;
        // A single request object, reader and writer are shared by every XA call on this resource,
        // which is why each call holds the connection lock.
        request = new DRDAXARequest(implConn, implConn.drdaSession, reader, writer);
    }

    /**
     * Nothing to open; no request is sent to the server.
     */
    @Override
    protected void open() throws SQLException {
    }

    @Override
    protected void start(Xid xid, int flag) throws XAException {
        synchronized ( connection ) {
            try {
                
            	// Resuming takes the xid off the suspended list so a later end() sends a real end
            	// request. Matching is by object identity, so only the same Xid instance is found.
            	if ( flag == XAResource.TMRESUME ) {
                
                	for ( int i = 0; i < suspendedXids.size(); i++ )
                		if ( (Xid)suspendedXids.elementAt(i) == xid )
                    		suspendedXids.remove( i );
            	}
            	
            	// Cleared on start and set again in end(); the flag tracks whether the connection
            	// is outside an XA branch.
            	implConn.established = false;
            	
            	request.writeStart( new DB2Xid(xid), flag);
            	request.flush();
            	request.processReply( warnings );
                checkXAStatus();
            } catch (SQLException e) {
                throw new XAException(implConn.exceptions.getException(7101).getMessage());
            }
        }
    }

    @Override
    protected void rollback(Xid xid) throws XAException {
        
    	synchronized ( connection ) {
            try {
            	// Only rollback and commit advance the connection's request counter.
            	implConn.requestCounter++;
                request.writeRollback( new DB2Xid(xid));
                request.flush();
                request.processReply( warnings );
                checkXAStatus();
            } catch (SQLException e) {
                throw new XAException(implConn.exceptions.getException(7102).getMessage());
            }
        }
    }

    @Override
    protected void commit(Xid xid, boolean onePhase) throws XAException {
        synchronized ( connection ) {
            try {
                implConn.requestCounter++;
                request.writeCommit( new DB2Xid(xid), onePhase);
                request.flush();
                request.processReply( warnings );
                checkXAStatus();
            } catch (SQLException e) {
                throw new XAException(implConn.exceptions.getException(7103).getMessage());
            }
        }
    }

    @Override
    protected Xid[] recover(int flag) throws XAException {
        synchronized ( connection ) {
            try {
            	// The flag argument is not sent; a call that starts a scan returns the xids filled
            	// into the request by processReply, and later calls in the scan return none.
            	if ( (flag & XAResource.TMSTARTRSCAN) == 0 )
            		return new Xid[0];
            	request.writeRecover();
            	request.flush();
            	request.processReply( warnings );
                return (request.recoveredXids);
            } catch (SQLException e) {
                throw new XAException(implConn.exceptions.getException(7100).getMessage());
            }
        }
    }
    

    @Override
    protected int prepare(Xid xid) throws XAException {
        synchronized ( connection ) {
            try {
                // A read-only status is returned as the vote; any other status passes through
                // checkXAStatus, so 99 votes XA_OK with a warning and error codes are thrown. A
                // failure carries the SQLException's own message.
                request.writePrepare( new DB2Xid(xid));
                request.flush();
                request.processReply( warnings );
                if ( request.xaStatus == XAResource.XA_RDONLY )
                    return XAResource.XA_RDONLY;
                checkXAStatus();
                return XAResource.XA_OK;
            } catch (SQLException e) {
                throw new XAException(e.getMessage());
            }
        }
    }

    @Override
    protected void end(Xid xid, int flags) throws XAException
    {
        synchronized ( connection)
        {
            try {
                
            	//Make sure it is not a suspended xid
                if ( !isXidSuspended(xid) )
                {
                    
                	//If we are suspending this xid then add it to the array
                    //of suspned xids
                    if  ( flags == XAResource.TMSUSPEND ) 
                    	suspendedXids.add( xid );
                    
                    // Reached only for an xid not already suspended; a suspended one sends its end
                    // request only when ended with success or failure.
                    implConn.established = true;
                    
                    //do the request to end an xid
                    request.writeEnd( new DB2Xid(xid), flags);
                    request.flush();
                    request.processReply( warnings );
                    checkXAStatus();
                }
                else
                {
                	//Already suspended: remove it from the suspended list
                	//when ending with success or failure
                    if ( (flags == XAResource.TMSUCCESS) || 
                    		(flags == XAResource.TMFAIL) ) {
                        // For a suspended xid, only TMSUCCESS or TMFAIL drop it from the list; any
                        // other flag leaves it suspended and does nothing.
                        for ( int i = 0; i < suspendedXids.size(); i++ )
                        	if ((Xid) suspendedXids.elementAt(i) == xid )
                        		suspendedXids.remove( i );
                        request.writeEnd( new DB2Xid(xid), flags);
                        request.flush();
                        request.processReply( warnings );
                        checkXAStatus();
                    }
                }
                
            }
            catch ( SQLException e )
            {
                throw new XAException ( implConn.exceptions.getException(7104).getMessage() );
            }
        }
    }

    /**
     * Nothing to forget; no request is sent.
     */
    @Override
    protected void forget(Xid xid) throws XAException
    {
    }

    @Override
    protected int getTransactionTimeout() throws XAException {
        return timeout;
    }

    @Override
    protected boolean setTransactionTimeout(int seconds) throws XAException {
        // Negative values are rejected with XAER_INVAL. Zero and positive values are only stored
        // for getTransactionTimeout, and false is always returned.
        if (seconds < 0) {
            throw new XAException(XAException.XAER_INVAL);
        }
        timeout = seconds;
        return false;
    }

    @Override
    protected String getRmIdentification() throws XAException
    {
        // Joins server, port and database with underscores, e.g. "dbhost", 50000 and "SAMPLE" give
        // "dbhost_50000_SAMPLE". A null name appears as "null".
        StringBuilder rmId = new StringBuilder();
        rmId.append(implConn.serverName );
        rmId.append("_");
        rmId.append(implConn.portNumber);
        rmId.append("_");
        rmId.append(implConn.databaseName);
        return rmId.toString();
    }

    private final boolean isXidSuspended ( Xid xid )
    {
        boolean isSuspended = false;
        
        //Check the list of suspended xids and return true if we match one
        for ( int i = 0; i < suspendedXids.size(); i++ )
        	if ((Xid) suspendedXids.elementAt(i) == xid )
        		isSuspended = true;
        
        return isSuspended;
    }

    /**
     * Status 0 passes, 99 only records warning 7112, and any other value is thrown as the
     * XAException error code.
     */
    private final void checkXAStatus() throws XAException {
        switch (request.xaStatus) 
        {
        case 0:
            break;
        case 99:
            warnings.add(7112);
            break;
        default: 
        	throw new XAException(request.xaStatus);
        }
    }

}
