/*
 * Acts as the adapter factory, named by the string passed to its superclass. It returns new
 * metadata, request-pool and session objects on each call, together with one type factory shared
 * by every instance. It also derives the engine's case-sensitivity setting from its own
 * properties.
 */
package com.welrovo.jdbc.eloqua.adapter;

import com.welrovo.jdbc.eloqua.phoenix.api.RequestPool;
import com.welrovo.jdbc.eloqua.phoenix.api.DriverException;
import com.welrovo.jdbc.eloqua.phoenix.api.AdapterFactory;
import com.welrovo.jdbc.eloqua.phoenix.api.io.IOHandler;
import com.welrovo.jdbc.eloqua.phoenix.api.NativeMetaData;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaDataInfo;
import com.welrovo.jdbc.eloqua.phoenix.api.type.TypeFactory;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.DefaultTypeFactory;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertySet;
import com.welrovo.jdbc.eloqua.util.StringUtil;

import java.util.Properties;

public class EloquaFactory extends AdapterFactory
{
	public EloquaFactory()
	{
		super("Eloqua");
	}

	@Override
	public NativeMetaData createNativeMetaData(MetaDataInfo metaDataInfo, PropertySet props) throws DriverException {
		return new EloquaMetaData(metaDataInfo, this, props);
	}

	@Override
	public String getVersion() {
		return "0.2";
	}

	/**
	 * This static field is built once and returned by every factory.
	 */
	public static final TypeFactory<?> TYPE_FACTORY = new DefaultTypeFactory(MetaDataInfo.forAdapter("Eloqua"));

	@Override
	public TypeFactory<?> getTypeFactory() {
		return TYPE_FACTORY;
	}

	@Override
	public RequestPool createRequestPool() {
		return new EloquaRequestPool();
	}

	@Override
	public com.welrovo.jdbc.eloqua.phoenix.api.Session createSession(IOHandler io, PropertySet httpProps, PropertySet props, MetaDataInfo metaDataInfo) throws DriverException {
		return new EloquaSession(this, io, httpProps, props, metaDataInfo);
	}

	@Override
	public void setDriverProperties(Properties props) {
		// The setting is the inverse of "*casesensitive": it is "false" when StringUtil.isTrue
		// reports that property as true, and "true" otherwise.
		props.setProperty("sql.ignore_case", String.valueOf(!StringUtil.isTrue((CharSequence)this.getProperties().get("*casesensitive"))));
	}
}
