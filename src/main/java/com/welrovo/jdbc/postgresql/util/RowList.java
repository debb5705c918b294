package com.welrovo.jdbc.postgresql.util;

import java.util.ArrayList;

/**
 * Rows of parameter values collected for a batch, each row an array indexed from 0.
 */
public class RowList extends ArrayList<Object[]>
{
  /**
   * ArrayList is Serializable, so the subclass keeps a fixed id.
   */
  private static final long serialVersionUID = 1L;
}
