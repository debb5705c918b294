/*
 * Represents one endpoint as a metadata object inside a schema node. It takes its driver factory
 * from that node when constructed, and it builds its scalar fields as BaseColumn and its complex
 * fields as ComplexField. Paging info, paths and path keys all return null at this level, so
 * callers must handle null unless a subclass supplies real values.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.phoenix.api.core.Paging;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ComplexField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ComplexKind;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.FieldContainer;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ApiPath;

import java.util.List;

public class ApiEndpoint extends MetaObject {

	protected final AbstractPhoenixDriver factory;

	public ApiEndpoint(ApiSchemaNode sourcePackage) {
		super(sourcePackage);
		this.factory = sourcePackage.getFactory();
	}

	@Override
	public BaseColumn createNativeMetaField(FieldContainer container, String nativeTypeName) {
		return (new BaseColumn(container, nativeTypeName));
	}

	@Override
	public ComplexField createNativeMetaComplexField(FieldContainer container, ComplexKind instanceKind,
			int arrayLength) {
		return (new ComplexField(container, instanceKind, arrayLength));
	}

	public AbstractPhoenixDriver getFactory() {
		return this.factory;
	}

	public String getSingularName() {
		return getName();
	}

	public Paging getPagingInfo() {
		return null;
	}

	public int getMaximumPageSize() {
		// getPagingInfo returns null here, so this yields 0; only an override of getPagingInfo can
		// produce a nonzero page limit.
		return getPagingInfo() == null ? 0 : getPagingInfo().getMaximumPageSize();

	}

	public ApiPath[] getPaths() {
		return null;
	}

	public List<String> getPathKeys()
	{
		return null;
	}
}
