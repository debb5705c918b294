/*
 * Base for a driver's native metadata: it keeps the context, the factory and the connection
 * options, along with a list of packages. load clears that list and then calls
 * initializeNativeMetaData with the session; setPackages replaces the list wholesale.
 * getMetaPackage searches the list by name, where a null name means the default package. The
 * abstract methods answer per-type questions by index and per-column questions, and report the
 * driver's versions and abilities.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ColumnMetaData;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaDataContext;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaPackage2;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaPackageInfo;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.NativeMetaData;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.ConnectionProperties;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The native metadata of a driver: its packages of objects, built from the service by
 * initializeNativeMetaData, and the driver's answers about its types and abilities.
 */
public abstract class BaseMetaData extends NativeMetaData {
	protected final MetaDataContext context;
	protected final ConnectionContext driverInfo;
	protected final ConnectionProperties connectionOptions;
	/**
	 * Insertion order is search order for getMetaPackage, so with duplicate names the first one
	 * wins.
	 */
	private final List<MetaPackageInfo> packages = new ArrayList<>();

	protected BaseMetaData(MetaDataContext context, ConnectionContext factory, ConnectionProperties connectionOptions) {
		this.context = context;
		this.driverInfo = factory;
		this.connectionOptions = connectionOptions;
	}

	/** Reads the metadata from the service (once per connection). */
	public void load(AbstractServiceSession session) {
		// Clearing first means a second load starts from an empty list instead of adding to the
		// old one.
		packages.clear();
		initializeNativeMetaData(session);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setPackages(ArrayList list) {
		packages.clear();
		packages.addAll(list);
	}

	public int getPackageCount() {
		return packages.size();
	}

	public MetaPackage2 getPackage(int i) {
		// Throws IndexOutOfBoundsException outside 0 to getPackageCount() - 1, and
		// ClassCastException if the element is not a MetaPackage2.
		return (MetaPackage2) packages.get(i);
	}

	@Override
	public MetaPackageInfo getMetaPackage(String name) {
		for (MetaPackageInfo p : packages) {
			// A null name never equals a package name, so it falls to isDefault: with packages A
			// (not default) and B (default), getMetaPackage(null) returns B.
			if (p.getName().equals(name) || (name == null && p.isDefault())) {
				return p;
			}
		}
		// Null when no package matches, including a null name with no default package.
		return null;
	}

	protected abstract MetaPackage2 createNativePackage();

	protected abstract void persistNativeAttributes(XMLStreamWriter writer) throws XMLStreamException;

	public abstract Boolean getTypeAutoIncrement(int idx);
	public abstract Boolean getTypeCaseSensitive(int idx);
	public abstract Boolean getTypeFixedPrecScale(int idx);
	public abstract Boolean getTypesUnsignedAttribute(int idx);
	public abstract Integer getColumnPrecision(ColumnMetaData col);
	public abstract Integer getColumnScale(ColumnMetaData col);
	public abstract Integer getTypeMaxScale(int idx);
	public abstract Integer getTypeMinScale(int idx);
	public abstract Integer getTypeNullable(int idx);
	public abstract Integer getTypeNumPrecRadix(int idx);
	public abstract Integer getTypePrecision(int idx);
	public abstract Integer getTypeRank(int pos);
	public abstract String getDatabaseVersion();
	public abstract String getNativeAdapterVersion();
	public abstract String getNativeTypeName(int type);
	public abstract String getRowIdColumnName();
	public abstract String getTypeCreateParams(int idx);
	public abstract String getTypeLocalName(int idx);
	public abstract String getTypeName(int idx);
	public abstract boolean canDoOrderBy();
	public abstract boolean canDoRefreshOneTripForTable(MetaTable table) throws ServiceException;
	public abstract boolean canHaveReferencingOption();
	public abstract boolean supportCreateDropCacheWhenReadOnly();
	public abstract int getDefaultRefreshMode();
	public abstract int getExpectedVersion();
	public abstract int getNativeTypeCount();
	public abstract int getTypeId(int idx);
	public abstract int getTypeIdCount();
	public abstract int getTypeSqlType(int idx);
	public abstract void validateRefreshMode(int refreshMode) throws ServiceException;
}
