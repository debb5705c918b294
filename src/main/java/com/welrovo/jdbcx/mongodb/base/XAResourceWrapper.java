package com.welrovo.jdbcx.mongodb.base;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Every XA call below holds the connection's monitor, so two XA calls on the same connection never
 * run at once and never interleave with other code that locks the same object.
 */
public class XAResourceWrapper implements XAResource
{
  private static String footprint = "$Revision$";

  private MongoXaResource delegate; // XAResource that does the real work
  protected MongoConnection connection;
  private boolean scanInProgress; // set while a recovery scan is running

  /*****************************************************************
   * Wraps the specified raw XAResource, using the connection mutex lock when
   * doing operations.
   *****************************************************************/
  XAResourceWrapper(MongoConnection _connection, MongoXaResource _delegate)
  {
    this.connection = _connection;
    this.delegate = _delegate;
    this.scanInProgress= false;
  }

  /*****************************************************************
   * Starts work on behalf of a transaction branch. {@inheritDoc}
   *****************************************************************/
  public void start(Xid _xid, int _mode) throws XAException
  {
    synchronized (connection) // acquire mutex lock
    {
      try
      {
        validateXid(_xid);

        try
        {
          // Start and end test delegate.state > 0, while prepare, commit, rollback, forget and
          // recover test delegate.state == 2. The two tests are not interchangeable.
          if (delegate.state > 0)
            connection.unfreezeProperties();
	
          connection.setInXaTransaction(true); // throws SQLException
        }
        catch (SQLException sql_ex)
        {
          // Only the message of the SQLException is carried over. The XAException built from a
          // String has no XA error code set.
          throw new XAException(sql_ex.getMessage());
        }

		// The connection is marked as in an XA transaction before the delegate starts. If the
		// delegate throws, the catch below clears the mark and refreezes the properties.
		delegate.start(_xid, _mode);
      }
      catch (XAException _ex)
      {
       // don't keep connection unfrozen if start() fails
       try
        {
          connection.setInXaTransaction(false);
          if (delegate.state > 0)
            connection.freezeProperties();
        }
        catch(SQLException ignore) {/* ignore this SQLException in favor of original XAException */}

        throw _ex; /* throw the original XAException */
      }
    }
  }

  /*****************************************************************
   * Ends the work performed on behalf of a transaction branch. {@inheritDoc}
   *****************************************************************/
  public void end(Xid _xid, int _mode) throws XAException
  {
    synchronized (connection) // acquire mutex lock
    {
      validateXid(_xid);

	  // The delegate ends the branch first. If it throws, the flag reset and refreeze below are
	  // skipped.
	  delegate.end(_xid, _mode);

      try
      {
        connection.setInXaTransaction(false); // throws SQLException
        if (delegate.state > 0)
          connection.freezeProperties();
      }
      catch (SQLException sql_ex)
      {
        throw new XAException(sql_ex.getMessage());
      }
    }
  }

  /*****************************************************************
   * Asks the resource manager to prepare for a transaction commit. {@inheritDoc}
   *****************************************************************/
  public int prepare(Xid _xid) throws XAException
  {
    int result;

    synchronized (connection) // acquire mutex lock
    {
      validateXid(_xid);

      try
      {
        // Properties are unfrozen only around the delegate call. delegate.state is read again
        // afterwards, so the state after the call decides whether they are frozen again.
        if (delegate.state == 2)
          connection.unfreezeProperties();
      
        result = delegate.prepare(_xid);

        if (delegate.state == 2)
          connection.freezeProperties();
      }
      catch (SQLException sql_ex)
      {
        throw new XAException(sql_ex.getMessage());
      }
    }

    return result;
  }

  /*****************************************************************
   * Tells the resource manager to commit the work by a transaction. {@inheritDoc}
   *****************************************************************/
  public void commit(Xid _xid, boolean _one_phase) throws XAException
  {
    synchronized (connection) // acquire mutex lock
    {
      // An invalid Xid is rejected before any property is unfrozen.
      validateXid(_xid);

      try
      {
        if (delegate.state == 2)
          connection.unfreezeProperties();

        delegate.commit(_xid, _one_phase);
      
          if (delegate.state == 2)
            connection.freezeProperties();

      }
      catch (SQLException sql_ex)
      {
        throw new XAException(sql_ex.getMessage());
      }
    }
  }

  /*****************************************************************
   * Tells the resource manager to roll back the work done by a transaction.
   * {@inheritDoc}
   *****************************************************************/
  public void rollback(Xid _xid) throws XAException
  {
    synchronized (connection) // acquire mutex lock
    {
      validateXid(_xid);

      try
      {
		if (delegate.state == 2)
          connection.unfreezeProperties();
        
        delegate.rollback(_xid);
        
          if (delegate.state == 2)
            connection.freezeProperties();
      }
      catch (SQLException sql_ex)
      {
        throw new XAException(sql_ex.getMessage());
      }
    }
  }

  /*****************************************************************
   * Tells the resource manager to forget about a heuristically completed
   * transaction branch. {@inheritDoc}
   *****************************************************************/
  public void forget(Xid _xid) throws XAException
  {
    synchronized (connection) // acquire mutex lock
    {
      validateXid(_xid);

      try
      {
        if (delegate.state == 2)
          connection.unfreezeProperties();

        delegate.forget(_xid);
      
        if (delegate.state == 2)
          connection.freezeProperties();
      }
      catch (SQLException sql_ex)
      {
        throw new XAException(sql_ex.getMessage());
      }
    }
  }

  /*****************************************************************
   * Obtains a list of prepared transaction branches from a resource manager.
   * {@inheritDoc}
   *****************************************************************/
  public Xid[] recover(int _flags) throws XAException
  {
    // No Xid argument here, so nothing is validated.
    synchronized (connection) // acquire mutex lock
    {
      try
      {
        if (delegate.state == 2)
          connection.unfreezeProperties();

			if (delegate.isReusable()) // the corresponding rsrc mgrs can be reused among simultaneous iterations
			{
				  
				// TMSTARTRSCAN and TMENDRSCAN are distinct bits, so their sum equals their bitwise
				// OR, meaning a scan that starts and ends in one call.
				if (_flags == XAResource.TMSTARTRSCAN
					|| _flags == XAResource.TMSTARTRSCAN + XAResource.TMENDRSCAN) // 1st iter
				{
					// A new scan always clears the flag, even if an earlier scan never sent
					// TMENDRSCAN.
					this.scanInProgress= false;
									
					Xid[] xids = delegate.recover(_flags);
					
					// If the first call does not end the scan, the flag is set; otherwise any later
					// TMNOFLAGS or TMENDRSCAN call fails until the next TMSTARTRSCAN.
					if ((_flags & TMENDRSCAN) == 0)
						this.scanInProgress= true;
						
					if (delegate.state == 2)
						connection.freezeProperties();
					
					return xids;
				}
				else 
					if (_flags == XAResource.TMENDRSCAN 
						|| _flags == XAResource.TMNOFLAGS)  // following iterations
				{
					// After a start-only scan, follow-up calls return an empty array and TMENDRSCAN
					// ends the scan; without an open scan they fail. Example: TMSTARTRSCAN gives the
					// delegate's Xids, then TMNOFLAGS and TMENDRSCAN each give an empty array.
					if (!this.scanInProgress)
						throw new XAException(XAException.XAER_INVAL);
					
					Xid[] xids = new Xid[0];
						
					this.scanInProgress= _flags != XAResource.TMENDRSCAN;
									
					if (delegate.state == 2)
						connection.freezeProperties();
					
					return xids;
				}
			}
			else //  the corresponding raw rsrc mgrs cannot be reused among simultaneous iterations
			{
				// For a non-reusable delegate, all four accepted flag values go straight to the
				// delegate and scanInProgress is not consulted.
				if (_flags == XAResource.TMSTARTRSCAN
					|| _flags == XAResource.TMSTARTRSCAN + XAResource.TMENDRSCAN
					|| _flags == XAResource.TMNOFLAGS 
					|| _flags == XAResource.TMENDRSCAN) 
				{									
					Xid[] xids = delegate.recover(_flags);
					
					if (delegate.state == 2)
						connection.freezeProperties();

					return xids;
				}
			}
		  
			// Reached only for flag values not accepted above. Properties are refrozen before the
			// XAER_INVAL below is thrown.
			if (delegate.state == 2)
				connection.freezeProperties();
      }
      catch (SQLException sql_ex)
      {
        throw new XAException(sql_ex.getMessage());
      }
    }

    throw new XAException(XAException.XAER_INVAL);
  }

  /*****************************************************************
   * Sets the transaction timeout value on the underlying resource.
   * {@inheritDoc}
   *****************************************************************/
  public boolean setTransactionTimeout(int _n) throws XAException
  {
    synchronized (connection) // acquire mutex lock
    {
      return this.delegate.setTransactionTimeout( _n );
    }
  }

  /*****************************************************************
   * Gets the transaction timeout value from the underlying resource.
   * {@inheritDoc}
   *****************************************************************/
  public int getTransactionTimeout() throws XAException
  {
    synchronized (connection) // acquire mutex lock
    {
      return delegate.getTransactionTimeout();
    }
  }

  /*****************************************************************
   * Informs whether the given resource uses the same resource manager.
   * Resources of any other class are never the same. {@inheritDoc}
   *****************************************************************/
  public boolean isSameRM(XAResource _xa_res) throws XAException
  {
    synchronized (connection) // acquire mutex lock
    {
      try
      {
        // A resource of any other class fails the cast and is answered false.
        return this.delegate.isSameRm( ((XAResourceWrapper)_xa_res).delegate );
      }
      catch(ClassCastException c_ex)
      {
        return false;
      }
    }
  }

  /*****************************************************************
   * Helper method that Throws a XAException
   * with error code XAER_INVAL if
   * the arguments are not valid XIDs, otherwise it does nothing but return.
   * 
   * Assumption: caller has obtained and is now holding the mutex lock.
   *****************************************************************/
  private void validateXid(Xid _xid) throws XAException
  {
    // Both ids must hold 1 to 64 bytes, the XA limits also given by Xid.MAXGTRIDSIZE and
    // Xid.MAXBQUALSIZE. A 65-byte global id fails with XAER_INVAL. The format id is not checked.
    if (_xid == null)
    {
      throw new XAException(XAException.XAER_INVAL);
    }

    // validate the Global Transaction Id

    byte[] bytes = _xid.getGlobalTransactionId();
    if (bytes == null || bytes.length == 0 || bytes.length > 64)
    {
      throw new XAException(XAException.XAER_INVAL);
    }

    // validate the Branch Qualifier

    bytes = _xid.getBranchQualifier();
    if ((bytes == null) || (bytes.length == 0) || (bytes.length > 64))
    {
      throw new XAException(XAException.XAER_INVAL);
    }
  }

}
