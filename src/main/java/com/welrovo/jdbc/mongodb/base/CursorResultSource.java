/*
 * Presents a CursorResult as a result set with one row per stored id, where rowCount equals the
 * list size.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

public class CursorResultSource extends AbstractResultSet 
{
  private static String footprint = "$Revision$";
    
  private CursorResult        list;
  
  public CursorResultSource(CursorResult list)
  {
    this.list = list;
   
    currentRow = 0; //Count starts at zero.
    rowCount = list.size();
  }

  @Override
  public void close() throws SQLException {
  }

  @Override
  public int getResultSetType() 
  {
    return 2;
  }

  @Override
  public BaseData getColumnInfo(int columnNum, int desiredType) throws SQLException 
  {
    // Row positions start at 1.
    String _id = list.get(currentRow-1);
    // Every column of the current row returns the same id, because columnNum and desiredType are
    // ignored.
    BaseData da = dataFactory.createData(_id, DefaultTypeDescriptor.DEFAULT);
    
    return da;
  }

}
