/*
 * Lets an engine implement the XA operations as protected abstract methods and exposes them as a
 * javax.transaction.xa.XAResource through a nested adapter that forwards each call with the same
 * arguments and result. The adapter adds only isSameRM, which compares resource managers by the
 * strings from getRmIdentification. asXAResource makes a new adapter on each call.
 */
package com.welrovo.jdbcx.informix.base;

import com.welrovo.jdbc.informix.base.BaseConnection;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The engine's XA calls on one connection; asXAResource gives them as the XAResource JTA uses.
 */
public abstract class ImplXAResourceBase
{
  protected BaseConnection connection;

  protected abstract void start (Xid xid, int flags) throws XAException;

  protected abstract void end (Xid xid, int flags) throws XAException;

  protected abstract int prepare (Xid xid) throws XAException;

  protected abstract void commit (Xid xid, boolean onePhase) throws XAException;

  protected abstract void rollback (Xid xid) throws XAException;

  protected abstract void forget (Xid xid) throws XAException;

  protected abstract Xid[] recover (int flag) throws XAException;

  /**
   * Returns whether the timeout was applied, the result XAResource.setTransactionTimeout passes
   * back unchanged.
   */
  protected abstract boolean setTransactionTimeout (int timeout) throws XAException;

  protected abstract int getTransactionTimeout () throws XAException;

  /** Names the resource manager: two resources with the same name are the same manager. */
  protected abstract String getRmIdentification () throws XAException;

  public XAResource asXAResource ()
  {
    // Two adapters over one impl are different objects; isSameRM still calls them one manager when
    // getRmIdentification returns equal strings.
    return new Adapter (this);
  }

  /** The XAResource over an engine's XA calls; two are the same RM when their names match. */
  static final class Adapter implements XAResource
  {
    private final ImplXAResourceBase impl;

    Adapter (ImplXAResourceBase impl)
    {
      this.impl = impl;
    }

    /**
     * Each forwarder passes arguments, result and any XAException through untouched.
     */
    @Override public void start (Xid xid, int flags) throws XAException { impl.start (xid, flags); }
    @Override public void end (Xid xid, int flags) throws XAException { impl.end (xid, flags); }
    @Override public int prepare (Xid xid) throws XAException { return impl.prepare (xid); }
    @Override public void commit (Xid xid, boolean onePhase) throws XAException { impl.commit (xid, onePhase); }
    @Override public void rollback (Xid xid) throws XAException { impl.rollback (xid); }
    @Override public void forget (Xid xid) throws XAException { impl.forget (xid); }
    @Override public Xid[] recover (int flag) throws XAException { return impl.recover (flag); }
    @Override public boolean setTransactionTimeout (int seconds) throws XAException { return impl.setTransactionTimeout (seconds); }
    @Override public int getTransactionTimeout () throws XAException { return impl.getTransactionTimeout (); }

    @Override
    public boolean isSameRM (XAResource other) throws XAException
    {
      // Identity short-circuits; otherwise both must be Adapters with equal names, so a
      // SpyXAResource, not being this final class, is never the same RM. A null name from the
      // other resource throws NullPointerException.
      return other == this
        || (other instanceof Adapter && ((Adapter) other).impl.getRmIdentification ().equals (impl.getRmIdentification ()));
    }
  }
}
