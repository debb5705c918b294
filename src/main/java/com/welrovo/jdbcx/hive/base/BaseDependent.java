package com.welrovo.jdbcx.hive.base;

// A wrapper whose dependent object can be retrieved and invalidated.
interface BaseDependent {
	final static String revision = "$Revision$";
  /**
   * Detaches the wrapper from the object it depends on.
   */
  void invalidate();
  Object getDependent();
}
