package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

/** A table of the relational map, in its schema. */
public class TableInfo {
	/** The native side of a table: the metadata it was built from. */
	public static final class MetaInfo {
		private final NativeMetaData nativeMeta;

		/**
		 * Package-private, so only this package builds one; each table gets its own.
		 */
		MetaInfo(NativeMetaData nativeMeta) {
			this.nativeMeta = nativeMeta;
		}

		public NativeMetaData getNativeMeta() {
			return nativeMeta;
		}
	}

	protected final String name;
	/**
	 * May be null, as when a MetaTable is built without a native object.
	 */
	protected final MetaPackage2 metaPackage;
	private final MetaInfo metaInfo;

	public TableInfo(String name, MetaPackage2 metaPackage, NativeMetaData nativeMeta) {
		this.name = name;
		this.metaPackage = metaPackage;
		this.metaInfo = new MetaInfo(nativeMeta);
	}

	public String getName() {
		return name;
	}

	public MetaPackage2 getMetaPackage() {
		return metaPackage;
	}

	public MetaInfo getMetaInfo() {
		return metaInfo;
	}
}
