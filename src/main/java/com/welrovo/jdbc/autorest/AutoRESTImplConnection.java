/*
 * Adapts the Phoenix connection for AutoREST. It names the product, turns type numbers into names
 * through RestTypeFactory, builds a user identifier from the database name and the server host,
 * unwraps binary values to raw bytes, and defaults the retry count to 0 after the parent's
 * initialize.
 */
package com.welrovo.jdbc.autorest;

import com.welrovo.jdbc.autorest.base.BaseConnection;
import com.welrovo.jdbc.autorest.base.BaseConnectionProperties;
import com.welrovo.jdbc.autorest.base.BaseData;
import com.welrovo.jdbc.autorest.base.BaseExceptions;
import com.welrovo.jdbc.autorest.base.BaseFieldSize;
import com.welrovo.jdbc.autorest.phoenix.api.PhoenixConnection;
import com.welrovo.jdbc.autorest.pxrest.adapter.RestType;
import com.welrovo.jdbc.autorest.pxrest.adapter.RestTypeFactory;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoRESTImplConnection extends PhoenixConnection
{
	private static final Pattern hostNamePattern = Pattern.compile("^https?://([-a-z0-9.]+).*$", Pattern.CASE_INSENSITIVE);

	public AutoRESTImplConnection()
	{
	}

	@Override
	public String getProductName()
	{
		return "AutoREST";
	}

	@Override
	public String getTypeName(int typeNumber)
	{
		return RestTypeFactory.INSTANCE.getType(typeNumber).getTypeName();
	}

	@Override
	public String getUserIdentifier(String databaseName)
	{
		String name = databaseName;

		if ((name == null) || name.isEmpty()) {
			name = "USER";
		}

		String servername = connectionProperties.getStringProperty("servername");
		if (servername != null) {
			Matcher matcher = hostNamePattern.matcher(servername);
			if (matcher.matches()) {
				name += '_'+ matcher.group(1);
			}
		}

		return name;
	}

	@Override
	public BaseData createData(int type, BaseFieldSize maxFieldSize, Object value) throws SQLException
	{
		// Binary types are passed on as raw bytes.
		switch (type) {
			case -4:
			case -3:
			case -2:
				type = 2;
				// The value must be a BinaryValue for these codes, and allocateData and setValue
				// below both see the rewritten type code.
				value = ((com.welrovo.jdbc.autorest.phoenix.sql.types.BinaryValue) value).getBytes();
				break;
			}

		BaseData syntheticType = allocateData(type, maxFieldSize);
		syntheticType.setValue(type, value);
		return syntheticType;
	}

	@Override
	public void initialize(BaseConnectionProperties props, BaseConnection connection, BaseExceptions exceptionFactory)
		throws SQLException
	{
		super.initialize(props, connection, exceptionFactory);

		String connectionRetry = props.getStringProperty("connectionRetryCount");
		// An explicit value, even "0" or any other non-empty text, is kept; only a missing or
		// empty value becomes the integer 0 under the upper-cased key.
		if ((connectionRetry == null) || connectionRetry.isEmpty()) {
			props.put("connectionRetryCount".toUpperCase(), 0);
		}
	}
}
