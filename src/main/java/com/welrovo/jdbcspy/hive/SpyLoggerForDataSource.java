package com.welrovo.jdbcspy.hive;

import java.io.PrintWriter;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * The spy logger of a data source (made and set up by jdbcx.hive.base.BaseLog through init and
 * setOptions): it writes to the data source's log writer unless the options name a log of their own.
 */
public class SpyLoggerForDataSource extends SpyLogger
{
  private DataSource target;

  public void init(DataSource target)
  {
    this.target = target;
  }

  @Override
  protected PrintWriter getWriter()
  {
    try
    {
      // Null before init, and null when the data source cannot give its log writer; that exception
      // is dropped.
      return target == null ? null : target.getLogWriter();
    }
    catch (SQLException e)
    {
      return null;
    }
  }
}
