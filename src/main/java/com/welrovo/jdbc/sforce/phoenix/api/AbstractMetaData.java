/*
 * Holds a part's native schema and the per-type descriptions that subclasses supply. A subclass
 * fills the schema in initializeNativeMetaData. Before calling that hook, initialize stores the
 * connection, adopts its logger and installs its type factory on MetaColumn. Afterwards it walks
 * every package, table and field and calls postInitializeFrom on each field. The session stored
 * there is what getNativeTypeCount and getNativeTypeName read, so those belong after initialize.
 * The remaining protected hooks default to no-ops, null or 0.
 */
package com.welrovo.jdbc.sforce.phoenix.api;

import com.welrovo.jdbc.sforce.phoenix.api.core.ClientLogger;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaPackage;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaSchema;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.VirtualConnection;
import com.welrovo.jdbc.sforce.portal.impl.props.ConnectionOptions;

import java.util.logging.Level;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * The native metadata of a part: read from the service by initializeNativeMetaData, then each
 * field is completed (postInitialize). It also describes the part's types for getTypeInfo.
 */
public abstract class AbstractMetaData extends MetaSchema {
    protected final VirtualConnection virtualConnection;
    protected final MetaDataCache metaDataCache;
    protected final ConnectionOptions configOptions;
    /**
     * Default logger until initialize replaces it with the connection's own logger.
     */
    protected ClientLogger logger = new ClientLogger("SForce");
    /**
     * Null until initialize runs; getNativeTypeCount treats null as zero types, while
     * getNativeTypeName dereferences it directly and so needs initialize first.
     */
    protected ConnectionContext session;

    protected AbstractMetaData(VirtualConnection virtualConnection, MetaDataCache metaDataCache, ConnectionOptions configOptions) {
        this.virtualConnection = virtualConnection;
        this.metaDataCache = metaDataCache;
        this.configOptions = configOptions;
    }

    public ConnectionOptions getConfigOptions() {
        return configOptions;
    }

    /** Reads the metadata through connection and completes every field. */
    public void initialize(ConnectionContext connection) {
        // Session and logger are set before the native read, so the hook and later calls in this
        // object can use them.
        this.session = connection;
        this.logger = connection.getLogBuilder();
        // Set through a static method on MetaColumn, so the type factory applies at class level
        // and is in place before the native read builds any columns.
        MetaColumn.setTypeFactory(connection.getTypeFactory());
        initializeNativeMetaData(connection);
        // Counts the fields completed; e.g. 2 packages each holding 3 tables of 4 fields give 24
        // postInitialize calls and fields = 24.
        int fields = 0;
        for (int p = 0; p < getPackageCount(); p++) {
            MetaPackage pkg = getPackage(p);
            for (int i = 0; i < pkg.getObjectCount(); i++) {
                MetaTable t = pkg.getMetaObject(i);
                for (int f = 0; f < t.getFieldCount(); f++) {
                    // Runs only after initializeNativeMetaData has returned, over the packages,
                    // tables and fields it produced.
                    postInitialize(t.getField(f), connection);
                    fields++;
                }
            }
        }
        // Guarded so the log message is only built when FINE is enabled.
        if (logger.isLoggable(Level.FINE)) {
            logger.startLogMessage("metadata").addLogPair("fields", fields).log(Level.FINE, "AbstractMetaData.initialize");
        }
    }

    private static void postInitialize(MetaColumn field, ConnectionContext c) {
        field.postInitializeFrom(c);
    }

    /**
     * Subclass hook that reads the service's metadata into this schema's packages; initialize
     * calls it once per call, before any field is post-initialized.
     */
    protected abstract void initializeNativeMetaData(ConnectionContext connection);

    /**
     * Default no-ops; a part with extra native attributes overrides this pair to write and read
     * them with the XML stream.
     */
    protected void persistNativeAttributes(XMLStreamWriter writer) throws XMLStreamException {
    }

    public void parseNativeAttributes(XMLStreamReader reader) throws XMLStreamException {
    }

    /**
     * The default gives no package; a part that needs one overrides it.
     */
    protected MetaPackage createNativePackage() {
        return null;
    }

    /**
     * Each getType... method takes an int type argument and answers one attribute of that type for
     * getTypeInfo; the boxed Boolean and Integer results let a part return null.
     */
    public abstract Boolean getTypeAutoIncrement(int type);

    public abstract Boolean getTypeCaseSensitive(int type);

    public abstract Boolean getTypeFixedPrecScale(int type);

    public abstract int getTypeId(int type);

    public abstract int getTypeIdCount();

    public abstract String getTypeLocalName(int type);

    public abstract Integer getTypeMaxScale(int type);

    public abstract Integer getTypeMinScale(int type);

    public abstract String getTypeName(int type);

    public abstract Integer getTypeNullable(int type);

    public abstract Integer getTypeNumPrecRadix(int type);

    public abstract Integer getTypePrecision(int type);

    public abstract Integer getTypeRank(int type);

    public abstract int getTypeSqlType(int type);

    public abstract Boolean getTypesUnsignedAttribute(int type);

    public abstract String getTypeCreateParams(int type);

    public abstract int getExpectedVersion();

    public abstract String getRowIdColumnName();

    /**
     * Override points; the defaults return the column's own precision and scale unchanged.
     */
    public Integer getColumnPrecision(MetaColumn column) {
        return column.getPrecision();
    }

    public Integer getColumnScale(MetaColumn column) {
        return column.getScale();
    }

    public String getDatabaseVersion() {
        return null;
    }

    public String getNativeAdapterVersion() {
        return null;
    }

    /** The number of native types (indexes 0 to count-1 of getNativeTypeName). */
    public int getNativeTypeCount() {
        // Gives 0 before initialize, since session is still null then.
        return session == null ? 0 : session.getTypeFactory().getTypeCount();
    }

    public String getNativeTypeName(int i) {
        // List.get throws IndexOutOfBoundsException for an i outside 0 to getNativeTypeCount()-1,
        // and session must already be set by initialize.
        return session.getTypeFactory().getTypes().get(i).getExternalNativeName();
    }

    public int getDefaultRefreshMode() {
        return 0;
    }
}
