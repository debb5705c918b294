/*
 * Holds a driver's native metadata, which is its packages by index and by name, named option sets,
 * and a synthetic native package and object with one placeholder field per native type. initialize
 * reads a "Native" XML document and delegates the Options and Packages elements to their parsers;
 * persistToStream writes the same layout back. packages must be set by parsing, setPackages or
 * addPackage before postInitialize, getPackageCount or persistToStream run, and setup must run
 * before getDummyField. Subclasses supply type information through the abstract getters. They can
 * also add attributes and elements to the document through the protected hooks.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.DBObjectSet;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.SqlTypeInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public abstract class NativeMetaDataBase extends MetaElement {
    static String footprint = "$Revision$";
    protected final MetaDatabase metaDatabase;
    protected final AsyncLogger logBuilder;
    /**
     * Compared by hasNativeMetadataChanged; only set through setNativeMetadataTimestamp.
     */
    private String nativeTimestamp;
    /**
     * Keeps insertion order for index access and persist, while packagesByName serves lookups;
     * setPackages and addPackage update both, and with duplicate names both entries stay in the
     * array but the map keeps the last one.
     */
    private MetaPackage[] packages;
    private final HashMap<String,MetaPackage> packagesByName = new HashMap();
    /**
     * Keyed by option set name, so adding a set with an existing name replaces the earlier one.
     */
    private final HashMap<String,MetaOptionSet> optionSets = new HashMap();
    protected MetaPackage nativePackage;
    protected MetaObject nativeMetaObject;
    /**
     * Placeholder fields by native type name, filled by setup and extended on demand by
     * getDummyField.
     */
    protected HashMap<String,BaseMetaField> nativeFields;
    protected NativeMetaDataBase( MetaDatabase metaDatabase )
    {
        this.metaDatabase = metaDatabase;
        this.logBuilder   = this.metaDatabase.getLogBuilder();
    }

    public void setup( AbstractPhoenixSession session )
    {
        // Each call replaces the native package, object and field map, dropping fields that
        // getDummyField created earlier.
        this.nativePackage    = createNativePackage();
        this.nativeMetaObject = this.nativePackage.createNativeMetaObject();
        this.nativeFields     = new HashMap();
        int count = getNativeTypeCount();

        for( int index = 0; index < count; index++ ) {
            String typeName = getNativeTypeName( index );
            BaseMetaField field = this.nativeMetaObject.createNativeMetaField( this.nativeMetaObject, typeName );
            this.nativeFields.put( typeName, field );
        }
    }

    public MetaDatabase getMetaDatabase()
    {
        return this.metaDatabase;
    }

    /**
     * A name that is not a native type gets a field created on first request and cached, so
     * repeated calls return the same instance.
     */
    BaseMetaField getDummyField( String name )
    {
        BaseMetaField field = this.nativeFields.get( name );

        if( field == null ) {
            field = this.nativeMetaObject.createNativeMetaField( this.nativeMetaObject, name );
            this.nativeFields.put( name, field );
        }

        return field;
    }

    protected abstract MetaPackage createNativePackage();

    public MetaOptionSet getOptionSet( String name )
    {
        return this.optionSets.get( name );
    }

    public void addOptionSet( MetaOptionSet optionSet )
    {
        this.optionSets.put( optionSet.getName(), optionSet );
    }

    public MetaPackage getMetaPackage( String name )
    {
        return this.packagesByName.get( name );
    }

    public void setNativeMetadataTimestamp( String timestamp )
    {
        this.nativeTimestamp = timestamp;
    }

    public String getNativeMetadataTimestamp()
    {
        return this.nativeTimestamp;
    }

    public boolean hasNativeMetadataChanged( String timestamp )
    {
        // An empty or null argument counts as changed only when the stored value is also empty.
        // For example, (null, stored null) gives true, ("", stored "abc") gives false, ("t1",
        // stored "t1") gives false, and ("t1", stored null) gives true.
        if( StringUtils.isEmpty( timestamp ) ) {
            return StringUtils.isEmpty( this.nativeTimestamp );
        }
        return !timestamp.equals( this.nativeTimestamp );
    }

    /**
     * Returns true only after reading to END_DOCUMENT. A version other than 12, or a nativeVersion
     * other than getExpectedVersion, returns false at once. A missing or zero nativeVersion throws
     * instead.
     */
    public boolean initialize( InputStream input, String catalogName )
    {
        XMLInputFactory factory = AbstractSqlExecutor.newXMLInputFactoryInstance();
        XMLStreamReader reader;
        try
        {
            reader = factory.createXMLStreamReader( input,"UTF-8" );
            // Each top-level START_ELEMENT must be Native, because parseNativeElement consumes
            // everything up to Native's END_ELEMENT.
            for( int event = reader.next(); event != XMLStreamReader.END_DOCUMENT; event = reader.next() ) {
                if( event == XMLStreamReader.START_ELEMENT )
                {
                    requireElement( reader, "Native" );
                    int version = getAttributeValue( reader, null, "version", 0 );

                    int nativeVersion = getAttributeValue( reader, null, "nativeVersion", 0 );
                    // This check runs before the version checks, so a document without
                    // nativeVersion throws error 9547 rather than returning false.
                    if( nativeVersion == 0 ) {
                        throw ErrorFactory.newError( 9547, new Object[] { catalogName, catalogName } );
                    }

                    if( 12 != version ) {
                        return false;
                    }

                    if( getExpectedVersion() != nativeVersion ) {
                        return false;
                    }

                    parseNativeElement( reader );
                }
            }

            reader.close();
            return true;
        }
        catch( XMLStreamException xse )
        {
            // Stream errors surface as a driver error, whereas version mismatches are reported by
            // the false return.
            throw ErrorFactory2.xmlStreamError(xse);
        }
    }

    public void postInitialize( AbstractPhoenixSession session, ArrayList<Schema> schemas )
    {
        // A no-op here; subclasses can adjust metadata before each package's postInitialize runs,
        // in array order.
        applyConfigRules( schemas );

        int i = this.packages.length;
        for( int j = 0; j < i; j++ ) {
            this.packages[j].postInitialize( session );
        }

    }

    public void parseNativeElement( XMLStreamReader reader )
            throws XMLStreamException
    {
        // Subclass attributes are read while the reader is still on Native's start element.
        parseNativeAttributes( reader );
        // Reads child elements until the END_ELEMENT of Native.
        for( int i = reader.next(); i != XMLStreamReader.END_ELEMENT; i = reader.next() )
            if( i == XMLStreamReader.START_ELEMENT )
                if( "Options".equals( reader.getLocalName() ) ) {
                    parseOptions( reader );
                }
                else {
                    // By default parseCustomElement claims no element, so anything other than
                    // Options is read as Packages unless a subclass claims it.
                    if( parseCustomElement( reader ) ) continue;
                    requireElement( reader, "Packages" );
                    parsePackages( reader );
                }
    }

    protected void parseNativeAttributes( XMLStreamReader reader )
            throws XMLStreamException
    {
    }

    protected boolean parseCustomElement( XMLStreamReader reader )
            throws XMLStreamException
    {
        return false;
    }

    protected void parseOptions( XMLStreamReader reader )
            throws XMLStreamException
    {
        for( int i = reader.next(); i != XMLStreamReader.END_ELEMENT; i = reader.next() )
            if( i == XMLStreamReader.START_ELEMENT ) {
                // Each OptionSet goes into the map by name, replacing an earlier set of the same
                // name.
                requireElement( reader, "OptionSet" );
                MetaOptionSet optionSet = new MetaOptionSet();
                optionSet.parse( reader );
                this.optionSets.put( optionSet.name, optionSet );
            }
    }

    protected void parsePackages( XMLStreamReader reader )
            throws XMLStreamException
    {
        ArrayList parsed = new ArrayList();
        for( int i = reader.next(); i != XMLStreamReader.END_ELEMENT; i = reader.next() ) {
            if( i == XMLStreamReader.START_ELEMENT ) {
                requireElement( reader, "Package" );
                // Each Package element becomes a new package from createNativePackage, and the
                // collected list replaces the whole package array.
                MetaPackage metaPackage = createNativePackage();
                metaPackage.parse( reader );
                parsed.add( metaPackage );
            }
        }

        setPackages( parsed );
    }

    public final void setPackages( ArrayList<MetaPackage> packageList )
    {
        // The array is replaced, but the name map is only added to, so names from an earlier list
        // stay findable through getMetaPackage and getPackage(String).
        this.packages = new MetaPackage[ packageList.size() ];
        packageList.toArray( this.packages );

        for( MetaPackage metaPackage : this.packages )
            this.packagesByName.put( metaPackage.getName(), metaPackage );
    }

    public final void addPackage( MetaPackage metaPackage )
    {
        this.packagesByName.put( metaPackage.getName(), metaPackage );

        // A null or empty array starts a new one; otherwise the array is copied into one that is
        // one slot longer, so each add costs time in proportion to the package count.
        if( this.packages == null || this.packages.length == 0 ) {
            this.packages = new MetaPackage[] { metaPackage };
        } else {
            MetaPackage[] previous = this.packages;
            this.packages = new MetaPackage[ previous.length + 1 ];
            System.arraycopy( previous, 0, this.packages, 0, previous.length );
            this.packages[ previous.length ] = metaPackage;
        }
    }

    public void persistToStream( OutputStream output )
    {
        try
        {
            XMLOutputFactory factory = AbstractSqlExecutor.newXMLOutputFactoryInstance();
            XMLStreamWriter rawWriter = factory.createXMLStreamWriter( output, "UTF-8");
            // Output is written through the indenting wrapper. XMLStreamWriter.close does not
            // close the underlying stream, so the caller keeps ownership of output.
            XMLStreamWriter writer = new IndentingXmlWriter( rawWriter );
            writer.writeStartDocument();
            if( this.logBuilder.isFineLoggable() ) {
                this.logBuilder.startLogMessage();
                this.logBuilder.addText( ")|( Writing .native" );
                this.logBuilder.log( Level.FINE, "MetaDatabase" );
            }

            persist( writer );
            writer.writeEndDocument();
            writer.flush();
            writer.close();
        }
        catch( XMLStreamException xse )
        {
            throw ErrorFactory2.xmlStreamError( xse );
        }
    }

    private void persist( XMLStreamWriter writer )
            throws XMLStreamException
    {
        // Writes version 12 and getExpectedVersion as nativeVersion, which are the values
        // initialize accepts. It then writes subclass attributes and elements, then Options only
        // when option sets exist, then Packages. Option sets follow HashMap iteration order, so
        // their order in the file is not fixed.
        writer.writeStartElement("Native");
        writer.writeNamespace( null, "http://datadirect.com/cloud/native" );

        writer.writeAttribute( "version", Integer.toString( 12 ) );
        writer.writeAttribute( "nativeVersion", Integer.toString( getExpectedVersion() ) );

        persistNativeAttributes( writer );
        persistNativeElements( writer );
        if( !this.optionSets.isEmpty() ) {
            writer.writeStartElement( "Options" );

            for( MetaOptionSet optionSet : this.optionSets.values() ) {
                optionSet.persist( writer );
            }

            writer.writeEndElement();
        }

        writer.writeStartElement( "Packages" );

        // Packages are written in array order, which is the order getPackage(int) sees after a
        // reload.
        for( MetaPackage metaPackage : this.packages ) {
            metaPackage.persist( writer );
        }

        writer.writeEndElement();
        writer.writeEndElement();
    }

    protected void persistNativeAttributes( XMLStreamWriter writer )
            throws XMLStreamException
    {
    }

    protected void persistNativeElements( XMLStreamWriter writer )
            throws XMLStreamException
    {
    }

    public MetaPackage getPackage( int index )
    {
        return this.packages[ index ];
    }

    public int getPackageCount()
    {
        return this.packages.length;
    }

    public MetaPackage getPackage( String name )
    {
        return this.packagesByName.get( name );
    }

    protected void applyConfigRules( ArrayList<Schema> unused )
    {
    }

    public boolean combineReferenceFiltersWithContextFilter()
    {
        return true;
    }

    public int getDefaultRefreshMode()
    {
        return 0;
    }

    /**
     * Refresh modes 0 through 4 are accepted; any other value throws error 9087 naming
     * REFRESH_MODE.
     */
    public void validateRefreshMode( int refreshMode )
    {
        switch( refreshMode )
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            default:
                throw ErrorFactory.newError( 9087, new Object[] { "REFRESH_MODE" } );
        }
    }

    public boolean canDoRefreshOneTripForTable( TableMeta unused )
    {
        return true;
    }

    public boolean canDoOrderBy()
    {
        return true;
    }

    public boolean canHaveReferencingOption()
    {
        return true;
    }

    public boolean supportCreateDropCacheWhenReadOnly()
    {
        return false;
    }

    public abstract int getNativeTypeCount();

    public abstract String getNativeTypeName( int index );

    public abstract int getTypeIdCount();

    public abstract int getTypeId( int index );

    public abstract String getTypeName( int index );

    public abstract int getTypeSqlType( int index );

    public abstract Integer getTypePrecision( int index );

    public abstract Integer getTypeNullable( int index );

    public abstract String getTypeCreateParams( int index );

    public abstract Boolean getTypeCaseSensitive( int index );

    public abstract Boolean getTypesUnsignedAttribute( int index );

    public abstract Boolean getTypeFixedPrecScale( int index );

    public abstract Boolean getTypeAutoIncrement( int index );

    public abstract String getTypeLocalName( int index );

    public abstract Integer getTypeMinScale( int index );

    public abstract Integer getTypeMaxScale( int index );

    public abstract Integer getTypeNumPrecRadix( int index );

    public abstract Integer getTypeRank( int index );

    public abstract String getLiteralPrefix( int index );

    public abstract String getLiteralSuffix( int index );

    public abstract Integer getColumnPrecision( BaseMetaField field );

    public abstract Integer getColumnScale( BaseMetaField field );

    public abstract int getExpectedVersion();

    public abstract String getRowIdColumnName();

    protected abstract void initializeNativeMetaData( AbstractPhoenixSession session );

    /**
     * The flag is ignored here, so this runs the plain initialization.
     */
    protected void initializeNativeMetaDataWithAdditiveOption( AbstractPhoenixSession session, boolean unused )
    {
        initializeNativeMetaData( session );
    }

    public abstract String getDatabaseVersion();

    public abstract String getNativeAdapterVersion();

    public Integer getTypesSearchable( int index )
    {
        // Only two SEARCHABLE levels come out of this default: typeSearchable when
        // SqlTypeInfo.isSearchable holds for the type's SQL type, and typePredNone otherwise;
        // typePredChar and typePredBasic are never returned.
        int i = getTypeSqlType( index );
        // The JDBC DatabaseMetaData values for the SEARCHABLE column.
        return SqlTypeInfo.isSearchable( i ) ? NumberFactory.getInteger( DatabaseMetaData.typeSearchable ) : NumberFactory.getInteger( DatabaseMetaData.typePredNone );
    }

    public boolean getPersistNativeFile()
    {
        return true;
    }

    public void schemaCompletedAction( AbstractPhoenixSession session )
    {
    }

    public void updateDBObjects( DBObjectSet objects )
    {
    }

    public Character getCatalogSchemaSeparator()
    {
        return null;
    }
}
