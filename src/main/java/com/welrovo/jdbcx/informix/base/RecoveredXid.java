/*
 * Holds an Xid's three parts as given, hands out copies of its byte arrays, and equals any Xid
 * with the same format id and bytes.
 */
package com.welrovo.jdbcx.informix.base;

import java.util.Arrays;
import javax.transaction.xa.Xid;

/**
 * A transaction id the server returned from recover.
 */
public class RecoveredXid implements Xid
{
  private final int formatId;
  private final byte[] globalTransactionId;
  private final byte[] branchQualifier;

  public RecoveredXid (int formatId, byte[] globalTransactionId, byte[] branchQualifier)
  {
    this.formatId = formatId;
    // Both arrays are stored without copying, so the caller must not change them afterwards.
    this.globalTransactionId = globalTransactionId;
    this.branchQualifier = branchQualifier;
  }

  @Override public int getFormatId () { return formatId; }
  /**
   * The clones keep callers from altering the stored bytes; a null array given to the constructor
   * makes these throw NullPointerException.
   */
  @Override public byte[] getGlobalTransactionId () { return globalTransactionId.clone (); }
  @Override public byte[] getBranchQualifier () { return branchQualifier.clone (); }

  @Override
  public boolean equals (Object o)
  {
    if (!(o instanceof Xid))
      return false;
    Xid x = (Xid) o;
    // Compares against any Xid, not only this class, so a recovered id matches another
    // implementation's Xid with the same three parts.
    return x.getFormatId () == formatId && Arrays.equals (x.getGlobalTransactionId (), globalTransactionId)
      && Arrays.equals (x.getBranchQualifier (), branchQualifier);
  }

  @Override
  public int hashCode ()
  {
    // The branch qualifier is left out, which still agrees with equals: two branches of one global
    // id share a hash but differ in equals. The multiplication wraps on int overflow.
    return formatId * 31 + Arrays.hashCode (globalTransactionId);
  }
}
