/*
 * Exposes an open DDCloudRequest through the ExceptionFactory row interface. next advances the
 * request one row, and getValue returns the value of the requested column in the current row.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.jdbc.ddcloud.base.BaseDataValue;
import com.welrovo.jdbc.ddcloud.base.ExceptionFactory;

import java.sql.SQLException;

public class DDCloudImplResultSet extends ExceptionFactory {

	DDCloudImplResultSet(DDCloudImplConnection connection1) {
		connection = connection1;
	}

	/**
	 * Assigned by the creator after construction, and it must be set before next or getValue is
	 * called.
	 */
	DDCloudRequest request;
    final DDCloudImplConnection connection;
	@Override
	public BaseDataValue getValue(int i, int j)
	        throws SQLException
	    {
	        DDCloudColumn column = request.getColumn(i);
	        return column.value;
	    }
	 @Override
	 public int getSourceKind()

	    {
	        return 2;
	    }
	 @Override
	 public boolean next(int i)
	    	    throws SQLException
	    	{
	    	    return request.fetchRow();
	    	}

	@Override
	public void close()
	    	    throws SQLException
	    	{
	    	    super.close();
	    	}

}
