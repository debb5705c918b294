package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.BaseParameter;
import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.jdbc.ddcloud.base.ParameterValue;

import java.sql.SQLException;

/**
 * This class extends BaseParameter and allows reading and writing transferable values
 * across the New Protocol socket connection when preparing a statement
 */
abstract class DDCloudParameter extends BaseParameter
{
	/** The connection used to read and write values */
	final DDCloudImplConnection connection;
	/**indicate whether the last parametric value was a NULL */
	boolean lastNull;
	/**
	 * Create a new parameter for binding.
	 *
	 * @param connection Used to transfer the marshalled value
	 */
	DDCloudParameter(DDCloudImplConnection connection)
	{
		this.connection = connection;
		// Starting as null makes the first non-null write send a full value and never compare
		// against a missing last value.
		lastNull = true;
	}
	/**
	 * Write the internal value to this request.
	 *
	 * @param vb The buffer containing the value
	 * @param mw Writer
	 * @param request The request
	 * @throws SQLException if there is a problem issuing the request
	 */
	abstract void writeValue(ParameterValue vb, MessageWriter mw, DDCloudRequest request) throws SQLException;

	/**
	 * Read the value into this value buffer.
	 *
	 * @param request The request
	 * @param vb The buffer to receive the value
	 *
	 * @throws SQLException if there is a problem issuing the request
	 */
	abstract void readValue(DDCloudRequest request, ParameterValue vb) throws SQLException;
}
