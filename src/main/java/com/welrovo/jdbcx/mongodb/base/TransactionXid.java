/*
 * Holds the three parts of an XA transaction identifier (format id, global transaction id and
 * branch qualifier) and returns them through the Xid getters.
 */
package com.welrovo.jdbcx.mongodb.base;

import javax.transaction.xa.Xid;

public class TransactionXid implements Xid
{
    private static String footprint = "$Revision$";

    protected int formatId;
    protected byte[] globalTransactionId;
    protected byte[] branchQualifier;

    /**
     * Leaves the format id at zero and both arrays null; the fields are protected, so subclasses
     * can set them.
     */
    public TransactionXid(){};

    public TransactionXid(int _id, byte[] _global_id, byte[] _branch)
    {
        // The arrays are stored as given, not copied, so later changes by the caller show through
        // the getters.
        formatId = _id;
        globalTransactionId = _global_id;
        branchQualifier = _branch;
    }

    /*****************************************************************
     * {@inheritDoc}
     *****************************************************************/
    public int getFormatId()
    {
        return formatId;
    }

    /*****************************************************************
     * {@inheritDoc}
     *****************************************************************/
    public byte[] getBranchQualifier()
    {
        return branchQualifier;
    }

    /*****************************************************************
     * {@inheritDoc}
     *****************************************************************/
    public byte[] getGlobalTransactionId()
    {
        return globalTransactionId;
    }

}
