package com.welrovo.jdbcx.db2.base;

/**
 * An XA resource of the part: the XA calls of BaseImplXAResource.
 */
public abstract class BaseXAResource extends BaseImplXAResource
{
}
