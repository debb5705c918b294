package com.welrovo.jdbc.db2.base;

/**
 * The texts of the DB2 driver's own errors and warnings by number; the numbering and formatting
 * are the shared ones.
 */
public class BaseLocalMessages extends com.welrovo.jdbc.ddcloud.base.BaseLocalMessages
{
}
