package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.jdbc.ddcloud.base.ParameterValue;

import java.io.IOException;
import java.sql.SQLException;

/**
*This class allow read and writer binary transferable value
 * across the New Protocol socket connection when preparing a statement
 */
class DDCloudParameterBinary extends DDCloudParameter
{
	/**
	 * Last value sent to the server
	 */
	private byte[] lastValue;

	/**
	 * Create a new parameter for binding.
	 */
	DDCloudParameterBinary(DDCloudImplConnection connection)
	{
		super(connection);
	}

	/**
	 * Write the internal value to this request.
	 * @param vb The buffer containing the value
	 * @param mw Writer
	 * @param request The request
	 * @throws SQLException if there is a problem issuing the request
	 */
	@Override
	void writeValue(ParameterValue vb, MessageWriter mw, @SuppressWarnings("unused") DDCloudRequest request) throws SQLException
	{
		try
		{
			if (vb.isNull())
			{
				mw.writeBinaryNull();
				lastNull = true;
			}
			else
			{
				byte[] bytes = vb.getBytes(-1,connection.exceptions);
				// lastValue is non-null whenever lastNull is false, because both are set together
				// below.
				if (lastNull || bytes.length != lastValue.length)
				{
					mw.writeLength(bytes.length);
					mw.writeBytes(bytes, 0, bytes.length);
					lastValue = bytes;
					lastNull = false;
				}
				else
				{
					int index;
					for (index = 0; index < bytes.length; index++)
					{
						if (bytes[index] != lastValue[index])
						{
							break;
						}
					}

					// Every byte matched, so only a short marker is sent in place of the repeated
					// value.
					if (index == bytes.length)
					{
						// same value as last time
						mw.writeSameAsLast();
					}
					else
					{
						mw.writeLength(bytes.length);
						mw.writeBytes(bytes, 0, bytes.length);
						lastValue = bytes;
						lastNull = false;
					}
				}
			}
		}
		catch (IOException e)
		{
			throw connection.exceptions.toSQLException(e);
		}
	}

	/**
	 * Read the value into this value buffer.
	 * @param request The request
	 * @param vb The buffer to receive the value
	 * @throws SQLException if there is a problem issuing the request
	 */
	@Override
	void readValue(DDCloudRequest request, ParameterValue vb) throws SQLException
	{
		DDCloudDataBinary value = new DDCloudDataBinary(connection.context, 0);
		value.readFrom(request);

		if (value.wasNull())
		{
			// The argument 2 is the type code that this class passes along with a null.
			vb.setNull(2);
		}
		else
		{
			vb.setBytes(value.toBytes());
		}
	}

}
