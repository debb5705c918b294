package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.jdbc.ddcloud.base.ParameterValue;

import java.io.IOException;
import java.sql.SQLException;

/**
*This class allow read and writer boolean transferable value
 * across the New Protocol socket connection when preparing a statement
 */
class DDCloudParameterBoolean extends DDCloudParameter
{
	/**
	 * Create a new parameter for binding.
	 *
	 * @param connection connection used to transfer the value
	 */
	DDCloudParameterBoolean(DDCloudImplConnection connection)
	{
		super(connection);
	}

	/**
	 * Write the internal value to this request.
	 *
	 * @param vb The buffer containing the value
	 * @param mw Writer
	 * @param request The request
	 * @throws SQLException if there is a problem issuing the request
	 */
	@Override
	void writeValue(ParameterValue vb, MessageWriter mw,@SuppressWarnings("unused") DDCloudRequest request) throws SQLException
	{
		try
		{
			if (vb.isNull())
			{
				mw.writeBooleanNull();
			}
			else
			{
				// The boolean is written as one byte, 1 for true and 0 for false. Nothing is
				// cached, unlike the binary parameter.
				mw.writeByte(vb.getBoolean(connection.exceptions) ? 1 : 0);
			}
		}
		catch (IOException e)
		{
			throw connection.exceptions.toSQLException(e);
		}
	}

	/**
	 * Read the value into this value buffer.
	 *
	 * @param request The request
	 * @param vb The buffer to receive the value
	 * @throws SQLException if there is a problem issuing the request
	 */
	@Override
	void readValue(DDCloudRequest request, ParameterValue vb) throws SQLException
	{
		DDCloudDataBoolean value = new DDCloudDataBoolean(connection.context);
		value.readFrom(request);
		if(value.wasNull())
		{
			// The argument 9 is the type code that this class passes along with a null.
			vb.setNull(9);
		}
		else
		{
			vb.setBoolean(value.toBoolean());
		}
	}
}
