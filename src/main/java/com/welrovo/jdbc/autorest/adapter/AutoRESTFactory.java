/*
 * Supplies the Phoenix framework with AutoREST's parts: sessions and native metadata built with
 * this factory passed in, the shared REST type factory, and the file-transfer procedures. It also
 * reports version 1 and allows users to share configuration. Creating a query expression visitor
 * is unsupported.
 */
package com.welrovo.jdbc.autorest.adapter;

import com.welrovo.jdbc.autorest.phoenix.api.PhoenixSession;
import com.welrovo.jdbc.autorest.phoenix.api.io.SessionIO;
import com.welrovo.jdbc.autorest.phoenix.api.metadata.NativeMetaData;
import com.welrovo.jdbc.autorest.phoenix.api.metadata.PhoenixMetaData;
import com.welrovo.jdbc.autorest.phoenix.filetransfer.FileTransferFunctions;
import com.welrovo.jdbc.autorest.portal.impl.props.PropertyBag;
import com.welrovo.jdbc.autorest.pxrest.adapter.RestFactory;
import com.welrovo.jdbc.autorest.pxrest.adapter.RestTypeFactory;

import java.util.List;

public class AutoRESTFactory extends RestFactory {
	public AutoRESTFactory() {
		// The name matches the one AutoRESTDriver registers.
		super("AutoREST");
	}

	@Override
	public PhoenixSession createSession(final SessionIO io, final PropertyBag properties, final PropertyBag localProperties, final PhoenixMetaData metaData) {
		return new AutoRESTSession(this, io, properties, localProperties, metaData);
	}

	@Override
	public com.welrovo.jdbc.autorest.phoenix.api.query.QueryExpressionVisitor createQueryExpressionVisitorClass(PhoenixSession session) {
		// Every call throws, naming this method in the message.
		throw new UnsupportedOperationException("AutoRESTFactory.createQueryExpressionVisitorClass(PhoenixSession)");
	}

	@Override
	public NativeMetaData createNativeMetaData(final PhoenixMetaData metadata, final PropertyBag properties) {
		return new AutoRESTMetaData(metadata, this, properties);
	}

	@Override
	public boolean allowUsersToShareConfig() {
		return true;
	}

	@Override
	public String getVersion() {
		return "1";
	}

	@Override
	public RestTypeFactory getTypeFactory() {
		return RestTypeFactory.INSTANCE;
	}

	@Override
	public List<String> getDriverProcedures() {
		// FileTransferFunctions.register() is called again each time the list is requested.
		return FileTransferFunctions.register();
	}
}
